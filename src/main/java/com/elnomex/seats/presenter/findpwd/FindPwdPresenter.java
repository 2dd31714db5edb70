/*
 * Drives the first step of password recovery. It asks the server to check an account, requests a
 * verification code for it, and closes its page once a password reset succeeds. checkAccount
 * separates server rejections, whose code and message come from ApiException, from other failures,
 * which it reports with code -1 and a string resource. sendValCode requests the code with type
 * value 3, the same value SendValCodePresenter uses. The EventBus handler runs on the main thread
 * and reacts only to RESET_PWD_SUCCESS, which ResetPwdPresenter posts.
 */
package com.elnomex.seats.presenter.findpwd;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.findpwd.FindPwdContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class FindPwdPresenter extends RxPresenter<FindPwdContract.View>
        implements FindPwdContract.Presenter {

    private static final String TAG = FindPwdPresenter.class.getSimpleName();

    @Override
    public void checkAccount(String account) {
        addSubscribe(ServerApi.getInstance()
                .checkAccount(account)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        mView.onAccountChecked();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // Unlike the emergency-contact presenters, this onError does not call
                        // super.onError, so only the view handles the failure.
                        if (t instanceof ApiException){
                            ApiException apiexception = (ApiException) t;
                            LogUtils.logError(TAG, "register fail, code,message:" + apiexception.getCode() +
                                    "," + apiexception.getErrMsg());
                            // The server's own code and message go to the view unchanged.
                            mView.showCheckAccountError(apiexception.getCode(), apiexception.getErrMsg());
                        }else {
                            // Any failure that is not an ApiException, for example a network
                            // exception, maps to code -1 with the tip_server_unconnect text.
                            mView.showCheckAccountError(-1, SeatsApp.getInstance().getString(
                                    R.string.tip_server_unconnect));
                        }
                    }
                }));
    }

    @Override
    public void sendValCode(String account) {
        addSubscribe(ServerApi.getInstance()
                .sendVerifyCode(3, account)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        mView.showCodeSent();
                    }

                    @Override
                    public void onError(Throwable t) {
                        // This handler also skips super.onError; the view gets only the ErrorUtils
                        // message.
                        mView.showCodeError(ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        // A reset that succeeds elsewhere ends this page; any other id is ignored.
        if(event.getId() == UserRelatedEvent.MessageId.RESET_PWD_SUCCESS) {
            mView.finishPage();
        }
    }
}
