/*
 * Drives the registration screen: it checks whether a phone number already has an account,
 * requests a verification code, runs a one-second countdown, submits the registration, logs in and
 * passes device location fixes to the view. Each network call is wrapped in a CommonHttpSubscriber
 * and handed to addSubscribe, and its outcome reaches the view only through mView callbacks.
 * Location is the one piece of shared state. requestLocation attaches the locationListener field
 * to the LocationManager2 singleton and destroy detaches it, so the two calls are meant to be
 * paired.
 */
package com.elnomex.seats.presenter.login;

import com.elnomex.seats.ble.LocationManager2;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.login.RegisterContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.LocationBean;
import com.elnomex.seats.model.bean.LoginResultBean;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.http.ApiException;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;

public class RegisterPresenter extends RxPresenter<RegisterContract.View>
        implements RegisterContract.Presenter {
    private static final String TAG = RegisterPresenter.class.getSimpleName();

    /**
     * Kept as a single instance in a field so that destroy can remove the very object that
     * requestLocation added.
     */
    private LocationManager2.LocationCallback locationListener = new LocationManager2.LocationCallback() {
        @Override
        public void onLocationReceived(LocationBean bean) {
            // bean must be non-null here, because toString is called on it before the view
            // receives it.
            LogUtils.logError(TAG, "onGetLocationSuccess :" + bean.toString());
            mView.showLocation(bean);
        }

        @Override
        public void onLocationFailed() {
            // A failure is only logged and the view is not told, so the view keeps whatever
            // location it showed before.
            LogUtils.logError(TAG, "get location fail");
        }
    };

    /**
     * Asks the server whether the phone already has an account, before a code is requested.
     */
    public void checkAccount(String phone) {
        // Completion with no item is taken to mean the phone is already registered. Every error
        // goes to showCodeStatus, so the view decides what to do from the server code. Unlike the
        // other handlers in this file, onError does not call the base onError first.
        addSubscribe(ServerApi.getInstance().checkAccount(phone).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

            @Override
            public void onComplete() {
                mView.showPhoneExists();
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof ApiException){
                    ApiException exception = (ApiException) error;
                    LogUtils.logError(TAG, "register fail, code,message:" + exception.getCode() + ","
                            + exception.getErrMsg());
                    mView.showCodeStatus(exception.getCode(), exception.getErrMsg());
                } else {
                    // -1 marks an error that is not an ApiException and so carries no server code;
                    // it is paired with the generic cannot-connect text.
                    mView.showCodeStatus(-1,
                            SeatsApp.getInstance().getString(R.string.tip_server_unconnect));
                }
            }
        }));
    }

    /**
     * ServerApi.register takes the password before the code, the other way round from this
     * method's parameters.
     */
    public void registerWithDetails(String phone, String code, String password,
                                    String wechatOpenId, String qqOpenId,String lon, String lat) {
        // Any error, whether from the API or not, is reduced to one message by ErrorUtils and
        // shown through showRegisterError.
        addSubscribe(ServerApi.getInstance().register(phone, password,
                code,wechatOpenId, qqOpenId, lon, lat).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
            @Override
            public void onComplete() {
                mView.showRegisterSuccess();
            }

            @Override
            public void onError(Throwable error) {
                mView.showRegisterError(ErrorUtils.getErrorMessage(error, TAG));
            }
        }));
    }

    public void sendVerifyCode(String phone) {
        addSubscribe(ServerApi.getInstance().sendVerifyCode(1,
                phone).subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){
            @Override
            public void onComplete() {
                mView.showCodeSent();
            }

            @Override
            public void onError(Throwable error) {
                mView.showErrorMessage(ErrorUtils.getErrorMessage(error, TAG));
            }
        }));
    }

    public void startCountdown(int seconds) {
        // Emits counts 0 through seconds, the first at once and the rest one second apart, so the
        // view counts down to 0. For seconds = 60 that is 61 ticks, 60 … 0, spread over 60
        // seconds, and then doOnComplete fires. Results are moved to the main thread because both
        // hooks touch the view. A seconds value below -1 gives a negative count, which
        // intervalRange rejects.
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

    public void login(String loginName, String cipher) {
        // Success is handled only in onNext, where the LoginResultBean is written into the
        // session; a stream that completes without an item leaves the session untouched.
        addSubscribe(ServerApi.getInstance().login(1, loginName, cipher, true).subscribeWith(new CommonHttpSubscriber<LoginResultBean>(mView) {
            @Override
            public void onNext(LoginResultBean resultBean) {
                saveLoginResult(resultBean);
            }

            @Override
            public void onError(Throwable error) {
                if (error instanceof ApiException){
                    ApiException exception = (ApiException) error;
                    LogUtils.logError(TAG, "login fail, code,message:" + exception.getCode() + ","
                            + exception.getErrMsg());
                    // Only the server's message reaches the view; the code is written to the log
                    // only.
                    mView.showLoginResult(false, exception.getErrMsg());
                } else {
                    mView.showLoginResult(false, SeatsApp.getInstance()
                            .getString(R.string.tip_server_unconnect));
                }
            }

            // The session fields and active flag are set before LOGIN_SUCCESS is posted, so
            // subscribers that read UserSession on that event see the new credentials; the view is
            // told last.
            public void saveLoginResult(LoginResultBean result) {
                UserSession.getInstance().getUser().setOpenId(result.getOpenId());
                UserSession.getInstance().getUser().setOpenKey(result.getOpenKey());
                UserSession.getInstance().getUser().setExpiredAt(result.getExpiredAt());
                UserSession.getInstance().setSessionActive(true);
                EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_SUCCESS));
                mView.showLoginResult(true, null);
            }
        }));
    }

    /**
     * The callback is attached before startLocation, so a fix that arrives right away is not
     * missed.
     */
    public void requestLocation() {
        LocationManager2.getInstance().addCallback(locationListener);
        LocationManager2.getInstance().startLocation();
    }

    @Override
    public void destroy() {
        super.destroy();
        // Detaches the listener added by requestLocation, so later fixes from the LocationManager2
        // singleton no longer reach this presenter's view.
        LocationManager2.getInstance().removeCallback(locationListener);
    }
}
