/*
 * Drives the home screen: a RecyclerView whose two header views show weather and login or device
 * state, followed by device rows from MainFragmentPresenter and two footers, one of them an
 * information card. The presenter answers through the MainFragmentContract.View methods here with
 * login, device list, weather, permission, BLE status and delete results, and each answer changes
 * header visibility or rebinds the adapter on screen. Two adapters read the presenter's device
 * list and take turns holding the same header and footer views when the user switches display
 * mode. While SeatsApp.maskGuideShowing is true most taps are ignored, and SeatsApp.guideStep
 * picks what showMaskGuide does. Deleting a device takes several calls in order: a user list load,
 * a dialog chosen by host status, then a delete or reset request.
 */
package com.elnomex.seats.ui.main;

import android.Manifest;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.binioter.guideview.GuideBuilder;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.BleDataHandler;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.ThreadManager;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.guide.HomeOneGuide;
import com.elnomex.seats.guide.HomeTwoGuide;
import com.elnomex.seats.util.DeviceHelper;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseFragment;
import com.elnomex.seats.contract.main.MainFragmentContract;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.model.bean.AppInformationBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.bean.WeatherInfoBean;
import com.elnomex.seats.presenter.main.MainFragmentPresenter;
import com.elnomex.seats.ui.device.add.DeviceAddActivity;
import com.elnomex.seats.ui.device.operate.DeviceActivity;
import com.elnomex.seats.ui.device.operate.DeviceModifyNameActivity;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.ui.main.adapter.DeviceListAdapter;
import com.elnomex.seats.ui.message.MessageListActivity;
import com.elnomex.seats.widget.CloudDialog;
import com.elnomex.seats.widget.TopOffsetItemDecoration;
import com.elnomex.seats.widget.GridAverageGapItemDecoration;
import com.elnomex.seats.widget.DeviceMenuPopup;
import com.elnomex.seats.widget.RoundImageView;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MainFragment extends BaseFragment<MainFragmentPresenter> implements MainFragmentContract.View {
    private static final String TAG = MainFragment.class.getSimpleName();
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.back_img)
    ImageButton mBackImg;
    @BindView(R.id.tv_title)
    TextView mTitleTv;
    @BindView(R.id.recyclerview)
    RecyclerView mRecyclerView;
    @BindView(R.id.btn_fun1)
    ImageButton mAddBtTop;
    @BindView(R.id.btn_fun1_layout)
    View mAddBtTopLayout;
    @BindView(R.id.swipeLayout)
    SwipeRefreshLayout mSwipeRefreshLayout;

    /**
     * First header, holding the weather and no-network panels. Its laid-out height, less the
     * status bar and title bar heights, becomes headerHeight for the title bar fade.
     */
    private View headerView;
    /**
     * Second header, holding the not-logged-in, no-devices, my-devices and alarm rows plus the
     * display mode switch. updateHeaderVisibility decides which of these rows show.
     */
    private View headerView2;
    private View noNetworkLayout;
    private View weatherLayout;
    private View weatherTipLayout;
    private TextView tempText;
    private TextView noNetworkText;
    private TextView weatherStatusText;
    private TextView pm25Text;
    private TextView humidityText;
    private TextView weatherNotifyText;
    private View notLoginHeaderLayout;
    private View myDevicesHeaderLayout;
    private View noDevicesHeaderLayout;
    private View toLoginLayout;
    private View addImmediatelyButton;
    private View footerCardView;
    private RoundImageView footerAdImage;
    private TextView footerAdText;
    private View footerPlaceholderView;
    /**
     * deviceListAdapter is shown in modeCard with one column and cardAdapter in modeList with two.
     * Both are built from mPresenter.getDevices(), and only the one on screen holds the header and
     * footer views.
     */
    private DeviceListAdapter deviceListAdapter;
    private DeviceListAdapter cardAdapter;
    private View alarmingHeaderLayout;
    private TextView headerAlarmText;
    private View footerBgImgLayout;
    private GridLayoutManager gridLayoutManager;
    private RxPermissions rxPermissions;
    private View switchListTypeView;
    private ImageView noNetworkImage;

    private DeviceMenuPopup deviceMenuPopup;
    /**
     * Set by a pull while a session is active and cleared by the next showDeviceListResult that
     * arrives outside the guide.
     */
    private boolean pullRefreshing;
    /**
     * Holds the dialog now on screen in the host transfer chain. Each step replaces it with the
     * next dialog, so the nested callbacks act on the current one.
     */
    private CloudDialog cloudDialog;
    private GridAverageGapItemDecoration gridGapDecoration;
    private TopOffsetItemDecoration topOffsetDecoration;
    // 显示列表或者卡片
    private final int modeCard = 0;
    private final int modeList = 1;
    /**
     * Starts as modeCard and is reloaded from the "modeShowType" cache in processLogic, where true
     * means modeCard.
     */
    private int displayMode = modeCard;
    /**
     * Scroll distance over which the title bar fades in. It stays 0 until the first layout pass,
     * and updateTitleBarAlpha does nothing while it is 0 or less.
     */
    private int headerHeight;
    /**
     * Last colour painted on the title bar. Scrolling calls setBackgroundColor only when the
     * computed colour differs from this one.
     */
    private int lastTitleColor = Color.TRANSPARENT;

    /**
     * Degree limits for the sunny and cloudy tips: above 28 counts as hot, below 15 as cold, and
     * 15 to 28 inclusive as mild.
     */
    private final int highTempThreshold = 28;
    private final int lowTempThreshold = 15;
    /**
     * Ten seconds. A pull that gets no reply calling stopRefresh by then is stopped by
     * refreshTimeoutTask.
     */
    private final int refreshTimeoutMillis = 10 * 1000;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    /**
     * Builds the screen. The order matters: the header views must exist before the adapters take
     * them, setupListeners needs the adapters and the popup, and updateListMode at the end needs
     * both adapters wired.
     */
    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(mActivity, mTitleBar);
        setTitleBarStyle(true);
        mTitleBar.setBackgroundResource(R.color.transparent);
        mImmersionBar.statusBarDarkFont(false).init(); // 初始标题栏透明，状态栏使用浅色文字
        mTitleTv.setVisibility(View.INVISIBLE);
        mAddBtTopLayout.setVisibility(View.VISIBLE);
        // One span to match the default modeCard; updateListMode and the switch button set it to 2
        // for modeList.
        gridLayoutManager = new GridLayoutManager(mActivity, 1);
        gridGapDecoration = new GridAverageGapItemDecoration(getResources().getDimensionPixelOffset(R.dimen.main_card_space), 2);
        topOffsetDecoration = new TopOffsetItemDecoration(getResources().getDimensionPixelOffset(R.dimen.main_card_space));
        mRecyclerView.setLayoutManager(gridLayoutManager);
        // Inflated with the RecyclerView as parent for layout params but not attached, because the
        // adapter attaches it as a header.
        headerView = LayoutInflater.from(mActivity).inflate(R.layout.main_fragment_header, mRecyclerView, false);
        noNetworkLayout = headerView.findViewById(R.id.no_network_layout);
        noNetworkText = headerView.findViewById(R.id.tv_no_network);
        noNetworkImage = headerView.findViewById(R.id.img_no_network);
        weatherLayout = headerView.findViewById(R.id.weather_layout);
        weatherTipLayout = headerView.findViewById(R.id.weather_tip_layout);
        tempText = headerView.findViewById(R.id.tv_temp);
        weatherStatusText = headerView.findViewById(R.id.tv_weather_status);
        pm25Text = headerView.findViewById(R.id.tv_pm25);
        humidityText = headerView.findViewById(R.id.tv_humidity);
        weatherNotifyText = headerView.findViewById(R.id.tv_weather_notify);
        headerView2 = LayoutInflater.from(mActivity).inflate(R.layout.main_fragment_header2, mRecyclerView, false);
        myDevicesHeaderLayout = headerView2.findViewById(R.id.my_devices_header_layout);
        noDevicesHeaderLayout = headerView2.findViewById(R.id.no_devices_header_layout);
        notLoginHeaderLayout = headerView2.findViewById(R.id.not_login_header_layout);
        alarmingHeaderLayout = headerView2.findViewById(R.id.alarming_header_layout);
        headerAlarmText = headerView2.findViewById(R.id.tv_header_alarm);
        toLoginLayout = headerView2.findViewById(R.id.to_login_layout);
        addImmediatelyButton = headerView2.findViewById(R.id.bt_add_immediately);
        footerCardView = LayoutInflater.from(mActivity).inflate(R.layout.main_home_footer_view_card, mRecyclerView, false);
        footerCardView.setOnClickListener(view -> {
            // While the guide runs (SeatsApp.maskGuideShowing true), the footer ignores taps. Otherwise
            // the link of the first app-information entry is opened.
            if (!SeatsApp.maskGuideShowing) {
                // The list is checked for null and size before get(0). The same first entry is
                // then read again for the link, the read-id check and the report.
                if (AppUpgradeManager.getInstance().getAppInformationList() != null && AppUpgradeManager.getInstance().getAppInformationList().size() > 0) {
                    String linkUrl = AppUpgradeManager.getInstance().getAppInformationList().get(0).getLinkUrl();
                    LogUtils.logError(TAG, "open information : " + linkUrl);
                    Intent intent = new Intent();
                    intent.setData(Uri.parse(linkUrl));
                    intent.setAction(Intent.ACTION_VIEW);
                    // The try also wraps startActivity, so if no app opens the link the exception
                    // is logged and the read-id cache is left as it was.
                    try {
                        mActivity.startActivity(intent);
                        // 已读过的资讯信息不再上报
                        String hasReadInfor = CacheManager.getInstance().getString("HasReadInformation", "");
                        LogUtils.logError(TAG, "hasReadInfor cache: " + hasReadInfor);
                        // Ids are compared whole after splitting on commas, so an id "1" does not
                        // match a stored "12".
                        boolean isRead = false;
                        if (!TextUtils.isEmpty(hasReadInfor)) {
                            for (String id : hasReadInfor.split(",")) {
                                if (id.equals(AppUpgradeManager.getInstance().getAppInformationList().get(0).getId())) {
                                    isRead = true;
                                    break;
                                }
                            }
                        }
                        // Example: cache "3,7" and first entry id "9" reports 9 once and stores
                        // "3,7,9"; a later tap finds 9 in the cache and reports nothing.
                        if (!isRead) {
                            // Integer.valueOf throws on a non-numeric id; that lands in the catch
                            // below, so nothing is reported or stored for that entry.
                            mPresenter.reportNewsClick(Integer.valueOf(AppUpgradeManager.getInstance().getAppInformationList().get(0).getId()));
                            StringBuilder sb = new StringBuilder(hasReadInfor);
                            if (sb.length() > 0) {
                                sb.append(",").append(AppUpgradeManager.getInstance().getAppInformationList().get(0).getId());
                            } else {
                                sb.append(AppUpgradeManager.getInstance().getAppInformationList().get(0).getId());
                            }
                            CacheManager.getInstance().putValue("HasReadInformation", sb.toString());
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, "open info link error:" + e.getMessage());
                    }
                }
            }
        });
        footerPlaceholderView = LayoutInflater.from(mActivity).inflate(R.layout.main_home_footer_view_placeholder, mRecyclerView, false);
        // The placeholder footer stays invisible and only keeps space at the end of the list. The
        // card footer starts disabled, so its taps do nothing until setAdImage enables it.
        footerPlaceholderView.setVisibility(View.INVISIBLE);
        footerCardView.setEnabled(false);
        footerBgImgLayout = footerCardView.findViewById(R.id.bg_img_layout);
        footerAdImage = footerCardView.findViewById(R.id.img_device_list_footer_ad);
        footerAdText = footerCardView.findViewById(R.id.tv_device_list_footer_ad);

        switchListTypeView = headerView2.findViewById(R.id.img_switch_list_type);

        deviceListAdapter = new DeviceListAdapter(mPresenter.getDevices(), R.layout.main_device_list_item_view);
        cardAdapter = new DeviceListAdapter(mPresenter.getDevices(), R.layout.main_card_item_view);

        // Adapter order is the weather header, the account and device header, the device rows, the
        // information card, then the placeholder.
        deviceListAdapter.addHeaderView(headerView);
        deviceListAdapter.addHeaderView(headerView2);
        deviceListAdapter.addFooterView(footerCardView);
        deviceListAdapter.addFooterView(footerPlaceholderView);

        mRecyclerView.setAdapter(deviceListAdapter);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setItemAnimator(null);
        mSwipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary);

        deviceMenuPopup = DeviceMenuPopup.create(mActivity);
        deviceMenuPopup.initView();

        setupListeners();
        // Runs before any login answer, so the not-logged-in row shows unless a session already
        // exists. resetWeatherHeader then fills placeholder weather text and picks the panel by
        // the current network state.
        updateHeaderVisibility();
        resetWeatherHeader();

        // 之前正常登录过且有网络时，用缓存的账号密码自动登录
        new Handler().post(() -> {
            // Posted to the current thread's looper, so it runs after processLogic returns. Both a
            // saved phone and a saved password are needed; either one empty skips the login.
            if (CacheManager.getInstance().getBoolean("isNormalLogined", false)) {
                LogUtils.logError(TAG, "SP_KEY_IS_NORMAL_LOGINED");
                if (NetworkUtils.checkNetwork(mActivity, false)) {
                    String phone = CacheManager.getInstance().getString("loginPhone", "");
                    String pwd = CacheManager.getInstance().getString("loginPwd", "");
                    if (!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(pwd)) {
                        showProcessDialog(getString(R.string.logining));
                        // mPresenter.login answers through showLoginResult, which closes this
                        // progress dialog.
                        mPresenter.login(phone, pwd);
                    }
                }
            }
        });
        // Passed to the presenter on each pull so the location and storage requests run against
        // this activity.
        rxPermissions = new RxPermissions(getActivity());

        mPresenter.startLocation();

        // A missing cache entry counts as card mode. When the cached mode is list, the headers and
        // footers move to cardAdapter right away.
        displayMode = CacheManager.getInstance().getBoolean("modeShowType", true) ? modeCard : modeList;
        if (displayMode == modeList) {
            updateListMode();
        }
    }

    /**
     * The states are 0: nothing started here yet; 1: add-device guide posted from onResume; 2:
     * guide resumed after a login result. onResume acts only from 0, and showLoginResult posts
     * only from 0 or 2, so one path never stacks on the other.
     */
    private int maskGuideState = 0;
    private Handler handler = new Handler();

    @Override
    public void onResume() {
        super.onResume();
        if (UserSession.getInstance().isSessionActive()) {
            if (maskGuideState == 0) {
                // "showMaskGuide" defaults to true, so a fresh install starts with the guide on.
                // While SeatsApp.maskGuideShowing is true, most taps on this screen are ignored.
                SeatsApp.maskGuideShowing = CacheManager.getInstance().getBoolean("showMaskGuide", true);
                // 已登录且首次进入时显示添加设备引导
                if (SeatsApp.maskGuideShowing) {
                    maskGuideState = 1;
                    // Runs showAddDeviceGuide 200 ms later on the fragment's handler.
                    // maskGuideState stays 1 after that, so later resumes post nothing more.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showAddDeviceGuide();
                        }
                    }, 200);
                }
            }
        }
    }

    /**
     * Puts the shared header and footer views on the adapter that matches displayMode and shows it
     * with the right span count. They are removed from the other adapter first, since each view
     * can only have one parent. Called from processLogic and updateHeaderVisibility; the switch
     * button repeats these steps inline and also flips displayMode and the cache.
     */
    private void updateListMode() {
        if (displayMode == modeCard) {
            cardAdapter.removeAllHeaderView();
            cardAdapter.removeAllFooterView();
            deviceListAdapter.addHeaderView(headerView);
            deviceListAdapter.addHeaderView(headerView2);
            deviceListAdapter.addFooterView(footerCardView);
            deviceListAdapter.addFooterView(footerPlaceholderView);
            switchListTypeView.setBackgroundResource(R.drawable.card_switch_selector);
            // Card mode is one column with deviceListAdapter; list mode is two columns with
            // cardAdapter.
            gridLayoutManager.setSpanCount(1);
            mRecyclerView.setAdapter(deviceListAdapter);
            deviceListAdapter.notifyDataSetChanged();
        } else {
            deviceListAdapter.removeAllHeaderView();
            deviceListAdapter.removeAllFooterView();
            cardAdapter.addHeaderView(headerView);
            cardAdapter.addHeaderView(headerView2);
            cardAdapter.addFooterView(footerCardView);
            cardAdapter.addFooterView(footerPlaceholderView);
            switchListTypeView.setBackgroundResource(R.drawable.list_switch_selector);
            gridLayoutManager.setSpanCount(2);
            mRecyclerView.setAdapter(cardAdapter);
            cardAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 包括刷新，页面切换等操作
     */
    private void setupListeners() {
        // headerHeight needs a measured header, so it is read on the first global layout and the
        // listener removes itself to run once. Example: header 600 px, status bar 60 px and title
        // bar 140 px give 400 px of fade distance.
        headerView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                headerView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                headerHeight = headerView.getHeight() - AppUtils.getStatusBarHeight(mActivity) - getResources().getDimensionPixelOffset(R.dimen.title_bar_height);
            }
        });

        // Ignored during the guide. Each branch flips displayMode and stores true for card or
        // false for list in "modeShowType", which processLogic reads on the next start.
        switchListTypeView.setOnClickListener(v -> {
            if (!SeatsApp.maskGuideShowing) {
                if (displayMode == modeCard) {
                    deviceListAdapter.removeAllHeaderView();
                    deviceListAdapter.removeAllFooterView();
                    cardAdapter.addHeaderView(headerView);
                    cardAdapter.addHeaderView(headerView2);
                    cardAdapter.addFooterView(footerCardView);
                    cardAdapter.addFooterView(footerPlaceholderView);
                    switchListTypeView.setBackgroundResource(R.drawable.list_switch_selector);
                    gridLayoutManager.setSpanCount(2);
                    mRecyclerView.setAdapter(cardAdapter);
                    displayMode = modeList;
                    // 缓存切换显示列表标志
                    CacheManager.getInstance().putValue("modeShowType", false);
                } else {
                    cardAdapter.removeAllHeaderView();
                    cardAdapter.removeAllFooterView();
                    deviceListAdapter.addHeaderView(headerView);
                    deviceListAdapter.addHeaderView(headerView2);
                    deviceListAdapter.addFooterView(footerCardView);
                    deviceListAdapter.addFooterView(footerPlaceholderView);
                    switchListTypeView.setBackgroundResource(R.drawable.card_switch_selector);
                    gridLayoutManager.setSpanCount(1);
                    mRecyclerView.setAdapter(deviceListAdapter);
                    cardAdapter.notifyDataSetChanged();
                    displayMode = modeCard;
                    // 缓存切换显示卡片标志
                    CacheManager.getInstance().putValue("modeShowType", true);
                }
            }
        });

        // A tap opens DeviceActivity with the tapped device's id; a null item from getItem is
        // skipped.
        deviceListAdapter.setOnItemClickListener((BaseQuickAdapter adapter, View view, int position) -> {
                    // 引导时不触发
                    if (!SeatsApp.maskGuideShowing) {
                        LogUtils.logError(TAG, "onItemClick position:" + position);
                        Device device = (Device) adapter.getItem(position);
                        if (device != null) {
                            Intent intent = new Intent(mActivity, DeviceActivity.class);
                            intent.putExtra("intent_device_id", device.getDeviceId());
                            startActivity(intent);
                        }
                    }
                }
        );

        // A long press shows the device menu at the row. Returning true consumes the press so no
        // click follows it.
        deviceListAdapter.setOnItemLongClickListener((BaseQuickAdapter adapter, View view, int position) -> {
                    // 引导时不触发
                    if (!SeatsApp.maskGuideShowing) {
                        LogUtils.logError(TAG, "onItemLongClick position:" + position);
                        Device device = (Device) adapter.getItem(position);
                        if (device != null) {
                            deviceMenuPopup.setDevice(device);
                            deviceMenuPopup.showAtAnchorView(view, 3, 4, -100, 100);
                        }
                    }
                    return true;
                }
        );

        // The same tap and long press handling for rows of cardAdapter.
        cardAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.logError(TAG, "onItemClick position:" + position);
                Device device = (Device) adapter.getItem(position);
                if (device != null) {
                    Intent intent = new Intent(mActivity, DeviceActivity.class);
                    intent.putExtra("intent_device_id", device.getDeviceId());
                    startActivity(intent);
                }
            }
        });
        cardAdapter.setOnItemLongClickListener(new BaseQuickAdapter.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
                LogUtils.logError(TAG, "onItemLongClick position:" + position);
                Device device = (Device) adapter.getItem(position);
                if (device != null) {
                    deviceMenuPopup.setDevice(device);
                    deviceMenuPopup.showAtAnchorView(view, 3, 4, -100, 100);
                }
                return true;
            }
        });
        // Each pull restarts the 10 s timer, removing the old one first. Example: pulls at 0 s and
        // 4 s leave one timer that stops the spinner at 14 s unless a reply stops it sooner.
        mSwipeRefreshLayout.setOnRefreshListener(() -> {
            // 刷新 扫描 10秒后关闭刷新动画
            handler.removeCallbacks(refreshTimeoutTask);
            handler.postDelayed(refreshTimeoutTask, refreshTimeoutMillis);
            // Permission answers come back through showPermissionResult, which starts location or
            // stops the refresh.
            mPresenter.requestPermissions(rxPermissions,
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (UserSession.getInstance().isSessionActive()) {
                // This flag is consumed by showDeviceListResult, which restarts the BLE scan once for
                // this pull.
                pullRefreshing = true;
                mPresenter.requestDeviceList();
                mPresenter.requestAppInfo();
            }
        });
        // Pull-to-refresh is enabled only with a session and when the list cannot scroll further
        // up, so a downward drag in the middle of the list scrolls it instead of refreshing.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (UserSession.getInstance().isSessionActive()) {
                    if (!recyclerView.canScrollVertically(-1)) {
                        mSwipeRefreshLayout.setEnabled(true);
                    } else {
                        mSwipeRefreshLayout.setEnabled(false);
                    }
                    // The title bar fade is updated only while a session is active.
                    updateTitleBarAlpha(recyclerView);
                } else {
                    mSwipeRefreshLayout.setEnabled(false);
                }
            }
        });
        toLoginLayout.setOnClickListener(v -> {
            startActivity(new Intent(mActivity, LoginActivity.class));
        });

        // Opens the message list in MSG_TYPE_MY mode. The alarm row becomes visible only after
        // showNotice receives a message.
        alarmingHeaderLayout.setOnClickListener(v -> {
            if (!SeatsApp.maskGuideShowing) {
                Intent intent = new Intent(mActivity, MessageListActivity.class);
                intent.putExtra("loadMsgType", MessageListActivity.MSG_TYPE_MY);
                startActivity(intent);
            }
        });
        // The popup reports its chosen action through deviceMenuListener, for the device that
        // setDevice last gave it.
        deviceMenuPopup.setListener(deviceMenuListener);

        // 开始添加节点
        addImmediatelyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAddDevice();
            }
        });

    }

    /**
     * Puts every weather field back to its no-value text and the default tip. With no network the
     * no-network panel replaces both weather panels; otherwise the weather panels show these
     * placeholders until showWeather fills them.
     */
    private void resetWeatherHeader() {
        // 初始化为默认无数据的状态
        tempText.setText(getString(R.string.main_header_temp, getString(R.string.no_value)));
        weatherStatusText.setText(R.string.no_value);
        pm25Text.setText(getString(R.string.pm25, getString(R.string.no_value)));
        humidityText.setText(getString(R.string.humidity, getString(R.string.no_value)));
        weatherNotifyText.setText(R.string.tip_weather_default);
        if (!NetworkUtils.checkNetwork(mActivity, false)) {
            noNetworkLayout.setVisibility(View.VISIBLE);
            weatherLayout.setVisibility(View.GONE);
            weatherTipLayout.setVisibility(View.GONE);
        } else {
            noNetworkLayout.setVisibility(View.GONE);
            weatherLayout.setVisibility(View.VISIBLE);
            weatherTipLayout.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Routes the three menu actions. Delete is refused for a device in UPGRADING or READY upgrade
     * state; any other device goes to checkDeleteDevice, which loads the device's users first.
     */
    private DeviceMenuPopup.DeviceMenuListener deviceMenuListener = new DeviceMenuPopup.DeviceMenuListener() {
        @Override
        public void onToTop(Device device) {
            moveToTop(device);
        }

        @Override
        public void onModify(Device device) {
            openModifyName(device);
        }

        @Override
        public void onDelete(Device device) {
            // 不允许升级中、准备升级状态的设备被删除
            if (device.getUpgradeStatus() == Device.UpgradeStatus.UPGRADING || device.getUpgradeStatus() == Device.UpgradeStatus.READY) {
                AppUtils.showMessageRes(R.string.device_upgrading_can_not_delete);
            } else {
                checkDeleteDevice(device);
            }
        }
    };

    private void openModifyName(Device device) {
        Intent intent = new Intent(mActivity, DeviceModifyNameActivity.class);
        intent.putExtra("intent_device_id", device.getDeviceId());
        startActivity(intent);
    }

    /**
     * Answers mPresenter.login. The failure toast needs a non-empty errMsg; a failure with an
     * empty one only updates pull-to-refresh and the headers. Pull-to-refresh follows the result
     * either way.
     */
    @Override
    public void showLoginResult(boolean success, String errMsg) {
        closeDialog();
        if (!success && !TextUtils.isEmpty(errMsg)) {
            AppUtils.showMessageRes(R.string.login_fail);
            alarmingHeaderLayout.setVisibility(View.GONE);
        }
        mSwipeRefreshLayout.setEnabled(success);
        updateHeaderVisibility();
        if (success) {
            // onResume does nothing without a session, so after a first login this is where the
            // guide flag is read and the guide is started.
            SeatsApp.maskGuideShowing = CacheManager.getInstance().getBoolean("showMaskGuide", true);
            // 登录成功后继续显示引导
            if (SeatsApp.maskGuideShowing) {
                // Example: state 0 and a successful login posts the guide and sets state 2;
                // another success posts it again; if onResume had set state 1, no post is made and
                // the state becomes 2.
                if (maskGuideState == 0 || maskGuideState == 2) {
                    // MainActivity.updateMaskGuide runs 200 ms later, and only while the fragment
                    // still has an activity.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 0 is the guideStep value for which showMaskGuide starts the add-device
                            // step.
                            SeatsApp.guideStep = 0;
                            if (getActivity() != null) {
                                ((MainActivity) getActivity()).updateMaskGuide();
                            }
                        }
                    }, 200);
                }
                maskGuideState = 2;
            }
        }
    }

    /**
     * A failed edit only closes the dialog. On success the row is looked up by device id in
     * deviceListAdapter's data and the adapter on screen is rebound.
     */
    @Override
    public void showEditResult(boolean success, String deviceId, String sn) {
        closeDialog();
        if (success) {
            // -1 means the row is missing, and an edit-failure toast is shown.
            int position = indexOfDevice(deviceId);
            if (position == -1) {
                LogUtils.logError(TAG, "device not found:" + deviceId);
                AppUtils.showMessageRes(R.string.tip_device_edit_fail);
            } else {
                refreshItem(position, 1);
            }
        }
    }

    /**
     * Bound to the add button and its layout, and also called by the add-now button. Without a
     * session it opens login instead of the add screen.
     */
    @OnClick({R.id.btn_fun1, R.id.btn_fun1_layout})
    public void toAddDevice() {
        if (!SeatsApp.maskGuideShowing) {
            if (UserSession.getInstance().isSessionActive()) {
                startActivity(new Intent(mActivity, DeviceAddActivity.class));
            } else {
                startActivity(new Intent(mActivity, LoginActivity.class));
            }
        }
    }

    @Override
    public void refreshDevices() {
        updateHeaderVisibility();
    }


    /**
     * Every device list answer stops the refresh spinner and its timeout. During the guide an
     * empty list is replaced by two sample devices; outside it, an answer to a pull restarts the
     * BLE scan once.
     */
    @Override
    public void showDeviceListResult(boolean success, String response) {
        stopRefresh();
        if (!success && !TextUtils.isEmpty(response)) {
            AppUtils.showMessage(response);
        }
        if (SeatsApp.maskGuideShowing) {
            // 引导中没有设备时显示示例设备
            if (mPresenter.getDevices().isEmpty()) {
                showMaskDevices();
            }
        } else {
            if (pullRefreshing) {
                LogUtils.logError(TAG, "下拉刷新搜索设备");
                pullRefreshing = false;
                BleManager.getInstance().stopScan();
                BleManager.getInstance().startScan(false);
            }
        }
    }

    /**
     * Rebinds every row of the adapter that displayMode puts on screen; position and payload do
     * not narrow the update. Callers pass payload 0 for an icon, 1 for an edit, 2 for a
     * connection, 3 for an upgrade and 4 for an alarm.
     */
    public void refreshItem(int position, Object payload) {
        if (displayMode == modeCard) {
            if (deviceListAdapter != null) {
                deviceListAdapter.notifyDataSetChanged();
            }
        } else {
            if (cardAdapter != null) {
                cardAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Reapplies the title bar colour, icons and status bar font for the current scroll position.
     */
    @Override
    public void updateDataWhenSelected() {
        updateTitleBarAlpha(mRecyclerView);
    }

    /**
     * Linear search of deviceListAdapter's data for the first device whose id equals the argument,
     * in either display mode. Returns -1 when none matches or the data is null. Example: ids A, B,
     * C and argument B give 1.
     */
    private int indexOfDevice(String response) {
        int position = -1;
        List<Device> devices = deviceListAdapter.getData();
        if (devices != null) {
            for (int i = 0; i < devices.size(); i++) {
                if (devices.get(i).getDeviceId().equals(response)) {
                    position = i;
                    break;
                }
            }
        }
        return position;
    }

    /**
     * true loads the "tran" logo and add selector, false the "white" ones. updateTitleBarAlpha
     * passes true while the bar is still mostly transparent.
     */
    private void setTitleBarStyle(boolean blank) {
        if (blank) {
            mBackImg.setImageResource(R.mipmap.icon_tran_main_header_logo);
            mAddBtTop.setImageResource(R.drawable.btn_tran_add_selector);
        } else {
            mBackImg.setImageResource(R.mipmap.icon_white_main_header_logo);
            mAddBtTop.setImageResource(R.drawable.btn_white_add_selector);
        }
    }

    /**
     * Both samples use id "-1", and only deviceListAdapter receives them. The list is kept in the
     * devices field so the guideStep -1 step of showMaskGuide can empty it.
     */
    private void showMaskDevices() {
        devices = new ArrayList<>();
        Device device = new Device();
        device.setDeviceName(getString(R.string.mask_device_name1));
        device.setConnectStatus(Device.ConnectStatus.CONNECTED);
        device.setDeviceId("-1");
        devices.add(device);
        device = new Device();
        device.setDeviceName(getString(R.string.mask_device_name2));
        device.setConnectStatus(Device.ConnectStatus.NOT_CONNECT);
        device.setDeviceId("-1");
        devices.add(device);
        // The headers are set to the my-devices state and the mode switch is shown, as for a real
        // list of more than one device.
        notLoginHeaderLayout.setVisibility(View.GONE);
        myDevicesHeaderLayout.setVisibility(View.VISIBLE);
        noDevicesHeaderLayout.setVisibility(View.GONE);
        footerCardView.setVisibility(View.VISIBLE);
        deviceListAdapter.setNewData(devices);
        switchListTypeView.setVisibility(View.VISIBLE);
    }

    /**
     * Chooses which rows of headerView2 and the footer card show from the session and the
     * presenter's device count, and loads or empties both adapters to match. There are three
     * cases: no session, a session with no devices, and a session with devices.
     */
    private void updateHeaderVisibility() {
        LogUtils.logError(TAG, "setHeaderItemVisibility : " + UserSession.getInstance().isSessionActive());
        if (UserSession.getInstance().isSessionActive()) {
            notLoginHeaderLayout.setVisibility(View.GONE);
            // 如果没有获取到设备列表，需要展示未登录或未绑定设备的语句，而不是显示“我的设备”和设备列表
            if (mPresenter.getDevices().isEmpty()) {
                myDevicesHeaderLayout.setVisibility(View.GONE);
                noDevicesHeaderLayout.setVisibility(View.VISIBLE);
                footerCardView.setVisibility(View.GONE);
                deviceListAdapter.setNewData(null);
                cardAdapter.setNewData(null);
            } else {
                myDevicesHeaderLayout.setVisibility(View.VISIBLE);
                noDevicesHeaderLayout.setVisibility(View.GONE);
                footerCardView.setVisibility(View.VISIBLE);
                deviceListAdapter.setNewData(mPresenter.getDevices());
                cardAdapter.setNewData(mPresenter.getDevices());
                // 多个设备时，才能切换列表卡片显示
                if (mPresenter.getDevices().size() > 1) {
                    switchListTypeView.setVisibility(View.VISIBLE);
                } else {
                    switchListTypeView.setVisibility(View.INVISIBLE);
                    if (displayMode == modeList) {
                        displayMode = modeCard;
                        CacheManager.getInstance().putValue("modeShowType", true);
                        updateListMode();
                    }
                }
            }
        } else {
            myDevicesHeaderLayout.setVisibility(View.GONE);
            noDevicesHeaderLayout.setVisibility(View.GONE);
            // The alarm row is hidden here only when logged out; with a session its visibility is
            // left to showNotice.
            alarmingHeaderLayout.setVisibility(View.GONE);
            footerCardView.setVisibility(View.GONE);
            notLoginHeaderLayout.setVisibility(View.VISIBLE);
            deviceListAdapter.setNewData(null);
            cardAdapter.setNewData(null);
        }
    }

    /**
     * Posted on each pull and removed by stopRefresh, so it fires only when no answer stopped the
     * spinner within refreshTimeoutMillis.
     */
    private Runnable refreshTimeoutTask = new Runnable() {
        @Override
        public void run() {
            stopRefresh();
        }
    };

    /**
     * Fades the title bar from transparent to opaque white as the first header scrolls up by
     * headerHeight, switching the status bar font and icons at alpha 150. It acts only while
     * position 0 is the first visible item, so after the header leaves the screen the last colour
     * stays.
     */
    private void updateTitleBarAlpha(RecyclerView recyclerView) {
        // Title bar
        if (headerHeight > 0) {
            // GridLayoutManager extends LinearLayoutManager, so the cast holds for the manager set
            // in processLogic.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            if (layoutManager != null) {
                int firstVisiblePosition = layoutManager.findFirstVisibleItemPosition();
                if (firstVisiblePosition <= 0) {
                    View firstVisibleItem = layoutManager.findViewByPosition(firstVisiblePosition);
                    if (firstVisibleItem != null) {
                        // The first item's top is 0 or negative as the list scrolls down, so top
                        // is the distance scrolled past the header's top.
                        int top = -firstVisibleItem.getTop();
                        if (top >= 0) {
                            int color;
                            boolean dark;
                            if (top < headerHeight) {
                                // 随滑动距离逐渐显示title背景
                                float overallAlpha = ((float) Math.abs(top)) / headerHeight * 255;
                                color = Color.argb((int) overallAlpha, 255, 255, 255);
                                dark = overallAlpha < 150;
                            } else {
                                color = Color.argb(255, 255, 255, 255);
                                dark = false;
                            }
                            // statusBarDarkFont gets the inverse of dark: dark text once the bar
                            // is mostly white, light text while it is mostly transparent. This
                            // runs on every qualifying scroll event, even when the colour has not
                            // changed.
                            mImmersionBar.statusBarDarkFont(!dark).init();
                            setTitleBarStyle(dark);
                            if (lastTitleColor != color) {
                                mTitleBar.setBackgroundColor(color);
                                lastTitleColor = color;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void showDistrict(String district) {
    }


    /**
     * Stops the refresh spinner, then fills the weather header. The text fields are set before
     * parsing, so they keep the answer's values even when the temperature cannot be parsed; only
     * the tip and the panel choice depend on validData. A null weatherInfo leaves the header
     * unchanged.
     */
    @Override
    public void showWeather(WeatherInfoBean weatherInfo) {
        LogUtils.logError(TAG, "onGetWeatherInfo :" + weatherInfo);
        stopRefresh();
        boolean validData = false;
        if (weatherInfo != null) {
            String temp = weatherInfo.getWeather();
            String tempVal = weatherInfo.getTemperature();
            tempText.setText(getString(R.string.main_header_temp, tempVal));
            weatherStatusText.setText(AppUtils.translateWeatherStatus(temp));
            pm25Text.setText(getString(R.string.pm25, weatherInfo.getPm25()));
            humidityText.setText(getString(R.string.humidity, weatherInfo.getSd()));
            String tipStr;
            try {
                // Integer.valueOf throws on text such as "12.5" or null, and a null weather string
                // throws on equals; either way validData stays false and the tip keeps its earlier
                // text.
                int tempInt = Integer.valueOf(tempVal);
                if (temp.equals(getString(R.string.sun))) {
                    // Example: sunny at 30 is above 28 and gets the hot tip; at 28 or at 15 the
                    // mild tip, since both limits are strict; at 14 the cold tip. Cloudy uses the
                    // same limits.
                    tipStr = tempInt > highTempThreshold ? getString(R.string.tip_sun_high) : (tempInt < lowTempThreshold ? getString(R.string.tip_sun_low) : getString(R.string.tip_sun_nice));

                } else if (temp.equals(getString(R.string.cloudy))) {
                    tipStr = tempInt > highTempThreshold ? getString(R.string.tip_cloudy_high) : (tempInt < lowTempThreshold ? getString(R.string.tip_cloudy_low) : getString(R.string.tip_cloudy_nice));
                } else if (temp.equals(getString(R.string.overcast))) {
                    tipStr = getString(R.string.tip_overcast);
                } else if (temp.equals(getString(R.string.snow))) {
                    tipStr = getString(R.string.tip_snow);
                } else if (temp.contains(getString(R.string.heavy_rain)) || temp.contains(getString(R.string.big_torrential_rain)) || temp.contains(getString(R.string.torrential_rain)) || temp.contains(getString(R.string.heavy_torrential_rain))) {
                    tipStr = getString(R.string.tip_heavy_rain);
                } else if (temp.contains(getString(R.string.moderate_rain))) {
                    tipStr = getString(R.string.tip_moderate_rain);
                } else if (temp.contains(getString(R.string.light_rain)) || temp.contains(getString(R.string.ice_rain))) {
                    tipStr = getString(R.string.tip_light_rain);
                } else if (temp.contains(getString(R.string.heavy_rain)) || temp.contains(getString(R.string.big_torrential_rain)) || temp.contains(getString(R.string.torrential_rain)) || temp.contains(getString(R.string.heavy_torrential_rain))) {
                    tipStr = getString(R.string.tip_heavy_rain);
                } else if (temp.contains(getString(R.string.smog)) || temp.contains(getString(R.string.sand_storm)) || temp.contains(getString(R.string.fly_ash)) || temp.contains(getString(R.string.blowing_sand)) || temp.contains(getString(R.string.haze))) {
                    tipStr = getString(R.string.tip_overcast);
                } else {
                    tipStr = getString(R.string.tip_weather_default);
                }
                weatherNotifyText.setText(tipStr);
                validData = true;
            } catch (Exception e) {
                LogUtils.logWarning(TAG, "onGetWeatherInfo: " + e.getMessage());
            }
            // With a network, a parse failure shows the location-fail panel instead of the
            // weather; without one, the no-network panel shows whatever the data was.
            if (NetworkUtils.checkNetwork(mActivity, false)) {
                if (validData) {
                    noNetworkLayout.setVisibility(View.GONE);
                    weatherLayout.setVisibility(View.VISIBLE);
                    weatherTipLayout.setVisibility(View.VISIBLE);
                } else {
                    noNetworkText.setText(R.string.tip_location_fail);
                    noNetworkImage.setImageResource(R.mipmap.icon_location_fail);
                    noNetworkLayout.setVisibility(View.VISIBLE);
                    weatherLayout.setVisibility(View.GONE);
                    weatherTipLayout.setVisibility(View.GONE);
                }
            } else {
                noNetworkText.setText(R.string.tip_network_unavailable);
                noNetworkImage.setImageResource(R.mipmap.icon_no_network);
                noNetworkLayout.setVisibility(View.VISIBLE);
                weatherLayout.setVisibility(View.GONE);
                weatherTipLayout.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void showWeatherPicResult(boolean success) {

    }

    /**
     * Disables pull-to-refresh and swaps in the no-network panel; showNetworkAvailable shows the
     * weather panels again.
     */
    @Override
    public void showNetworkUnavailable() {
        mSwipeRefreshLayout.setEnabled(false);
        noNetworkText.setText(R.string.tip_network_unavailable);
        noNetworkImage.setImageResource(R.mipmap.icon_no_network);
        noNetworkLayout.setVisibility(View.VISIBLE);
        weatherLayout.setVisibility(View.GONE);
        weatherTipLayout.setVisibility(View.GONE);
    }

    /**
     * Re-enables pulling and reloads devices and app information only with a session, and restarts
     * location in every case.
     */
    @Override
    public void showNetworkAvailable() {
        if (UserSession.getInstance().isSessionActive()) {
            mSwipeRefreshLayout.setEnabled(true);
        }
        mTitleTv.setText(R.string.app_name);
        noNetworkLayout.setVisibility(View.GONE);
        weatherLayout.setVisibility(View.VISIBLE);
        weatherTipLayout.setVisibility(View.VISIBLE);
        if (UserSession.getInstance().isSessionActive()) {
            mPresenter.requestDeviceList();
            mPresenter.requestAppInfo();
        }
        mPresenter.startLocation();
    }

    @Override
    public void showLoggedOut() {
        mSwipeRefreshLayout.setEnabled(false);
        updateHeaderVisibility();
    }

    @Override
    public void showAppInfoListResult(boolean success, String errMsg) {
        LogUtils.logError(TAG, "onGetAppInformationList success,errMsg: " + success + "," + errMsg);
    }

    /**
     * Switches to the UI thread before touching views. A bean with a saved file shows its image
     * and title and enables the footer tap; a bean without a saved path changes nothing; null
     * shows the load-failure look with 8 dp padding and disables the footer.
     */
    @Override
    public void showAppInfo(AppInformationBean appInformationBean) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (appInformationBean != null) {
                    if (appInformationBean.getSavedFilePath() != null) {
                        Bitmap bitmap = FileUtils.decodeBitmap(new File(appInformationBean.getSavedFilePath()));
                        setAdImage(appInformationBean.getTitle(), bitmap);
                    }
                } else {
                    footerBgImgLayout.setPadding(AppUtils.dp2px(mActivity, 8), 0, AppUtils.dp2px(mActivity, 8), 0);
                    footerAdImage.setBackgroundResource(R.mipmap.bg_home_list_item);
                    footerAdText.setText("");
                    footerAdText.setBackgroundResource(R.mipmap.icon_load_information_fail);
                    footerCardView.setEnabled(false);
                }
            }
        });
    }

    /**
     * Acts only with a session. Messages in the "categoryOfficial" category show their description
     * in the alarm row, others their content; null hides the row.
     */
    @Override
    public void showNotice(Message message) {
        if (UserSession.getInstance().isSessionActive()) {
            if (message != null) {
                alarmingHeaderLayout.setVisibility(View.VISIBLE);
                if ("categoryOfficial".equals(message.getCategory())) {
                    headerAlarmText.setText(message.getDescription());
                } else {
                    headerAlarmText.setText(message.getContent());
                }
            } else {
                alarmingHeaderLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * On success rebinds deviceListAdapter, then writes each device's order number to the database
     * on the cache executor, away from the UI thread, keyed by the current user's open id.
     */
    @Override
    public void showOrderResult(boolean success, String response) {
        if (success) {
            deviceListAdapter.notifyDataSetChanged();
            AppUtils.showMessageRes(R.string.sort_device_success);
            // 更新数据库中顺序
            ThreadManager.getCacheExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    for (Device device : mPresenter.getDevices()) {
                        DataManager.getInstance().updateDeviceOrder(device.getDeviceId(), device.getOrderNo(), UserSession.getInstance().getUser().getOpenId());
                    }
                }
            });
        } else if (!TextUtils.isEmpty(response)) {
            AppUtils.showMessage(response);
        }
    }

    /**
     * Looks the device up by MAC, then its row by id; both must be found before the adapter on
     * screen is rebound.
     */
    @Override
    public void showConnectStatus(String mac) {
        Device device = DeviceManager.getInstance().getDeviceByMac(mac);
        if (device != null) {
            int position = indexOfDevice(device.getDeviceId());
            if (position == -1) {
                LogUtils.logError(TAG, "=====device not found:" + device.getDeviceId());
            } else {
                refreshItem(position, 2);
            }
        }
    }

    @Override
    public void showUpgradeStatus(String deviceId) {
        // The device id is also the key in the "deviceUpgradeStatus" cache.
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device != null) {
            int position = indexOfDevice(device.getDeviceId());
            if (position == -1) {
                LogUtils.logError(TAG, "=====device not found:" + device.getDeviceId());
            } else {
                refreshItem(position, 3);
                LogUtils.logError(TAG, "onDeviceUpgradeStatus is7100B:" + device.is7100B());
                // Devices where is7100B is true get the rebind but no cache entry.
                if (!device.is7100B()) {
                    // 记录升级失败状态
                    try {
                        // "deviceUpgradeStatus" is a JSON object. A failed upgrade under key k
                        // stores {"k":true}, and any other status removes k. An empty cache with
                        // no failure writes nothing, and malformed JSON is logged with the cache
                        // left as it is.
                        String jsonStr = CacheManager.getInstance().getString("deviceUpgradeStatus", "");
                        JSONObject jsonObject = null;
                        if (device.getUpgradeStatus() == Device.UpgradeStatus.FAIL) {
                            if (TextUtils.isEmpty(jsonStr)) {
                                jsonObject = new JSONObject();
                            } else {
                                jsonObject = new JSONObject(jsonStr);
                            }
                            // Example: cache {"A":true} and device B failing gives
                            // {"A":true,"B":true}; B later reporting any other status gives
                            // {"A":true} again.
                            jsonObject.put(deviceId, true);
                            CacheManager.getInstance().putValue("deviceUpgradeStatus", jsonObject.toString());
                        } else {
                            // 非失败状态时移除记录
                            if (!TextUtils.isEmpty(jsonStr)) {
                                jsonObject = new JSONObject(jsonStr);
                                jsonObject.remove(deviceId);
                                CacheManager.getInstance().putValue("deviceUpgradeStatus", jsonObject.toString());
                            }
                        }
                    } catch (Exception e) {
                        LogUtils.logError(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Same lookup as showUpgradeStatus, followed by a rebind with payload 4 and nothing cached.
     */
    @Override
    public void showAlarmStatus(String deviceId) {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device != null) {
            int position = indexOfDevice(device.getDeviceId());
            if (position == -1) {
                LogUtils.logError(TAG, "=====device not found:" + device.getDeviceId());
            } else {
                refreshItem(position, 4);
            }
        }
    }

    /**
     * Shows a loaded information image with 16 dp side padding, clears the failure background
     * behind the title, and enables the footer tap that opens the first information link.
     */
    private void setAdImage(String title, Bitmap bitmap) {
        footerBgImgLayout.setPadding(AppUtils.dp2px(mActivity, 16), 0, AppUtils.dp2px(mActivity, 16), 0);
        footerAdImage.setImageDrawable(new BitmapDrawable(mActivity.getResources(), bitmap));
        footerAdText.setBackgroundResource(R.color.transparent);
        footerAdText.setText(title);
        footerCardView.setEnabled(true);
    }

    /**
     * A device already at index 0 only gets a toast. Otherwise DeviceHelper builds the order
     * change as JSON and the presenter sends it; the answer arrives in showOrderResult.
     */
    private void moveToTop(Device device) {
        List<Device> devices = mPresenter.getDevices();
        int oldOrder = devices.indexOf(device);
        if (oldOrder == 0) {
            AppUtils.showMessageRes(R.string.tip_already_in_top);
        } else {
            LogUtils.logDebug(TAG, "置顶设备的原位置：" + oldOrder);
            JSONObject object = DeviceHelper.reorderDevices(oldOrder, oldOrder, devices);
            mPresenter.updateDeviceOrder(object);
        }
    }

    /**
     * First step of the delete flow: a progress dialog covers the user list load, which ends in
     * showDeviceUsers or showDeviceUsersError, and both close it.
     */
    private void checkDeleteDevice(Device device) {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            showProcessDialog(getString(R.string.operating));
            // 删除设备前，需要加载设备用户列表，判断当前用户是否为设备的房主
            mPresenter.loadDeviceUsers(device);
        }
    }

    /**
     * Confirm dialog for a user who is not the host; the delete request carries no extra
     * arguments. setCanceledOnTouchOutside(false) and setCancelable(false) leave its two buttons
     * as the way out.
     */
    private void showDeleteDialog(Device device) {
        CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
        dialog.setTitle(R.string.operate_delete_device);
        dialog.setMessage(getString(R.string.tip_del, device.getDeviceName()));
        dialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                if (NetworkUtils.checkNetwork(mContext, true)) {
                    showProcessDialog(getString(R.string.delete_loading));
                    mPresenter.deleteDevice(device.getDeviceId(), null, null);
                }
            }
        });
        dialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * For a host who is the only user: confirming sends a reset request, and onDeviceReset then
     * sends the delete.
     */
    private void showHostDeleteDialog(Device device) {
        CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
        dialog.setTitle(R.string.operate_delete_device);
        dialog.setMessage(getString(R.string.tip_host_delete));
        dialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                if (NetworkUtils.checkNetwork(mContext, true)) {
                    showProcessDialog(getString(R.string.delete_loading));
                    mPresenter.resetDevice(device.getDeviceId());
                }
            }
        });
        dialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {

            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * For a host with other users: this dialog leads to a list of the other users, then a confirm
     * dialog, then a delete request carrying the chosen user's open id.
     */
    private void showTransferHostDialog(Device device, List<User> users) {
        cloudDialog = WidgetFactory.createByType(mContext, 1);
        cloudDialog.setTitle(R.string.operate_delete_device);
        cloudDialog.getTitleView().setGravity(Gravity.CENTER);
        cloudDialog.setMessage(getString(R.string.host_delete_warn));
        cloudDialog.setConfirmButton(R.string.go_transfer, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                // The arrays have one slot per user less one and are filled with users whose
                // getHost() is 0, which fits when exactly one user in the list is the host.
                // names[j] and openIds[j] stay aligned, so list index i picks the same user in
                // both. An empty nickname shows as a single space.
                String[] names = new String[users.size() - 1];
                String[] openIds = new String[users.size() - 1];
                int j = 0;
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getHost() == 0) {
                        names[j] = TextUtils.isEmpty(users.get(i).getNickname()) ? " " :
                                users.get(i).getNickname();
                        openIds[j] = users.get(i).getOpenId();
                        j++;
                    }
                }
                cloudDialog = WidgetFactory.createByType(mContext, 2);
                cloudDialog.setTitle(R.string.title_transfer_host_to);
                cloudDialog.setItems(names);
                cloudDialog.show();
                cloudDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                        // The list dialog is dismissed before cloudDialog is replaced, since after
                        // that the field no longer refers to it.
                        cloudDialog.dismiss();
                        cloudDialog = WidgetFactory.createByType(mContext, 1);
                        cloudDialog.setTitle("");
                        cloudDialog.setMessage(getString(R.string.tip_transfer_warn, names[i]));
                        cloudDialog.setConfirmButton(null, new CloudDialog.DialogCallback() {
                            @Override
                            public void onAction() {
                                if (NetworkUtils.checkNetwork(mContext, true)) {
                                    showProcessDialog(getString(R.string.delete_loading));
                                    mPresenter.deleteDevice(device.getDeviceId(), openIds[i], null);
                                }
                            }
                        });
                        cloudDialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
                            @Override
                            public void onAction() {
                            }
                        });
                        cloudDialog.setCanceledOnTouchOutside(false);
                        cloudDialog.setCancelable(false);
                        cloudDialog.show();
                    }
                });
            }
        });
        cloudDialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {

            }
        });
        cloudDialog.setCanceledOnTouchOutside(false);
        cloudDialog.setCancelable(false);
        cloudDialog.show();
    }

    /**
     * Ends each delete path by closing the progress dialog. A non-empty server message is shown in
     * place of the generic failure text.
     */
    @Override
    public void showDeleteResult(boolean success, String response) {
        closeDialog();
        if (success) {
            AppUtils.showMessageRes(R.string.delete_success);
        } else {
            if (!TextUtils.isEmpty(response)) {
                AppUtils.showMessage(response);
            } else {
                AppUtils.showMessageRes(R.string.delete_fail);
            }
        }
    }

    /**
     * Picks the dialog by the current user's role: the only user and host gets a reset, a host
     * with others must transfer first, a non-host gets a plain delete. A null list is treated as a
     * failure.
     */
    @Override
    public void showDeviceUsers(List<User> users, Device device) {
        closeDialog();
        if (users != null) {
            if (DeviceHelper.isCurrentUserHost(users)) {
                //房主删除设备
                if (users.size() == 1) {
                    // 只有房主自己一个用户
                    showHostDeleteDialog(device);
                } else if (users.size() > 1) {
                    // 不止一个用户，需先转让房主
                    showTransferHostDialog(device, users);
                }
            } else {
                // 当前用户不是房主
                showDeleteDialog(device);
            }
        } else {
            AppUtils.showMessageRes(R.string.delete_fail);
        }
    }

    /**
     * Second half of the sole-host path: after the reset the delete request is sent; without a
     * network the progress dialog is closed and nothing is sent.
     */
    @Override
    public void onDeviceReset(String deviceId) {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            mPresenter.deleteDevice(deviceId, null, null);
        } else {
            closeDialog();
        }
    }

    /**
     * Error end of loadDeviceUsers; closes the progress dialog and prefers the given message over
     * the generic failure text.
     */
    @Override
    public void showDeviceUsersError(String errMsg) {
        closeDialog();
        if (!TextUtils.isEmpty(errMsg)) {
            AppUtils.showMessage(errMsg);
        } else {
            AppUtils.showMessageRes(R.string.delete_fail);
        }
    }

    /**
     * A null permission name is ignored. A permanent denial, not granted and no rationale, shows a
     * toast and stops the spinner. Otherwise location always restarts locating and stops the
     * spinner if still denied, and storage only warns when denied.
     */
    @Override
    public void showPermissionResult(Permission permission) {
        LogUtils.logDebug(TAG, "Permission result " + permission);
        if (permission.name != null) {
            if (!permission.granted && !permission.shouldShowRequestPermissionRationale) {
                AppUtils.showMessageRes(R.string.tip_lack_permission);
                stopRefresh();
            } else {
                if (permission.name.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
                    mPresenter.startLocation();
                    if (!permission.granted) {
                        stopRefresh();
                    }
                } else if (permission.name.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    if (!permission.granted) {
                        AppUtils.showMessageRes(R.string.tip_open_need_permission);
                    }
                }
            }
        }
    }

    /**
     * Locating is started even when the permission request itself fails.
     */
    @Override
    public void showPermissionError(Throwable e) {
        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
        mPresenter.startLocation();
    }

    @Override
    public void showResetError(String message) {
        closeDialog();
        AppUtils.showMessage(message);
    }

    /**
     * For each device, the protocol record that BleDataHandler keeps for its MAC supplies
     * getForgot_aid(), sent as a decimal string with the device id to clear that alarm.
     */
    @Override
    public void clearDeviceAlarms(List<Device> devices) {
        for (Device device : devices) {
            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
            // 取消所有告警
            mPresenter.clearDeviceAlarm(device.getDeviceId(), protocol.getForgot_aid() + "");
        }
    }

    /**
     * If the row is not in deviceListAdapter's data, only a log line is written and the
     * downloading flag stays set. Otherwise the flag is cleared and the rebind runs on the UI
     * thread, skipped when the fragment has no activity.
     */
    @Override
    public void showDeviceIconDownloaded(String deviceId) {
        int position = indexOfDevice(deviceId);
        if (position == -1) {
            LogUtils.logError(TAG, "onDownLoadDeviceIconSuccess device not found:" + deviceId);
        } else {
            Device device = DeviceManager.getInstance().getDeviceById(deviceId);
            if (device != null) {
                device.setMaterialPicDownloading(false);
            }
            if (getActivity() != null) {
                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LogUtils.logError(TAG, "onDownLoadDeviceIconSuccess :" + deviceId);
                        refreshItem(position, 0);
                    }
                });
            }
        }
    }

    /**
     * Clears the downloading flag even though no icon arrived; no rebind is made.
     */
    @Override
    public void showDeviceIconError(String deviceId) {
        LogUtils.logError(TAG, "onDownLoadDeviceIconFail :" + deviceId);
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device != null) {
            device.setMaterialPicDownloading(false);
        }
    }

    /**
     * Each guide is built once and reused. Both are dropped when showMaskGuide gets guideStep -1.
     */
    private com.binioter.guideview.O00000o topAddGuide;
    private com.binioter.guideview.O00000o listItemGuide;
    /**
     * Time of the last accepted LEFT or CLICK on the list-item guide, checked against 150 ms; it
     * starts at 0 so the first one passes.
     */
    private long lastGuideClickTime;
    /**
     * Set by the first handled event of a guide and cleared each time a guide is shown again, so
     * later events on a guide are ignored until then.
     */
    private boolean handlingMaskEvent;
    /**
     * Sample device list from showMaskDevices; null until that runs.
     */
    private List<Device> devices;
    /**
     * Keeps showAddDeviceGuide from running again; only the builder's O00000Oo listener callback
     * sets it back to false.
     */
    private boolean addGuideShown;

    /**
     * SeatsApp.guideStep picks the step: 0 is the add-device guide, 2 is the list-item guide, and -1
     * tears both guides down and drops the sample devices. Other values do nothing.
     */
    @Override
    public void showMaskGuide() {
        LogUtils.logWarning(TAG, "showMaskGuide :");
        if (SeatsApp.maskGuideShowing) {
            // 添加节点引导
            if (SeatsApp.guideStep == 0) {
                showAddDeviceGuide();
            } else if (SeatsApp.guideStep == 2) {
                // 绑定设备引导
                showListItemGuide();
            } else if (SeatsApp.guideStep == -1) {
                // 清除操作
                if (topAddGuide != null) {
                    LogUtils.logError(TAG, "showMaskGuide mTopAddGuide justDismiss:");
                    topAddGuide.O000000o();
                    topAddGuide = null;
                }
                if (listItemGuide != null) {
                    listItemGuide.O000000o();
                    listItemGuide = null;
                }
                if (devices != null) {
                    devices.clear();
                }
                // With the samples gone, the headers and both adapters are rebuilt from the
                // presenter's real devices.
                updateHeaderVisibility();
            }
        }
    }

    /**
     * Called by each answer that should end a pull and by the timeout itself. Removing the
     * callback first keeps an old timer from stopping a later pull early.
     */
    private void stopRefresh() {
        handler.removeCallbacks(refreshTimeoutTask);
        if (mSwipeRefreshLayout.isRefreshing()) {
            mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Builds the add button guide on first use with HomeOneGuide and reuses it afterwards. The
     * first LEFT or CLICK starts AddDeviceGuideActivity at once and calls O00000Oo on the guide
     * 100 ms later; further events are ignored until the next call here.
     */
    private void showAddDeviceGuide() {
        if (!addGuideShown) {
            if (topAddGuide == null) {
                GuideBuilder builder = new GuideBuilder();
                builder.O000000o(mAddBtTop)
                        .O000000o(150)
                        .O00000Oo(0)
                        .O00000o0(0);
                builder.O000000o(new GuideBuilder.O00000Oo() {

                    @Override
                    public void O000000o() {
                    }

                    @Override
                    public void O00000Oo() {
                        addGuideShown = false;
                    }
                });
                builder.O000000o(new GuideBuilder.O000000o_2() {
                    @Override
                    public void O000000o(GuideBuilder.SlideState state) {
                        if (!handlingMaskEvent && (state == GuideBuilder.SlideState.LEFT || state == GuideBuilder.SlideState.CLICK)) {
                            handlingMaskEvent = true;
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.logError(TAG, "mTopAddGuide justDismiss:");
                                    topAddGuide.O00000Oo();
                                }
                            }, 100);
                            Intent intent = new Intent(mActivity, AddDeviceGuideActivity.class);
                            startActivity(intent);
                        }
                    }
                });
                builder.O000000o(new HomeOneGuide());
                topAddGuide = builder.O000000o();
            }
            LogUtils.logError(TAG, "showAddDeviceGuide set mHandlingMaskEvent false:");
            handlingMaskEvent = false;
            addGuideShown = true;
            LogUtils.logWarning(TAG, "showAddDeviceGuide getActivity:" + getActivity());
            topAddGuide.O000000o(getActivity());
        }
    }

    /**
     * Anchors on the item_root_layout view that deviceListAdapter reports for position 1; if that
     * view is not bound, nothing happens. Built once with HomeTwoGuide and reused.
     */
    private void showListItemGuide() {
        if (deviceListAdapter != null) {
            View listIcon = deviceListAdapter.getViewByPosition(mRecyclerView, 1, R.id.item_root_layout);
            if (listIcon != null) {
                if (listItemGuide == null) {
                    GuideBuilder builder = new GuideBuilder();
                    builder.O000000o(listIcon)
                            .O000000o(150)
                            .O00000Oo(10)
                            .O00000o0(0);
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
                            if (!handlingMaskEvent) {
                                // RIGHT sets guideStep to 1 and opens AddDeviceGuideActivity.
                                // LEFT or CLICK sets it to 3 and hands over to MainActivity's
                                // voice guide.
                                if (state == GuideBuilder.SlideState.RIGHT) {
                                    handlingMaskEvent = true;
                                    handler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            listItemGuide.O00000Oo();
                                        }
                                    }, 300);
                                    SeatsApp.guideStep = 1;
                                    Intent intent = new Intent(mActivity, AddDeviceGuideActivity.class);
                                    startActivity(intent);
                                } else if (state == GuideBuilder.SlideState.LEFT || state == GuideBuilder.SlideState.CLICK) {
                                    // 防止连续点击
                                    if (System.currentTimeMillis() - lastGuideClickTime >= 150) {
                                        lastGuideClickTime = System.currentTimeMillis();
                                        handlingMaskEvent = true;
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                listItemGuide.O00000Oo();
                                            }
                                        }, 100);
                                        SeatsApp.guideStep = 3;
                                        ((MainActivity) getActivity()).showVoiceMaskGuide();
                                    }
                                }
                            }
                        }
                    });
                    builder.O000000o(new HomeTwoGuide());
                    listItemGuide = builder.O000000o();

                }
                handlingMaskEvent = false;
                listItemGuide.O000000o(getActivity());
            }
        }
    }

}
