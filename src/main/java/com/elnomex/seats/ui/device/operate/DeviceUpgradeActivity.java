/*
 * Shows the pending firmware update for one device and drives the steps that start it. The device
 * is looked up again by id from DeviceManager in each handler, so every step sees its current
 * status. Clicking upgrade reuses a cached module file or downloads it through the presenter, then
 * asks for confirmation, checks the connection and battery, and asks BleManager to get the upgrade
 * ready. Presenter and BLE callbacks then take over: download results clear the busy flag, a READY
 * status starts the upgrade or restarts the scan, and a scan hit or upgrade-start notice hands off
 * and closes the page.
 */
package com.elnomex.seats.ui.device.operate;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.DeviceHelper;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.R;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.device.operate.DeviceUpdateContract;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.Device.UpgradeStatus;
import com.elnomex.seats.presenter.device.operate.DeviceUpdatePresenter;
import com.elnomex.seats.widget.CloudDialog;
import com.gyf.barlibrary.ImmersionBar;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备更新页
 */

public class DeviceUpgradeActivity extends BaseActivity<DeviceUpdatePresenter>
        implements DeviceUpdateContract.View {

    private static final String TAG = DeviceUpgradeActivity.class.getSimpleName();


    @BindView(R.id.tv_title)
    TextView mTitleTxt;

    @BindView(R.id.icon_img)
    ImageView mIconImg;

    @BindView(R.id.name_txt)
    TextView mNameTxt;

    @BindView(R.id.version_txt)
    TextView mVersionTxt;

    @BindView(R.id.time_txt)
    TextView mTimeTxt;

    @BindView(R.id.content_txt)
    TextView mContentTxt;

    @BindView(R.id.progress_bar)
    ProgressBar mProgressBar;

    /**
     * Read once from the intent; handlers keep only this id and re-fetch the Device through it.
     */
    private String deviceId;

    /**
     * Set when a scan result matches this device, so repeated scan results cannot call
     * upgradeConnect twice; only resetUpgradeState clears it.
     */
    private boolean upgradeDispatched = false;
    /**
     * When true, a finished download restarts the scan instead of opening the confirm dialog.
     */
    private boolean skipConfirm = false;
    /**
     * True only while a module download is running; it is set when the download is confirmed and
     * cleared by the first download callback. While it is set, back navigation and upgrade clicks
     * are ignored.
     */
    private boolean isBusy = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_device_upgrade;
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


    @Override
    protected void processLogic() throws Exception {
        super.processLogic();

        mTitleTxt.setText(R.string.operate_device_update);
        mContentTxt.setMovementMethod(ScrollingMovementMethod.getInstance());

        Intent intent = getIntent();
        deviceId = intent.getStringExtra("intent_device_id");
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            LogUtils.logWarning(TAG, "没有找到该设备");
        } else {
            Bitmap icon = DeviceHelper.loadBitmap(device.getModelId(), false);
            if (icon != null) {
                mIconImg.setImageBitmap(icon);
            }
            mNameTxt.setText(device.getDeviceName());
            mVersionTxt.setText(getString(R.string.module_update_version) +
                        device.getVersion().getNewVer());

            // getTs() is passed to Date as epoch milliseconds and shown in the default time zone
            // of the phone.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String timeStr = format.format(new Date(device.getVersion().getTs()));
            mTimeTxt.setText(getString(R.string.module_update_time) + timeStr);

            mContentTxt.setText(device.getVersion().getInfo());
        }
    }

    @Override
    public void onModuleDownloaded(String localPath) {
        // Only the first download result is handled, because the flag is cleared before anything
        // else. View changes are posted with runOnUiThread.
        if(isBusy){
            isBusy = false;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    if(!skipConfirm){
                        showUpdateConfirm();
                    }else{
                        resetUpgradeState();
                    }
                }
            });
        }
    }

    @Override
    public void onModuleDownloadFailed(String errorInfo) {
        // Same guard as a successful download; the spinner is hidden and a download error is
        // shown.
        if(isBusy){
            isBusy = false;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    showErrorMsg(R.string.upgrade_download_fail);
                }
            });
        }
    }

    @Override
    public void onModuleRequestFailed(String moduleKey) {
        // Handles a failed module request the same way, but shows the server-unreachable tip.
        if(isBusy){
            isBusy = false;
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mProgressBar.setVisibility(View.GONE);
                    showErrorMsg(R.string.tip_server_unconnect);
                }
            });
        }
    }

    @Override
    public void onUpgradeDeviceFound(final String mac, final BluetoothDevice bluetoothDevice) {
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        // 7100B devices do not take this scan path; they start through start7100bUpgrade and
        // on7100bUpgradeStarted.
        if (device == null
                || device.is7100B()){
            return;
        }

        if(upgradeDispatched){
            return;
        }
        // Exact, case-sensitive match of the MAC from the scan against the stored one.
        if (mac.equals(device.getMac())) {
            upgradeDispatched = true;
            BleManager.getInstance().upgradeConnect(device, bluetoothDevice);
            // VIEW_FINISH is posted before this page closes, so that other listeners can close
            // their views too.
            EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.VIEW_FINISH));
            finish();

        }
    }

    @Override
    public void onUpgradeStatusChanged(final String changedDeviceId) {

        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        // Status changes for any other device are ignored.
        if (changedDeviceId.equals(device.getDeviceId())) {
            // On READY, a 7100B device starts its upgrade directly; other devices get a fresh scan
            // so that onUpgradeDeviceFound can catch them. A status of NOT closes the page.
            if(device.getUpgradeStatus() == UpgradeStatus.READY){
                if(device.is7100B()){
                    BleManager.getInstance().start7100bUpgrade(device);
                }else{
                    resetUpgradeState();
                }
            }else if(device.getUpgradeStatus() == UpgradeStatus.NOT){
                finish();
            }

        }
    }

    @Override
    public void on7100bUpgradeStarted(final String mac) {

        LogUtils.logError(TAG, "7100b升级开始：" + mac);
        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        // Also guards against a null mac, since equals is called on it.
        if (device != null
                && mac != null
                && mac.equals(device.getMac())) {
            EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.VIEW_FINISH));
            finish();
        }
    }


    @OnClick(R.id.back_img)
    public void onBackClick() {
        // During a download the back arrow does nothing.
        if(isBusy){

        }else{
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // The system back key is blocked the same way while busy.
        if(isBusy){

        }else{
            super.onBackPressed();
        }
    }

    @OnClick(R.id.upgrade_layout)
    public void onUpgradeClick() {
        final Device device = DeviceManager.getInstance().getDeviceById(deviceId);
        if (device == null) {
            return;
        }
        if(isBusy){
            return;
        }
        if(device.getVersion() == null
                || device.getVersion().getNewVer() == null){
            return;
        }
        // With no upgrade under way, the cache key is model id plus new version. For example,
        // model "A1" and version "2.0" give "A1_2.0". If that file exists the flow goes straight
        // to confirmation. Otherwise older files for the model are deleted first, and the download
        // is offered.
        if(device.getUpgradeStatus() == UpgradeStatus.NOT){
            final String moduleKey = device.getModelId() + "_" + device.getVersion().getNewVer();
            boolean isExist = FileUtils.isModuleFileExists(moduleKey);
            if(isExist){
                showUpdateConfirm();
            }else{
                FileUtils.deleteOldModuleFiles(device.getModelId());
                final CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
                dialog.setTitle(R.string.tip_module_load_title);
                dialog.setMessage(getString(R.string.tip_module_load_content));
                dialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
                    @Override
                    public void onAction() {
                        if (NetworkUtils.checkNetwork(mContext, true)) {
                            if(device.getVersion().getDownloadUrl() == null){
                                showErrorMsg(R.string.load_data_fail);
                            }else{
                                // The flag is set before the download starts, so the download
                                // callbacks are accepted.
                                isBusy = true;
                                mProgressBar.setVisibility(View.VISIBLE);
                                mPresenter.downloadModule(device.getVersion().getDownloadUrl(),  moduleKey);
                            }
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

        }else{
            // READY shows the "upgrading" tip and triggers the upgrade again. FAIL retries without
            // a tip. Any other status only shows the tip.
            if(device.getUpgradeStatus() == UpgradeStatus.READY){
                showErrorMsg(R.string.tip_device_upgrading);
                if(device.is7100B()){
                    BleManager.getInstance().start7100bUpgrade(device);
                }else{
                    resetUpgradeState();
                }

            }else if(device.getUpgradeStatus() == UpgradeStatus.FAIL){

                if(device.is7100B()){
                    BleManager.getInstance().start7100bUpgrade(device);
                }else{
                    resetUpgradeState();
                }
            }else{
                showErrorMsg(R.string.tip_device_upgrading);
            }

        }
    }

    /**
     * The device is fetched again when the dialog is confirmed, because its connection may have
     * changed while the dialog was open. The upgrade goes ahead only if the device is CONNECTED.
     */
    private void showUpdateConfirm(){
        final CloudDialog dialog = WidgetFactory.createByType(mContext, 1);
        dialog.setTitle(R.string.tip_module_update_title);
        dialog.setMessage(getString(R.string.tip_module_update_content));
        dialog.setConfirmButton(R.string.confirm, new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                Device device = DeviceManager.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    if(device.getConnectStatus() == Device.ConnectStatus.CONNECTED){
                        startUpgradeWithBatteryCheck(device);
                    }else {
                        showErrorMsg(R.string.tip_device_disconnect);
                    }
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

    private void startUpgradeWithBatteryCheck(Device device){
        LogUtils.logWarning(TAG, "=====点击了将要升级，电量弹框：" + device.getBatteryLimit() + "," + device.getBatteryValue());
        // The upgrade is blocked only when getBatteryLimit() is 0 and the battery is below 30. For
        // example, limit 0 and battery 25 show the warning and stop. Battery 30 goes ahead. Any
        // non-zero limit skips the check.
        if(device.getBatteryLimit() == 0
                && device.getBatteryValue() < 30){
            final CloudDialog batteryDialog = WidgetFactory.createByType(mContext, 1);
            batteryDialog.setTitle(R.string.tip_module_update_title);
            batteryDialog.setMessage(getString(R.string.tip_low_battery));
            batteryDialog.setConfirmButton(R.string.know, new CloudDialog.DialogCallback() {
                @Override
                public void onAction() {

                }
            });
            batteryDialog.hideCancelButton();
            batteryDialog.setCanceledOnTouchOutside(false);
            batteryDialog.setCancelable(false);
            batteryDialog.show();
        }else{
            LogUtils.logWarning(TAG, "=====升级开始是否是7100b：" + device.is7100B());
            if(device.is7100B()){
                // These calls only prepare the upgrade; the start follows when
                // onUpgradeStatusChanged reports READY.
                BleManager.getInstance().ready7100bUpgrade(device);
            }else{
                BleManager.getInstance().readyUpgrade(device);
            }
        }
    }

    /**
     * Clears the dispatch flag before scanning, so the new scan can hand the device off again.
     * Stopping first makes the scan start fresh.
     */
    private void resetUpgradeState(){
        upgradeDispatched = false;
        BleManager.getInstance().stopScan();
        BleManager.getInstance().startScan(true);
    }
}
