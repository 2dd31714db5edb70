/*
 * Shows one stored message, passed as the serializable "msgInfo" intent extra, in either a plain
 * text view inside a scroll view or a web view, chosen by category and subtype. processLogic sets
 * up the web view and then calls showMessage. onNewIntent takes the same path after swapping in
 * the new intent. For official subtype 1 the presenter fetches the detail and calls back
 * showDetail, which wraps the markup in an HTML page. Unread messages are marked read and an event
 * is posted. htmlContent and loadedUrl are shared by showDetail, the WebViewClient and
 * onBackPressed to steer page reloads and back navigation.
 */
package com.elnomex.seats.ui.message;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.message.MessageDetailContract;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.OfficialMsgDetailBean;
import com.elnomex.seats.presenter.message.MessageDetailPresenter;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import org.greenrobot.eventbus.EventBus;

public class MessageDetailActivity extends BaseActivity<MessageDetailPresenter> implements MessageDetailContract.View {

    public static final String TAG = MessageDetailActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.msg_title_layout)
    View mTitleLayout;
    @BindView(R.id.tv_msg_title)
    TextView mMsgTitleTv;
    @BindView(R.id.tv_msg_time)
    TextView mMsgTimeTv;
    @BindView(R.id.scrollView_msg_content)
    ScrollView mMsgContentScrollView;
    @BindView(R.id.tv_msg_content)
    TextView mMsgContentTv;
    @BindView(R.id.web_msg_content)
    WebView mMsgContentWeb;

    /**
     * Full HTML page built by showDetail; stays null unless an official subtype 1 detail has
     * arrived, and its null-ness tells onPageFinished and onBackPressed which mode the web view is
     * in.
     */
    private String htmlContent;
    /**
     * First non-blank URL seen finishing while htmlContent is set; when that URL finishes again,
     * onPageFinished reloads htmlContent and clears this back to null.
     */
    private String loadedUrl;
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        LogUtils.logError(TAG, "onNewIntent");
        // setIntent must come before showMessage because showMessage reads getIntent(); without it
        // the message from the first launch would be shown again.
        setIntent(intent);
        showMessage();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_message_detail;
    }

    @Override
    protected void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.message_detail);
        setupWebView();
        // Re-installs the client setupWebView already set; the web view is configured before
        // showMessage because some subtypes start loading at once.
        mMsgContentWeb.setWebViewClient(webViewClient);
        showMessage();

    }

    /**
     * Reads the message from the current intent on every call. A missing bundle, missing extra or
     * null type shows the no-message tip with the header hidden. A category other than device or
     * official changes no views but still runs the read marking below.
     */
    private void showMessage() {
        LogUtils.logError(TAG, "showMessage : " + getIntent().toString());
        Message msgInfo = null;
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            msgInfo = (Message)bundle.getSerializable("msgInfo");
        }
        if (msgInfo != null && msgInfo.getType() != null) {
            mTitleLayout.setVisibility(View.VISIBLE);
            // Device messages always show plain text; recvTime is parsed as a long and formatted
            // with "HH:mm", and a non-numeric value is logged and leaves the time blank.
            if ("categoryDevice".equals(msgInfo.getCategory())) {
                String timeStr = "";
                if (msgInfo.getRecvTime() != null) {
                    try {
                        timeStr = AppUtils.formatDate(Long.parseLong(msgInfo.getRecvTime()), "HH:mm");
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "showMessage parseLong error:" + e.getMessage());
                    }
                }
                mMsgTitleTv.setText(msgInfo.getTitle());
                mMsgTimeTv.setText(timeStr);
                mMsgContentWeb.setVisibility(View.GONE);
                mMsgContentScrollView.setVisibility(View.VISIBLE);
                mMsgContentTv.setText(msgInfo.getContent());
            } else if ("categoryOfficial".equals(msgInfo.getCategory())) {
                mMsgTitleTv.setText(msgInfo.getTitle());
                String timeStr = "";
                try {
                    // A null or non-numeric recvTime makes parseLong throw; the catch logs it and
                    // the time stays empty.
                    timeStr = AppUtils.formatDate(Long.parseLong(msgInfo.getRecvTime()), "HH:mm");
                } catch (Exception e) {
                    LogUtils.logError(TAG, "showMessage parseLong error:" + e.getMessage());
                }
                mMsgTimeTv.setText(timeStr);
                // Subtype 1 shows the web view now and leaves it to be filled when the presenter's
                // loadDetail result reaches showDetail.
                if (1 == msgInfo.getSubType()) {
                    //从web服务器获取内容
                    LogUtils.logDebug(TAG, "----LEVEL_NORMAL----:" + msgInfo.getOfficialId());
                    mMsgContentWeb.setVisibility(View.VISIBLE);
                    mMsgContentScrollView.setVisibility(View.GONE);
                    mPresenter.loadDetail(msgInfo.getOfficialId());
                }else if(2 == msgInfo.getSubType()) {
                    LogUtils.logDebug(TAG, "----LEVEL_URL----" + msgInfo.getUrl());
                    String url = msgInfo.getUrl();
                    mMsgContentScrollView.setVisibility(View.GONE);
                    mMsgContentWeb.setVisibility(View.VISIBLE);
                    // The URL is loaded on the first global layout after the web view was made
                    // visible; the listener removes itself, so each call loads the URL once.
                    mMsgContentWeb.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            mMsgContentWeb.loadUrl(url);
                            mMsgContentWeb.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                        }
                    });
                }else if(3 == msgInfo.getSubType() || 4 ==msgInfo.getSubType()) {
                    mMsgContentWeb.setVisibility(View.GONE);
                    mMsgContentScrollView.setVisibility(View.VISIBLE);
                    if (msgInfo.getContent() != null) {
                        SpannableString spanableInfo = new SpannableString(msgInfo.getContent());
                        spanableInfo.setSpan(new ForegroundColorSpan(ContextCompat.getColor(SeatsApp.getInstance(), R.color.text_focus_color)),
                                0, msgInfo.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        // msgInfo is assigned twice above, so the anonymous class cannot capture
                        // it; the subtype is copied into a final local instead.
                        final int subType = msgInfo.getSubType();
                        spanableInfo.setSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                // Drops the default link underline so the span looks like colored
                                // text only.
                                ds.setUnderlineText(false);
                            }
                            @Override
                            public void onClick(View widget) {
                                Intent intent = new Intent(MessageDetailActivity.this, UserReportActivity.class);
                                if (3 == subType) {
                                    intent.putExtra("title", MessageDetailActivity.this.getString(R.string.month_report));
                                    intent.putExtra("report_url", "http://report.example:10001/html/monthReport/index.html");
                                }else {
                                    intent.putExtra("title", MessageDetailActivity.this.getString(R.string.year_report));
                                    intent.putExtra("report_url", "http://report.example:10001/html/yearReport/index.html");
                                }
                                MessageDetailActivity.this.startActivity(intent);
                            }
                        }, 0, msgInfo.getContent().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                        mMsgContentTv.setText(spanableInfo);
                        // The transparent highlight hides the press flash, and LinkMovementMethod
                        // is what routes taps to the ClickableSpan.
                        mMsgContentTv.setHighlightColor(Color.TRANSPARENT);
                        mMsgContentTv.setMovementMethod(LinkMovementMethod.getInstance());
                    }
                }else {
                    // Any other subtype shows text only when the content is non-empty; otherwise
                    // no view's visibility is changed.
                    if (!TextUtils.isEmpty(msgInfo.getContent())) {
                        mMsgContentWeb.setVisibility(View.GONE);
                        mMsgContentScrollView.setVisibility(View.VISIBLE);
                        mMsgContentTv.setText(msgInfo.getContent());
                    }
                }
            }
            // Runs after display: the notification with the stored id is cleared, ISREAD is set to
            // "1" for the row, and an unread-status event carrying the message id is posted on the
            // default EventBus.
            if (!msgInfo.isRead()) {
                JPushInterface.clearNotificationById(SeatsApp.getInstance(), msgInfo.getNotificationId());
                DataManager.getInstance().updateMessage(msgInfo.getId(), new String[]{"ISREAD"}, new String[]{"1"});
                EventBus.getDefault().post(new MsgReceiverEvent(MsgReceiverEvent.MessageId.MESSAGE_UNREAD_STATUS_CHANGED, msgInfo.getId()));
                // Official messages except report subtypes 3 and 4 are also reported through the
                // presenter; a non-numeric official id makes Integer.valueOf throw and only a
                // warning is logged.
                if ("categoryOfficial".equals(msgInfo.getCategory())
                        && 3 != msgInfo.getSubType() && 4 != msgInfo.getSubType()) { //上报消息已读
                    try {
                        mPresenter.reportMessageClick(Integer.valueOf(msgInfo.getOfficialId()).intValue());
                    } catch(Exception e) {
                        LogUtils.logWarning(TAG, "report official msg click err : " + e.getMessage());
                    }
                }
            }
        } else {
            mTitleLayout.setVisibility(View.GONE);
            mMsgContentWeb.setVisibility(View.GONE);
            mMsgContentScrollView.setVisibility(View.VISIBLE);
            mMsgContentTv.setText(R.string.tip_no_msg);
        }
    }

    @Override
    public void showDetail(OfficialMsgDetailBean detailBean) {
        if (detailBean != null) {
            mMsgTitleTv.setText(detailBean.getTitle());
            // Unescapes by plain replacement in this order: "&amp;" is removed, then "quot;",
            // "lt;" and "gt;" are replaced, so "&amp;lt;p&amp;gt;" becomes "lt;pgt;" and then
            // "<p>".
            String htmlData = detailBean.getContent().replaceAll("&amp;", "").replaceAll("quot;", "\"").replaceAll("lt;", "<").replaceAll("gt;", ">");
            // Kept in the field so onPageFinished can load the page again after a followed link
            // returns.
            htmlContent = "<!DOCTYPE html>" +
                    "<html>" +
                    "<head>" +
                    "<meta charset=\"utf-8\">" +
                    "</head>" +
                    "<body>" +
                    htmlData +
                    "</body>" +
                    "</html>";
            mMsgContentWeb.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
        }
    }

    @Override
    public void showError(String errMsg) {
        if (!TextUtils.isEmpty(errMsg)) {
            AppUtils.showMessage(errMsg);
        }
    }

    @Override
    public void onBackPressed() {
        // Steps back in web history when the web view is visible and has history, except that with
        // a built page and a null loadedUrl the screen closes instead; otherwise default back
        // handling runs.
        if (mMsgContentWeb.isShown() && mMsgContentWeb.canGoBack()) {
            if (htmlContent != null) {
                if (loadedUrl == null) {
                    super.onBackPressed();
                    return;
                }
                mMsgContentWeb.goBack();
            } else {
                mMsgContentWeb.goBack();
                return;
            }
        } else {
            super.onBackPressed();
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

    /**
     * Shared client that keeps every link inside this web view and restores the built HTML page
     * after navigation.
     */
    WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            LogUtils.logError(TAG, "shouldOverrideUrlLoading url : " + url);
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            LogUtils.logError(TAG, "onPageFinished=======" + url);
            if (htmlContent != null) {
                if (loadedUrl != null) {
                    if (loadedUrl.equals(url)) {
                        view.loadDataWithBaseURL(null, htmlContent, "text/html", "UTF-8", null);
                        loadedUrl = null;
                    }
                    if ("about:blank".equals(url)) {
                        loadedUrl = null;
                    }
                } else {
                    if (!"about:blank".equals(url)) {
                        loadedUrl = url;
                    }
                }
            }
        }
    };

    /**
     * Called once from processLogic before any content is loaded.
     */
    private void setupWebView() {

        mMsgContentWeb.setWebViewClient(webViewClient);
        mMsgContentWeb.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

        mMsgContentWeb.setHorizontalScrollBarEnabled(false);//水平不显示小滚动条
        mMsgContentWeb.setVerticalScrollBarEnabled(false);//垂直不显示小滚动条

        // 取消长按事件
        mMsgContentWeb.setLongClickable(true);
        // Returning true consumes each long press, so the web view's own long-press handling never
        // runs.
        mMsgContentWeb.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        WebSettings settings = mMsgContentWeb.getSettings();
        // Text zoom is fixed at 100 percent so system font scaling does not resize pages; pinch
        // zoom stays on while the on-screen zoom buttons are hidden.
        settings.setTextZoom(100);
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        settings.setLoadWithOverviewMode(false);

        // Mixed content mode exists only from Lollipop; compatibility mode lets a secure page load
        // some insecure resources.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }

        settings.setTextZoom(100);
    }

}
