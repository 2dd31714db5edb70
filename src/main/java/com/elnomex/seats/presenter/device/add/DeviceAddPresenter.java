/*
 * Presenter for the DeviceAdd view that declares only a TAG and otherwise relies on what
 * RxPresenter supplies.
 */
package com.elnomex.seats.presenter.device.add;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.add.DeviceAddContract;

/**
 * DeviceAdd界面的处理类
 */

public class DeviceAddPresenter extends RxPresenter<DeviceAddContract.View>
        implements DeviceAddContract.Presenter {

    private static final String TAG = DeviceAddPresenter.class.getSimpleName();
}
