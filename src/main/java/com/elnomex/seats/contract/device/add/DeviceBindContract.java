package com.elnomex.seats.contract.device.add;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

import org.json.JSONObject;

/**
 * Pairs the bind screen's View with a Presenter typed to that View.
 */
public interface DeviceBindContract {
    interface View extends BaseView {
        void onPinVerified();

        /**
         * Takes the rxpermissions2 Permission as is, so the View can read whether it was granted.
         */
        void onPermissionResult(Permission permission);

        void onResourcesUnzipped(String modelIds);

        void onDeviceListLoaded(boolean success);

        void onScanStopped();

        void onDeviceBound();

        void onBluetoothSwitched(boolean on);

        void onDeviceFound(Device device);

        /**
         * The relations of the seat with this MAC.
         */
        void showRelations(List<DeviceRelation> relationList, String mac);

        void onScanUnavailable();

        void onConnectStatus(JSONObject statusJson);

        void onPermissionError(Throwable throwable);

        void showVerifyPinError(String message);

        void showBindError(String error);

        /**
         * The success flag is passed along with the model id.
         */
        void onResourceDownloaded(String modelId, boolean success);

        void showRelationsError(String message);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
