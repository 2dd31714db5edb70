/*
 * Backs the rename-device screen. modifyName sends the new name through ServerApi.updateDeviceName
 * and, through addSubscribe, tells the view on completion or hands it a readable error. An
 * EventBus handler on the main thread tells the view when a DEVICE_UNBIND message names a device.
 */
package com.elnomex.seats.presenter.device.operate;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.DeviceModifyNameContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.NoDataBean;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:操作界面：修改设备名称
 */
public class DeviceModifyNamePresenter extends RxPresenter<DeviceModifyNameContract.View> implements DeviceModifyNameContract.Presenter {
    private static final String logTag=DeviceModifyNamePresenter.class.getSimpleName();

    @Override
    public void modifyName(String deviceId, String deviceName) {
        // deviceName is sent as given, with no trimming or empty check here.
        addSubscribe(ServerApi.getInstance().updateDeviceName(deviceId,deviceName).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){
            @Override
            public void onComplete() {
                // Success is reported only on completion; any emitted NoDataBean is ignored.
                mView.onNameSaved();
            }
            @Override
            public void onError(Throwable e) {
                // Base handling runs before ErrorUtils builds the message with this presenter's
                // tag.
                super.onError(e);
                String msg=ErrorUtils.getErrorMessage(e,logTag);
                mView.showNameError(msg);
            }
        }));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        // Only DEVICE_UNBIND matters here; any other id is ignored.
        if(event.getId()== UserRelatedEvent.MessageId.DEVICE_UNBIND){
            Message message=(Message)event.getPayload();
            // A null payload is skipped, so the view is only told when a Message is present.
            if(message!=null){
                mView.onDeviceUnbound(message.getDeviceId());
            }
        }
    }


}
