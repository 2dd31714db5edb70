/*
 * Drives the device details screen by asking ServerApi for a device's version or a reset, then
 * passing each result or readable error to the view. Each request is wrapped in a
 * CommonHttpSubscriber bound to the view and registered through addSubscribe from RxPresenter.
 * Three EventBus handlers run on the main thread and relay to the same view an unbind message, BLE
 * version and finish messages, and the outcome of a catalog download.
 */
package com.elnomex.seats.presenter.device.operate;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.DeviceAboutContract;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.NoDataBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:操作界面：设备详情
 */
public class DeviceAboutPresenter extends RxPresenter<DeviceAboutContract.View> implements DeviceAboutContract.Presenter {
    /**
     * Tag given to ErrorUtils.getErrorMessage and to the log, so messages from this presenter can
     * be told apart.
     */
    private static final String logTag=DeviceAboutPresenter.class.getSimpleName();

    @Override
    public void loadVersion(Device device) {
        // The second argument is "TG7100B" only when the device reports is7100B; every other
        // device sends an empty string.
        addSubscribe(ServerApi.getInstance().getDeviceVersion(device.getDeviceId(),device.is7100B()?"TG7100B":"")
                .subscribeWith(new CommonHttpSubscriber(mView){
                    @Override
                    public void onNext(Object o) {
                        // The cast expects getDeviceVersion to emit DeviceVersion items; any other
                        // type throws ClassCastException here.
                        handleVersion((DeviceVersion)o);
                    }

                    public void handleVersion(DeviceVersion version) {
                        mView.showVersion(version);
                    }
                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first, so the base subscriber's own handling happens
                        // before the view gets the message.
                        super.onError(e);
                        String msg=ErrorUtils.getErrorMessage(e,logTag);
                        mView.showVersionError(msg);
                    }
                }));
    }

    @Override
    public void resetDevice(String deviceId) {
        addSubscribe(ServerApi.getInstance().resetDevice(deviceId).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){
            @Override
            public void onComplete() {
                mView.onDeviceReset();
            }
            @Override
            public void onError(Throwable e) {
                super.onError(e);
                String msg=ErrorUtils.getErrorMessage(e,logTag);
                mView.showResetError(msg);
            }
        }));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        // Only DEVICE_UNBIND is handled. The payload is cast to Message, and a null payload is
        // skipped.
        if(event.getId()== UserRelatedEvent.MessageId.DEVICE_UNBIND){
            Message message=(Message)event.getPayload();
            if(message!=null){
                mView.onDeviceUnbound(message.getDeviceId());
            }
        }
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleMessageEvent(BleMessageEvent event) {
        // DEVICE_VERSION carries the new version string in arg1, and VIEW_FINISH asks the view to
        // close; other ids are ignored.
        switch (event.getId()){
            case DEVICE_VERSION:
                mView.onDeviceVersionChanged((String)event.getArg1());
                break;
            case VIEW_FINISH:
                mView.onViewFinish();
                break;
            default:
                break;
        }
    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent event) {
        if(event.getId()==AppRelatedEvent.MessageId.DOWNLOAD_CATALOG){
            // This logs at error level for every DOWNLOAD_CATALOG event, whether or not an update
            // exists.
            LogUtils.logError(logTag,"AppRelatedEvent event:"+event.getId()+","+event.getPayload());
            // The payload must be a Boolean, because unboxing a null or another type throws here.
            boolean updateAvaiable=(boolean)event.getPayload();

            // A false result leaves the view untouched.
            if(updateAvaiable){
                mView.onCatalogUpdated();
            }
        }
    }

}
