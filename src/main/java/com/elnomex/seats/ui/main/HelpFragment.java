/*
 * Runs the help screen: four tabs switch between three embedded web pages and a feedback form, and
 * one of them shows at a time. Each tab handler sets the tab backgrounds and container visibility,
 * records the tab in currentTab, and loads that tab's page again. The three WebViewClients read
 * currentTab and the loaded URL to decide whether the shared title bar shows the tab strip or a
 * back button and detail title. Feedback goes to the presenter with either the app or a device as
 * its target, and the result comes back through showHelpResult. It also shows a one-time mask
 * guide step on the main activity's tab bar.
 */
package com.elnomex.seats.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.binioter.guideview.GuideBuilder;
import com.binioter.guideview.O00000o;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.guide.ServiceGuide;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.SimpleTextWatcher;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.contract.main.HelpFragmentContract;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.presenter.main.HelpFragmentPresenter;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.widget.ClearEditText;
import com.elnomex.seats.widget.WebViewContainer;
import com.fanneng.android.web.SuperWebX5;
import com.fanneng.android.web.progress.BaseIndicatorView;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class HelpFragment extends BaseFragment<HelpFragmentPresenter> implements HelpFragmentContract.View {

    private static final String TAG = HelpFragment.class.getSimpleName();
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.back_img)
    ImageButton mBackImg;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.common_problem_top_layout)
    View mCommonProblem;
    @BindView(R.id.feedback_top_layout)
    View mFeedback;
    @BindView(R.id.help_top_layout)
    View mHelp;
    @BindView(R.id.video_center_top_layout)
    View mVideoCenter;
    @BindView(R.id.feedbck_layout)
    View mFeedBackLayout;
    @BindView(R.id.top_layout)
    View mTopLayout;
    @BindView(R.id.top_sel_layout)
    View mTopSelLayout;
    @BindView(R.id.problem_webView_root_layout)
    ViewGroup mProblemWebViewRootLayout;
    @BindView(R.id.help_webView_root_layout)
    ViewGroup mHelpWebViewRootLayout;
    @BindView(R.id.video_webView_root_layout)
    ViewGroup mVideoWebViewRootLayout;
    @BindView(R.id.edit_feedback_content)
    ClearEditText mFeedbackContentEdit;
    @BindView(R.id.bt_submit)
    TextView mSubmitBt;
    @BindView(R.id.tv_feedback_target)
    TextView mFeedBackTargetTV;

    /**
     * One web wrapper per tab, each attached to its own root container in processLogic; a null
     * check guards them in back handling and teardown.
     */
    private SuperWebX5 problemWeb;
    private SuperWebX5 helpWeb;
    private SuperWebX5 videoWeb;

    /**
     * Holds whichever of the four tab views is selected; the tab handlers and the three page-start
     * callbacks compare against it by reference.
     */
    private View currentTab;
    private final int mode = 0;
    /**
     * Null means feedback targets the app itself; otherwise it holds the device chosen in
     * FeedbackListActivity.
     */
    private Device selectedDevice;
    /**
     * Set by locale in processLogic and reloadHelp; problemClient also compares started URLs
     * against it to tell the list page from a detail page.
     */
    private String problemUrl;
    /**
     * Built on the first showGuide call that finds a target, then reused on later calls.
     */
    private O00000o guideView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_help;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(mActivity, mTitleBar);
        mImmersionBar.statusBarDarkFont(true)
                .keyboardEnable(true)
                .navigationBarWithKitkatEnable(false)
                .init();

        mTitleTv.setText(R.string.help);
        // The first page is a top-level page, so the back button starts hidden; the page-start
        // callbacks show it once a detail page loads.
        mBackImg.setVisibility(View.INVISIBLE);
        mFeedbackContentEdit.addTextChangedListener(contentWatcher);
        // Stays disabled until contentWatcher sees non-empty text.
        mSubmitBt.setEnabled(false);

        // Only the exact tag en_US picks the English question list; every other locale gets the
        // default list.
        if ("en_US".equals(SeatsApp.getInstance().getLocaleTag())) {
            problemUrl = "http://docs.example:10001/html/EN-ques/ques.html";
        } else {
            problemUrl = "http://docs.example:10001/html/ques/ques.html";
        }

        // The common-problem tab is the starting tab, matching the one web container given a URL
        // at creation.
        currentTab = mCommonProblem;

        problemWeb = SuperWebX5.O000000o(mActivity)
                .O000000o(mProblemWebViewRootLayout, new LinearLayout.LayoutParams(-1, -1))
                .O000000o(createIndicatorView())
                .O000000o(createWebViewClientWrapper())
                .O000000o(problemClient)
                .O000000o()
                .O000000o()
                .O000000o(problemUrl);//传入 Url

        // Created with a null URL, so this tab has no page until onHelpClick loads one.
        helpWeb = SuperWebX5.O000000o(mActivity)
                .O000000o(mHelpWebViewRootLayout, new LinearLayout.LayoutParams(-1, -1))
                .O000000o(createIndicatorView())
                .O000000o(createWebViewClientWrapper())
                .O000000o(helpClient)
                .O000000o()
                .O000000o()
                .O000000o(null);//传入 Url

        // The only one of the three given a WebChromeClient; like helpWeb it starts with no URL.
        videoWeb = SuperWebX5.O000000o(mActivity)
                .O000000o(mVideoWebViewRootLayout, new LinearLayout.LayoutParams(-1, -1))
                .O000000o(createIndicatorView())
                .O000000o(createWebViewClientWrapper())
                .O000000o(videoClient)
                .O000000o(new WebChromeClient())
                .O000000o()
                .O000000o()
                .O000000o(null);

        videoWeb.O00000oO().O00000Oo().setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        // Lets video on the video-center pages start without the user first tapping the page.
        videoWeb.O00000oO().O00000Oo().getSettings().setMediaPlaybackRequiresUserGesture(false);

        // Posted to the handler of the current thread's looper, so it runs after processLogic
        // returns rather than inline.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the image bounds are decoded and no bitmap is created, so outHeight is read
                // without allocating pixels.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeResource(getResources(), R.mipmap.bg_main_tab, options);
                // Bottom padding is the tab background image height plus 20 px; an image 150 px
                // tall gives 170 px on all three web containers.
                int bottom = options.outHeight + 20;
                mProblemWebViewRootLayout.setPadding(0, 0, 0, bottom);
                mHelpWebViewRootLayout.setPadding(0, 0, 0, bottom);
                mVideoWebViewRootLayout.setPadding(0, 0, 0, bottom);
            }
        });
    }

    private SimpleTextWatcher contentWatcher = new SimpleTextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            // TextUtils.isEmpty counts both null and a zero-length string as empty, so clearing
            // the field disables submit again.
            if (!TextUtils.isEmpty(AppUtils.getTextOrNull(mFeedbackContentEdit))) {
                mSubmitBt.setEnabled(true);
            } else {
                mSubmitBt.setEnabled(false);
            }
        }
    };

    @OnClick(R.id.common_problem_top_layout)
    public void onCommonProblemClick() {
        // A tap on the tab already selected does nothing, so the page does not reload.
        if (currentTab != mCommonProblem) {
            // The keyboard is hidden only when leaving the feedback form, the one tab with text
            // input.
            if (currentTab == mFeedback) {
                AppUtils.hideKeyboard(mActivity);
            }
            currentTab.setBackgroundResource(R.color.white);
            mCommonProblem.setBackgroundResource(R.color.main_bg);
            mFeedBackLayout.setVisibility(View.GONE);
            mProblemWebViewRootLayout.setVisibility(View.VISIBLE);
            mHelpWebViewRootLayout.setVisibility(View.GONE);
            mVideoWebViewRootLayout.setVisibility(View.GONE);
            currentTab = mCommonProblem;

            // The list page loads again on every switch to this tab, so a detail page seen earlier
            // is replaced by the list.
            problemWeb.O00000oO().O00000Oo().loadUrl(problemUrl);
        }
    }

    @OnClick(R.id.feedback_top_layout)
    public void onFeedbackClick() {
        // Without an active session the tab is not switched; the login screen opens and currentTab
        // keeps its value.
        if (UserSession.getInstance().isSessionActive()) {
            if (currentTab != mFeedback) {
                currentTab.setBackgroundResource(R.color.white);
                mFeedback.setBackgroundResource(R.color.main_bg);
                mFeedBackLayout.setVisibility(View.VISIBLE);
                mProblemWebViewRootLayout.setVisibility(View.GONE);
                mHelpWebViewRootLayout.setVisibility(View.GONE);
                mVideoWebViewRootLayout.setVisibility(View.GONE);
                currentTab = mFeedback;
            }
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @OnClick(R.id.help_top_layout)
    public void onHelpClick() {
        if (currentTab != mHelp) {
            if (currentTab == mFeedback) {
                AppUtils.hideKeyboard(mActivity);
            }
            currentTab.setBackgroundResource(R.color.white);
            mHelp.setBackgroundResource(R.color.main_bg);
            mFeedBackLayout.setVisibility(View.GONE);
            mProblemWebViewRootLayout.setVisibility(View.GONE);
            mHelpWebViewRootLayout.setVisibility(View.VISIBLE);
            mVideoWebViewRootLayout.setVisibility(View.GONE);
            currentTab = mHelp;

            // Every switch to the help tab loads its fixed instructions page, which helpClient
            // compares against to reset the title bar.
            helpWeb.O00000oO().O00000Oo().loadUrl("http://docs.example:10001/html/instruct/instructions.html");
        }
    }

    @OnClick(R.id.video_center_top_layout)
    public void onVideoCenterClick() {
        if (currentTab != mVideoCenter) {
            if (currentTab == mFeedback) {
                AppUtils.hideKeyboard(mActivity);
            }
            currentTab.setBackgroundResource(R.color.white);
            mVideoCenter.setBackgroundResource(R.color.main_bg);
            mFeedBackLayout.setVisibility(View.GONE);
            mProblemWebViewRootLayout.setVisibility(View.GONE);
            mHelpWebViewRootLayout.setVisibility(View.GONE);
            mVideoWebViewRootLayout.setVisibility(View.VISIBLE);
            currentTab = mVideoCenter;

            // Loads the fixed video list page; videoClient uses the same string to know it is on
            // the top-level page.
            videoWeb.O00000oO().O00000Oo().loadUrl("http://www.media.example/product/video-list.html");
        }
    }

    @OnClick(R.id.tv_feedback_target)
    public void onSelectTarget() {
        // The current device id goes along so the list can receive the present choice; with no
        // device set, the extra is left out.
        Intent intent = new Intent(mActivity, FeedbackListActivity.class);
        if (selectedDevice != null) {
            intent.putExtra("intent_device_id", selectedDevice.getDeviceId());
        }
        // Request code 0 is the one onActivityResult checks for.
        startActivityForResult(intent, 0);
    }

    @OnClick(2131296810)
    public void toQuestionnaire() {

    }

    @OnClick(R.id.bt_submit)
    public void sendFeedback() {
        // Both the session check and the network check must pass before anything is sent; a failed
        // network check sends nothing.
        if (UserSession.getInstance().isSessionActive()) {
            if (NetworkUtils.checkNetwork(mActivity, true)) {
                String content = AppUtils.getTextOrNull(mFeedbackContentEdit);
                // Target type 1 is the app itself with null model and device ids; type 2 carries
                // the selected device's model and device ids.
                if (selectedDevice == null) {
                    // app
                    mPresenter.submitFeedback(1, null, null, content);
                } else {
                    mPresenter.submitFeedback(2, selectedDevice.getModelId(), selectedDevice.getDeviceId(), content);
                }
            }
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    @Override
    public void showHelpResult(boolean isSuccess, String msg) {
        if (isSuccess) {
            AppUtils.showMessageRes(R.string.feedback_success);
            // Clearing the text fires contentWatcher, which disables the submit button again after
            // a success; on failure the text stays for another try.
            Editable editable = mFeedbackContentEdit.getText();
            if (editable != null) {
                editable.clear();
            }
        } else {
            AppUtils.showMessage(msg);
        }
    }

    @Override
    public void updateDataWhenSelected() {
        // Skipped while mImmersionBar is null; otherwise it applies the dark status-bar font again
        // when this page is selected.
        if (mImmersionBar != null) {
            mImmersionBar.statusBarDarkFont(true).init();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for request code 0 with RESULT_OK are handled; a cancel leaves the target
        // unchanged.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            // A null id means the app itself was chosen; a non-null id is looked up in the
            // presenter's device list by exact id match.
            String selectId = data.getStringExtra("intent_device_id");
            if (selectId != null) {
                for (Device device : mPresenter.getDevices()) {
                    if (selectId.equals(device.getDeviceId())) {
                        selectedDevice = device;
                        break;
                    }
                }
                // When no device matches, selectedDevice keeps its earlier value and the label is
                // not changed.
                if (selectedDevice != null) {
                    mFeedBackTargetTV.setText(selectedDevice.getDeviceName());
                }
            } else {
                // The app label and a null selectedDevice go together, so sendFeedback then sends
                // type 1.
                mFeedBackTargetTV.setText(R.string.app);
                selectedDevice = null;
            }
        }
    }

    /**
     * Returns null here; subclasses may override it to give every web container a progress
     * indicator.
     */
    protected BaseIndicatorView createIndicatorView() {
        return null;
    }

    /**
     * Each call makes a new WebViewContainer, so the three web wrappers do not share one.
     */
    protected WebViewContainer createWebViewClientWrapper() {
        return new WebViewContainer(getActivity());
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        // isShown needs the container and all its ancestors visible, so only the active web tab is
        // checked; when O00000o returns false, the activity finishes.
        if (problemWeb != null && mProblemWebViewRootLayout.isShown()) {
            if (!problemWeb.O00000o()) {
                mActivity.finish();
            }
        } else if (helpWeb != null && mHelpWebViewRootLayout.isShown()) {
            if (!helpWeb.O00000o()) {
                mActivity.finish();
            }
        } else if (videoWeb != null && mVideoWebViewRootLayout.isShown()) {
            if (!videoWeb.O00000o()) {
                mActivity.finish();
            }
        }
    }

    @Override
    public boolean onBackPressed() {
        // The boolean from the visible tab's wrapper is passed straight back as the fragment's
        // answer to the back press.
        if (problemWeb != null && mProblemWebViewRootLayout.isShown()) {
            return problemWeb.O00000o();
        } else if (helpWeb != null && mHelpWebViewRootLayout.isShown()) {
            return helpWeb.O00000o();
        } else if (videoWeb != null && mVideoWebViewRootLayout.isShown()) {
            return videoWeb.O00000o();
        }
        // With the feedback form showing, no web container is visible, so back is not handled
        // here.
        return false;
    }

    @Override
    public void onDestroyView() {
        // Each wrapper gets its O00000Oo().O000000o() call before super.onDestroyView, while the
        // views are still attached.
        if (problemWeb != null) {
            problemWeb.O00000Oo().O000000o();
        }
        if (helpWeb != null) {
            helpWeb.O00000Oo().O000000o();
        }
        if (videoWeb != null) {
            videoWeb.O00000Oo().O000000o();
        }
        super.onDestroyView();
    }

    /**
     * Field initializers run when the fragment is constructed, so this client exists before
     * processLogic passes it to problemWeb.
     */
    protected WebViewClient problemClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Page starts in a web view whose tab is not selected leave the shared title bar
            // alone.
            if (currentTab == mCommonProblem) {
                // The list URL shows the tab strip with the help title and a hidden back button;
                // any other URL hides the strip and shows the back button with the detail title.
                if (url != null && url.equals(problemUrl)) {
                    mTopLayout.setVisibility(View.VISIBLE);
                    mBackImg.setVisibility(View.INVISIBLE);
                    mTitleTv.setText(R.string.help);
                } else {
                    mTopLayout.setVisibility(View.GONE);
                    mBackImg.setVisibility(View.VISIBLE);
                    mTitleTv.setText(R.string.problem_detail);
                }
            }
        }
    };

    /**
     * Works like problemClient, but tests against the fixed instructions URL and uses the
     * user-help title on other pages.
     */
    protected WebViewClient helpClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (currentTab == mHelp) {
                if ("http://docs.example:10001/html/instruct/instructions.html".equals(url)) {
                    mTopLayout.setVisibility(View.VISIBLE);
                    mBackImg.setVisibility(View.INVISIBLE);
                    mTitleTv.setText(R.string.help);
                } else {
                    mTopLayout.setVisibility(View.GONE);
                    mBackImg.setVisibility(View.VISIBLE);
                    mTitleTv.setText(R.string.user_help);
                }
            }
        }
    };

    /**
     * Same pattern for the video tab: the video list URL counts as top level and any other page
     * uses the video-center title.
     */
    protected WebViewClient videoClient = new WebViewClient() {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            if (currentTab == mVideoCenter) {
                if ("http://www.media.example/product/video-list.html".equals(url)) {
                    mTopLayout.setVisibility(View.VISIBLE);
                    mBackImg.setVisibility(View.INVISIBLE);
                    mTitleTv.setText(R.string.help);
                } else {
                    mTopLayout.setVisibility(View.GONE);
                    mBackImg.setVisibility(View.VISIBLE);
                    mTitleTv.setText(R.string.video_center);
                }
            }
        }
    };

    @Override
    public void reloadHelp() {
        // Uses the same locale rule as processLogic, so after a language change the next load and
        // the URL comparison both use the new list.
        if ("en_US".equals(SeatsApp.getInstance().getLocaleTag())) {
            problemUrl = "http://docs.example:10001/html/EN-ques/ques.html";
        } else {
            problemUrl = "http://docs.example:10001/html/ques/ques.html";
        }

        // When another tab is selected, only the field changes; the new URL loads on the next
        // switch to the problem tab.
        if (currentTab == mCommonProblem) {
            problemWeb.O00000oO().O00000Oo().loadUrl(problemUrl);
        }
    }

    /**
     * 遮罩引导
     */
    @Override
    public void showMaskGuide() {
        // The guide appears only while the mask guide is showing and only while guideStep is exactly 5.
        if (SeatsApp.maskGuideShowing) {
            if (SeatsApp.guideStep == 5) {
                showGuide();
            }
        }
    }

    private void showGuide() {
        // The cast assumes the host activity is MainActivity; the guide points at its tab view at
        // index 2, and a null view means nothing is shown.
        MainActivity mainActivity = (MainActivity) getActivity();
        View guideTarget = mainActivity.getTabView(2);
        if (guideTarget != null) {
            // The builder settings and listeners run once; later calls only show the existing
            // guide again.
            if (guideView == null) {
                GuideBuilder guideBuilder = new GuideBuilder();
                guideBuilder.O000000o(guideTarget)
                        .O000000o(150)
                        .O00000Oo(10)
                        .O00000o(16)
                        .O00000oo(16)
                        .O00000oO(8)
                        .O0000O0o(8);
                guideBuilder.O000000o(new GuideBuilder.O00000Oo() {

                    @Override
                    public void O000000o() {

                    }

                    @Override
                    public void O00000Oo() {

                    }
                });
                // The listener uses guideView, which is assigned when the builder finishes, before
                // the guide is shown and any slide can arrive.
                guideBuilder.O000000o(new GuideBuilder.O000000o_2() {

                    @Override
                    public void O000000o(GuideBuilder.SlideState slideState) {
                        // A right swipe sets guideStep to 4 and opens the voice guide. A left swipe
                        // or a click sets it to 6 and lets MainActivity update its guide. Any
                        // other state leaves the guide up.
                        if (slideState == GuideBuilder.SlideState.RIGHT) {
                            guideView.O00000Oo();
                            SeatsApp.guideStep = 4;
                            startActivity(new Intent(mContext, VoiceMaskGuideActivity.class));
                        } else if (slideState == GuideBuilder.SlideState.LEFT || slideState == GuideBuilder.SlideState.CLICK) {
                            guideView.O00000Oo();
                            SeatsApp.guideStep = 6;
                            MainActivity mainActivity = (MainActivity) getActivity();
                            mainActivity.updateMaskGuide();
                        }
                    }
                });

                guideBuilder.O000000o(new ServiceGuide());
                // The guide is built with ServiceGuide as its component and stored for reuse.
                guideView = guideBuilder.O000000o();
            }
            // Shown on every call that reaches this point, including the ones that reuse a guide
            // built earlier.
            guideView.O000000o(getActivity());
        }
    }
}
