/*
 * Handles changing the account's phone number. It verifies the current password, checks whether
 * the new number already has an account, requests a verification code for it, runs the resend
 * countdown and finally submits the change. Each step is a separate call from the view and reports
 * back through its own view callback. A successful change ends the local session and posts LOGOUT,
 * the same way ChangePwdPresenter does after a password change.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.ChangePhoneContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.http.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class ChangePhonePresenter extends RxPresenter<ChangePhoneContract.View>
        implements ChangePhoneContract.Presenter {
    private static final String TAG = ChangePhonePresenter.class.getSimpleName();

    public void requestPhoneCode(String newPhone) {
        // Unlike the other handlers in this class, onError here does not call the base onError
        // first; it only shows the message built by ErrorUtils.
        addSubscribe(ServerApi.getInstance().sendVerifyCode(4,
                newPhone).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                mView.showCodeSent();
            }

            @Override
            public void onError(Throwable error) {
                mView.showCodeError(ErrorUtils.getErrorMessage(error, TAG));
            }
        }));
    }

    public void startCountdown(int seconds) {
        // Counts 0 to seconds arrive one second apart, the first at once. So seconds = 3 shows 3,
        // 2, 1, 0 over three seconds, and then showCountdownFinished runs on the main thread.
        addSubscribe(Observable.intervalRange(0L, seconds + 1, 0L,
                1L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long count) throws Exception {
                        mView.showCountdown(String.valueOf(seconds - count));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mView.showCountdownFinished();
                    }
                }).subscribe());
    }

    public void verifyPassword(String password) {
        // Only checks the password; no session state changes here, whatever the result.
        addSubscribe(ServerApi.getInstance().verifyPassword(password).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                mView.showVerifyPasswordResult(true, null);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                mView.showVerifyPasswordResult(false, ErrorUtils.getErrorMessage(error, TAG));
            }
        }));
    }

    /**
     * Asks the server whether the new phone already has an account before going on.
     */
    public void checkAccount(String phone) {
        // A completed call means the new phone is already registered, and the view is told so.
        // Errors carry the server code, or -1 with the cannot-connect text when there is no code.
        addSubscribe(ServerApi.getInstance().checkAccount(phone).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

            @Override
            public void onComplete() {
                mView.showPhoneExists();
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                if (error instanceof ApiException) {
                    ApiException exception = (ApiException) error;
                    LogUtils.logError(TAG, "register fail, code,message:" + exception.getCode() + ","
                            + exception.getErrMsg());
                    mView.showCodeStatus(exception.getCode(), exception.getErrMsg());
                } else {
                    mView.showCodeStatus(-1,
                            SeatsApp.getInstance().getString(R.string.tip_server_unconnect));
                }
            }
        }));
    }

    public void changePhoneNumber(String newPhone, String code) {
        addSubscribe(ServerApi.getInstance().changeTelephone(newPhone, code).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                // The session is switched off and the user is overwritten from a new empty User
                // before LOGOUT is posted. Any subscriber that reads UserSession on that event
                // therefore sees the logged-out state, and the view learns of success last.
                UserSession.getInstance().setSessionActive(false);
                UserSession.getInstance().getUser().update(new User());
                EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGOUT));
                mView.showChangePhoneResult(true, null);
            }

            @Override
            public void onError(Throwable error) {
                super.onError(error);
                mView.showChangePhoneResult(false, ErrorUtils.getErrorMessage(error, TAG));
            }
        }));
    }
}
