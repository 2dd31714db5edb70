package com.elnomex.seats.contract.device.operate;

import android.bluetooth.BluetoothDevice;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.eventbus.BleMessageEvent;

/**
 * Pairs the update screen's View with a Presenter typed to that View.
 */
public interface DeviceUpdateContract {
    interface View extends BaseView {
        void showUpdateDevice(String deviceId, BluetoothDevice bluetoothDevice);

        void showUpdateVersion(String version);

        void showUpdateHint(String hint);

        /**
         * Progress is a String, so any formatting happens before the call.
         */
        void showUpdateProgress(String progress);

        void showUpdateSuccess(String message);

        void showUpdateFailure(String message);
    }

    interface Presenter extends BasePresenter<View> {
        void upgradeDevice(String deviceId, String version);
        void onBleMessageEvent(BleMessageEvent event);
    }
}
