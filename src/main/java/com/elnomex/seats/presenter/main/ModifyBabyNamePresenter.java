package com.elnomex.seats.presenter.main;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.ModifyBabyNameContract;

/**
 * The baby name screen only returns the typed name to its caller, so this presenter adds nothing
 * to RxPresenter.
 */
public class ModifyBabyNamePresenter extends RxPresenter<ModifyBabyNameContract.View>
        implements ModifyBabyNameContract.Presenter {
}
