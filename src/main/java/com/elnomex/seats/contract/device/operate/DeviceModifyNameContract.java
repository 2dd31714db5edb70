/*
 * The Presenter's modifyName takes a device id and name and is answered by onNameSaved or
 * showNameError. Its user-event handler sits beside the View's onDeviceUnbound notice.
 */
package com.elnomex.seats.contract.device.operate;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.eventbus.UserRelatedEvent;

/**
 * Pairs the rename screen's View with its Presenter.
 */
public interface DeviceModifyNameContract {
    interface View extends BaseView {
        void onNameSaved();

        void onDeviceUnbound(String deviceId);

        void showNameError(String errorMsg);
    }

    interface Presenter extends BasePresenter<View> {
        void modifyName(String deviceId, String deviceName);
        void onUserRelatedEvent(UserRelatedEvent event);
    }
}
