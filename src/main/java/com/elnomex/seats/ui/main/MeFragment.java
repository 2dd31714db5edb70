package com.elnomex.seats.ui.main;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.binioter.guideview.GuideBuilder;
import com.binioter.guideview.O00000o;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.guide.MeKnowGuide;
import com.elnomex.seats.guide.MeOneGuide;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.contract.main.MeFragmentContract;
import com.elnomex.seats.model.bean.AppLatestVersionBean;
import com.elnomex.seats.presenter.main.MeFragmentPresenter;
import com.elnomex.seats.ui.emergent.EmergentContactActivity;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.ui.login.WebViewActivity;
import com.elnomex.seats.ui.message.MessageListActivity;

import java.io.File;

/**
 * 个人中心首页
 */
public class MeFragment extends BaseFragment<MeFragmentPresenter> implements MeFragmentContract.View {
    /**
     * Tag for the version-check log line in showLatestVersion.
     */
    private static final String TAG = MeFragment.class.getSimpleName();

    @BindView(R.id.me_login_img)
    ImageView mLoginImg;

    @BindView(R.id.me_login_txt)
    TextView mLoginTv;

    @BindView(R.id.tv_app_version)
    TextView mAppVersionTv;

    @BindView(R.id.img_new_version)
    ImageView mNewVersionImg;

    @BindView(R.id.img_new_message)
    ImageView mNewMessageImg;

    @BindView(R.id.baby_data_layout)
    View mBabyDataLayout;

    @BindView(R.id.emergency_contact_layout)
    View mEmergencyLayout;

