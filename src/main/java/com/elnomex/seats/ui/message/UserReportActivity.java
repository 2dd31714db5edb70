/*
 * Hosts a web page in a SuperWebX5 view and passes data between the page and native code.
 * processLogic takes the page url and title from the launch intent. It builds the web view through
 * a chain of O000000o calls, given the root layout, createIndicator's result, createWebClient's
 * WebViewContainer and finally the url, then hands a DeviceWebBridge to it under the name cloud.
 * showReportMessage forwards a result string to the page's httpReqResp function, and
 * showReportData shares a web page to WeChat when the JSON asks for it. onDestroy tears the web
 * view down before the base class runs.
 */
package com.elnomex.seats.ui.message;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.message.UserReportContract;
import com.elnomex.seats.presenter.message.UserReportPresenter;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.DeviceWebBridge;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.widget.WebViewContainer;
import com.fanneng.android.web.O00000o0;
import com.fanneng.android.web.SuperWebX5;
import com.fanneng.android.web.progress.BaseIndicatorView;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

public class UserReportActivity extends BaseActivity<UserReportPresenter> implements UserReportContract.View{
    private static final String TAG = UserReportActivity.class.getSimpleName();

    @BindView(R.id.fragment_root_layout)
    LinearLayout mFragmentRootLayout;

    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.title_bar)
    View mTitleBar;

    @BindView(R.id.back_img)
    View mBackImg;

    private SuperWebX5 webView;
    private String reportUrl;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_report;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        reportUrl = getIntent().getStringExtra("report_url");
        String title = getIntent().getStringExtra("title");
        mTitleTv.setText(title);
        // -1 is LayoutParams.MATCH_PARENT for both width and height.
        webView = SuperWebX5.O000000o(this)
                .O000000o(mFragmentRootLayout, new LinearLayout.LayoutParams( -1, -1 ) )
                .O000000o(createIndicator())
                .O000000o(createWebClient())
                .O000000o()
                .O000000o()
                .O000000o(reportUrl);
        webView.O0000O0o().O000000o("cloud", new DeviceWebBridge("", this));
    }


    @Override
    public void setReportEnabled(boolean enabled) {
    }

    @Override
    public void showReportMessage(String reportHttpResult) {
        LogUtils.logWarning(TAG, "onHttpReqResult=========" + reportHttpResult);
        callJsFunction("httpReqResp", reportHttpResult);
    }

    @Override
    public void showReportData(JSONObject reportHttpObj) {
        // Only target weixin with type web_page leads to a share; any other target or type does
        // nothing.
        String toTarget = reportHttpObj.optString("target");
        if("weixin".equals(toTarget)) {
            IWXAPI api = WXAPIFactory.createWXAPI(SeatsApp.getInstance(), AppConfig.wxAppId);
            // Without WeChat installed, only the no_install_weixin message is shown.
            if(!api.isWXAppInstalled()) {
                AppUtils.showMessageRes(R.string.no_install_weixin);
            } else {
                //微信分享
                String shareType = reportHttpObj.optString("type");

                if("web_page".equals(shareType)) {
                    String webPageUrl = reportHttpObj.optString("url");
                    String scene = reportHttpObj.optString("scene");
                    WXWebpageObject webpage = new WXWebpageObject();
                    webpage.webpageUrl = webPageUrl;
                    WXMediaMessage msg = new WXMediaMessage(webpage);
                    msg.title = reportHttpObj.optString("title");
                    msg.description = reportHttpObj.optString("description");

                    byte[] thumb = null;
                    // The launcher icon is compressed to PNG as the share thumbnail and then
                    // recycled. If decoding fails, the message is sent without thumbData.
                    Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                    if (null != bmp) {
                        thumb = bitmapToBytes(bmp, true);
                    }

                    if (null != thumb) {
                        msg.thumbData = thumb;
                    }

                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    req.transaction = buildTransaction("webpage");
                    req.message = msg;
                    // scene_moments goes to the timeline, scene_favorite to favorites, and
                    // anything else, including a missing scene, to a chat session.
                    if("scene_moments".equals(scene)) {
                        req.scene = SendMessageToWX.Req.WXSceneTimeline;
                    } else if("scene_favorite".equals(scene)) {
                        req.scene = SendMessageToWX.Req.WXSceneFavorite;
                    } else {
                        req.scene = SendMessageToWX.Req.WXSceneSession;
                    }
                    req.userOpenId = AppConfig.wxAppId;
                    api.sendReq(req);
                }
            }
        }
    }

    /**
     * Builds a javascript: url that calls the named function with postData as one single-quoted
     * string argument, or logs to the console if the page does not define it. String.valueOf turns
     * a null postData into the text null. Backslashes are escaped first, so the ones added for
     * quotes and line breaks are not doubled; for example, it's becomes it\'s. Nothing runs once
     * the web view has been torn down.
     */
    private void callJsFunction(String functionName, String postData) {
        // Escape the data so it stays inside the single-quoted JS string literal
        String escapedData = String.valueOf(postData).replace("\\", "\\\\").replace("'", "\\'")
                .replace("\n", "\\n").replace("\r", "\\r");
        String jsCommand = "javascript:if(typeof "+ functionName +" == 'function') { "+functionName+"('"+escapedData+"') } else { console.log('function: "+functionName+" not defined') }";
        if(webView != null) {
            webView.O0000OOo().O000000o(jsCommand);
        }
    }

    /**
     * Null means no indicator is passed to the builder. A subclass can override this and
     * createWebClient to change what processLogic builds with.
     */
    protected BaseIndicatorView createIndicator() {
        return null;
    }

    @Nullable
    protected O00000o0 createWebClient() {
        return new WebViewContainer(this);
    }

    @Override
    public void onDestroy() {
        // Nulling webView makes a later call skip the teardown. Any Throwable is printed and
        // swallowed, so super.onDestroy in finally always runs.
        try {
            if(webView != null) {
                WebView wv = webView.O00000oO().O00000Oo();
                if (wv != null) {
                    wv.clearCache(true);
                    wv.stopLoading();
                    wv.removeAllViewsInLayout();
                    wv.removeAllViews();
                    CookieSyncManager.getInstance().stopSync();
                }

                webView.O00000Oo().O000000o();
                webView.O0000Oo0();
                webView = null;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        } finally {
            super.onDestroy();
        }
    }

    @OnClick(R.id.back_img)
    public void onBack(){
        finish();
    }

    //Bitmap转换成byte数组
    private byte[] bitmapToBytes(Bitmap bmp, boolean needRecycle) {
        // The quality value of 100 is ignored for lossless PNG. With needRecycle the bitmap cannot
        // be drawn after this call.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (needRecycle) {
            bmp.recycle();
        }

        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Appends the millisecond clock value to the type, or returns the clock value alone if type is
     * null.
     */
    private String buildTransaction(final String type) {
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
