/*
 * Pairs a presenter with its view type, and neither adds anything to its base interface.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface MallContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
    }
}