    /**
     * Built once on first show and reused. showMaskGuide sets it to null so the next show builds
     * it again.
     */
    private O00000o babyGuide;
    /**
     * Reset to false on every show of emergencyGuide. It turns true after the first RIGHT slide,
     * so later callbacks from the same showing are ignored.
     */
    private boolean emergencyGuideDone;
    private O00000o emergencyGuide;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_me;
    }

    /**
     * Order matters. showProgress rewrites mLoginTv with a telephone fallback, so the nickname set
     * just before it is only interim. The unread count comes back later through showUnreadCount.
     */
    @Override
    public void processLogic() {
        mImmersionBar.statusBarDarkFont(false)
                .init();
        if (UserSession.getInstance().isSessionActive()) {
            mLoginTv.setText(UserSession.getInstance().getUser().getNickname());
        }
        refreshVersionInfo();
        showProgress();
        mPresenter.loadUnreadMsgCount();
    }

    /**
     * The avatar and the name text both route here. A signed-in user goes to the account page
     * instead of login.
     */
    @OnClick({R.id.me_login_img, R.id.me_login_txt})
    public void toLogin() {
        if (!UserSession.getInstance().isSessionActive()) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            startActivity(new Intent(mActivity, MyAccountActivity.class));
        }
    }

    /**
     * Taps are ignored while SeatsApp.maskGuideShowing is true. That is the only state in which
     * showMaskGuide drives its guide steps.
     */
    @OnClick(R.id.my_data_layout)
    public void toMyData() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        if (!UserSession.getInstance().isSessionActive()) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            startActivity(new Intent(mActivity, MyAccountActivity.class));
        }
    }

    @OnClick(R.id.baby_data_layout)
    public void toBabyData() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        if (!UserSession.getInstance().isSessionActive()) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            startActivity(new Intent(mActivity, BabyListActivity.class));
        }
    }

    @OnClick(R.id.emergency_contact_layout)
    public void toEmergencyContact() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        if (!UserSession.getInstance().isSessionActive()) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            startActivity(new Intent(mActivity, EmergentContactActivity.class));
        }
    }

    @OnClick(R.id.my_message_layout)
    public void toMyMessage() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        if (!UserSession.getInstance().isSessionActive()) {
            startActivity(new Intent(mActivity, LoginActivity.class));
        } else {
            Intent msgIntent = new Intent(mActivity, MessageListActivity.class);
            msgIntent.putExtra("loadMsgType", MessageListActivity.MSG_TYPE_MY);
            startActivity(msgIntent);
        }
    }

    @OnClick(R.id.register_protocol_layout)
    public void toRegisterProtocol() {
        Intent registerProtocolIntent = new Intent(mActivity, WebViewActivity.class);
        registerProtocolIntent.putExtra("webViewTitle", getString(R.string.register_protocol_title));
        registerProtocolIntent.putExtra("webViewUrl", "http://portal.example:10001/html/baby-register.html");
        startActivity(registerProtocolIntent);
    }

    @OnClick(R.id.user_private_layout)
    public void toUserDataPrivate() {
        Intent dataPrivateIntent = new Intent(mActivity, WebViewActivity.class);
        dataPrivateIntent.putExtra("webViewTitle", getString(R.string.register_privacy_policy));
        dataPrivateIntent.putExtra("webViewUrl", "http://portal.example:10001/html/baby-privacy.html");
        startActivity(dataPrivateIntent);
    }

    @OnClick(R.id.about_layout)
    public void toAbout() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        startActivity(new Intent(mActivity, AboutAppActivity.class));
    }

    @OnClick(R.id.version_layout)
    public void checkVersion() {
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        showProcessDialog(getString(R.string.operating));
        mPresenter.checkAppVersion();
    }

    /**
     * latestVersionBean must be non-null, since toString is called on it. The bean is stored
     * before refreshVersionInfo so the version row shows the fresh result.
     */
    @Override
    public void showLatestVersion(AppLatestVersionBean latestVersionBean) {
        LogUtils.logError(TAG, "onGetAppLatestVersionSuccess : " + latestVersionBean.toString());
        // Closes the dialog opened by checkVersion.
        closeDialog();
        AppUpgradeManager.getInstance().getLatestVersion().update(latestVersionBean);
        refreshVersionInfo();
        if (AppUpgradeManager.getInstance().isNewVersionAvailable()) {
            AppUpgradeManager.getInstance().showUpgradeDialog(mActivity);
        } else {
            AppUtils.showMessageRes(R.string.already_newest_version);
        }
    }

    /**
     * Closes the dialog even when msg is empty, so a failed check still clears the checkVersion
     * progress dialog.
     */
    @Override
    public void showToast(String msg) {
        closeDialog();
        if (!TextUtils.isEmpty(msg)) {
            AppUtils.showMessage(msg);
        }
    }

    /**
     * Fills in the user header. The name falls back to the telephone when the nickname is empty.
     * The avatar is read from "avatarImage" in the "image" dir.
     */
    @Override
    public void showProgress() {
        if (UserSession.getInstance().isSessionActive()) {
            String name = UserSession.getInstance().getUser().getNickname();
            if (TextUtils.isEmpty(name)) {
                name = UserSession.getInstance().getUser().getTelephone();
            }
            mLoginTv.setText(name);
            File dir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");
            Bitmap avatar = FileUtils.decodeBitmap(new File(dir.getAbsolutePath() + File.separator + "avatarImage"));
            // A null decode (missing or unreadable file) shows the not-logged-in avatar. The
            // background is made transparent only when a bitmap covers it.
            if (null != avatar) {
                mLoginImg.setImageBitmap(avatar);
                mLoginImg.setBackgroundResource(R.color.transparent);
            } else {
                mLoginImg.setImageBitmap(null);
                mLoginImg.setBackgroundResource(R.mipmap.icon_me_avatar_not_login);
            }
        } else {
            mLoginTv.setText(R.string.login_immediately);
            mLoginImg.setImageBitmap(null);
            mLoginImg.setBackgroundResource(R.mipmap.icon_me_avatar_not_login);
        }
    }

    /**
     * Reapplies the light status-bar font each time this page is selected. Skipped while
     * mImmersionBar is still null.
     */
    @Override
    public void updateDataWhenSelected() {
        if (mImmersionBar != null) {
            mImmersionBar.statusBarDarkFont(false)
                    .init();
        }
    }

    @Override
    public void refreshVersionInfo() {
        if (AppUpgradeManager.getInstance().isNewVersionAvailable()) {
            mNewVersionImg.setVisibility(View.VISIBLE);
            mAppVersionTv.setText(AppUpgradeManager.getInstance()
                    .getLatestVersion().getVersion());
        } else {
            mAppVersionTv.setText(AppUpgradeManager.getInstance()
                    .getLocalVersionName(SeatsApp.getInstance()));
            mNewVersionImg.setVisibility(View.GONE);
        }
    }

    /**
     * Always hidden when signed out, whatever the count. Zero or negative counts also hide it.
     * INVISIBLE keeps the badge's layout space.
     */
    @Override
    public void showUnreadCount(int counts) {
        if (!UserSession.getInstance().isSessionActive()) {
            mNewMessageImg.setVisibility(View.INVISIBLE);
        } else {
            mNewMessageImg.setVisibility(counts > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }

    /**
     * Mask-guide step 6. RIGHT sets guideStep to 5 and hands control to MainActivity. LEFT or CLICK
     * sets guideStep to 7 and moves on to showEmergencyGuide.
     */
    private void showBabyGuide() {
        // The guide is shown on getActivity(), so this retries every 100 ms for as long as the
        // fragment stays detached.
        if (getActivity() == null) {
            // Not attached yet: retry shortly
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showBabyGuide();
                }
            }, 100);

            return;
        }

        if (babyGuide == null) {
            // create the guide by GuideBuilder
            GuideBuilder guideBuilder = new GuideBuilder();
            guideBuilder.O000000o(mBabyDataLayout)
                    .O000000o(150)
                    .O00000Oo(0)
                    .O00000o0(0);
            guideBuilder.O000000o(new GuideBuilder.O00000Oo() {
                @Override
                public void O000000o() {

                }

                @Override
                public void O00000Oo() {

                }
            });

            // Set a callBack for your guide.
            guideBuilder.O000000o(new GuideBuilder.O000000o_2() {
                @Override
                public void O000000o(GuideBuilder.SlideState state) {
                    if (state == GuideBuilder.SlideState.RIGHT) {
                        babyGuide.O00000Oo();
                        SeatsApp.guideStep = 5;
                        ((MainActivity) getActivity()).updateMaskGuide();
                    } else if (state == GuideBuilder.SlideState.LEFT || state == GuideBuilder.SlideState.CLICK) {
                        babyGuide.O00000Oo();
                        SeatsApp.guideStep = 7;
                        showEmergencyGuide();
                    }
                }
            });

            guideBuilder.O000000o(new MeOneGuide());
            // create the Guide.
            babyGuide = guideBuilder.O000000o();
        }

        // show the guide
        babyGuide.O000000o(getActivity());

    }

    /**
     * Mask-guide step 7. RIGHT sets guideStep back to 6 and reopens showBabyGuide, so the two steps
     * can alternate.
     */
    private void showEmergencyGuide() {
        if (emergencyGuide == null) {
            // create the guide by GuideBuilder
            GuideBuilder guideBuilder = new GuideBuilder();
            guideBuilder.O000000o(mEmergencyLayout)
                    .O000000o(150)
                    .O00000Oo(0)
                    .O00000o0(0);
            guideBuilder.O000000o(new GuideBuilder.O00000Oo() {
                @Override
                public void O000000o() {

                }

                @Override
                public void O00000Oo() {

                }
            });

            // Set a callBack for your guide.
            guideBuilder.O000000o(new GuideBuilder.O000000o_2() {
                @Override
                public void O000000o(GuideBuilder.SlideState state) {
                    if (!emergencyGuideDone) {
                        if (state == GuideBuilder.SlideState.RIGHT) {
                            emergencyGuideDone = true;
                            emergencyGuide.O00000Oo();
                            SeatsApp.guideStep = 6;
                            showBabyGuide();
                        } else if (state == GuideBuilder.SlideState.LEFT || state == GuideBuilder.SlideState.CLICK) {
                        }
                    }
                }
            });

            guideBuilder.O000000o(new MeKnowGuide());
            // create the Guide.
            emergencyGuide = guideBuilder.O000000o();
        }

        // show the guide
        emergencyGuideDone = false;
        emergencyGuide.O000000o(getActivity());

    }

    /**
     * SeatsApp.guideStep selects the step. 6 shows babyGuide, 7 shows emergencyGuide, and -1 or any
     * other value tears down both guides.
     */
    @Override
    public void showMaskGuide() {
        if (!SeatsApp.maskGuideShowing) {
            return;
        }

        // Steps 6 and 7 of the mask guide belong to this page
        if (SeatsApp.guideStep == 6) {
            showBabyGuide();

        } else if (SeatsApp.guideStep == 7) {
            showEmergencyGuide();

        } else if (SeatsApp.guideStep == -1) {
            // Both references are nulled so a later step 6 or 7 builds fresh guides.
            if (babyGuide != null) {
                babyGuide.O000000o();
                babyGuide = null;
            }

            if (emergencyGuide != null) {
                emergencyGuide.O000000o();
                emergencyGuide = null;
            }

        } else {
            if(babyGuide!=null){
                babyGuide.O00000Oo();
                babyGuide = null;
            }


            if (emergencyGuide != null) {
                emergencyGuide.O00000Oo();
                emergencyGuide = null;
            }
        }
    }

}
