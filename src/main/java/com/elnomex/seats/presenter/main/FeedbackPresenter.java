/*
 * Submits device feedback to the server and reports the outcome to the view. The view reads
 * devices from the shared DeviceManager and calls submitFeedback; the request's subscription is
 * kept through addSubscribe until its result reaches showSubmitResult.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.FeedbackContract;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;

import java.util.List;

public class FeedbackPresenter extends RxPresenter<FeedbackContract.View> implements FeedbackContract.Presenter {

    private final static String TAG = FeedbackPresenter.class.getSimpleName();

    public List<Device> getDevices() {
        return DeviceManager.getInstance().getDevices();
    }

    public void submitFeedback(int feedbackId, String devMac, String feedbackInfo, String userId) {
        addSubscribe(ServerApi.getInstance().submitFeedback(feedbackId, devMac, feedbackInfo, userId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        // Success is reported on completion, with a null message.
                        mView.showSubmitResult(true, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The base subscriber's error handling runs first; the view then gets
                        // false plus a message derived from the error and TAG.
                        super.onError(t);
                        mView.showSubmitResult(false, ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

}
