/*
 * Presenter for the host fault help screen. It has no requests or event handlers of its own and
 * only inherits RxPresenter.
 */
package com.elnomex.seats.presenter.device.operate;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.HostHelpContract;

/**
 * Description:机器故障解决方案
 */
public class HostHelpPresenter extends RxPresenter<HostHelpContract.View> implements HostHelpContract.Presenter {
    private static final String logTag= HostHelpPresenter.class.getSimpleName();
}
