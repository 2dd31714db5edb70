/*
 * Pairs a presenter and view type that add nothing to their base interfaces.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface EmptyContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
    }
}
