/*
 * Sends the old and new password to the server. On success it logs the user out locally by
 * deactivating the session, resetting the user from a blank User and posting LOGOUT. On failure it
 * shows the ErrorUtils message.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.ChangePwdContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.User;

import org.greenrobot.eventbus.EventBus;

public class ChangePwdPresenter extends RxPresenter<ChangePwdContract.View>
        implements ChangePwdContract.Presenter {
    private static final String TAG = ChangePwdPresenter.class.getSimpleName();

    public void changePassword(String oldPassword, String newPassword) {
        addSubscribe(ServerApi.getInstance().changePassword(oldPassword,
                newPassword).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                // The session is cleared before LOGOUT is posted, so subscribers that read
                // UserSession on that event already see the logged-out state.
                UserSession.getInstance().setSessionActive(false);
                UserSession.getInstance().getUser().update(new User());
                EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGOUT));
                mView.showChangePwdResult(true, null);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                mView.showChangePwdResult(false, ErrorUtils.getErrorMessage(error, TAG));
            }
        }));
    }
}
