/*
 * Defines the voice screen's view callbacks. They cover permission results, errors and the
 * no-permission case, progress hiding, toasts, and the list of devices. Recognized text arrives
 * with a flag that separates answers from other text.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.Device;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

public interface VoiceContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showNoPermission();
        void hideProgress();

        /**
         * The boolean flag marks whether the content is an answer.
         */
        void showVoiceText(String content,boolean isAnswer);
        void showPermissionResult(Permission permission);
        void showPermissionError(Throwable throwable);
        void showToast(String message);

        void showDeviceList(List<Device> deviceList);
    }
}
