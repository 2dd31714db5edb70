/*
 * The Presenter downloads a module from a URL under a module key and handles BLE event-bus events.
 * The View hears of a finished download with its local path, a download failure, a failed module
 * request by key, found upgrade devices and status changes.
 */
package com.elnomex.seats.contract.device.operate;

import android.bluetooth.BluetoothDevice;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.eventbus.BleMessageEvent;

public interface DeviceUpdateContract {
    interface View extends BaseView {
        /**
         * Gives both the MAC string and the Android BluetoothDevice.
         */
        void onUpgradeDeviceFound(String mac, BluetoothDevice bluetoothDevice);

        void onModuleDownloaded(String localPath);

        void on7100bUpgradeStarted(String mac);

        void onModuleDownloadFailed(String errorInfo);

        void onModuleRequestFailed(String moduleKey);

        void onUpgradeStatusChanged(String deviceId);
    }

    interface Presenter extends BasePresenter<View> {
        void downloadModule(String downloadUrl, String moduleKey);
        void onBleMessageEvent(BleMessageEvent event);
    }
}
