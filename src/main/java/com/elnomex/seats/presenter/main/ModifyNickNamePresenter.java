/*
 * Sends the new name to the server and, only once the call completes, writes it into the session
 * user and posts a UserRelatedEvent; the screen gets showModifyResult on both success and failure.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.contract.main.ModifyNickNameContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * Saves the nickname (type 0) or surname (type 1) on the server, then in the session.
 */
public class ModifyNickNamePresenter extends RxPresenter<ModifyNickNameContract.View>
        implements ModifyNickNameContract.Presenter {
    /**
     * Passed to ErrorUtils.getErrorMessage together with the error, so messages from this
     * presenter carry its class name.
     */
    private static final String TAG = ModifyNickNamePresenter.class.getSimpleName();

    public void modifyName(final int type, final String name) {
        addSubscribe(ServerApi.getInstance().updateUserName(type, name)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        // Any type other than 0 is treated as the surname, so a caller passing 2
                        // would overwrite the surname.
                        if (type == 0) {
                            UserSession.getInstance().getUser().setNickname(name);
                            // The session is updated before the event is posted, so a subscriber
                            // that reads UserSession on the event already sees the new name.
                            EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.UPDATE_NICK_SUCCESS));
                        } else {
                            UserSession.getInstance().getUser().setSurname(name);
                            EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.UPDATE_SURNAME_SUCCESS));
                        }
                        mView.showModifyResult(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber handles the error first, then the screen gets its
                        // failure result with a readable message.
                        super.onError(e);
                        mView.showModifyResult(false, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }
}
