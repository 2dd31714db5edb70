/*
 * Binds the about-app view to the base RxPresenter and adds no behaviour.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.AboutAppContract;

public class AboutAppPresenter extends RxPresenter<AboutAppContract.View>
        implements AboutAppContract.Presenter {
}
