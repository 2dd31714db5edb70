/*
 * Declares no members of its own, so all behavior for the guide screen comes from RxPresenter.
 */
package com.elnomex.seats.presenter.guide;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.guide.GuideContract;

public class GuidePresenter extends RxPresenter<GuideContract.View> implements GuideContract.Presenter {



}
