/*
 * Presenter for one official message: it fetches the message detail from ServerApi and passes
 * either the bean or an error text to the view, and separately reports a click on the message.
 * Each request's Disposable is handed to addSubscribe on the RxPresenter base.
 */
package com.elnomex.seats.presenter.message;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.message.MessageDetailContract;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.OfficialMsgDetailBean;

import io.reactivex.disposables.Disposable;

public class MessageDetailPresenter extends RxPresenter<MessageDetailContract.View> implements MessageDetailContract.Presenter {

    private final static String TAG = MessageDetailPresenter.class.getSimpleName();

    /**
     * On success the bean goes straight to showDetail. On failure the base subscriber's onError
     * runs first, and then ErrorUtils turns the throwable into the text passed to showError.
     */
    public void loadDetail(String msgId) {
        Disposable disposable = ServerApi.getInstance().getOfficialMsgDetail(msgId).subscribeWith(new CommonHttpSubscriber<OfficialMsgDetailBean>(mView) {
            @Override
            public void onNext(OfficialMsgDetailBean data) {
                mView.showDetail(data);
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                String msg = ErrorUtils.getErrorMessage(t, TAG);
                mView.showError(msg);
            }
        });
        addSubscribe(disposable);
    }

    public void reportMessageClick(int messageId) {
        // The first argument to reportClick is always 1 here. Nothing reaches the view. Success is
        // logged from onComplete rather than onNext, so it is written when the stream finishes.
        // Failure is logged with the throwable's message after the base onError has run.
        Disposable disposable = ServerApi.getInstance().reportClick(1, messageId).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                LogUtils.logError(TAG, "上报点击官方消息成功");
            }

            @Override
            public void onError(Throwable t) {
                super.onError(t);
                LogUtils.logError(TAG, "上报点击官方消息失败：" + t.getMessage());
            }
        });
        addSubscribe(disposable);
    }
}
