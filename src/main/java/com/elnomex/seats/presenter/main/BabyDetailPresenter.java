/*
 * Saves, adds, loads and deletes one baby's profile on the server and reports each result to the
 * view, mostly as a success flag with an error message. A successful update or delete also posts a
 * UserRelatedEvent on the default EventBus, which BabyListPresenter uses to reload its list. A
 * delete also clears the baby setting on the locally cached Device. Each error handler first calls
 * the CommonHttpSubscriber's own onError and then builds its message with ErrorUtils.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.BabyDetailContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.http.ApiException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyDetailPresenter extends RxPresenter<BabyDetailContract.View>
        implements BabyDetailContract.Presenter {
    private static final String TAG = BabyDetailPresenter.class.getSimpleName();

    public void updateBabyInfo(BabyInfoBean babyInfo) {
        // The modify event is posted before the view hears of success, so list screens begin
        // refreshing no matter what the view does next.
        addSubscribe(ServerApi.getInstance().updateBabyInfo(babyInfo).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                EventBus.getDefault().post(
                        new UserRelatedEvent(UserRelatedEvent.MessageId.MODIFY_BABY_INFO_SUCCESS));
                mView.showSaveResult(true, null);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                mView.showSaveResult(false, ErrorUtils.getErrorMessage(error, TAG));
            }
        }));
    }

    public void addBaby(String deviceName, BabyInfoBean babyInfo) {
        // babyInfo must be non-null. Only its name, birthday, sex, weight and height are sent,
        // along with deviceName, so any id it holds is not used.
        addSubscribe(ServerApi.getInstance().addBaby(deviceName, babyInfo.getBabyName(),
                babyInfo.getBirthday(), babyInfo.getSex(), babyInfo.getWeight(), babyInfo.getHeight())
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                mView.showAddResult(true, null);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                String errDesc = ErrorUtils.getErrorMessage(error, TAG);
                mView.showAddResult(false, errDesc);
            }
        }));
    }

    public void loadBabyInfo(String userId) {
        addSubscribe(ServerApi.getInstance().getBabyDetail(userId).subscribeWith(new CommonHttpSubscriber<BabyInfoBean>(mView) {
            @Override
            public void onNext(BabyInfoBean babyInfo) {
                showBabyInfo(babyInfo);
            }

            public void showBabyInfo(BabyInfoBean babyInfo) {
                mView.showBabyDetail(babyInfo);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // 0 means no server code, which is the case when the error is not an ApiException.
                // Otherwise the server code is passed on, so the view can tell the failure cases
                // apart.
                int api_code = 0;
                String errDesc = ErrorUtils.getErrorMessage(error, TAG);
                if (error instanceof ApiException) {
                    ApiException exception = (ApiException) error;
                    api_code = exception.getCode();
                }
                mView.showBabyDetailError(api_code, errDesc);
            }
        }));
    }

    public void deleteBaby(BabyInfoBean babyInfo) {
        // The numeric id is turned into text with String.valueOf because the delete call takes a
        // String.
        addSubscribe(ServerApi.getInstance().deleteBaby(String.valueOf(babyInfo.getId()))
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                // The payload is the baby's device id, so receivers know which device lost its
                // baby profile.
                EventBus.getDefault().post(
                        new UserRelatedEvent(UserRelatedEvent.MessageId.DELETE_BABY_INFO_SUCCESS,
                                babyInfo.getDeviceId()));
                // The device may be absent from DeviceManager's local list, in which case nothing
                // is reset. Otherwise its babyConfig is set to 0 to match the deletion on the
                // server.
                Device device = DeviceManager.getInstance().getDeviceById(babyInfo.getDeviceId());
                if (device != null) {
                    device.setBabyConfig(0);
                }
                mView.showDeleteResult(true, null);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                String errDesc = ErrorUtils.getErrorMessage(error, TAG);
                mView.showDeleteResult(false, errDesc);
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        if(event.getId() == UserRelatedEvent.MessageId.DEVICE_UNBIND) {
            // The payload must be a Message, or the cast throws ClassCastException. A null payload
            // is skipped; otherwise the device id is shown as a toast.
            Message message = (Message) event.getPayload();
            if (message != null) {
                mView.showToast(message.getDeviceId());
            }
        } else if(event.getId() == UserRelatedEvent.MessageId.DEVICE_TRANSFER) {

        }
    }
}
