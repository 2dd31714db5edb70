/*
 * Connects the device about screen to its Presenter, which loads a version from a whole Device and
 * resets a device by id. The answers come back through showVersion or onDeviceReset, or through
 * showVersionError or showResetError. Three handler methods take user, BLE and app event-bus
 * events, and the View also declares notices for unbinding, version change, catalog update and
 * finishing.
 */
package com.elnomex.seats.contract.device.operate;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.eventbus.UserRelatedEvent;

public interface DeviceAboutContract {
    interface View extends BaseView {
        void onDeviceReset();

        void showVersion(DeviceVersion deviceVersion);

        void onDeviceUnbound(String deviceId);

        void onCatalogUpdated();

        void onDeviceVersionChanged(String deviceId);

        void showResetError(String message);

        void showVersionError(String message);

        void onViewFinish();
    }

    interface Presenter extends BasePresenter<View> {
        void loadVersion(Device device);
        void resetDevice(String deviceId);
        void onUserRelatedEvent(UserRelatedEvent event);
        void onBleMessageEvent(BleMessageEvent event);
        void onAppRelatedEvent(AppRelatedEvent event);
    }
}
