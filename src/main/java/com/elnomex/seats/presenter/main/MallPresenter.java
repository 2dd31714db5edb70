/*
 * Declares no members of its own; its behaviour is what RxPresenter provides.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.MallContract;

public class MallPresenter extends RxPresenter<MallContract.View> implements MallContract.Presenter {



}
