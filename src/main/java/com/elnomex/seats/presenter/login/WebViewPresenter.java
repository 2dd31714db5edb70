/*
 * Reloads the page shown by the view when an app event reports a phone language change; every
 * other AppRelatedEvent id is ignored.
 */
package com.elnomex.seats.presenter.login;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.login.WebViewContract;
import com.elnomex.seats.eventbus.AppRelatedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebViewPresenter extends RxPresenter<WebViewContract.View>
        implements WebViewContract.Presenter {
    private static final String TAG = WebViewPresenter.class.getSimpleName();

    /**
     * Delivered on the main thread because reloadPage touches the view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent event) {
        if (event.getId() == AppRelatedEvent.MessageId.PHONE_LANGUAGE_CHANGE) {
            mView.reloadPage();
        }
    }
}
