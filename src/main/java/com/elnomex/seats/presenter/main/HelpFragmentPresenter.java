/*
 * Sends help requests to the server as feedback and has the view reload its help when the phone
 * language changes. submitFeedback follows the same path as the feedback screen: the subscription
 * is kept through addSubscribe and the result goes to showHelpResult. onAppRelatedEvent is an
 * EventBus handler delivered on the main thread.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.HelpFragmentContract;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HelpFragmentPresenter extends RxPresenter<HelpFragmentContract.View> implements HelpFragmentContract.Presenter {

    private final static String TAG = HelpFragmentPresenter.class.getSimpleName();

    public List<Device> getDevices() {
        return DeviceManager.getInstance().getDevices();
    }

    public void submitFeedback(int feedbackId, String devMac, String feedbackInfo, String userId) {
        addSubscribe(ServerApi.getInstance().submitFeedback(feedbackId, devMac, feedbackInfo, userId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        // Success is reported on completion, with a null message.
                        mView.showHelpResult(true, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The base subscriber's handling runs before the view is told of the
                        // failure with a message built from the error and TAG.
                        super.onError(t);
                        mView.showHelpResult(false, ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent appRelatedEvent) {
        // Other event ids are ignored; only a phone language change makes the view reload its
        // help.
        if (appRelatedEvent.getId() == AppRelatedEvent.MessageId.PHONE_LANGUAGE_CHANGE) {
            mView.reloadHelp();
        }
    }
}
