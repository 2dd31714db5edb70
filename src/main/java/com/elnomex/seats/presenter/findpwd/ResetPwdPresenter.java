/*
 * Sends a password reset with the account, new password and verification code. On success it
 * clears the cached login credentials before announcing the reset. The order in onComplete
 * matters: the cache changes first, then RESET_PWD_SUCCESS goes out on the EventBus, where
 * FindPwdPresenter and SendValCodePresenter use it to close their pages, and only then is this
 * view told. Failures reach the view as an ErrorUtils message.
 */
package com.elnomex.seats.presenter.findpwd;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.findpwd.ResetPwdContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;

import org.greenrobot.eventbus.EventBus;

public class ResetPwdPresenter extends RxPresenter<ResetPwdContract.View>
        implements ResetPwdContract.Presenter {

    private static final String TAG = ResetPwdPresenter.class.getSimpleName();

    @Override
    public void resetPwd(String account, String password, String code) {
        addSubscribe(ServerApi.getInstance()
                .resetPassword(account, password, code)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        // The stored password is no longer valid after a reset
                        CacheManager.getInstance().putValue("loginPwd", (Object) "");
                        // Together with the emptied loginPwd, this leaves no remembered password
                        // in the cache.
                        CacheManager.getInstance().putValue("rememberPwd", false);
                        EventBus.getDefault().post(
                                new UserRelatedEvent(UserRelatedEvent.MessageId.RESET_PWD_SUCCESS));
                        mView.showResetSuccess();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // There is no super.onError call; the view gets only the message.
                        mView.showResetError(ErrorUtils.getErrorMessage(t,TAG));
                    }
                }));
    }
}
