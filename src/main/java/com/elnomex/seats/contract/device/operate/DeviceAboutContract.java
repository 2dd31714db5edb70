package com.elnomex.seats.contract.device.operate;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.eventbus.UserRelatedEvent;

/**
 * Pairs the about screen's View with a Presenter typed to that View.
 */
public interface DeviceAboutContract {
    interface View extends BaseView {
        void showAboutStart();

        void showVersion(DeviceVersion deviceVersion);

        /**
         * An available upgrade and no update use separate callbacks rather than one flag.
         */
        void showUpgradeHint(String latestVersionSn);

        void showNoUpdate();

        void showAboutError(String errorMessage);

        void showUpdateUrl(String downloadUrl);

        void showAboutMessage(String message);

        void hideAboutLoading();
    }

    interface Presenter extends BasePresenter<View> {
        void loadVersion(Device device);
        void unbindDevice(String deviceId);
        void onUserRelatedEvent(UserRelatedEvent event);
        void onBleMessageEvent(BleMessageEvent event);
        void onAppRelatedEvent(AppRelatedEvent event);
    }
}
