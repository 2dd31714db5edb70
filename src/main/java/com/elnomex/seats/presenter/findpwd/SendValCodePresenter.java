/*
 * Handles the verification-code step. It requests a code for an account, runs a one-second
 * countdown for the resend hint, and asks the server to verify a code the user typed. Server calls
 * go through ServerApi with CommonHttpSubscriber and report plain success flags or ErrorUtils
 * messages, and neither onError override calls super.onError. The countdown is a local RxJava
 * timer rather than a server call, and its view updates are delivered on the Android main thread.
 * Like FindPwdPresenter, it closes its page when a RESET_PWD_SUCCESS event arrives.
 */
package com.elnomex.seats.presenter.findpwd;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.findpwd.SendValCodeContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SendValCodePresenter extends RxPresenter<SendValCodeContract.View>
        implements SendValCodeContract.Presenter {

    private static final String TAG = SendValCodePresenter.class.getSimpleName();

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
                        mView.showCodeError(ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

    // Ticks once per second, showing the seconds left, then notifies the view when done
    @Override
    public void startCountdown(int durationSeconds) {
        // intervalRange emits 0 at once and then one value per second, up to durationSeconds. For
        // 60 it shows "60" down to "0" over 60 seconds, then calls showCountdownFinished. With -1
        // there are no ticks and it completes at once. Below -1, intervalRange throws.
        addSubscribe(Observable.intervalRange(0, durationSeconds + 1, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // This runs after observeOn, so showCodeHint is called on the main thread.
                        // Seconds left are durationSeconds minus the tick index: with 60, tick 15
                        // shows "45".
                        mView.showCodeHint(String.valueOf(durationSeconds - aLong));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        // This also runs after observeOn, on the main thread. It fires once, after
                        // the last tick, when the hint already shows "0".
                        mView.showCountdownFinished();
                    }
                })
                .subscribe());
    }

    @Override
    public void verifyValCode(int type, String account, String code) {
        // Type, account and code go to the server as given; the view gets a flag plus, on failure,
        // an ErrorUtils message.
        addSubscribe(ServerApi.getInstance()
                .verifyValcode(type, account, code)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        // Success is logged through the error-level logger before the view is
                        // told.
                        LogUtils.logError(TAG, "校验验证码成功");
                        mView.showCodeResult(true, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        mView.showCodeResult(false, ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        // Same rule as FindPwdPresenter: only RESET_PWD_SUCCESS closes the page.
        if(event.getId() == UserRelatedEvent.MessageId.RESET_PWD_SUCCESS) {
            mView.finishPage();
        }
    }
}
