/*
 * Shows the details of one device: its icon, name, model, id and MAC, plus upgrade and reset
 * sections that are switched on by the JSON in "intent_about_data". Every handler looks the device
 * up again through DeviceManager using deviceId and stops quietly when it is gone. Tapping upgrade
 * either asks the presenter for version data or opens DeviceUpgradeActivity, and showVersion
 * stores the answer on the device and redraws the update marker. Reset goes through the presenter
 * and is followed by resending the alarm config. The screen closes when its own device is unbound
 * or the view is told to finish.
 */
package com.elnomex.seats.ui.device.operate;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.ble.DeviceDataReporter;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.operate.DeviceAboutContract;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.presenter.device.operate.DeviceAboutPresenter;
import com.gyf.barlibrary.ImmersionBar;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class DeviceAboutActivity extends BaseActivity<DeviceAboutPresenter> implements DeviceAboutContract.View {
    private static final String logTag = DeviceAboutActivity.class.getSimpleName();

    @BindView(R.id.tv_title)
    TextView mTitleTxt;

    @BindView(R.id.icon_img)
    ImageView mIconImg;
    @BindView(R.id.name_txt)
    TextView mNameTxt;
    @BindView(R.id.device_model_txt)
    TextView mDeviceModelTxt;
    @BindView(R.id.device_id_txt)
    TextView mDeviceIdTxt;
    @BindView(R.id.mac_txt)
    TextView mMacTxt;
    @BindView(R.id.upgrade_layout)
    LinearLayout mUpgradeLayout;
    @BindView(R.id.version_txt)
    TextView mVersionTxt;
    @BindView(R.id.version_img)
    ImageView mVersionImg;
    @BindView(R.id.reset_layout)
    LinearLayout mResetLayout;

    /**
     * Read once from "intent_device_id"; the device is never held in a field, so each method sees
     * whatever DeviceManager has at that moment.
     */
    private String deviceId;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_about;
    }

    @Override
    protected void processLogic() throws Exception {
        super.processLogic();

        mTitleTxt.setText(R.string.operate_about_device);

        deviceId = getIntent().getStringExtra("intent_device_id");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        // Returning here skips the JSON parse, so the upgrade and reset sections keep the
        // visibility they have in the layout.
        if (device == null) {// 找不到device
            LogUtils.logWarning(logTag, "没有找到该设备");
            return;
        }

        // 设备图标
        Drawable drawable = AppUtils.loadDeviceImage(device);
        if (drawable != null) {
            mIconImg.setImageDrawable(drawable);
        }
        mNameTxt.setText(device.getDeviceName());
        mDeviceModelTxt.setText(ProductCatalog.getInstance().getProductName(device.getModelId()));
        mDeviceIdTxt.setText(device.getDeviceId());
        mMacTxt.setText(device.getMac());

        String json = getIntent().getStringExtra("intent_about_data");
        // A malformed extra throws JSONException, which processLogic passes on to its caller. A
        // missing key falls back to false, so a section is hidden unless its flag is true.
        JSONObject jsonObject = new JSONObject(json);

        boolean showUpgrade = jsonObject.optBoolean("showUpgrade", false);
        if (!showUpgrade) {
            mUpgradeLayout.setVisibility(View.GONE);
        } else {
            mVersionTxt.setText(device.getDeviceVer());
            refreshUpgradeStatus();
        }

        boolean showReset = jsonObject.optBoolean("showReset", false);
        if (!showReset) {
            mResetLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Reached only from onUpgradeClick when the device has no version info but does have hardware
     * model info; it needs both the device and a network before asking for the latest version.
     */
    private void startUpgrade() {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }

        if (!NetworkUtils.checkNetwork(mContext, true)) {// 检查网络
            return;
        }

        // 请求最新版本信息
        mPresenter.loadVersion(device);
    }

    @Override
    protected boolean isImmersionBarEnabled() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.fitsSystemWindows(true)
                .statusBarDarkFont(true, 0.2f)
                .statusBarColor(R.color.bar_bg)
                .init();
    }

    private void refreshUpgradeStatus() {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        // 判断设备新版本来判断升级提示
        boolean isNewVersion = false;
        // The marker shows only when version info has a newVer that differs from the installed
        // version. Example: installed "1.0" with newVer "1.1" shows it, while a null newVer or an
        // equal one hides it.
        if (device.getVersion() != null
                && device.getVersion().getNewVer() != null
                && !device.getVersion().getNewVer().equals(device.getDeviceVer())) {
            isNewVersion = true;
        }

        if (isNewVersion) {
            mVersionImg.setVisibility(View.VISIBLE);
        } else {
            mVersionImg.setVisibility(View.GONE);
        }
    }

    @Override
    public void showVersion(DeviceVersion deviceVersion) {
        // 1.设置升级状态值
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device != null) {
            if (deviceVersion == null) {// 没有最新版本信息
                // A null answer is stored as an empty DeviceVersion, so getVersion is no longer
                // null. A later tap on upgrade then takes the version comparison branch instead of
                // calling startUpgrade again.
                device.setVersion(new DeviceVersion());
            } else {
                device.setVersion(deviceVersion);
            }

            // 发送一个更新UI
            EventBus.getDefault()
                    .post(new BleMessageEvent(BleMessageEvent.MessageId.DEVICE_VERSION,
                            device.getDeviceId()));

            // 设备版本信息
            refreshUpgradeStatus();
        }
    }

    @Override
    public void showVersionError(String msg) {
        showErrorMsg(msg);
    }

    @Override
    public void onDeviceUnbound(String deviceIdTag) {
        if (deviceIdTag == null) {
            return;
        }

        // Unbind events for other devices are ignored; only this screen's device closes it.
        if (deviceIdTag.equals(deviceId)) {// 排除无关设备
            // 关闭当前界面
            finish();
        }
    }

    @Override
    public void onDeviceReset() {
        // After a successful reset, the alarm config is sent again, but only if the device still
        // exists and the network check passes.
        showErrorMsg(R.string.reset_success);

        // 重新设置报警条件
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        if (!NetworkUtils.checkNetwork(mContext, true)) {
            return;
        }

        if (device != null) {
            DeviceDataReporter.sendAlarmConfig(device);
        }
    }

    @Override
    public void showResetError(String msg) {
        showErrorMsg(msg);
    }

    @Override
    public void onDeviceVersionChanged(String deviceIdTag) {
        if (deviceIdTag == null) {
            return;
        }

        if (deviceIdTag.equals(deviceId)) {// 排除无关设备
            Device device = DeviceManager.getInstance().getDeviceById(deviceId);
            if (device != null) {
                mVersionTxt.setText(device.getDeviceVer());
                refreshUpgradeStatus();
            }
        }
    }

    /**
     * Only the icon is reloaded; the model name set in processLogic is not refreshed. A null
     * drawable keeps the current icon.
     */
    @Override
    public void onCatalogUpdated() {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device != null) {
            // 设备图标
            Drawable drawable = AppUtils.loadDeviceImage(device);
            if (drawable != null) {
                mIconImg.setImageDrawable(drawable);
            }
        }
    }

    @Override
    public void onViewFinish() {
        finish();
    }

    @OnClick(R.id.back_img)
    public void onBackClick() {
        finish();
    }

    @OnClick(R.id.upgrade_layout)
    public void onUpgradeClick() {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }

        // Decision order: a device that is not connected gets the offline message. With no version
        // info, startUpgrade runs if hardware info is known, otherwise the not-needed message
        // shows. A null or unchanged newVer shows not-needed. Anything else opens
        // DeviceUpgradeActivity with the device id.
        if (device.getConnectStatus() != Device.ConnectStatus.CONNECTED) {
            AppUtils.showMessage(getString(R.string.device_offline));
            return;
        }

        if (device.getVersion() == null) {
            if (device.getHardwareModelInfo() != null) {
                startUpgrade();
            } else {
                showErrorMsg(R.string.module_not_need_upgrade);
            }
        } else if (device.getVersion().getNewVer() == null
                || device.getVersion().getNewVer().equals(device.getDeviceVer())) {
            showErrorMsg(R.string.module_not_need_upgrade);
        } else {
            Intent intent = new Intent(mContext, DeviceUpgradeActivity.class);
            intent.putExtra("intent_device_id", device.getDeviceId());
            startActivity(intent);
        }
    }

    @OnClick(R.id.reset_btn)
    public void onResetClick() {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }

        // The reset needs a connected device and a working network.
        if (Device.ConnectStatus.CONNECTED != device.getConnectStatus()) {
            showErrorMsg(R.string.device_offline);
            return;
        }

        if (!NetworkUtils.checkNetwork(mContext, true)) {
            return;
        }

        // 恢复出厂设置
        if (device != null) {
            mPresenter.resetDevice(device.getDeviceId());
        }
    }

}
