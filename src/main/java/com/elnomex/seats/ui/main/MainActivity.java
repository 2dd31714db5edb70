/*
 * Runs the app's tabbed main screen and handles session loss, permission results, app upgrades,
 * notices and a step-driven mask guide. onCreate starts ForegroundService and initialises
 * BleManager. It then handles any cached kickoff message, asks MainPresenter for permissions and
 * base info, builds the tab bar, and registers a broadcast receiver that onDestroy unregisters.
 * The presenter calls back through the MainContract.View methods such as showPermissionResult,
 * installApk, showNotice and startMaskGuide. The kickedOut field holds a pending kick-out dialog
 * until a point where it can be shown. SeatsApp.guideStep and SeatsApp.maskGuideShowing are static
 * state that the guide methods here read and write.
 */
package com.elnomex.seats.ui.main;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.BindView;
import butterknife.OnClick;

import cn.jpush.android.api.JPushInterface;

import com.binioter.guideview.GuideBuilder;
import com.binioter.guideview.O00000o;
import com.elnomex.seats.ble.AlarmShowManager;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.ThreadManager;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.ble.VoiceManager;
import com.elnomex.seats.guide.VoiceHomeGuide;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LocationChecker;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.contract.main.MainContract;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.model.bean.KickoffMsgBean;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.presenter.main.MainPresenter;
import com.elnomex.seats.receiver.CustomBroadcastReceiver;
import com.elnomex.seats.service.ForegroundService;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.ui.message.MessageDetailActivity;
import com.elnomex.seats.widget.MainNavigateTabBar;
import com.elnomex.seats.widget.CloudDialog;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class MainActivity extends BaseActivity<MainPresenter> implements MainContract.View {

    @BindView(R.id.main_container)
    FrameLayout mFragmentContainer;

    @BindView(R.id.main_tab_bar)
    MainNavigateTabBar mMainNavigateTabBar;

    @BindView(R.id.tab_voice_out_circle_img)
    ImageView mVoiceOutCircleImg;

    @BindView(R.id.tab_voice_layout)
    View mVoiceLayout;

    @BindView(R.id.main_tab_layout)
    View mMainTabLayout;
    private static final String TAG = MainActivity.class.getSimpleName();

    private RxPermissions permissions;
    /**
     * True when a kickoff arrived for a user who was logged in and no kick dialog existed yet.
     * showKickOutDialog consumes it and clears it, so the dialog appears once per kickoff.
     */
    private boolean kickedOut;
    private CustomBroadcastReceiver receiver;
    /**
     * Each of these three dialogs is set back to null in its own dismiss listener. For kickDialog
     * and authErrorDialog, a non-null value therefore means a dialog is currently up.
     */
    private CloudDialog kickDialog;
    private CloudDialog authErrorDialog;
    private CloudDialog messageDialog;
    /**
     * Built once in showVoiceMaskGuide and reused on later calls. cancelMaskGuide and
     * quitMaskGuide set it back to null, so the next showing builds a new one.
     */
    private O00000o maskGuide;
    /**
     * Lets only the first slide event of each voice-guide showing take effect. showVoiceMaskGuide
     * resets it every time it shows the guide.
     */
    private boolean voiceGuideShown;
    private AnimationDrawable voiceAnimation;
    /**
     * Created when the activity is constructed. It posts the delayed guide calls in
     * showVoiceMaskGuide.
     */
    private Handler handler = new Handler();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // don't save the page state
            Log.d(TAG,"onCreate savedInstanceState:"+savedInstanceState);
            // This must happen before super.onCreate, because that call is where the support
            // FragmentManager would restore the old fragments. Dropping them leaves initTabs to
            // build every tab afresh.
            savedInstanceState.putParcelable("android:support:fragments",null);
        }
        super.onCreate(savedInstanceState);

        permissions = new RxPermissions(this);
        permissions.setLogging(false);
        // From Android O on, a service started from the app must be started as a foreground
        // service. Older versions use a plain startService.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            startForegroundService(new Intent(this, ForegroundService.class));
        }else {
            startService(new Intent(this, ForegroundService.class));
        }
        BleManager.getInstance().init(this);
        // A kickoff saved to the cache while this activity was not running is handled here.
        // handleKickoff empties the cache entry, so the same message is never handled twice.
        KickoffMsgBean msg = KickoffMsgBean.createMsg(CacheManager.getInstance().getString("kickoffMsg", ""));
        if (msg != null) {
            handleKickoff(msg);
        }

        mPresenter.requestPermissions(permissions);
        initTabs(savedInstanceState);
        mPresenter.onInit();
        receiver = new CustomBroadcastReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction (ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction ("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
        registerReceiver(receiver,filter);

        // The image's background must be an AnimationDrawable, or this cast fails. It is assigned
        // here, before onResume starts the animation.
        voiceAnimation = (AnimationDrawable) mVoiceOutCircleImg.getBackground();
        mPresenter.loadAppBaseInfo("2");
        // VoiceManager.init runs on the cache executor, off the main thread.
        ThreadManager.getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                VoiceManager.getInstance().init();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // getIntent must return this new intent, because handleRegisterLogin reads its extras.
        setIntent(intent);

        // Intents carrying showMaskGuide return before the kickoff check. A cached kickoff message
        // then waits for the next intent or the next onCreate.
        if (intent.getBooleanExtra("showMaskGuide", false)) {
            return;
        }
        KickoffMsgBean msg = KickoffMsgBean.createMsg(CacheManager.getInstance().getString("kickoffMsg", ""));
        if (msg != null) {
            handleKickoff(msg);
        }

        // kickedOut may have been set just now or left over from an earlier kickoff, for example
        // one handled in onCreate before a permission result arrived.
        if (kickedOut) {
            showKickOutDialog();
        } else {
            handleRegisterLogin();
        }
    }

    /**
     * 从注册登录跳转过来时切换Tab
     */
    private void handleRegisterLogin() {
        // Index 3 is counted the way MainNavigateTabBar counts tabs. That count includes the
        // placeholder voice slot added in initTabs.
        if (getIntent().getBooleanExtra("loginFromRegister", false)) {
            selectTab(3);
        }
    }

    /**
     * Both event kinds end with BLE disconnected and the alarm and device lists cleared. An auth
     * error always logs out and shows its dialog. A kick-off shows its dialog only when
     * handleKickoff found a logged-in user and no open kick dialog. Returning false for every
     * event means the activity never asks to be finished here.
     */
    @Override
    public boolean needFinishAtCommonEvent(CommonEvent event) {
        if (CommonEvent.MessageId.AUTH_ERROR_CODE == event.getId()) {
            UserSession.getInstance().setSessionActive(false);
            UserSession.getInstance().getUser().update(new User());
            EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGOUT));
            showAuthErrorDialog();
            BleManager.getInstance().disconnectAll();
            AlarmShowManager.getInstance().clearAll();
            DeviceManager.getInstance().clearDevices();
        } else if (CommonEvent.MessageId.KICK_OFF == event.getId()) {
            // The payload is cast to KickoffMsgBean. A null payload only clears the cached message
            // and leaves kickedOut false.
            handleKickoff((KickoffMsgBean)event.getPayload());
            if (kickedOut) {
                showKickOutDialog();
            }
            BleManager.getInstance().disconnectAll();
            AlarmShowManager.getInstance().clearAll();
            DeviceManager.getInstance().clearDevices();
        }
        return false;
    }

    private void handleKickoff(KickoffMsgBean msg) {
        // The cache entry is emptied first, so the same kickoff is not processed again by onCreate
        // or onNewIntent.
        kickedOut = false;
        CacheManager.getInstance().putValue("kickoffMsg", "");
        if (msg != null) {
            // This check must run before the session and isNormalLogined are cleared below, or it
            // would always be false. Example: isNormalLogined true and kickDialog null gives true.
            // If a kick dialog is already open, the result is false, so a second kickoff does not
            // stack another dialog.
            kickedOut = (CacheManager.getInstance().getBoolean("isNormalLogined", false) || UserSession.getInstance().isSessionActive()) && kickDialog == null;
            UserSession.getInstance().setSessionActive(false);
            UserSession.getInstance().getUser().update(new User());
            EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGOUT));
            CacheManager.getInstance().putValue("isNormalLogined", false);
            // The notification that carried this kickoff is removed by its id first, and then all
            // of the app's notifications are cleared.
            JPushInterface.clearNotificationById(SeatsApp.getInstance(), msg.getNotificationId());
            JPushInterface.clearAllNotifications(SeatsApp.getInstance());//移除通知栏消息
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The voice animation runs only while the activity is in the foreground. onResume restarts
        // it.
        if (voiceAnimation.isRunning()){
            voiceAnimation.stop();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!voiceAnimation.isRunning()){
            voiceAnimation.start();
        }
    }

    @Override
    public int getLayoutId() {
        // Setting the soft input mode here is a side effect of being asked for the layout id.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        return R.layout.activity_main;
    }

    private void initTabs(Bundle savedInstanceState) {
        // savedInstanceState may be null, as on a first launch. It is passed on either way, before
        // any tab is added.
        mMainNavigateTabBar.restoreState(savedInstanceState);

        mMainNavigateTabBar.addTab(MainFragment.class,
                new MainNavigateTabBar.TabItem(R.mipmap.tab_home_unsel, R.mipmap.tab_home_sel, getString(R.string.main_page)));

        mMainNavigateTabBar.addTab(MallFragment2.class,
                new MainNavigateTabBar.TabItem(R.mipmap.tab_mall_unsel, R.mipmap.tab_mall_sel, getString(R.string.mall)));

        // This slot has no fragment class and no icons. Taps on the voice button go to
        // onVoiceImgClick instead.
        mMainNavigateTabBar.addTab(null, new MainNavigateTabBar.TabItem(0, 0, getString(R.string.voice)));

        mMainNavigateTabBar.addTab(ServiceFragment.class,
                new MainNavigateTabBar.TabItem(R.mipmap.tab_help_unsel, R.mipmap.tab_help_sel, getString(R.string.service)));

        mMainNavigateTabBar.addTab(MeFragment.class,
                new MainNavigateTabBar.TabItem(R.mipmap.tab_me_unsel, R.mipmap.tab_me_sel, getString(R.string.me)));
        mMainNavigateTabBar.setTabSelectListener(new MainNavigateTabBar.OnTabSelectListener() {
            @Override
            public void onTabSelected(MainNavigateTabBar.Tab tab) {
                LogUtils.logError(TAG,"onTabSelected: "+tab.title);
                // Only BaseFragment tabs are asked to refresh their data. The instanceof check
                // already rejects null.
                Fragment currentFragment = mMainNavigateTabBar.getCurrentFragment();
                if (currentFragment != null && currentFragment instanceof BaseFragment) {
                    ((BaseFragment) currentFragment).updateDataWhenSelected();
                }
            }
        });
    }

    @OnClick(R.id.tab_voice_img)
    public void onVoiceImgClick() {
        // The voice button does nothing while SeatsApp.maskGuideShowing is set. Logged-out users go to
        // login.
        if (SeatsApp.maskGuideShowing) {
            return;
        }
        if (UserSession.getInstance().isSessionActive()) {
            VoiceManager.getInstance().retryTtsInit();
            startActivity(new Intent(this, VoiceActivity2.class));
        } else {
            startActivity(new Intent(this, LoginActivity.class));
        }
    }

    @Override
    public void showPermissionResult(Permission p) {
        LogUtils.logDebug(TAG, "Permission ACCESS_FINE_LOCATION result " + p);

        // After a grant, a pending kick dialog is shown first. Then only one device setting is
        // requested at a time: location services first, and Bluetooth only when location is
        // already on. The branch for request code 100 in onActivityResult turns on Bluetooth once
        // location is enabled.
        if (p.granted) {
            if (kickedOut) {
                showKickOutDialog();
            }
            if (!BleManager.getInstance().isLocationEnabled(SeatsApp.getInstance())) {
                LocationChecker.checkLocation(true,SeatsApp.getInstance());
            } else if (!BleManager.getInstance().isBluetoothEnabled()) {
                BleManager.getInstance().enableBluetooth();
            }
        } else if (p.shouldShowRequestPermissionRationale) {
            AppUtils.showMessageRes(R.string.tip_open_need_permission);
        } else {
            AppUtils.showMessageRes(R.string.tip_lack_permission);
        }
    }

    @Override
    public void showPermissionError(Throwable t) {
        LogUtils.logWarning(TAG, "onError:" + t.getMessage());
    }

    @Override
    public void showNewVersion() {
        // Shows the upgrade dialog whenever any newer version exists. showApkDownloadFailed below shows it
        // only for a forced upgrade.
        if (AppUpgradeManager.getInstance().isNewVersionAvailable()) {
            AppUpgradeManager.getInstance().showUpgradeDialog(this);
        }
    }

    @Override
    public void updateTabsClickable(boolean update) {
        if (update) {
            // showMaskGuide defaults to true, so tabs stay unclickable until quitMaskGuide stores
            // false. When update is false, clickability is left unchanged.
            boolean showMaskGuide = CacheManager.getInstance().getBoolean("showMaskGuide", true);
            mMainNavigateTabBar.setCanClick(!showMaskGuide);
        }
    }

    @Override
    public void installApk(boolean requestPermission, String apkPath) {
        // From Android O on, installing an APK needs the unknown-sources permission. Without it
        // nothing is installed, and the permission is only requested when requestPermission is true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            boolean b = SeatsApp.getInstance().getPackageManager().canRequestPackageInstalls();
            LogUtils.logError(TAG, "onDownloadAPKSuccess hasInstallPermission:" + b);
            if (!b) {//没有权限
                if (requestPermission) {
                    requestInstallPermission();
                }
                return;
            }
        }
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {//7.0以上
            // From Android N on, the file is shared through a content URI from the FileProvider.
            // Its authority is the package name plus ".fileProvider". The read-grant flag lets the
            // installer open that URI.
            Uri apkUri = FileProvider.getUriForFile(SeatsApp.getInstance(), getPackageName() + ".fileProvider", new File(apkPath));
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Before Android N, a plain file URI is passed to the installer.
            intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        }
        LogUtils.logError(TAG, "onDownloadAPKSuccess startActivity");
        startActivity(intent);
    }

    @Override
    public void showApkDownloadFailed() {
        // A download failure offers the dialog again only for a forced upgrade. Optional upgrades
        // are left alone.
        if (AppUpgradeManager.getInstance().getLatestVersion().isForceUpgrade()) {
            AppUpgradeManager.getInstance().showUpgradeDialog(this);
        }
    }

    @Override
    public void showNotice(final Message message) {
        if (message != null) {
            // The Handler is created on the calling thread, and the dialog appears 1000 ms later.
            // showMessageDialog attaches it to whichever activity SeatsApp.currentActivity holds
            // at that moment.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    showMessageDialog(message);
                }
            }, 1000);
        }
    }

    @Override
    public void openMessageDetail(Message message) {
        if (message != null) {
            // An open notice dialog is closed only for device notifications, where category is
            // "categoryDevice" and type is "typeNofity".
            if ("categoryDevice".equals(message.getCategory()) && "typeNofity".equals(message.getType())) {
                if (messageDialog != null && messageDialog.isShowing()) {
                    messageDialog.dismiss();
                }
            }
        }

        // If the session is inactive and isNormalLogined is false, the login screen opens, even
        // for a null message. Otherwise a non-null message is passed to MessageDetailActivity as a
        // Serializable under "msgInfo".
        if (!UserSession.getInstance().isSessionActive() && !CacheManager.getInstance().getBoolean("isNormalLogined", false)) {
            startActivity(new Intent(this, LoginActivity.class));
        } else if (message != null) {
            Intent intent = new Intent(this, MessageDetailActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("msgInfo", message);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private void requestInstallPermission() {
        Uri packageURI = Uri.parse("package:" + getPackageName());
        Intent intent = new Intent(
                "android.settings.MANAGE_UNKNOWN_APP_SOURCES",
                packageURI);
        // Request code 1 is the one onActivityResult matches for this settings screen. The upgrade
        // is then marked as in progress in AppUpgradeManager.
        startActivityForResult(intent,
                1);
        AppUpgradeManager.getInstance().setUpgradeInProgress(true);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtils.logError(TAG, " onActivityResult" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
        // Code 1, from the install-permission screen, is only logged. Code 100 turns on Bluetooth
        // once location is enabled, if Bluetooth is still off.
        if (requestCode == 1) {
            LogUtils.logError(TAG, "onActivityResult REQUEST_CODE_INSTALL_APP");
        } else if (requestCode == 100) {
            if(BleManager.getInstance().isLocationEnabled(SeatsApp.getInstance()) && ! BleManager.getInstance().isBluetoothEnabled()) {
                BleManager.getInstance().enableBluetooth();
            }
        }
    }

    private void showKickOutDialog() {
        // kickedOut is cleared first, so later calls to onNewIntent or showPermissionResult do not
        // open a second dialog. The message includes the current time as HH:mm. The only button
        // opens the login screen.
        kickedOut = false;
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");
        kickDialog = WidgetFactory.createByType(this, 1);
        kickDialog.setTitle(R.string.title_kick_out);
        kickDialog.setMessage(getString(R.string.tip_user_kicked_out, dateFormat.format(new Date())));
        kickDialog.hideCancelButton();
        kickDialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        kickDialog.show();
        // The dismiss listener can only be attached through getDialog after show. Resetting
        // kickDialog to null lets handleKickoff flag the next kickoff.
        kickDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                kickDialog = null;
            }
        });
    }

    private void showAuthErrorDialog() {
        // A second auth error while this dialog is open is ignored. This keeps dialogs from
        // stacking when several requests fail at once.
        if (authErrorDialog != null && authErrorDialog.isShowing()) {
            return;
        }
        authErrorDialog = WidgetFactory.createByType(this, 1);
        authErrorDialog.setTitle("");
        authErrorDialog.setMessage(getString(R.string.auth_error_relogin));
        // The message gets 30 dp of padding above and below, converted to pixels by
        // AppUtils.dp2px, because the title is empty.
        authErrorDialog.getMessageView().setPadding(0, AppUtils.dp2px(this, 30), 0, AppUtils.dp2px(this, 30));
        authErrorDialog.hideCancelButton();
        authErrorDialog.setConfirmButton(R.string.login_immediately, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                startActivity(new Intent(MainActivity.this, LoginActivity.class));
            }
        });
        authErrorDialog.show();
        authErrorDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                authErrorDialog = null;
            }
        });
    }

    private void showMessageDialog(final Message message) {
        messageDialog = WidgetFactory.createByType(SeatsApp.currentActivity, 1);
        messageDialog.setTitle("");
        messageDialog.setMessage(message.getContent());
        messageDialog.hideCancelButton();
        messageDialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                // The message is marked read only if it was unread when the button was pressed.
                // The ISREAD column is set to "1" for this id, and MESSAGE_UNREAD_STATUS_CHANGED
                // is posted with the id so other views can update.
                if (!message.isRead()) {
                    DataManager.getInstance().updateMessage(message.getId(), new String[]{"ISREAD"}, new String[]{"1"});
                    EventBus.getDefault().post(new MsgReceiverEvent(MsgReceiverEvent.MessageId.MESSAGE_UNREAD_STATUS_CHANGED,message.getId()));
                }
            }
        });
        messageDialog.show();
        messageDialog.getDialog().setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                messageDialog = null;
            }
        });
    }

    @Override
    protected void onDestroy() {
        // BLE is released before super.onDestroy and voice after it. The receiver registered in
        // onCreate is unregistered here, and the static currentActivity reference is cleared.
        BleManager.getInstance().release();
        super.onDestroy();
        VoiceManager.getInstance().release();
        unregisterReceiver(receiver);
        SeatsApp.currentActivity = null;
    }

    @Override
    public void onBackPressed() {
        // While SeatsApp.maskGuideShowing is set, back skips the fragment and goes straight to the
        // activity.
        if (!SeatsApp.maskGuideShowing) {
            // The cast assumes every tab fragment is a BaseFragment. When the fragment's
            // onBackPressed returns true, the back press is consumed and the activity stays.
            BaseFragment currentFragment = (BaseFragment) mMainNavigateTabBar.getCurrentFragment();
            if (currentFragment != null && currentFragment.onBackPressed()) {
                return;
            }
        }
        super.onBackPressed();
    }

    public void selectTab(int index) {
        // Only indices 0 to 3 are passed on, and any other value is ignored.
        if (index < 0 || index > 3) {
            return;
        }

        mMainNavigateTabBar.setCurrentSelectedTab(index);
    }

    public View getTabView(int viewIndex) {
        return mMainNavigateTabBar.getTabView(viewIndex);
    }

    @Override
    public void startMaskGuide() {
        updateMaskGuide();
        // The voice guide is shown only when guideStep is exactly 3.
        if (SeatsApp.guideStep == 3) {
            showVoiceMaskGuide();
        }
    }

    /**
     * 通知各个Fragment显示蒙层引导
     *
     */
    public void updateMaskGuide() {
        LogUtils.logWarning(TAG, "notifyShowMaskGuide :");
        // Picks the tab from SeatsApp.guideStep: 0, 2 and 3 select tab 0, 5 selects tab 2, and 6 or
        // 7 select tab 3. Any other value keeps the current tab. Every BaseFragment is then told
        // to update its guide.
        if(SeatsApp.guideStep == 0 || SeatsApp.guideStep == 2 || SeatsApp.guideStep ==3) {
            selectTab(0);
        } else if (SeatsApp.guideStep == 5) {
            selectTab(2);
        } else if (SeatsApp.guideStep == 6 || SeatsApp.guideStep == 7) {
            selectTab(3);
        }
        List<Fragment> fragmentList = mMainNavigateTabBar.getAllFragments();
        LogUtils.logWarning(TAG, "notifyShowMaskGuide fragmentList count:" + fragmentList.size());
        for (Fragment fragment : fragmentList) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).showMaskGuide();
            }
        }
    }

    /**
     * The builder is configured once, on the first call. It is given mVoiceLayout, the numbers
     * 150, 10 and 10, an empty listener, the slide callback and a VoiceHomeGuide. Later calls
     * reuse maskGuide and only reset voiceGuideShown before showing it again.
     */
    public void showVoiceMaskGuide() {
        if (maskGuide == null) {
            GuideBuilder builder = new GuideBuilder();
            builder.O000000o(mVoiceLayout)
                    .O000000o(150)
                    .O00000Oo(10)
                    .O00000o0(10);
            builder.O000000o(new GuideBuilder.O00000Oo() {
                @Override
                public void O000000o() {
                }

                @Override
                public void O00000Oo() {
                }
            });
            builder.O000000o(new GuideBuilder.O000000o_2() {
                @Override
                public void O000000o(GuideBuilder.SlideState state) {
                    // Only the first slide event after showing is acted on, because both branches
                    // set voiceGuideShown.
                    if (!voiceGuideShown){
                        // A RIGHT slide sets guideStep to 2 and stays on this screen. LEFT or CLICK
                        // sets guideStep to 4 and opens VoiceMaskGuideActivity.
                        if (state == GuideBuilder.SlideState.RIGHT){
                            voiceGuideShown = true;
                            // maskGuide.O00000Oo() runs 100 ms later, on the handler.
                            // updateMaskGuide then sees guideStep 2 and selects tab 0.
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    maskGuide.O00000Oo();
                                }
                            }, 100);
                            SeatsApp.guideStep = 2;
                            updateMaskGuide();
                        }else if(state == GuideBuilder.SlideState.LEFT || state == GuideBuilder.SlideState.CLICK ){
                            voiceGuideShown = true;
                            SeatsApp.guideStep = 4;
                            // VoiceMaskGuideActivity is started before maskGuide.O00000Oo() runs
                            // 500 ms later.
                            startActivity(new Intent(mContext, VoiceMaskGuideActivity.class));
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.logWarning(TAG, "showVoiceMaskGuide  mVoiceGuide justDismiss:");
                                    maskGuide.O00000Oo();
                                }
                            }, 500);
                        }
                    }
                }
            });
            builder.O000000o(new VoiceHomeGuide());
            maskGuide = builder.O000000o();
        }
        voiceGuideShown = false;
        LogUtils.logError(TAG, "showVoiceMaskGuide");
        maskGuide.O000000o(MainActivity.this);
    }

    @Override
    public void cancelMaskGuide() {
        // Only acts while SeatsApp.maskGuideShowing is set. guideStep becomes -1 before the fragments are
        // notified, so they see the reset value. Tab 0 is selected explicitly because
        // updateMaskGuide would not change the tab for -1.
        if (SeatsApp.maskGuideShowing) {
            selectTab(0);
            SeatsApp.guideStep = -1;
            // Fragments are told to update while maskGuideShowing is still true. The flag is
            // cleared only afterwards.
            List<Fragment> fragmentList = mMainNavigateTabBar.getAllFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).showMaskGuide();
                }
            }
            SeatsApp.maskGuideShowing = false;
            mMainNavigateTabBar.setCanClick(true);

            if(maskGuide != null) {
                // maskGuide.O000000o() is called and the reference dropped, so a later
                // showVoiceMaskGuide builds a new guide.
                maskGuide.O000000o();
                maskGuide = null;
            }

        }
    }

    @Override
    public void quitMaskGuide() {
        if (SeatsApp.maskGuideShowing){
            // Unlike cancelMaskGuide, this also stores showMaskGuide=false, so updateTabsClickable
            // leaves the tabs clickable from then on.
            CacheManager.getInstance().putValues(new String[]{"showMaskGuide"},new Boolean[]{false});
            selectTab(0);
            SeatsApp.guideStep = -1;
            // Just as in cancelMaskGuide, every BaseFragment is told to update after guideStep
            // becomes -1, and the guide object is released at the end.
            List<Fragment> fragmentList = mMainNavigateTabBar.getAllFragments();
            for (Fragment fragment : fragmentList) {
                if (fragment instanceof BaseFragment) {
                    ((BaseFragment) fragment).showMaskGuide();
                }
            }
            mMainNavigateTabBar.setCanClick(true);
            SeatsApp.maskGuideShowing = false;
            if(maskGuide != null) {
                maskGuide.O000000o();
                maskGuide = null;
            }
        }
    }
}
