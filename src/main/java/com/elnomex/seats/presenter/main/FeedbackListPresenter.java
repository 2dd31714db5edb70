/*
 * Gives the feedback list view the devices that DeviceManager holds, read synchronously with no
 * server call or subscription.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.FeedbackListContract;
import com.elnomex.seats.model.bean.Device;

import java.util.List;

public class FeedbackListPresenter extends RxPresenter<FeedbackListContract.View>
        implements FeedbackListContract.Presenter {
    private static final String TAG = FeedbackListPresenter.class.getSimpleName();

    public List<Device> getDevices() {
        return DeviceManager.getInstance().getDevices();
    }
}
