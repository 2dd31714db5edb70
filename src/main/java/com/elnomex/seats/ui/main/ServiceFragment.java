/*
 * Opens the Service tab's destinations: the dialer with the hotline number, help pages shown in
 * WebViewActivity with a title, the survey link held in AppConfig, and feedback or login depending
 * on the session. Each click handler does nothing while SeatsApp.maskGuideShowing is set, except
 * that toOnlineSurvey still shows its load-failure message. The fragment also draws step 5 of the
 * mask guide on MainActivity's tab at index 2, which moves the shared SeatsApp.guideStep back to 4
 * or on to 6.
 */
package com.elnomex.seats.ui.main;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.binioter.guideview.GuideBuilder;
import com.binioter.guideview.O00000o;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.contract.main.EmptyContract;
import com.elnomex.seats.guide.ServiceGuide;
import com.elnomex.seats.presenter.main.EmptyPresenter;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.ui.login.WebViewActivity;
import com.elnomex.seats.util.AppUtils;
import com.gyf.barlibrary.ImmersionBar;

/**
 * Service tab: the hotline, help pages, the online survey and feedback. Views are bound by
 * ServiceFragment_ViewBinding.
 */
public class ServiceFragment extends BaseFragment<EmptyPresenter> implements EmptyContract.View {

    /**
     * Base of the help pages; each handler appends its page path.
     */
    private static final String DOCS_HOST = "http://docs.example:10001/html/";

    View mTitleBar;
    TextView mTitleTv;
    ImageButton mBackImg;
    ImageButton mHotLineBt;

    /**
     * Built on the first showGuide and reused afterwards.
     */
    private O00000o guideView;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_service;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(mActivity, mTitleBar);
        mTitleTv.setText(R.string.service);
        // INVISIBLE keeps the button's space in the title bar, unlike GONE, so the layout around
        // it does not shift.
        mBackImg.setVisibility(View.INVISIBLE);
    }

    @Override
    public void updateDataWhenSelected() {
        // The bar can still be null if the tab is selected before it was set up.
        if (mImmersionBar != null) {
            mImmersionBar.statusBarDarkFont(true).init();
        }
    }

    public void onHotLineClick() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        // ACTION_DIAL only fills in the number in the dialer, so no call permission is needed.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.service_hotline)));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // With no dialer app installed, the number is shown as text instead.
            AppUtils.showMessage(getString(R.string.service_hotline));
        }
    }

    public void toCommonProblem() {
        // Only the exact tag en_US gets the English page; every other locale, en_GB included, gets
        // the default one.
        if ("en_US".equals(SeatsApp.getInstance().getLocaleTag())) {
            openPage(R.string.label_common_problem, DOCS_HOST + "EN-ques/ques.html");
        } else {
            openPage(R.string.label_common_problem, DOCS_HOST + "ques/ques.html");
        }
    }

    public void toEBook() {
        openPage(R.string.label_ebook, DOCS_HOST + "instruct/instructions.html");
    }

    public void toVideoHelp() {
        openPage(R.string.label_video_help, "http://www.media.example/product/video-list.html");
    }

    /**
     * MainPresenter keeps the questionnaire link it fetched at start in AppConfig.questionnaireUrl.
     */
    public void toOnlineSurvey() {
        // isEmpty also covers null, so this path applies both when the link was never fetched and
        // when it came back empty.
        if (TextUtils.isEmpty(AppConfig.questionnaireUrl)) {
            AppUtils.showMessageRes(R.string.load_data_fail);
            return;
        }
        openPage(R.string.label_online_survey, AppConfig.questionnaireUrl);
    }

    public void toFeedback() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        // Without an active session the user is sent to login instead of feedback.
        if (UserSession.getInstance().isSessionActive()) {
            startActivity(new Intent(mActivity, FeedbackActivity.class));
        } else {
            startActivity(new Intent(mActivity, LoginActivity.class));
        }
    }

    public void toAntiCounterfeiting() {
        openPage(R.string.label_anti_counterfeiting, DOCS_HOST + "security/check.html");
    }

    public void toChangeNew() {
        openPage(R.string.label_change_new, DOCS_HOST + "trade/trade-in.html");
    }

    public void toGuardTheNewLife() {
        openPage(R.string.label_guard_the_new_life, DOCS_HOST + "guard/index.html");
    }

    private void openPage(int titleRes, String url) {
        // The single guard for every page opened through this method.
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        Intent intent = new Intent(mActivity, WebViewActivity.class);
        intent.putExtra("webViewTitle", getString(titleRes));
        intent.putExtra("webViewUrl", url);
        startActivity(intent);
    }

    /**
     * Mask-guide step 5, anchored on the Service tab of MainActivity.
     */
    @Override
    public void showMaskGuide() {
        // Both conditions must hold, so selecting this tab outside step 5 draws nothing.
        if (SeatsApp.maskGuideShowing && SeatsApp.guideStep == 5) {
            showGuide();
        }
    }

    private void showGuide() {
        // The tab bar attaches a tab's fragment after it is first selected: try again shortly.
        if (getActivity() == null) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Re-entering showMaskGuide rechecks the flag and step, so the retries stop on
                    // their own once the guide has ended or moved on.
                    showMaskGuide();
                }
            }, 100);
            return;
        }
        MainActivity mainActivity = (MainActivity) getActivity();
        // If this tab view is null the guide is silently skipped, with no retry.
        View guideTarget = mainActivity.getTabView(2);
        if (guideTarget == null) {
            return;
        }
        // Builder settings are fixed at the first build; later calls reuse that view unchanged.
        if (guideView == null) {
            GuideBuilder guideBuilder = new GuideBuilder();
            guideBuilder.O000000o(guideTarget)
                    .O000000o(150)
                    .O00000Oo(10)
                    .O00000o(16)
                    .O00000oo(16)
                    .O00000oO(8)
                    .O0000O0o(8);
            guideBuilder.O000000o(new GuideBuilder.O000000o_2() {
                @Override
                public void O000000o(GuideBuilder.SlideState slideState) {
                    // RIGHT goes back to the voice guide; LEFT or a click moves on to the Me tab.
                    if (slideState == GuideBuilder.SlideState.RIGHT) {
                        guideView.O00000Oo();
                        SeatsApp.guideStep = 4;
                        startActivity(new Intent(mContext, VoiceMaskGuideActivity.class));
                    } else if (slideState == GuideBuilder.SlideState.LEFT || slideState == GuideBuilder.SlideState.CLICK) {
                        guideView.O00000Oo();
                        // The step is changed before updateMaskGuide, which reads it to show the
                        // next step. Any other slide state leaves both the guide and the step
                        // unchanged.
                        SeatsApp.guideStep = 6;
                        ((MainActivity) getActivity()).updateMaskGuide();
                    }
                }
            });
            guideBuilder.O000000o(new ServiceGuide());
            guideView = guideBuilder.O000000o();
        }
        // Runs on every request, including when the view built earlier is reused, and passes the
        // current activity each time.
        guideView.O000000o(getActivity());
    }
}
