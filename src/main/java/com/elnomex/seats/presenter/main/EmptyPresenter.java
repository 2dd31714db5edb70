/*
 * Binds the empty view to the base RxPresenter and adds no behaviour.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.EmptyContract;

public class EmptyPresenter extends RxPresenter<EmptyContract.View>
        implements EmptyContract.Presenter {
}
