/*
 * Shows a device's control page, a local HTML bundle kept per device model, inside a WebView, and
 * relays between that page, the Bluetooth layer and the presenter. processLogic finds the device,
 * checks its page resources and loads the index page, either at once or after
 * onResourceDownloaded. onPageFinished then pushes state into the page through javascript: URLs.
 * The page calls back through the "cloud" bridge object, and presenter and BLE results arrive as
 * View callbacks that are forwarded to page functions. The shared state is device, resourceDir,
 * indexPage and two flags that chain the firmware upgrade steps: version, download, permission,
 * scan, then onDeviceFound.
 */
package com.elnomex.seats.ui.device.operate;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.bluetooth.BluetoothDevice;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.catalog.DeviceModel;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.ble.AlarmShowManager;
import com.elnomex.seats.ble.BleDataHandler;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.DeviceAlarmManager;
import com.elnomex.seats.ble.DeviceDataReporter;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.DeviceHelper;
import com.elnomex.seats.util.DeviceWebBridge;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LocationChecker;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.widget.CloudDialog;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.operate.DeviceContract;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.AlarmExistInfo;
import com.elnomex.seats.model.bean.AlarmLanSetInfo;
import com.elnomex.seats.model.bean.Attribute;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceAlarmConfig;
import com.elnomex.seats.model.bean.DeviceH5Resource;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.presenter.device.operate.DevicePresenter;
import com.elnomex.seats.ui.main.BabyDetailActivity;
import com.elnomex.seats.ui.message.MessageListActivity;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most View callbacks below receive events for all devices and first compare the given device id
 * or MAC with device, ignoring the rest. They also guard against a null device, because
 * processLogic leaves it null when the intent's id is unknown.
 */
