package com.elnomex.seats.ui.device.add;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.DeviceAlarmManager;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.contract.device.add.DeviceBindContract;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceH5Resource;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.elnomex.seats.presenter.device.add.DeviceBindPresenter;
import com.elnomex.seats.ui.login.WebViewActivity;
import com.elnomex.seats.ui.main.BabyDetailActivity;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LocationChecker;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Walks a device through three ticks: found, bound, connected. fromActivity picks the path. 3
 * treats the device as already found and binds at once. 2 also sends modelId with the bind. Any
 * other value starts by asking for location permission and waits for onDeviceFound.
 */
public class DeviceBindActivity extends BaseActivity<DeviceBindPresenter> implements DeviceBindContract.View {

    private static final String TAG = DeviceBindActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTxt;
    @BindView(R.id.device_id_txt)
    TextView mDeviceIdTxt;
    @BindView(R.id.binding_layout)
    LinearLayout mBindingLayout;
    @BindView(R.id.find_status_img)
    ImageView findStatusImg;
    @BindView(R.id.bind_status_img)
    ImageView bindStatusImg;
    @BindView(R.id.connect_status_img)
    ImageView connectStatusImg;
    @BindView(R.id.fail_layout)
    LinearLayout mFailLayout;

    private RxPermissions rxPermissions;

    private int fromActivity;
    private String deviceId;
    private String modelId;
    private String macAddress;

    private Device device;
    private boolean deviceFound = false;

    /**
     * Bind progress. 1 is set by onDeviceBound and arms onDeviceListLoaded. 2 means the device list
     * reloaded and a device was looked up; only then may prepareH5Page run. 0 disarms both.
     */
    private int bindState = 0;

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();
        mTitleTxt.setText(R.string.add_device);

        deviceId = getIntent().getStringExtra("intent_device_id");
        modelId = getIntent().getStringExtra("intent_model_id");
        macAddress = getIntent().getStringExtra("intent_mac_address");
        // Defaults to 1 when the extra is absent, which takes the permission path in
        // checkPermission.
        fromActivity = getIntent().getIntExtra("intent_from_activity", 1);

        mDeviceIdTxt.setText(getString(R.string.device_id) + "：" + deviceId);
        mDeviceIdTxt.setTextColor(ContextCompat.getColor(mContext, R.color.txt_content_gray));

        rxPermissions = new RxPermissions(this);
        rxPermissions.setLogging(false);

