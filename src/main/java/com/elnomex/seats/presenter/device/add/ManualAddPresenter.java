/*
 * Presenter for the ManualAdd view that declares only a TAG and otherwise relies on what
 * RxPresenter supplies.
 */
package com.elnomex.seats.presenter.device.add;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.add.ManualAddContract;

/**
 * ManualAdd界面的处理类
 */

public class ManualAddPresenter extends RxPresenter<ManualAddContract.View>
        implements ManualAddContract.Presenter {

    private static final String TAG = ManualAddPresenter.class.getSimpleName();
}
