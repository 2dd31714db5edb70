/*
 * Asks the server for the model of a device and hands the result to the view. Errors go to a
 * separate view callback instead. The request is registered through addSubscribe, so the base
 * presenter holds it along with any other subscriptions.
 */
package com.elnomex.seats.presenter.device.add;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.model.bean.StringBean;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.add.AddGuideContract;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;

/**
 * AddGuide界面的处理类
 */

public class AddGuidePresenter extends RxPresenter<AddGuideContract.View>
        implements AddGuideContract.Presenter {

    private static final String TAG = AddGuidePresenter.class.getSimpleName();

    /**
     * Fetches the model of the given device id and passes it to the view.
     */
    public void loadDeviceModel(String deviceId) {
        // onNext passes only the bean's content string to onModelLoaded, so the view never
        // receives the StringBean itself.
        addSubscribe(ServerApi.getInstance().getDeviceModel(deviceId)
                .subscribeWith(new CommonHttpSubscriber<StringBean>(mView) {
                    @Override
                    public void onNext(StringBean bean) {
                        handleModel(bean);
                    }

                    public void handleModel(StringBean model) {
                        mView.onModelLoaded(model.getContent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber handles the error first, then the view gets the
                        // message.
                        super.onError(e);
                        // TAG, the simple class name, labels the message that ErrorUtils builds,
                        // so the error text can be traced to this presenter.
                        String message = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showModelError(message);
                    }
                }));
    }
}
