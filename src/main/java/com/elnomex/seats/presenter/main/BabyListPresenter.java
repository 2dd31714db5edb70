/*
 * Loads the list of babies from the server and shows it, or shows a toast with the error text. It
 * reloads on its own when a baby is modified or deleted, reacting to the events
 * BabyDetailPresenter posts on the EventBus. On a device unbind event it shows progress.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.BabyListContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.model.http.ApiException;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BabyListPresenter extends RxPresenter<BabyListContract.View>
        implements BabyListContract.Presenter {
    private static final String TAG = BabyListPresenter.class.getSimpleName();

    public void loadBabyList() {
        // The whole list arrives in a single onNext and goes to the view as it is, an empty list
        // included.
        addSubscribe(ServerApi.getInstance().getBabyList().subscribeWith(new CommonHttpSubscriber<List<BabyInfoBean>>(mView) {
            @Override
            public void onNext(List<BabyInfoBean> babyInfoList) {
                showBabyList(babyInfoList);
            }

            public void showBabyList(List<BabyInfoBean> babyInfoList) {
                mView.showBabyList(babyInfoList);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                // The text is the server message for an ApiException and the generic
                // cannot-connect string for any other error.
                String errStr = null;
                if (error instanceof ApiException) {
                    ApiException exception = (ApiException) error;
                    LogUtils.logError(TAG, "get baby list fail, code,message:" + exception.getCode() + ","
                            + exception.getErrMsg());
                    errStr = exception.getErrMsg();
                } else {
                    errStr = SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
                }
                mView.showToast(errStr);
            }
        }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        LogUtils.logError(TAG, "UserRelatedEvent event:" + event.getId() + "," + event.getPayload());
        // Both events trigger a fresh fetch from the server rather than an edit of the list
        // already shown.
        if (event.getId() == UserRelatedEvent.MessageId.MODIFY_BABY_INFO_SUCCESS
                || event.getId() == UserRelatedEvent.MessageId.DELETE_BABY_INFO_SUCCESS) {
            loadBabyList();
        } else if (event.getId() == UserRelatedEvent.MessageId.DEVICE_UNBIND) {
            mView.showProgress();
        }
    }
}