        checkPermission();
    }

    private void checkPermission() {
        if (fromActivity == 3) {
            findStatusImg.setImageResource(R.mipmap.ic_ok_small);
            bindWithModel();
        } else {
            mPresenter.requestLocationPermission(rxPermissions);
        }
    }

    /**
     * Reached from showRelations only when the MAC has no relation; the presenter verifies the pin
     * of deviceId and macAddress, and onPinVerified then binds.
     */
    private void verifyPin() {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            mPresenter.verifyPin(deviceId, macAddress);
        } else {
            mBindingLayout.setVisibility(View.GONE);
            mFailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindWithModel() {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            // Only path 2 sends modelId; every other path sends null.
            if (fromActivity == 2) {
                mPresenter.bindDevice(deviceId, macAddress, modelId);
            } else {
                mPresenter.bindDevice(deviceId, macAddress, null);
            }
        } else {
            mBindingLayout.setVisibility(View.GONE);
            mFailLayout.setVisibility(View.VISIBLE);
        }
    }

    private void bindByMac(String mac) {
        if (NetworkUtils.checkNetwork(mContext, true)) {
            mPresenter.loadDeviceRelations(mac);
        } else {
            mBindingLayout.setVisibility(View.GONE);
            mFailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_bind;
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2F)
                .statusBarColor(R.color.bar_bg)
                .init();
    }

    @Override
    public void onDeviceBound() {
        // Without state 1 the next onDeviceListLoaded call is ignored.
        bindState = 1;
        EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.ADD));
        bindStatusImg.setImageResource(R.mipmap.ic_ok_small);
    }

    @Override
    public void showBindError(String errorMsg) {
        showErrorMsg(errorMsg);
        mBindingLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onPermissionResult(Permission permission) {
        LocationChecker.checkLocation(permission.granted, mContext);
        if (permission.granted) {
            startScan();
        }
    }

    /**
     * A fresh scan, so that seats seen before this screen are reported again. Without location on
     * a scan finds nothing; BleManager checks the rest (switch, permission).
     */
    private void startScan() {
        if (BleManager.getInstance().isLocationEnabled(mContext)) {
            BleManager.getInstance().stopScan();
            BleManager.getInstance().startScan(false);
        }
    }

    @Override
    public void onPermissionError(Throwable e) {
        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
    }

    @Override
    public void onBluetoothSwitched(boolean on) {
        if (fromActivity != 3) {

        }
    }

    @Override
    public void onScanUnavailable() {
        if (fromActivity != 3) {
            mBindingLayout.setVisibility(View.GONE);
            mFailLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onScanStopped() {
        if (fromActivity != 3) {
            mBindingLayout.setVisibility(View.GONE);
            mFailLayout.setVisibility(View.VISIBLE);
            showErrorMsg(R.string.tip_not_find_device);
        }
    }

    @Override
    public void onDeviceFound(Device data) {
        // Every seat reported is looked up until showRelations finds the one of deviceId;
        // onRebindClick clears deviceFound to look again. Path 3 never uses this step.
        if (fromActivity == 3 || deviceFound) {
            return;
        }
        bindByMac(data.getMac());
    }

    @Override
    public void onConnectStatus(JSONObject data) {
        try {
            // A reply without "to" throws and is swallowed, so nothing changes. The connected tick
            // needs a matching MAC and "online" true.
            String mac = data.getString("to");
            if (data.has("online")) {
                boolean isOnline = data.getBoolean("online");
                if (mac.equals(macAddress) && isOnline) {
                    connectStatusImg.setImageResource(R.mipmap.ic_ok_small);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPinVerified() {
        bindWithModel();
    }

    @Override
    public void showVerifyPinError(String errorMsg) {
        showErrorMsg(errorMsg);
        mBindingLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void showRelations(List<DeviceRelation> relations, String mac) {
        // Only the first relation is examined. A seat known under another id is passed over. Status
        // 1 shows device_bound with its nickname (empty if null). The dialog cannot be dismissed,
        // so its one button, which finishes, is the only exit. Any other status binds. A null or
        // empty list goes to verifyPin.
        boolean known = relations != null && relations.size() > 0;
        if (deviceFound || known && !deviceId.equals(relations.get(0).getDeviceId())) {
            return;
        }
        deviceFound = true;
        // The scanned MAC replaces the one from the intent; later bind calls and the match in
        // onConnectStatus use it.
        macAddress = mac;
        findStatusImg.setImageResource(R.mipmap.ic_ok_small);
        if (known) {
            LogUtils.logWarning(TAG, "======当前的id:" + deviceId + ",返回的id:" + relations.get(0).getDeviceId());
            if (relations.get(0).getStatus() == 1) {
                CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
                dialog.setTitle("");
                dialog.setMessage(getString(R.string.device_bound,
                        relations.get(0).getNickname() == null ? "" : relations.get(0).getNickname()));
                dialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
                    @Override
                    public void onAction() {
                        DeviceBindActivity.this.finish();
                    }
                });
                dialog.hideCancelButton();
                dialog.setCanceledOnTouchOutside(false);
                dialog.setCancelable(false);
                dialog.show();
            } else {
                bindWithModel();
            }
        } else {
            verifyPin();
        }
    }

    @Override
    public void showRelationsError(String errorMsg) {
        showErrorMsg(errorMsg);
        mBindingLayout.setVisibility(View.GONE);
        mFailLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Resetting to 0 stops later onResourceDownloaded or onResourcesUnzipped calls from preparing
     * the page again.
     */
    private void connectDevice() {
        bindState = 0;
        device.setHasConnected(true);
        BleManager.getInstance().connect(device.getMac(), false, true);
    }

    @Override
    public void onDeviceListLoaded(boolean success) {
        // Acts once per bind: the state drops to 0 at once and becomes 2 only if the list loaded.
        // A failed load finishes the screen. A null device lookup leaves state 2 and the
        // screen open. babyConfig 0 offers the baby-info dialog; otherwise it finishes.
        if (bindState == 1) {
            bindState = 0;
            if (success) {
                bindState = 2;
                device = DeviceManager.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    AppConfig.currentDevice = device;
                    if (device.getBabyConfig() == 0) { // no baby info
                        CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
                        dialog.setTitle("");
                        dialog.setMessage(getString(R.string.perfect_baby_info));
                        dialog.setConfirmButton(R.string.perfect, new CloudDialog.DialogCallback() {
                            @Override
                            public void onAction() {
                                Intent intent = new Intent(mContext, BabyDetailActivity.class);
                                intent.putExtra("intent_from_activity", 2);
                                intent.putExtra("intent_device_id", deviceId);
                                startActivity(intent);
                                finish();
                            }
                        });

                        dialog.setCancelButton(R.string.skip, new CloudDialog.DialogCallback() {
                            @Override
                            public void onAction() {
                                DeviceBindActivity.this.finish();
                            }
                        });

                        TextView messageView = dialog.getMessageView();
                        Drawable drawable = ContextCompat.getDrawable(mContext, R.mipmap.ic_ok_big);
                        // 这一步必须要做,否则不会显示.
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        messageView.setCompoundDrawables(null, drawable, null, null);
                        messageView.setCompoundDrawablePadding(20);

                        dialog.setCanceledOnTouchOutside(false);
                        dialog.setCancelable(false);
                        dialog.show();
                    } else {
                        finish();
                    }
                }
            } else {
                finish();
            }
        }
    }

    @Override
    public void onResourceDownloaded(String modelId, boolean status) {
        // Needs the device found in onDeviceListLoaded. Results for another model, or with status
        // false, are ignored.
        if (this.device == null || this.device.getModelId() == null) {
            return;
        }
        if (this.device.getModelId().equals(modelId) && status) {
            if (this.bindState == 2) {
                prepareH5Page();
            }
        }
    }

    /**
     * Connects only when the model's page is already on disk, e.g. modelId "A1" needs
     * deviceH5/A1/index.html. Otherwise the resource check runs in the background and no connect
     * happens here. With no resource record the device is saved instead.
     */
    private void prepareH5Page() {
        DeviceAlarmManager.getInstance().fillAlarmConfig(this.device);
        DeviceH5Resource resource = mPresenter.getDeviceResource(device.getModelId());
        if (resource != null) {
            if (resource.getStatus() == DeviceH5Resource.Status.NORMAL) {
                File saveDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5");
                File modelDir = new File(saveDir, device.getModelId());
                boolean isUpdated = modelDir.exists() && new File(modelDir, "index.html").exists();
                if (isUpdated) {
                    connectDevice();
                } else {
                    resource.checkResourceInThread();
                }
            } else if (resource.getStatus() == DeviceH5Resource.Status.DISABLE) {
                LogUtils.logError(TAG, "processLogic Resource DISABLE checkResource");
                resource.checkResourceInThread();
            }
        } else {
            mPresenter.saveDevice(device);
        }
    }

    @Override
    public void onResourcesUnzipped(String modelIds) {
        if (this.device == null || this.device.getModelId() == null) {
            return;
        }
        // Runs when the reported ids are empty or lack the modelId. For example, ids "X-A1" with
        // modelId "A1" are skipped.
        if (this.bindState == 2 && (TextUtils.isEmpty(modelIds) || !modelIds.contains(this.device.getModelId()))) {
            prepareH5Page();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100) {
            LocationChecker.checkLocationService(mContext);
            startScan();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops this screen's scan; the seats' connections stay.
        BleManager.getInstance().stopScan();
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.rebind_btn)
    public void onRebindClick() {
        // Restores the binding view and grey ticks, clears deviceFound, then repeats the path
        // chosen at start.
        mBindingLayout.setVisibility(View.VISIBLE);
        mFailLayout.setVisibility(View.GONE);
        mDeviceIdTxt.setTextColor(ContextCompat.getColor(mContext, R.color.txt_content));
        deviceFound = false;
        findStatusImg.setImageResource(R.mipmap.ic_ok_small_gray);
        bindStatusImg.setImageResource(R.mipmap.ic_ok_small_gray);
        checkPermission();
    }

    @OnClick(R.id.fail_txt)
    public void onFailClick() {
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("webViewTitle", getString(R.string.bind_help));
        // Only the exact tag "en_US" gets the English help page; every other locale gets the
        // default page.
        if ("en_US".equals(SeatsApp.getInstance().getLocaleTag())) {
            intent.putExtra("webViewUrl", "http://help.example:10001/html/EN_match.html");
        } else {
            intent.putExtra("webViewUrl", "http://help.example:10001/html/match.html");
        }
        startActivity(intent);
    }
}
