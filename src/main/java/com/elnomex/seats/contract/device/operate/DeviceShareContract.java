/*
 * The Presenter's shareDevice takes a device id; the View receives the share link as a String, or
 * an error message.
 */
package com.elnomex.seats.contract.device.operate;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface DeviceShareContract {
    interface View extends BaseView {
        void showShareLink(String shareLink);

        void showShareError(String message);
    }

    interface Presenter extends BasePresenter<View> {
        void shareDevice(String deviceId);
    }
}