public class DeviceActivity extends BaseActivity<DevicePresenter>
        implements DeviceContract.View {
    private static final String TAG = DeviceActivity.class.getSimpleName();
    @BindView(R.id.web_device)
    WebView mDetailWebView;
    @BindView(R.id.load_root_layout)
    View mLoadRootLayout;
    @BindView(R.id.fail_root_layout)
    View mFailRootLayout;
    @BindView(R.id.loading_layout)
    View mLoadingLayout;
    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;

    /**
     * Looked up once from DeviceManager by the intent id; onDeviceListLoaded replaces it with the
     * manager's current instance, which may be null if the device is gone. Flags set on it
     * (babyConfig, host, version, upgrade status) drive what is pushed to the page.
     */
    private Device device;
    /**
     * The model's page folder, built as <app deviceH5 dir>/<modelId>, for example .../deviceH5/A1.
     * It is set only when the device is found; isLocalPage and onPageFinished accept only pages
     * below it or under the app assets.
     */
    private String resourceDir;
    /**
     * The entry page; processLogic switches it to index_en.html for the en_US locale before any
     * load. onPageFinished compares loaded URLs against it, so only the entry page triggers the
     * full state push.
     */
    private String indexPage = "index.html";

    private RxPermissions rxPermissions;

    /**
     * Set by requestUpgrade and consumed by onDeviceFound: while true, finding this device in a
     * scan starts the firmware upgrade instead of marking the upgrade failed.
     */
    private boolean upgradeRequested = false;
    /**
     * Set only when the page asks for an upgrade and no version is cached, so showDeviceVersion
     * resumes the upgrade and showVersionError reports the failure; background version fetches
     * leave it false and stay silent.
     */
    private boolean versionRequested = false;

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();

        // Auto-connecting scanned devices stays off while this screen is open; onDestroy turns it
        // back on.
        AppConfig.autoConnectEnabled = false;
        BleManager.getInstance().stopScan();
        // The same extra key, intent_device_id, is used when this activity opens its sub-screens.
        String deviceId = getIntent().getStringExtra("intent_device_id");
        device = DeviceManager.getInstance().getDeviceById(deviceId);
        // With no device the screen stays on the fail layout and none of the WebView or permission
        // setup below runs, so rxPermissions and resourceDir stay null.
        if (device == null) {
            LogUtils.logWarning(TAG, "没有找到该设备");
            mLoadingLayout.setVisibility(View.GONE);
            mFailRootLayout.setVisibility(View.VISIBLE);
            return;
        }
        LogUtils.logWarning(TAG, "======设备信息：" + device.toString());

        // Example: for model A1 this gives <app files>/deviceH5/A1; the index page is later loaded
        // from that folder.
        resourceDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5").getAbsolutePath() + File.separator + device.getModelId();
        mTitleTv.setText(device.getDeviceName());
        // The WebView stays hidden behind the loading layout until onPageFinished sees the index
        // page.
        mDetailWebView.setVisibility(View.GONE);
        mLoadingLayout.setVisibility(View.VISIBLE);
        mFailRootLayout.setVisibility(View.GONE);

        // The WebView clients and the "cloud" bridge must be in place before loadDetailPage calls
        // loadUrl, or the first page would run without them.
        initWebView(deviceId);

        rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(false);

        // The locale check comes before the resource check, so configMatch tests for the same
        // index file that loadDetailPage will load.
        if ("en_US".equals(SeatsApp.getInstance().getLocaleTag())) {
            indexPage = "index_en.html";
        }

        // NORMAL with the index file present loads at once. NORMAL without it, and DISABLE,
        // recheck in the background, and the result arrives in onResourceDownloaded. A missing
        // resource entry saves the device. Any other status runs neither branch.
        DeviceH5Resource deviceH5Resource = mPresenter.getH5Resource(device.getModelId());
        if (deviceH5Resource != null) {
            if (deviceH5Resource.getStatus() == DeviceH5Resource.Status.NORMAL) {
                File h5Dir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5");
                File moduleDir = new File(h5Dir, device.getModelId());

                // Both the model folder and its index file must exist; a folder without the chosen
                // index file, such as only index.html under en_US, counts as missing and triggers
                // a recheck.
                boolean configMatch = moduleDir.exists() && new File(moduleDir, indexPage).exists();
                if (configMatch) {
                    LogUtils.logError(TAG, "processLogic 资源正常");
                    loadDetailPage();
                } else {
                    deviceH5Resource.checkResourceInThread();
                }
            } else if (deviceH5Resource.getStatus() == DeviceH5Resource.Status.DISABLE) {
                LogUtils.logError(TAG, "processLogic Resource DISABLE checkResource");
                deviceH5Resource.checkResourceInThread();
            }
        } else {
            // With no resource entry for the model, the device is saved through the presenter; the
            // page result still arrives only through onResourceDownloaded.
            mPresenter.saveDevice(device);
        }
        // The result comes back through showBabyDetail on success or showBabyInfoError on failure,
        // both of which update the page's baby flag.
        mPresenter.loadBabyInfo(deviceId);

        // Posting defers the protocol lookup until processLogic has returned and the main thread
        // is free; the captured deviceId is the intent value, which matches device here.
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                if (protocol != null) {
                    // A value of -1 skips the request; any other value is sent as the attribute id
                    // with type 2, and the answer lands in showLanAlarmSetInfo.
                    if (protocol.getCustom_bell_switch() != -1) {
                        mPresenter.getLanAlarmSetInfo(deviceId, String.valueOf(protocol.getCustom_bell_switch()), 2);
                    }
                } else {
                    LogUtils.logWarning(TAG, "protocol null");
                }
            }
        });
    }

    /**
     * If the BLE layer holds a link but the device status is not CONNECTED, it disconnects and
     * reconnects to bring the two back in line. With no link at all, it starts from the location
     * permission, whose result goes to onPermissionResult.
     */
    private void connectIfNeeded() {
        if (device == null) {
            return;
        }
        if (Device.ConnectStatus.CONNECTED != device.getConnectStatus()) {
            LogUtils.logWarning(TAG, "======没有连接");
            if (BleManager.getInstance().isConnected(device.getMac())) {
                LogUtils.logWarning(TAG, "======没有连接2");
                BleManager.getInstance().disconnect(device.getMac());
                BleManager.getInstance().connect(device.getMac(), false, true);
            } else {
                LogUtils.logWarning(TAG, "======没有连接3");
                mPresenter.requestLocationPermission(rxPermissions);
            }
        } else {
            LogUtils.logWarning(TAG, "======已经连接");
        }
    }

    /**
     * Used once the page is about to load: dark status bar icons over the page.
     */
    private void initStatusBarDark() {
        mImmersionBar.statusBarDarkFont(true)
                .init();
    }

    /**
     * Used on the failure screen, where the title bar is visible: fits system windows and uses the
     * bar_bg colour.
     */
    private void initStatusBar() {
        mImmersionBar.fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.bar_bg)
                .init();
    }

    @Override
    protected void onDestroy() {
        // Scanning is stopped and auto-connect restored even when device is null, so leaving a
        // failed screen still undoes what processLogic set.
        super.onDestroy();
        BleManager.getInstance().stopScan();
        // Records the last dialog alarm as shown, so the alarm dialog logic in AlarmShowManager
        // treats it as already displayed after this screen closes.
        if (device != null && device.getLastDialogAlarmConfig() != null) {
            AlarmShowManager.getInstance().setShowDialog2(device.getDeviceId(), device.getLastDialogAlarmConfig().getDeviceValueId());
        }
        AppConfig.autoConnectEnabled = true;
    }

    @SuppressLint({"SetJavaScriptEnabled", "AddJavascriptInterface"})
    private void initWebView(final String deviceId) {
        // Both overloads of shouldOverrideUrlLoading return true, so the WebView never navigates
        // by itself; handleNavigation alone decides what loads.
        WebViewClient viewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                handleNavigation(view, url);
                return true;
            }

            @Override
            @TargetApi(Build.VERSION_CODES.N)
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                handleNavigation(view, request.getUrl().toString());
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.logWarning(TAG, "onPageFinished=======" + url);
                if (device == null) {
                    return;
                }
                // Only pages from the model folder or the app assets get state pushed into them;
                // any other URL that finishes loading is ignored.
                if (url.startsWith("file://" + resourceDir)
                        || url.startsWith("file:///android_asset/")) {
                    // Online status and network state are pushed on every local page, while the
                    // steps below run only for the index page.
                    notifyOnlineStatus(device, mDetailWebView);
                    // Reaching the index page swaps the loading screen for the WebView, then
                    // pushes alarms, baby info, share visibility and upgrade state.
                    if (url.endsWith(indexPage)) {
                        if (mTitleBar != null) {
                            mTitleBar.setVisibility(View.GONE);
                        }
                        if (mLoadRootLayout != null) {
                            mLoadRootLayout.setVisibility(View.GONE);
                        }
                        if (mDetailWebView != null) {
                            mDetailWebView.setVisibility(View.VISIBLE);
                        }
                        refreshAlarms(true);
                        updateBabyInfo2();
                        updateShareShow2();

                        // The connection attempt waits until the page has loaded, so that the page
                        // is ready for the online and offline calls that a status change sends.
                        connectIfNeeded();

                        if (device.getAttrs() == null
                                && NetworkUtils.isNetworkConnected(SeatsApp.getInstance())) {
                            DeviceDataReporter.fetchDeviceDesc(device, false);
                        }

                        LogUtils.logWarning(TAG, "======第1处设备升级状态更新的地方");
                        updateUpgradeStatus2();
                        boolean networkAvailable = NetworkUtils.checkNetwork(mContext, false);
                        if (networkAvailable) {
                            // The version is fetched only when connected, not yet known and the
                            // hardware model info has been read; otherwise onHardwareVersionRead
                            // asks for it later. showDeviceVersion receives the result without
                            // starting an upgrade, because versionRequested is false here.
                            if (device.getConnectStatus() == Device.ConnectStatus.CONNECTED
                                    && device.getVersion() == null && device.getHardwareModelInfo() != null) {
                                mPresenter.getDeviceVersion(device);
                            }
                            if (device.getVersion() != null) {
                                updateNewVersion2();
                            }
                            // The alarm check for the forgot alarm id is posted to run after this
                            // callback; its answer goes to showAlarmExist, which only acts while
                            // the device is offline.
                            new Handler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                                    if (protocol != null) {
                                        mPresenter.getAlarmExistInfo(device.getDeviceId(), String.valueOf(protocol.getForgot_aid()));
                                    }
                                }
                            });
                        } else {
                            LogUtils.logError(TAG, "onPageFinished 网络不可用");
                        }
                    }
                    // Runs for every local page, including pages other than the index.
                    updateNetworkState2(NetworkUtils.isNetworkConnected(mContext));
                }
            }

            @Override
            @TargetApi(Build.VERSION_CODES.M)
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Errors are only logged; the default handling still runs through the super call.
                LogUtils.logError(TAG, "onReceivedError : " + error.getErrorCode() + "," + error.getDescription());
                super.onReceivedError(view, request, error);
            }

            @Override
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                LogUtils.logError(TAG, "onReceivedHttpError : " + errorResponse.getStatusCode() + "," + errorResponse.getReasonPhrase());
                super.onReceivedHttpError(view, request, errorResponse);
            }
        };
        // Navigation, page-finished and error handling all go through this client.
        mDetailWebView.setWebViewClient(viewClient);

        WebChromeClient chromeClient = new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Logs each progress step with the current URL.
                LogUtils.logError(TAG, "onProgressChanged : " + view.getUrl() + "," + newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                return super.onConsoleMessage(consoleMessage);
            }
        };
        mDetailWebView.setWebChromeClient(chromeClient);

        WebSettings ws = mDetailWebView.getSettings();
        // The settings below enable JavaScript and DOM storage for the page scripts.
        ws.setAppCacheEnabled(true);
        ws.setBlockNetworkImage(false);
        ws.setBuiltInZoomControls(false);
        ws.setSupportZoom(true);
        ws.setJavaScriptEnabled(true);
        // LOAD_NO_CACHE makes each load read the files again, so updated resources in the model
        // folder show at once.
        ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // Fixing text zoom at 100 keeps the system font size from rescaling the page layout.
        ws.setTextZoom(100);
        ws.setDomStorageEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Remote debugging of the page is on only in builds whose manifest marks the app as
            // debuggable.
            WebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }
        // Consuming long clicks stops the WebView's text selection and context menu.
        mDetailWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });
        // The page reaches native code through window.cloud; the bridge is given the device id and
        // this activity, which implements DeviceContract.View.
        mDetailWebView.addJavascriptInterface(new DeviceWebBridge(deviceId, this), "cloud");
    }

    /**
     * Local file pages load in this WebView; URLs with any other scheme go to an external app
     * through ACTION_VIEW, and a missing handler is only logged. Null URLs, scheme-less URLs and
     * file URLs outside the allowed folders are dropped without effect.
     */
    private void handleNavigation(WebView view, String url) {
        Uri uri = url == null ? null : Uri.parse(url);
        if (isLocalPage(uri)) {
            view.loadUrl(url);
        } else if (uri != null && uri.getScheme() != null && !"file".equalsIgnoreCase(uri.getScheme())) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, uri));
            } catch (ActivityNotFoundException e) {
                LogUtils.logWarning(TAG, "no activity for url: " + url);
            }
        }
    }

    /**
     * A URL is local only if it is a file URL whose canonical path lies under /android_asset/ or
     * strictly under resourceDir. Path resolution errors count as not local.
     */
    private boolean isLocalPage(Uri uri) {
        if (uri == null || !"file".equalsIgnoreCase(uri.getScheme()) || uri.getPath() == null) {
            return false;
        }
        try {
            // Canonicalizing resolves "." and ".." first, so .../deviceH5/A1/../B2/index.html
            // becomes .../deviceH5/B2/index.html and fails the folder check below.
            String path = new File(uri.getPath()).getCanonicalPath();
            if (path.startsWith("/android_asset/")) {
                return true;
            }
            // The trailing separator requires a path inside the folder: with resourceDir
            // .../deviceH5/A1, the path .../deviceH5/A10/index.html does not match
            // .../deviceH5/A1/ and is rejected.
            return resourceDir != null
                    && path.startsWith(new File(resourceDir).getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Fills the device's alarm configuration before loading, so the alarm state pushed by
     * onPageFinished reflects it. Reached from processLogic when the files exist, or from
     * onResourceDownloaded after a successful download.
     */
    private void loadDetailPage() {
        DeviceAlarmManager.getInstance().fillAlarmConfig(device);
        DeviceModel deviceModel = ProductCatalog.getInstance().findProductTree(device.getModelId());
        if (deviceModel == null) {
            LogUtils.logWarning(TAG, "=======层级1：null");
        } else {
            LogUtils.logWarning(TAG, "=======层级2：" + new Gson().toJson(deviceModel.getNode()));
        }
        LogUtils.logWarning(TAG, "=======用户：" + new Gson().toJson(device.getAlarmInfo()));
        LogUtils.logWarning(TAG, "=======query：" + new Gson().toJson(device.getAlarmConfig()));

        if (device != null) {
            initStatusBarDark();
            if (mDetailWebView != null) {
                LogUtils.logError(TAG, "startLoad loadUrl");
                mDetailWebView.loadUrl("file://" + resourceDir + File.separator + indexPage);
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Code 100 only rechecks the location service; 103, 104 and 105 are the results of the
        // name, baby info and device users screens opened below, and each acts only on RESULT_OK.
        if (requestCode == 100) {
            LocationChecker.checkLocationService(mContext);
        } else if (requestCode == 103) {
            if (resultCode == RESULT_OK) {
                // The new name is read from device, which the rename screen presumably updated; it
                // is sent to the page's updateDeviceName.
                callJsFunction("updateDeviceName", device.getDeviceName());
            }
        } else if (requestCode == 104) {
            if (resultCode == RESULT_OK) {
                updateBabyInfo2();
            }
        } else if (requestCode == 105) {
            if (resultCode == RESULT_OK) {
                // Host 0 makes updateShareShow2 send false to the page.
                device.setHost(0);
                updateShareShow2();
            }
        }
    }

    @Override
    public void onDeviceDeleted() {
        // Both the delete and reset flows end here on success, closing the progress dialog first.
        closeDialog();
        finish();
    }

    @Override
    public void showDeleteError(String error) {
        closeDialog();
        showErrorMsg(error);
    }

    @Override
    public void onDeviceUsersLoaded(List<User> userList) {
        // A host who is the only user gets the reset dialog; a host with other users must transfer
        // the host role first; a non-host just unbinds. An empty list with a host result shows
        // nothing.
        boolean isHost = DeviceHelper.isCurrentUserHost(userList);
        if (isHost) {
            if (userList.size() == 1) {
                showHostDeleteDialog(device);
            } else if (userList.size() > 1) {
                showTransferHostDialog(device, userList);
            }
        } else {
            showDeleteDialog(device);
        }
    }

    @Override
    public void showDeviceUsersError(String msg) {
        showErrorMsg(msg);
    }

    /**
     * Calls the page's online() or offline() depending on whether the given device's status is
     * CONNECTED.
     */
    public void notifyOnlineStatus(Device device, WebView view) {
        if (device == null || view == null) {
            return;
        }
        if (Device.ConnectStatus.CONNECTED == device.getConnectStatus()) {
            LogUtils.logError(TAG, "setOnlineStatus Online");
            view.loadUrl("javascript:online()");
        } else {
            LogUtils.logError(TAG, "setOnlineStatus Offline");
            view.loadUrl("javascript:offline()");
        }
    }

    @Override
    public void onResourceDownloaded(String modelId, boolean success) {
        if (device != null && device.getModelId() != null && device.getModelId().equals(modelId)) {
            if (success) {
                loadDetailPage();
            } else {
                initStatusBar();
                mLoadRootLayout.setVisibility(View.VISIBLE);
                mFailRootLayout.setVisibility(View.VISIBLE);
                mLoadingLayout.setVisibility(View.GONE);
                mDetailWebView.setVisibility(View.GONE);
            }
        }
    }

    @OnClick(R.id.fail_layout)
    public void reLoadDetail() {
        if (device != null) {
            DeviceH5Resource resource = mPresenter.getH5Resource(device.getModelId());
            if (resource != null) {
                LogUtils.logError(TAG, "reLoadDetail checkResource");
                resource.checkResourceInThread();
            } else {
                mPresenter.saveDevice(device);
            }
            mLoadRootLayout.setVisibility(View.VISIBLE);
            mFailRootLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
            mDetailWebView.setVisibility(View.GONE);
        }
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @Override
    public void openModifyName(String deviceId) {
        // The page-driven open requests all ignore ids other than this device's, since the bridge
        // can pass any id.
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        Intent intent = new Intent(mContext, DeviceModifyNameActivity.class);
        intent.putExtra("intent_device_id", device.getDeviceId());
        // Request code 103 routes the result to onActivityResult, which pushes the new name to the
        // page.
        startActivityForResult(intent, 103);
    }

    @Override
    public void onDeleteDeviceRequested(String deviceId) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        // Deleting is refused while the upgrade is UPGRADING or READY.
        if (device.getUpgradeStatus() == Device.UpgradeStatus.UPGRADING || device.getUpgradeStatus() == Device.UpgradeStatus.READY) {
            AppUtils.showMessageRes(R.string.device_upgrading_can_not_delete);
            return;
        }
        deleteDevice(device);
    }

    @Override
    public void openShareDevice(String deviceId) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        Intent intent = new Intent(mContext, DeviceShareActivity.class);
        intent.putExtra("intent_device_id", deviceId);
        startActivity(intent);
    }

    @Override
    public void openDeviceUsers(String deviceId) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        Intent intent = new Intent(mContext, DeviceUsersActivity.class);
        intent.putExtra("intent_device_id", deviceId);
        // Request code 105 lets onActivityResult update share visibility when the users screen
        // returns RESULT_OK.
        startActivityForResult(intent, 105);
    }

    @Override
    public void openMessageList(String deviceId) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        Intent intent = new Intent(mContext, MessageListActivity.class);
        intent.putExtra("loadMsgType", MessageListActivity.MSG_TYPE_OTHER);
        intent.putExtra("intent_device_id", deviceId);
        startActivity(intent);
    }

    @Override
    public void openAboutDevice(String aboutData) {
        // The page-supplied aboutData string is forwarded unchanged to the about screen together
        // with this device's id.
        Intent intent = new Intent(mContext, DeviceAboutActivity.class);
        intent.putExtra("intent_device_id", device.getDeviceId());
        intent.putExtra("intent_about_data", aboutData);
        startActivity(intent);
    }

    @Override
    public void openBabyInfo(String deviceId) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        Intent intent = new Intent(mContext, BabyDetailActivity.class);
        intent.putExtra("intent_from_activity", 3);
        intent.putExtra("intent_device_id", deviceId);
        // Extra intent_from_activity 3 tells the baby screen where it was opened from; request
        // code 104 triggers a baby flag refresh on RESULT_OK.
        startActivityForResult(intent, 104);
    }

    @Override
    public void onHttpReqResult(String message) {
        LogUtils.logWarning(TAG, "onHttpReqResult=========" + message);
        // The presenter's HTTP reply goes unchanged to the page's httpReqResp function, if the
        // page defines it.
        callJsFunction("httpReqResp", message);
    }

    @Override
    public void closeDevicePage() {
        finish();
    }

    @Override
    public void onPermissionResult(Permission permission) {
        // A granted location permission moves on to the location check with true; both denial
        // cases show the same tip.
        if (permission.granted) {
            LocationChecker.checkLocation(true, mContext);
        } else {
            if (permission.shouldShowRequestPermissionRationale) {
                AppUtils.showMessageRes(R.string.tip_open_need_permission);
            } else {
                AppUtils.showMessageRes(R.string.tip_open_need_permission);
            }
        }
    }

    @Override
    public void onPermissionError(Throwable e) {
        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
    }

    /**
     * Bluetooth off clears the forgot alarm's status and dialog in the page. On tries to reconnect.
     */
    @Override
    public void onBluetoothSwitched(boolean on) {
        if (device == null) {
            return;
        }
        if (!on) {
            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
            if (protocol != null) {
                updateAlarmStatus2(protocol.getForgot_aid(), false);
                updateAlarmDialog2(protocol.getForgot_aid(), false);
            }
        } else {//重新连接一次
            connectIfNeeded();
        }
    }

    @Override
    public void onScanStopped() {

    }

    @Override
    public void onDeviceFound(Device scanned, BluetoothDevice bluetoothDevice) {
        if (device == null) {
            return;
        }
        if (bluetoothDevice == null) {
            if (device.getMac().equals(scanned.getMac())) {
                device.setHasConnected(true);
                BleManager.getInstance().connect(device.getMac(), false, true);
                LogUtils.logWarning(TAG, "设置升级状态======初始化");
            }
        } else if (device.getMac().equals(scanned.getMac())) {
            BleManager.getInstance().stopScan();
            // The flag is cleared before upgradeConnect so a later scan result cannot start a
            // second upgrade.
            if (upgradeRequested) {
                upgradeRequested = false;
                BleManager.getInstance().upgradeConnect(device, bluetoothDevice);
            } else if (device.getConnectStatus() == Device.ConnectStatus.CONNECTED) {
                LogUtils.logWarning(TAG, "设置升级状态======状态为在线");
            } else if (device.getUpgradeStatus() != Device.UpgradeStatus.FAIL) {
                LogUtils.logWarning(TAG, "设置升级状态======初始化状态为失败");
                device.setUpgradeStatus(Device.UpgradeStatus.FAIL);
                scanned.setPercent(0);
                LogUtils.logWarning(TAG, "======第2处设备升级状态更新的地方");
                updateUpgradeStatus2();
            }
        }
    }

    @Override
    public void onPostData(JSONObject message) {
        // Messages are routed by their "to" field matching the device id and passed whole, as a
        // JSON string, to the page's post function.
        if (device != null && message.optString("to").equals(device.getDeviceId())) {
            callJsFunction("post", message.toString());
        }
    }

    @Override
    public void onConnectStatus(JSONObject message) {
        // Connection events are routed by MAC, not by device id, and carry the new state in
        // "online".
        if (device != null && message.optString("to").equals(device.getMac())) {
            updateOnlineStatus(message.optBoolean("online"));
        }
    }

    @Override
    public void onThirdShareResult(boolean success) {

    }

    @Override
    public void onNetworkChanged(boolean available) {
        // Forwarded as updateNetworkState(true or false) to the page.
        updateNetworkState2(available);
    }

    @Override
    public void onUpgradeStatusChanged(String deviceId) {
        if (deviceId != null && device != null && deviceId.equals(device.getDeviceId())) {
            LogUtils.logWarning(TAG, "======第3处设备升级状态更新的地方");
            updateUpgradeStatus2();
        }
    }

    /**
     * Upgrade entry point from the page. With a cached version it upgrades at once. Otherwise it
     * fetches the version with versionRequested set, so showDeviceVersion resumes the upgrade, or
     * showVersionError shows the error. Nothing happens when there is no network.
     */
    @Override
    public void onUpgradeRequested(String deviceId) {
        if (deviceId == null || device == null || !deviceId.equals(device.getDeviceId())) {
            return;
        }
        BleManager.getInstance().stopScan();
        // A version stored as an empty DeviceVersion by showDeviceVersion also counts as cached
        // here.
        if (device.getVersion() != null) {
            startUpgrade();
        } else if (NetworkUtils.checkNetwork(mContext, true)) {
            versionRequested = true;
            mPresenter.getDeviceVersion(device);
        }
    }

    /**
     * The firmware file key is "<modelId>_<newVer>", for example A1_1.2.0. If that file is
     * present, the upgrade goes straight to the permission and scan step. Otherwise older files
     * for the model are deleted and the new file is downloaded. A successful download continues
     * through onModuleDownloaded and a failed one goes to onModuleDownloadFailed. Requires a
     * non-null version.
     */
    private void startUpgrade() {
        if (device == null) {
            return;
        }
        if (FileUtils.isModuleFileExists(device.getModelId() + "_" + device.getVersion().getNewVer())) {
            requestUpgrade();
        } else {
            if (NetworkUtils.checkNetwork(mContext, true)) {
                if (device.getVersion().getDownloadUrl() == null) {
                    showErrorMsg(R.string.load_data_fail);
                } else {
                    FileUtils.deleteOldModuleFiles(device.getModelId());
                    mPresenter.downloadFile(device.getVersion().getDownloadUrl(), device.getModelId() + "_" + device.getVersion().getNewVer());
                }
            }
        }
    }

    /**
     * The flag must be set before the permission request. When the scan later finds this device,
     * onDeviceFound consumes the flag and starts the upgrade instead of marking it failed.
     */
    private void requestUpgrade() {
        upgradeRequested = true;
        mPresenter.requestLocationPermission(rxPermissions);
    }

    @Override
    public void onDeviceVersionChanged(String deviceId) {
        if (deviceId != null && device != null && deviceId.equals(device.getDeviceId())) {
            updateNewVersion2();
        }
    }

    @Override
    public void showDeviceVersion(DeviceVersion deviceVersion) {
        if (device != null) {
            // A null answer is stored as an empty DeviceVersion. That makes getVersion() non-null,
            // so onPageFinished and onHardwareVersionRead do not request the version again.
            if (deviceVersion == null) {
                // Otherwise startUpgrade would later read a null version when building the file
                // key.
                device.setVersion(new DeviceVersion());
            } else {
                device.setVersion(deviceVersion);
            }
            updateNewVersion2();
            if (versionRequested) {
                versionRequested = false;
                startUpgrade();
            }
        }
    }

    @Override
    public void onModuleDownloaded(String localPath) {
        // The download result may come from a worker thread, so requestUpgrade, with its
        // permission request, is moved to the UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                requestUpgrade();
            }
        });
    }

    @Override
    public void onModuleDownloadFailed(String errorInfo) {
        // Same thread handoff as onModuleDownloaded, for the error toast.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                showErrorMsg(R.string.upgrade_download_fail);
            }
        });
    }

    @Override
    public void showVersionError(String msg) {
        // Errors from version fetches the user did not request, such as the one onPageFinished
        // makes, are dropped.
        if (versionRequested) {
            versionRequested = false;
            showErrorMsg(msg);
        }
    }

    @Override
    public void onDeviceListLoaded() {
        if (device != null) {
            // Refreshes the reference after the device list reloads; if the device was removed,
            // device becomes null and the guarded callbacks stop acting.
            device = DeviceManager.getInstance().getDeviceById(device.getDeviceId());
        }
    }

    @Override
    public void showRssi(String deviceId, int rssi) {
        if (deviceId != null && device != null && deviceId.equals(device.getDeviceId())) {
            // Two spaces separate the name from the RSSI, e.g. "Seat  -60".
            callJsFunction("updateDeviceName", device.getDeviceName() + "  " + rssi);
        }
    }

    @Override
    public void onAlarmConfigRequested(String requestString) {
        // Offline, the page gets an immediate reply through the same updateAlarmConfig channel as
        // a server answer, for example {"code":-1,"msg":"<network unavailable text>"}. Malformed
        // request JSON is only logged.
        boolean isNetworkAvailable = NetworkUtils.checkNetwork(this, false);
        if (isNetworkAvailable) {
            try {
                JSONObject obj = new JSONObject(requestString);
                // The server result is expected back through onAlarmConfigResult.
                mPresenter.updateAlarmConfig(device.getDeviceId(), obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            try {
                String msg = SeatsApp.getInstance().getString(R.string.tip_network_unavailable);
                JSONObject obj = new JSONObject();
                obj.put("code", -1);
                obj.put("msg", msg);
                onAlarmConfigResult(obj.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCloseAlarmDialog(String deviceId) {
        // Closing the dialog from the page clears both the dialog and the status badge of the
        // forgot alarm.
        if (device != null && deviceId != null && deviceId.equals(device.getDeviceId())) {
            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
            if (protocol != null) {
                LogUtils.logError(TAG, "onCloseAlarmDialog : ");
                updateAlarmDialog2(protocol.getForgot_aid(), false);
                updateAlarmStatus2(protocol.getForgot_aid(), false);
            }
        }
    }

    @Override
    public void onDeviceReset(String deviceId) {
        // Without network the progress dialog is closed and nothing is sent; otherwise the device
        // is deleted without a transfer target, and the result reaches onDeviceDeleted or
        // showResetError.
        boolean available = NetworkUtils.checkNetwork(mContext, true);
        if (!available) {
            closeDialog();
            return;
        }
        mPresenter.deleteDevice(deviceId, null, null);
    }

    @Override
    public void showResetError(String message) {
        closeDialog();
        AppUtils.showMessage(message);
    }

    @Override
    public void onH5QueryDevice(String deviceId) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        refreshAlarms(true);
    }

    /**
     * Passes true to the page's updateBabyInfo when babyConfig is non-zero, false otherwise.
     */
    private void updateBabyInfo2() {
        if (device != null) {
            boolean baby = (device.getBabyConfig() != 0);
            if (mDetailWebView != null) {
                mDetailWebView.loadUrl("javascript:updateBabyInfo(" + baby + ")");
            }
        }
    }

    /**
     * Passes true to updateShareShow when host is non-zero; onActivityResult sets it to 0 and
     * onDeviceTransferred to 1.
     */
    private void updateShareShow2() {
        if (device != null) {
            boolean share = (device.getHost() != 0);
            if (mDetailWebView != null) {
                mDetailWebView.loadUrl("javascript:updateShareShow(" + share + ")");
            }
        }
    }

    /**
     * While connected any alarm id is pushed; while offline only the forgot alarm id passes.
     * Example: offline with forgot aid 5, a call for aid 7 does nothing, while aid 5 with true
     * sends updateAlarmStatus(5,1).
     */
    private void updateAlarmStatus2(int aid, boolean status) {
        if (device != null) {
            boolean show = false;
            if (Device.ConnectStatus.CONNECTED == device.getConnectStatus()) {
                show = true;
            } else {
                Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                if (null != protocol) {
                    if (aid == protocol.getForgot_aid()) {
                        show = true;
                    }
                }
            }
            if (show) {
                int value;
                if (!status) {
                    value = 0;
                } else {
                    value = 1;
                }
                if (mDetailWebView != null) {
                    mDetailWebView.loadUrl("javascript:updateAlarmStatus(" + aid + "," + value + ")");
                }
            }
        }
    }

    /**
     * Same gate as updateAlarmStatus2, but the status is sent as the literal true or false.
     */
    private void updateAlarmDialog2(int aid, boolean status) {
        LogUtils.logError(TAG, "updateAlarmDialog : " + aid + "," + status);
        if (device != null) {
            if (Device.ConnectStatus.CONNECTED == device.getConnectStatus()) {
                if (mDetailWebView != null) {
                    mDetailWebView.loadUrl("javascript:updateAlarmDialog(" + aid + "," + status + ")");
                }
            } else {
                Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                if (null != protocol) {
                    if (aid == protocol.getForgot_aid()) {
                        if (mDetailWebView != null) {
                            mDetailWebView.loadUrl("javascript:updateAlarmDialog(" + aid + "," + status + ")");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onMessagesChanged() {
        if (device != null) {
            mPresenter.getUnreadMsgCount(device.getDeviceId());
        }
    }

    @Override
    public void showUnreadMsgCount(int count) {
        LogUtils.logError(TAG, "onGetUnreadMsgCount count:" + count);
        callJsFunction("updateUnreadMsgCount", String.valueOf(count));
    }

    @Override
    public void onDeviceTransferred(String deviceId) {
        if (deviceId != null && device != null && deviceId.equals(device.getDeviceId())) {
            device.setHost(1);
            updateShareShow2();
        }
    }

    @Override
    public void onDeviceUnbound(String deviceId) {
        if (deviceId != null && device != null && deviceId.equals(device.getDeviceId())) {
            closeDialog();
            finish();
        }
    }

    @Override
    public void onAlarmConfigReset(String deviceId) {
        if (deviceId == null || device == null || !deviceId.equals(device.getDeviceId())) {
            return;
        }
        if (mDetailWebView != null) {
            mDetailWebView.loadUrl("javascript:reQuery()");
        }
    }

    @Override
    public void onDismissAlarmDialog(int alarmId) {
        LogUtils.logError(TAG, "onDismissAlarmDialog");
        // Ignored while offline; otherwise the dismissed alarm is marked shown and the next top
        // alarm, if any, is raised.
        if (device == null || device.getConnectStatus() != Device.ConnectStatus.CONNECTED) {
            return;
        }
        AlarmShowManager.getInstance().setShowDialog2(device.getDeviceId(), alarmId);
        refreshLastAlarm();
    }

    /**
     * isIcon selects the status badge; otherwise the dialog is updated.
     */
    @Override
    public void showAlarmConfig(String deviceId, DeviceAlarmConfig deviceAlarmConfig, boolean isIcon, boolean show) {
        if (device == null || !deviceId.equals(device.getDeviceId())) {
            return;
        }
        if (deviceAlarmConfig == null || mDetailWebView == null) {
            return;
        }
        LogUtils.logWarning(TAG, "======通知h5是否有告警,告警信息：" + deviceAlarmConfig.toString() + "," + isIcon + "," + show);
        if (isIcon) {
            updateAlarmStatus2(deviceAlarmConfig.getDeviceValueId(), show);
        } else {
            updateAlarmDialog2(deviceAlarmConfig.getDeviceValueId(), show);
        }
    }

    @Override
    public void onClearAlarmRequested(String message) {
        try {
            JSONObject msg = new JSONObject(message);
            String show = msg.optString("deviceId");
            String forgot_aid = msg.optString("aid");
            if (device == null) {
                return;
            }

            if (device.getDeviceId().equals(show)) {
                // The server clear answers through onAlarmCleared or showClearAlarmError.
                mPresenter.clearDeviceAlarm(show, String.valueOf(forgot_aid));
                Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                if (null != protocol) {
                    if (device.isAlarmStatus()) {
                        // The local alarm flag is reset over BLE by writing "0" to the forgot
                        // alarm attribute, only if the flag is still set.
                        BleDataHandler.getInstance().postAttribute(device.getMac(), new Attribute(protocol.getForgot_aid(), "0"));
                        device.setAlarmStatus(false);
                    }
                    // The ALARM_STATUS event goes out whenever a protocol exists, even if the flag
                    // was already clear.
                    EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.ALARM_STATUS, device.getDeviceId()));
                }
                if (device.getConnectStatus() == Device.ConnectStatus.CONNECTED) {
                    AlarmShowManager.getInstance().setShowDialog2(device.getDeviceId(), Integer.valueOf(forgot_aid));
                    refreshLastAlarm();
                }
            }

        } catch (Exception e) {
            LogUtils.logError(TAG, e.getMessage());
        }
    }

    @Override
    public void showAlarmExist(AlarmExistInfo existInfo, String errorMsg) {
        // Answers for other devices and null answers are ignored.
        if (existInfo == null || device == null || !device.getDeviceId().equals(existInfo.getDeviceId())) {
            return;
        }
        // A reported alarm is shown only while offline, where the live alarm configs cannot supply
        // it; with no alarm nothing is pushed.
        if (existInfo.exist()) {
            if (Device.ConnectStatus.CONNECTED == device.getConnectStatus()) {
                return;
            }
        } else {
            return;
        }

        if (mDetailWebView != null) {
            // Example: dvid 5 gives javascript:updateAlarmStatus(5,1).
            String js = "javascript:updateAlarmStatus(" + existInfo.getDvid() + ",1)";
            LogUtils.logError(TAG, "onGetAlarmExistInfo update alarm status : " + js);
            mDetailWebView.loadUrl(js);
        }
    }

    @Override
    public void onHardwareVersionRead(String mac) {
        if (device != null && device.getMac().equals(mac)) {
            // A known version, even an empty one, suppresses the fetch, so this runs once per
            // device object.
            if (device.getVersion() == null) {
                mPresenter.getDeviceVersion(device);
            }
        }
    }

    /**
     * Re-marks the status badge of each enabled alarm config for this device, subject to the
     * connection gate in updateAlarmStatus2. With clear, it also calls updateBell with nulls and
     * re-raises the forgot alarm dialog if the device's alarm flag is set. onPageFinished and
     * onH5QueryDevice pass true, and updateOnlineStatus passes false.
     */
    private void refreshAlarms(boolean clear) {
        if (device == null || mDetailWebView == null) {
            return;
        }

        ArrayList<DeviceAlarmConfig> configs = AlarmShowManager.getInstance().getEnabledConfigs(device.getDeviceId());
        for (int i = 0; i < configs.size(); i++) {
            // Only configs whose alarm lan types contain 1 are marked; a null list is skipped.
            if (configs.get(i).getAlarmLanTypes() != null && configs.get(i).getAlarmLanTypes().contains(1)) {
                updateAlarmStatus2(configs.get(i).getDeviceValueId(), true);
            }
        }
        if (clear) {
            AlarmShowManager.getInstance().updateBell(null, null);
            if (device.isAlarmStatus()) {
                Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                if (protocol != null) {
                    updateAlarmDialog2(protocol.getForgot_aid(), true);
                }
            }
        }
    }

    /**
     * The top alarm is stored on the device even when null, and onDestroy reads it to mark that
     * dialog as shown.
     */
    private void refreshLastAlarm() {
        if (device == null) {
            return;
        }
        DeviceAlarmConfig config = AlarmShowManager.getInstance().getTopAlarmConfig(device.getDeviceId());
        device.setLastDialogAlarmConfig(config);
        if (config != null) {
            updateAlarmDialog2(config.getDeviceValueId(), true);
        }
        AlarmShowManager.getInstance().updateBell(null, null);
    }

    /**
     * Deletion always starts by loading the device's users; onDeviceUsersLoaded then picks which
     * dialog to show.
     */
    private void deleteDevice(Device device) {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            mPresenter.getDeviceUsers(device.getDeviceId());
        }
    }

    /**
     * The unbind dialog for a non-host: confirm deletes with no transfer target after a network
     * check, and the result arrives at onDeviceDeleted or showDeleteError.
     */
    private void showDeleteDialog(final Device device) {
        final CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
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
     * For the only user, who is also host: confirm resets the device instead of deleting it.
     */
    private void showHostDeleteDialog(final Device device) {
        final CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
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
     * The dialog is kept in the shared mDialog field, which each step replaces: warning, then user
     * list, then transfer confirmation, so the list click can dismiss the dialog that is showing.
     */
    private void showTransferHostDialog(final Device device, final List<User> users) {
        mDialog = WidgetFactory.createByType(mContext, 1);
        mDialog.setTitle(R.string.operate_delete_device);
        mDialog.getTitleView().setGravity(Gravity.CENTER);
        mDialog.setMessage(getString(R.string.host_delete_warn));

        mDialog.setConfirmButton(R.string.go_transfer, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                // Arrays are sized for all users but one host; ss holds display names and ss1 the
                // matching open ids at the same index, so a list position selects both.
                final String[] ss = new String[users.size() - 1];
                final String[] ss1 = new String[users.size() - 1];
                int j = 0;
                for (int i = 0; i < users.size(); i++) {
                    if (users.get(i).getHost() == 0) {
                        // An empty nickname shows as a single space so the list row is not blank.
                        ss[j] = TextUtils.isEmpty(users.get(i).getNickname()) ? " " : users.get(i).getNickname();
                        ss1[j] = users.get(i).getOpenId();
                        j++;
                    }
                }
                mDialog = WidgetFactory.createByType(mContext, 2);
                mDialog.setTitle(R.string.title_transfer_host_to);
                mDialog.setItems(ss);
                mDialog.show();
                mDialog.getListView().setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                        mDialog.dismiss();
                        mDialog = WidgetFactory.createByType(mContext, 1);
                        mDialog.setTitle("");
                        mDialog.setMessage(getString(R.string.tip_transfer_warn, ss[position]));
                        mDialog.setConfirmButton(null, new CloudDialog.DialogCallback() {
                            @Override
                            public void onAction() {
                                if (NetworkUtils.checkNetwork(mContext, true)) {
                                    showProcessDialog(getString(R.string.delete_loading));
                                    // The chosen user's open id is passed as the transfer target
                                    // of the delete call.
                                    mPresenter.deleteDevice(device.getDeviceId(), ss1[position], null);
                                }
                            }
                        });
                        mDialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
                            @Override
                            public void onAction() {
                            }
                        });
                        mDialog.setCanceledOnTouchOutside(false);
                        mDialog.setCancelable(false);
                        mDialog.show();
                    }
                });
            }
        });
        mDialog.setCancelButton(R.string.cancel, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
            }
        });
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.setCancelable(false);
        mDialog.show();
    }

    private static boolean sSwitchFlag = false;

    private void callJsFunction(String funcName, String data) {
        // data is passed as an escaped JS string literal
        String loadUrl = "javascript:if(typeof " + funcName + " == 'function') { " + funcName + "(" + JSONObject.quote(String.valueOf(data)) + ") } else { console.log('function: " + funcName + " not defined') }";
        // The URL is logged before the null check, so it is logged even when no WebView exists.
        LogUtils.logError(TAG, "loadJavaScriptFunc mDetailWebView url:" + mDetailWebView + "," + loadUrl);
        if (mDetailWebView != null) {
            LogUtils.logError(TAG, "loadJavaScriptFunc mDetailWebView loadUrl:");
            mDetailWebView.loadUrl(loadUrl);
        }
    }

    /**
     * After switching the page's online state, alarm badges are re-pushed without clearing, since
     * the connection gate in updateAlarmStatus2 has changed.
     */
    private void updateOnlineStatus(boolean online) {
        if (mDetailWebView != null) {
            if (online) {
                mDetailWebView.loadUrl("javascript:online()");
            } else {
                mDetailWebView.loadUrl("javascript:offline()");
            }
        }
        refreshAlarms(false);
    }

    private void updateNetworkState2(boolean status) {
        if (mDetailWebView != null) {
            mDetailWebView.loadUrl("javascript:updateNetworkState(" + status + ")");
        }
    }

    @Override
    public void showLanAlarmSetInfo(AlarmLanSetInfo lanSetInfo, String errorMsg) {
        if (device == null) {
            return;
        }
        if (mDetailWebView != null && lanSetInfo != null) {
            // The bell switch is pushed to the page and recorded in AlarmShowManager; getDvid must
            // be numeric for Integer.valueOf.
            mDetailWebView.loadUrl("javascript:updateBellSwitch(" + lanSetInfo.getDvid() + "," + lanSetInfo.getEnable() + ")");
            AlarmShowManager.getInstance().setBellEnable2(device, Integer.valueOf(lanSetInfo.getDvid()), lanSetInfo.isEnable());
        }
    }

    @Override
    public void onLanAlarmSetSaved(AlarmLanSetInfo lanSetInfo) {
        if (device == null) {
            return;
        }
        if (mDetailWebView != null && lanSetInfo != null) {
            // Same push and record as showLanAlarmSetInfo, for a saved setting.
            mDetailWebView.loadUrl("javascript:updateBellSwitch(" + lanSetInfo.getDvid() + "," + lanSetInfo.getEnable() + ")");
            AlarmShowManager.getInstance().setBellEnable2(device, Integer.valueOf(lanSetInfo.getDvid()), lanSetInfo.isEnable());
        }
    }

    @Override
    public void showSaveLanAlarmSetError(AlarmLanSetInfo lanSetInfo, String message) {
        // An empty error message falls back to the generic set_fail text.
        if (TextUtils.isEmpty(message)) {
            message = getString(R.string.set_fail);
        }
        AppUtils.showMessage(message);
        // The same lanSetInfo is passed to showLanAlarmSetInfo, which pushes it to the page only
        // if non-null.
        showLanAlarmSetInfo(lanSetInfo, message);
    }

    /**
     * 更新设备升级的状态
     */
    private void updateUpgradeStatus2() {
        if (device == null) {
            return;
        }
        //0:未开始;1:升级中;2:失败
        int status = 1;
        // NOT maps to 0, FAIL to 2, and every other status to 1.
        if (device.getUpgradeStatus() == Device.UpgradeStatus.NOT) {
            status = 0;
        } else if (device.getUpgradeStatus() == Device.UpgradeStatus.FAIL) {
            status = 2;
        }
        LogUtils.logWarning(TAG, "======设备升级的状态：" + status + "," + device.getUpgradeStatus() + "," + device.getConnectStatus()
                + "," + device.getPercent());
        // A connected device that is not a 7100B is forced to NOT, so a FAIL left over from an
        // earlier scan shows 0. Example: FAIL, connected, not 7100B, percent 40 sends
        // updateUpgradeStatus(0,40).
        if (!device.is7100B() && device.getConnectStatus() == Device.ConnectStatus.CONNECTED) {
            device.setUpgradeStatus(Device.UpgradeStatus.NOT);
            status = 0;
            LogUtils.logWarning(TAG, "======设备升级的状态：容错处理。");
        }
        if (mDetailWebView != null) {
            mDetailWebView.loadUrl("javascript:updateUpgradeStatus(" + status + "," + device.getPercent() + ")");
        }
    }

    /**
     * 更新设备新版本的状态
     */
    private void updateNewVersion2() {
        if (device == null) {
            return;
        }
        if (device.getVersion() == null) {
            return;
        }
        boolean newVersion = false;
        // A new version is flagged only when newVer is set and differs from the device version:
        // newVer 1.2.0 against 1.1.0 gives true, equal strings or the empty version from
        // showDeviceVersion give false.
        if (device.getVersion().getNewVer() != null && !device.getVersion().getNewVer().equals(device.getDeviceVer())) {
            newVersion = true;
        }
        if (mDetailWebView != null) {
            mDetailWebView.loadUrl("javascript:updateNewVersion(" + newVersion + ")");
        }
    }

    @Override
    public void showBabyDetail(Object baby) {
        // Any non-null answer marks the baby as configured; a null answer leaves the flag
        // unchanged.
        BabyInfoBean infoBean = (BabyInfoBean) baby;
        if (device != null && infoBean != null) {
            device.setBabyConfig(1);
            updateBabyInfo2();
        }
    }

    @Override
    public void onThirdShare(JSONObject message) {
        byte[] imageBytes = null;
        String deviceId = message.optString("deviceId");
        // Only requests for this device with target "weixin" are handled; only the "web_page" type
        // is sent, and a missing share app shows a tip instead.
        if (device != null && device.getDeviceId().equals(deviceId) && "weixin".equals(message.optString("target"))) {
            final IWXAPI api = WXAPIFactory.createWXAPI(SeatsApp.getInstance(), AppConfig.wxAppId);
            if (!api.isWXAppInstalled()) {
                AppUtils.showMessageRes(R.string.no_install_weixin);
            } else if ("web_page".equals(message.optString("type"))) {
                String url = message.optString("url");
                String target = message.optString("scene");
                WXWebpageObject webpage = new WXWebpageObject();
                webpage.webpageUrl = url;
                WXMediaMessage msg = new WXMediaMessage(webpage);
                msg.title = message.optString("title");
                msg.description = message.optString("description");
                // The thumbnail name is resolved under the model's images folder, for example
                // .../deviceH5/A1/images/share.png.
                String thumb = message.optString("thumb");

                if (!TextUtils.isEmpty(thumb)) {
                    Bitmap bitmap = BitmapFactory.decodeFile(FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5").getAbsolutePath()
                            + File.separator + device.getModelId() + File.separator + "images" + File.separator + thumb);

                    if (bitmap != null) {
                        byte[] compressed = compressBitmap(bitmap, true);
                        // A thumbnail over 64 KB (65,536 bytes) after compression is dropped for
                        // the launcher icon, which is used without a size check. An empty thumb
                        // name skips the thumbnail entirely.
                        if (compressed.length > 64 * 1024) {
                            LogUtils.logError(TAG, "分享图片过大");
                        } else {
                            imageBytes = compressed;
                        }
                    }

                    if (imageBytes == null) {
                        Bitmap launcher = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
                        if (launcher != null) {
                            imageBytes = compressBitmap(launcher, true);
                        }
                    }
                    if (imageBytes != null) {
                        msg.thumbData = imageBytes;
                    }
                }
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                req.transaction = buildTransaction("webpage");
                req.message = msg;
                // scene_moments goes to the timeline and scene_favorite to favorites; any other or
                // missing scene shares to a chat session.
                if ("scene_moments".equals(target)) {
                    req.scene = SendMessageToWX.Req.WXSceneTimeline;
                } else if ("scene_favorite".equals(target)) {
                    req.scene = SendMessageToWX.Req.WXSceneFavorite;
                } else {
                    req.scene = SendMessageToWX.Req.WXSceneSession;
                }
                req.userOpenId = AppConfig.wxAppId;
                api.sendReq(req);
            }
        }
    }

    @Override
    public void onAlarmConfigResult(String message) {
        // Server and offline replies alike reach the page's updateAlarmConfig.
        callJsFunction("updateAlarmConfig", message);
    }

    @Override
    public void showBabyInfoError(int code, Object content) {
        // Only error code 10011 clears the baby flag; other errors leave the page unchanged.
        if (code == 10011 && device != null) {
            device.setBabyConfig(0);
            updateBabyInfo2();
        }
    }

    @Override
    public void onBabyInfoDeleted(String deviceId) {
        if (device != null && deviceId != null && deviceId.equals(device.getDeviceId())) {
            device.setBabyConfig(0);
            updateBabyInfo2();
        }
    }

    @Override
    public void onAlarmCleared(String deviceId) {
        // On a successful clear the forgot alarm badge is turned off; showClearAlarmError turns it
        // back on.
        if (device != null && device.getDeviceId().equals(deviceId)) {
            AppUtils.showMessageRes(R.string.clear_alarm_success);
            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
            if (null != protocol) {
                updateAlarmStatus2(protocol.getForgot_aid(), false);
            }
        }
    }

    @Override
    public void showClearAlarmError(String deviceId, String message) {
        if (device == null || !device.getDeviceId().equals(deviceId)) {
            return;
        }
        AppUtils.showMessage(message);
        Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
        if (null != protocol) {
            updateAlarmStatus2(protocol.getForgot_aid(), true);
        }
    }

    /**
     * Encodes as PNG, where the quality of 100 has no effect, and recycles the source bitmap when
     * asked, so callers must not use it afterwards.
     */
    private byte[] compressBitmap(Bitmap bitmap, boolean recycle) {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (recycle) {
            bitmap.recycle();
        }
        byte[] result = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private String buildTransaction(final String type) {
        // Makes a unique transaction id: the type followed by the current milliseconds, such as
        // "webpage" plus the time, or just the time for a null type.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }
}
