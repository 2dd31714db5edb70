/*
 * Binds a phone account to a WeChat or QQ identity, and logs in with a phone number and password.
 * bindPhone only tells the view whether binding worked. autoLogin writes the returned credentials
 * into the shared UserSession, marks the session active or inactive, and posts LOGIN_SUCCESS or
 * LOGIN_FAIL on EventBus before calling the view. The two methods start independent requests and
 * share no state in this class.
 */
package com.elnomex.seats.presenter.login;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.login.BindPhoneContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.LoginResultBean;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.http.ApiException;

import org.greenrobot.eventbus.EventBus;

public class BindPhonePresenter extends RxPresenter<BindPhoneContract.View> implements BindPhoneContract.Presenter {
    private static final String TAG = BindPhonePresenter.class.getSimpleName();

    /**
     * The arguments are passed to bindThirdParty unchanged. There is no result data
     * (NoDataBean), so the view is told only on completion. Errors become a toast.
     */
    public void bindPhone(String phone, String password, String wechatOpenId, String qqOpenId) {
        // Both open IDs are forwarded as given. The view calls below depend only on completion or
        // error.
        addSubscribe(ServerApi.getInstance().bindThirdParty(phone, password, wechatOpenId, qqOpenId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.showBindSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showBindError(ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * The login domain is fixed at 1 and remember is fixed at true here. Errors go to
     * showLoginError, not showBindError.
     */
    public void autoLogin(String phoneNumber, String password) {
        addSubscribe(ServerApi.getInstance().login(1, phoneNumber, password, true)
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object loginResultBean) {
                        handleLoginResult((LoginResultBean) loginResultBean);
                    }

                    private void handleLoginResult(LoginResultBean loginResultBean) {
                        // The open ID, open key and expiry are copied into the session user before
                        // the session is marked active and the event is posted. Subscribers that
                        // react to LOGIN_SUCCESS therefore already see the new credentials.
                        UserSession.getInstance().getUser().setOpenId(loginResultBean.getOpenId());
                        UserSession.getInstance().getUser().setOpenKey(loginResultBean.getOpenKey());
                        UserSession.getInstance().getUser().setExpiredAt(loginResultBean.getExpiredAt());
                        //登录成功，表示是一个正常的用户了
                        UserSession.getInstance().setSessionActive(true);
                        // Posted before showLoginSuccess, so EventBus subscribers are notified
                        // before this view.
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_SUCCESS));
                        mView.showLoginSuccess();
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed login marks the session inactive and posts LOGIN_FAIL before
                        // any message is shown, whatever the kind of error.
                        UserSession.getInstance().setSessionActive(false);
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_FAIL));
                        // An ApiException shows the server's own message. Any other error, such as
                        // a failed connection, shows the generic tip_server_unconnect string, and
                        // only its message is logged.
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
}
