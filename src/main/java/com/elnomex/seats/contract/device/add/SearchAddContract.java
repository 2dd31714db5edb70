/*
 * Declares what a search-and-add screen hears: Bluetooth switch and scan-stop notices, each found
 * Device, and search results or a search error. The Presenter declares no methods of its own
 * beyond BasePresenter typed to this View.
 */
package com.elnomex.seats.contract.device.add;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

public interface SearchAddContract {
    interface View extends BaseView {
        void onScanStopped();

        void onBluetoothSwitched(boolean on);

        /**
         * The device name and MAC are passed alongside the relation list.
         */
        void showSearchResults(List<DeviceRelation> deviceRelations, String deviceName,
                               String macAddr);

        void onDeviceFound(Device device);

        /**
         * Receives the rxpermissions2 Permission unchanged, while a failed request comes to
         * onPermissionError as a Throwable.
         */
        void onPermissionResult(Permission permission);

        void onPermissionError(Throwable throwable);

        void showSearchError(String message);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
