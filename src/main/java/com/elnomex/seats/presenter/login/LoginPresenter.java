package com.elnomex.seats.presenter.login;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.login.LoginContract;
import com.elnomex.seats.eventbus.ThirdLoginEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.LoginResultBean;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.ThirdLoginResultBean;
import com.elnomex.seats.model.http.ApiException;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginPresenter extends RxPresenter<LoginContract.View> implements LoginContract.Presenter {
    private static final String TAG = LoginPresenter.class.getSimpleName();
    // false while a password login started here is running or after it succeeded
    private boolean loginPending = true;

    /**
     * Cleared before the request so the LOGIN_SUCCESS raised by this login does not trigger
     * finishPage in onUserRelatedEvent. It stays false after success and is reset only in
     * onError.
     */
    public void login(int loginDomain, String phoneNumber, final String password, boolean remember) {
        loginPending = false;
        // The domain, phone, password and remember flag are passed to ServerApi as given.
        addSubscribe(ServerApi.getInstance().login(loginDomain, phoneNumber, password, remember)
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object loginResultBean) {
                        onLoginResult((LoginResultBean) loginResultBean);
                    }

                    public void onLoginResult(LoginResultBean loginResultBean) {
                        // Credentials are stored before the session is marked active and before
                        // LOGIN_SUCCESS is posted, so listeners see a complete user.
                        UserSession.getInstance().getUser().setOpenId(loginResultBean.getOpenId());
                        UserSession.getInstance().getUser().setOpenKey(loginResultBean.getOpenKey());
                        UserSession.getInstance().getUser().setExpiredAt(loginResultBean.getExpiredAt());
                        //登录成功，表示是一个正常的用户了
                        UserSession.getInstance().setSessionActive(true);
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_SUCCESS));
                        mView.showLoginSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Reset so that a later LOGIN_SUCCESS from third-party login leads to
                        // finishPage again.
                        loginPending = true;
                        // Password-login failure also marks the session inactive and broadcasts
                        // LOGIN_FAIL, which third-party failures below do not do.
                        UserSession.getInstance().setSessionActive(false);
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_FAIL));
                        // An ApiException shows the server message. Any other error shows the
                        // generic tip_server_unconnect text.
                        if (e instanceof ApiException) {
                            LogUtils.logError(TAG, "login fail, code,message:" + ((ApiException) e).getCode() + "," + ((ApiException) e).getErrMsg());
                            mView.showLoginError(((ApiException) e).getErrMsg());
                        } else {
                            LogUtils.logError(TAG, "login fail, message:" + e.getMessage());
                            mView.showLoginError(SeatsApp.getInstance().getString(R.string.tip_server_unconnect));
                        }
                    }
                }));
    }


    /**
     * The first argument to sendVerifyCode is fixed at 2 here. Only completion is used, so the
     * view hears showCodeSent or an error message built by ErrorUtils.
     */
    public void sendVerifyCode(String phoneNumber) {
        addSubscribe(ServerApi.getInstance().sendVerifyCode(2, phoneNumber)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.showCodeSent();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showErrorMessage(ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }


    /**
     * The count is seconds + 1 with no initial delay, so the shown value runs from seconds down to
     * 0. For example, seconds = 3 shows "3", "2", "1", "0" one second apart, then calls
     * showCountdownFinished.
     */
    public void startCountdown(final int seconds) {
        // The count is seconds + 1, which bounds the accepted input. seconds = 0 shows "0" once
        // and then finishes. seconds = -1 gives a count of 0, so showCountdownFinished runs with
        // no showCountdown at all. Below -1, or at Integer.MAX_VALUE where seconds + 1 overflows
        // to a negative value, intervalRange throws IllegalArgumentException as soon as it is
        // called.
        addSubscribe(Observable
                .intervalRange(0, seconds + 1, 0, 1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnNext(new Consumer<Long>() {
                    @Override
                    public void accept(final Long v) throws Exception {
                        // v runs 0, 1, 2, and so on, so seconds - v counts down. With seconds =
                        // 60, the last value is 60 - 60 = 0.
                        mView.showCountdown(String.valueOf(seconds - v));
                    }
                })
                .doOnComplete(new Action() {
                    @Override
                    public void run() throws Exception {
                        mView.showCountdownFinished();
                    }
                })
                .subscribe());
    }

    /**
     * ThreadMode.MAIN delivers the event on the main thread, so the view may be called directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginEvent(ThirdLoginEvent thirdLoginEvent) {
        LogUtils.logError(TAG, "onThirdLoginEvent event:" + thirdLoginEvent.getId());
        // Any id other than WX_AUTH_SUCCESS is treated as a failure, and its payload is cast to
        // String as the error text. The payload must be a String in that case as well, or the cast
        // throws.
        if (thirdLoginEvent.getId() == ThirdLoginEvent.MessageId.WX_AUTH_SUCCESS) {
            String wxCode = (String) thirdLoginEvent.getPayload();
            loginWithWeChat(wxCode);
        } else {
            mView.showThirdLoginError((String) thirdLoginEvent.getPayload());
        }
    }

    /**
     * Reached only from onThirdLoginEvent with the code from a successful WeChat authorization.
     */
    private void loginWithWeChat(String wxCode) {
        addSubscribe(ServerApi.getInstance().loginWithWeChat(wxCode)
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object bindResultBean) {
                        handleThirdLoginResult((ThirdLoginResultBean) bindResultBean);
                    }

                    private void handleThirdLoginResult(ThirdLoginResultBean bindResultBean) {
                        // The view gets the result first, even when a phone still has to be bound,
                        // so it can move on to binding from here.
                        mView.showThirdLoginResult(bindResultBean);
                        // When binding is needed, the session is left untouched and no
                        // LOGIN_SUCCESS is posted. The page therefore stays open.
                        if (!bindResultBean.needBindPhone()) {
                            UserSession.getInstance().getUser().setOpenId(bindResultBean.getOpenId());
                            UserSession.getInstance().getUser().setOpenKey(bindResultBean.getOpenKey());
                            UserSession.getInstance().getUser().setExpiredAt(bindResultBean.getExpiredAt());
                            //登录成功，表示是一个正常的用户了
                            UserSession.getInstance().setSessionActive(true);
                            // With loginPending still true, onUserRelatedEvent answers this event
                            // with finishPage.
                            EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_SUCCESS));
                        }
                    }

                    // An ApiException shows the server message. Any other error shows
                    // tip_server_unconnect.
                    @Override
                    public void onError(Throwable e) {
                        // Third-party failures go to showThirdLoginError and leave the session state
                        // unchanged, unlike password login.
                        if (e instanceof ApiException) {
                            LogUtils.logError(TAG, "wei xin login fail, code,message:" + ((ApiException) e).getCode() + "," + ((ApiException) e).getErrMsg());
                            mView.showThirdLoginError(((ApiException) e).getErrMsg());
                        } else {
                            LogUtils.logError(TAG, "wei xin login fail, message:" + e.getMessage());
                            mView.showThirdLoginError(SeatsApp.getInstance().getString(R.string.tip_server_unconnect));
                        }
                    }
                }));
    }

    /**
     * Started directly by the view with a QQ access token and open ID, rather than through
     * EventBus as WeChat is. The result is handled the same way as WeChat.
     */
    public void loginWithQQ(String accessToken, String openId) {
        addSubscribe(ServerApi.getInstance().loginWithQq(accessToken, openId)
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object bindResultBean) {
                        handleThirdLoginResult((ThirdLoginResultBean) bindResultBean);
                    }

                    private void handleThirdLoginResult(ThirdLoginResultBean bindResultBean) {
                        mView.showThirdLoginResult(bindResultBean);
                        if (!bindResultBean.needBindPhone()) {
                            UserSession.getInstance().getUser().setOpenId(bindResultBean.getOpenId());
                            UserSession.getInstance().getUser().setOpenKey(bindResultBean.getOpenKey());
                            UserSession.getInstance().getUser().setExpiredAt(bindResultBean.getExpiredAt());
                            //登录成功，表示是一个正常的用户了
                            UserSession.getInstance().setSessionActive(true);
                            // As with WeChat, this event closes the page through
                            // onUserRelatedEvent when loginPending is true.
                            EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_SUCCESS));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // As with WeChat, session state is left as it was. An ApiException shows
                        // the server message, and any other error shows tip_server_unconnect.
                        if (e instanceof ApiException) {
                            LogUtils.logError(TAG, "qq login fail, code,message:" + ((ApiException) e).getCode() + "," + ((ApiException) e).getErrMsg());
                            mView.showThirdLoginError(((ApiException) e).getErrMsg());
                        } else {
                            LogUtils.logError(TAG, "qq login fail, message:" + e.getMessage());
                            mView.showThirdLoginError(SeatsApp.getInstance().getString(R.string.tip_server_unconnect));
                        }
                    }
                }));
    }

    /**
     * Other UserRelatedEvent ids, such as LOGIN_FAIL, are ignored here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent userRelatedEvent) {
        if (userRelatedEvent.getId() == UserRelatedEvent.MessageId.RESET_PWD_SUCCESS) {
            mView.clearPassword();
        } else if (userRelatedEvent.getId() == UserRelatedEvent.MessageId.LOGIN_SUCCESS && loginPending) {
            mView.finishPage();
        }
    }

}
