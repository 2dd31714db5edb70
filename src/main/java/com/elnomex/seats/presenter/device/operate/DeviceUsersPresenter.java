/*
 * Backs the device users screen. It loads a device's family member list and sends host-transfer
 * and user-removal requests through ServerApi, passing each result or readable error to the view.
 * Each request is wrapped in a CommonHttpSubscriber tied to the view and registered through
 * addSubscribe. The EventBus handler runs on the main thread and forwards unbind, transfer and
 * bind messages to the view together with their device ids.
 */
package com.elnomex.seats.presenter.device.operate;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.DeviceUsersContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.User;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:操作界面：设备用户
 */
public class DeviceUsersPresenter extends RxPresenter<DeviceUsersContract.View> implements DeviceUsersContract.Presenter {
    /**
     * Tag given to ErrorUtils so that error messages from every request here are traced to this
     * presenter.
     */
    private static final String logTag = DeviceUsersPresenter.class.getSimpleName();

    @Override
    public void loadUsers(String deviceId) {
        addSubscribe(ServerApi.getInstance().getFamilyMembers(deviceId)
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object o) {
                        handleUserList((List<User>) o);
                    }

                    public void handleUserList(List<User> userList) {
                        // The list is passed on as received, with no filtering or sorting here.
                        mView.showUserList(userList);
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        mView.showUserError(msg);
                    }
                }));
    }

    /**
     * Hands the host role to userId through ServerApi.transferHost; the "transfer host" dialog
     * calls it.
     */
    @Override
    public void transferHost(String deviceId, String userId) {
        addSubscribe(ServerApi.getInstance().transferHost(deviceId, userId).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                mView.onHostTransferred();
            }
            @Override
            public void onError(Throwable e) {
                // Each error path calls super.onError before building the message, so base
                // handling is kept.
                super.onError(e);
                String msg = ErrorUtils.getErrorMessage(e, logTag);
                mView.showTransferHostError(msg);
            }
        }));
    }

    /**
     * Removes userId from the device through removeDeviceUser (no heir, the middle argument is
     * null); the "remove user" dialog calls it.
     */
    @Override
    public void removeUser(String deviceId, String userId) {
        addSubscribe(ServerApi.getInstance().removeDeviceUser(deviceId, null, userId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onUserRemoved();
                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String msg = ErrorUtils.getErrorMessage(e, logTag);
                        mView.showRemoveUserError(msg);
                    }
                }));
    }

    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        // Each branch casts the payload to Message and skips a null one; any id outside these
        // three is ignored.
        if (event.getId() == UserRelatedEvent.MessageId.DEVICE_UNBIND) {
            Message message = (Message) event.getPayload();
            if (message != null) {
                mView.onDeviceUnbound(message.getDeviceId());
            }
        } else if (event.getId() == UserRelatedEvent.MessageId.DEVICE_TRANSFER) {
            Message message = (Message) event.getPayload();
            if (message != null) {
                mView.onDeviceTransferred(message.getDeviceId());
            }
        } else if (event.getId() == UserRelatedEvent.MessageId.DEVICE_BIND) {
            Message message = (Message) event.getPayload();
            if (message != null) {
                mView.onDeviceBound(message.getDeviceId());
            }
        }
    }

}
