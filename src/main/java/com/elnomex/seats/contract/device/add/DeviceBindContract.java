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
         * Takes the rxpermissions2 Permission as is, so the View can read which permission was
         * refused.
         */
        void showPermissionDenied(Permission permission);

        void showDeviceName(String modelIds);

        void setScanEnabled(boolean enabled);

        void showRetry();

        void showBindStart();

        void setBindEnabled(boolean enabled);

        void showBoundDevice(Device device);

        /**
         * The relations of the seat with this MAC.
         */
        void showRelations(List<DeviceRelation> relationList, String mac);

        void hideBindProgress();

        /**
         * Bind outcomes arrive in three forms: raw response JSON, a Throwable, or plain message
         * strings.
         */
        void showBindResponse(JSONObject responseJson);

        void showBindFailure(Throwable throwable);

        void showVerifyPinError(String message);

        void showBindError(String error);

        /**
         * The success flag is passed along with the model id.
         */
        void showBindResult(String modelId, boolean success);

        void showWarning(String message);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
