/*
 * Pairs a View and a Presenter that declare nothing beyond BaseView and BasePresenter of that
 * View.
 */
package com.elnomex.seats.contract.device.operate;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface HostHelpContract {
    interface View extends BaseView {
    }

    interface Presenter extends BasePresenter<View> {
    }
}
