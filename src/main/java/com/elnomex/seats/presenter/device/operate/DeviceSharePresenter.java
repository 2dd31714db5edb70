/*
 * Asks ServerApi.getShareCode for a device's share code and shows its content on the view as a
 * share link, or shows a readable error instead. The subscription is kept through addSubscribe.
 */
package com.elnomex.seats.presenter.device.operate;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.DeviceShareContract;
import com.elnomex.seats.model.bean.StringBean;

/**
 * Description:操作界面：分享设备
 */
public class DeviceSharePresenter extends RxPresenter<DeviceShareContract.View> implements DeviceShareContract.Presenter {
    private static final String logTag=DeviceSharePresenter.class.getSimpleName();

    @Override
    public void shareDevice(String deviceId) {
        addSubscribe(ServerApi.getInstance().getShareCode(deviceId)
                .subscribeWith(new CommonHttpSubscriber(mView){
                    @Override
                    public void onNext(Object o) {
                        handleShare((StringBean)o);
                    }

                    public void handleShare(StringBean stringBean) {
                        // Only the bean's content string reaches the view.
                        mView.showShareLink(stringBean.getContent());
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Base error handling runs before the readable message is built.
                        super.onError(e);
                        String msg=ErrorUtils.getErrorMessage(e,logTag);
                        mView.showShareError(msg);
                    }
                }));

    }
}
