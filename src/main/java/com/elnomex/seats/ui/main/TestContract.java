/*
 * Pairs the presenter and view roles for the BLE test screen; the view receives found devices and
 * bind outcomes.
 */
package com.elnomex.seats.ui.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.Device;

public interface TestContract {

    interface Presenter extends BasePresenter<View> {

    }

    interface View extends BaseView{

        void onRegisterSuccess();

        void onDeviceFound(Device device);

        void onRegisterFailed(String reason);
    }
}
