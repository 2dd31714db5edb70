/*
 * Loads, binds and unbinds the user's WeChat and QQ account links through ServerApi and reports
 * each outcome to the View. Every request is wrapped in a CommonHttpSubscriber built with mView
 * and registered through addSubscribe. WeChat authorisation arrives as a ThirdLoginEvent on the
 * main thread, and a success exchanges the code with loginWithWeChat. QQ enters the same login
 * step directly through handleQqAuth. A login result either binds the open id with bindThirdAuth,
 * reloads the link list with loadThirdAuthInfo, or shows an "already bound" tip.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.ThirdAuthInfoContract;
import com.elnomex.seats.eventbus.ThirdLoginEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.ThirdAuthInfo;
import com.elnomex.seats.model.bean.ThirdLoginResultBean;
import com.elnomex.seats.model.http.ApiException;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class ThirdAuthInfoPresenter extends RxPresenter<ThirdAuthInfoContract.View>
        implements ThirdAuthInfoContract.Presenter {
    /**
     * Used as the log tag and passed to ErrorUtils.getErrorMessage, so error messages from this
     * class carry the simple class name.
     */
    private static final String TAG = ThirdAuthInfoPresenter.class.getSimpleName();

    /**
     * Fetches the current third-party link info and hands it to showAuthInfo. The login handlers
     * also call it to refresh the view after they confirm the account is linked to the logged-in
     * user.
     */
    public void loadThirdAuthInfo() {
        addSubscribe(ServerApi.getInstance().getThirdAuthInfo()
                .subscribeWith(new CommonHttpSubscriber<ThirdAuthInfo>(mView) {

                    @Override
                    public void onNext(ThirdAuthInfo o) {
                        showThirdAuthInfo(o);
                    }

                    public void showThirdAuthInfo(ThirdAuthInfo authInfos) {
                        mView.showAuthInfo(authInfos);
                    }

                    @Override
                    public void onError(Throwable t) {
                        // The base CommonHttpSubscriber handling runs first, and then the view
                        // gets a specific error text through showAuthInfoError.
                        super.onError(t);
                        String errMsg;
                        // An ApiException carries the server's code and message, and that message
                        // is shown. Any other throwable, such as a connection failure, falls back
                        // to the generic tip_server_unconnect string.
                        if (t instanceof ApiException) {
                            ApiException ex = ((ApiException) t);
                            // show message getting from server
                            LogUtils.logError(TAG, "get baby list fail, code,message:" + ex.getCode() + "," +
                                    ex.getErrMsg());
                            errMsg = ex.getErrMsg();
                        } else {
                            // show common message
                            errMsg = SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
                        }
                        // show ui message
                        mView.showAuthInfoError(errMsg);
                    }
                }));
    }

    /**
     * Sends the pair through unbindThirdParty and reports through showUnbindResult: true with no
     * message on completion, false with a message from ErrorUtils on failure.
     */
    public void unbindThirdAuth(String type, String openId) {
        addSubscribe(ServerApi.getInstance()
                .unbindThirdParty(type, openId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

                    // NoDataBean carries no payload, so success is taken from stream completion
                    // rather than from onNext.
                    @Override
                    public void onComplete() {
                        mView.showUnbindResult(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first, and then the view gets false plus a message
                        // built by ErrorUtils from the throwable.
                        super.onError(e);
                        mView.showUnbindResult(false, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * Either argument may be null, because the auth handlers below call it with only one of the
     * two ids set.
     */
    public void bindThirdAuth(String wechatOpenId, String qqOpenId) {
        addSubscribe(ServerApi.getInstance()
                .bindThirdParty(wechatOpenId, qqOpenId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

                    @Override
                    public void onComplete() {
                        mView.showBindResult(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showBindResult(false, ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    /**
     * Reached only from onThirdLoginEvent on WX_AUTH_SUCCESS. It exchanges the WeChat auth code
     * for a login result and decides whether to bind or refresh.
     */
    private void handleWeixinAuth(String weixinCode) {
        addSubscribe(ServerApi.getInstance()
                .loginWithWeChat(weixinCode)
                .subscribeWith(new CommonHttpSubscriber<ThirdLoginResultBean>(mView) {

                    @Override
                    public void onNext(ThirdLoginResultBean o) {
                        handleLoginResult(o);
                    }

                    public void handleLoginResult(ThirdLoginResultBean result) {
                        // When the account still needs a phone binding, the third-party open id
                        // goes in the first argument of bindThirdAuth and the second is null. The QQ
                        // path passes them the other way round.
                        if (result.needBindPhone()) {
                            ThirdAuthInfoPresenter.this.bindThirdAuth(result.getThirdOpenId(), null);
                        } else {
                            // The account is already linked somewhere. If the returned open id is
                            // missing or differs from the session user's, the WeChat account
                            // belongs to someone else and weixin_has_bind is shown. For example,
                            // result "a" with session user "a" reloads the info, while "b" shows
                            // the tip.
                            String openid = result.getOpenId();
                            if (openid == null || !openid.equals(UserSession.getInstance().getUser().getOpenId())) {
                                AppUtils.showMessageRes(R.string.weixin_has_bind);
                            } else {
                                // refresh
                                ThirdAuthInfoPresenter.this.loadThirdAuthInfo();
                            }
                        }
                    }

                    // Unlike the load, bind and unbind handlers, this one does not call
                    // super.onError. Failures are reported through showBindResult(false, ...)
                    // because this login is the first step of a bind.
                    @Override
                    public void onError(Throwable t) {
                        if (t instanceof ApiException) {
                            ApiException ex = ((ApiException) t);
                            // show message getting from server
                            LogUtils.logError(TAG, "weixin auth fail, code,message:" + ex.getCode() + "," + ex
                                    .getErrMsg());
                            mView.showBindResult(false, ex.getErrMsg());
                        } else {
                            LogUtils.logError(TAG, "weixin auth fail, message:" + t.getMessage());
                            mView.showBindResult(false, SeatsApp.getInstance().getString(R.string.tip_server_unconnect));
                        }
                    }
                }));
    }

    /**
     * Follows the same flow as handleWeixinAuth, but it is public and called with QQ credentials
     * instead of being triggered by an event.
     */
    public void handleQqAuth(String uid, String openinfoId) {
        addSubscribe(ServerApi.getInstance()
                .loginWithQq(uid, openinfoId)
                .subscribeWith(new CommonHttpSubscriber<ThirdLoginResultBean>(mView) {

                    @Override
                    public void onNext(ThirdLoginResultBean o) {
                        handleLoginResult(o);
                    }

                    public void handleLoginResult(ThirdLoginResultBean result) {
                        if (result.needBindPhone()) {
                            ThirdAuthInfoPresenter.this.bindThirdAuth(null, result.getThirdOpenId());
                        } else {
                            String openid = result.getOpenId();
                            if (openid == null || !openid.equals(UserSession.getInstance().getUser().getOpenId())) {
                                // Same ownership check as the WeChat path: a missing or different
                                // open id means the QQ account is tied to another user.
                                AppUtils.showMessageRes(R.string.qq_has_bind);
                            } else {
                                // refresh
                                ThirdAuthInfoPresenter.this.loadThirdAuthInfo();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        if (t instanceof ApiException) {
                            ApiException ex = ((ApiException) t);
                            // show message getting from server
                            LogUtils.logError(TAG, "qq auth fail, code,message:" + ex.getCode() + "," + ex
                                    .getErrMsg());
                            mView.showBindResult(false, ex.getErrMsg());
                        } else {
                            LogUtils.logError(TAG, "qq auth fail, message:" + t.getMessage());
                            mView.showBindResult(false, SeatsApp.getInstance().getString(R.string.tip_server_unconnect));
                        }
                    }
                }));
    }

    /**
     * ThreadMode.MAIN delivers the event on the UI thread, so the mView calls below run there.
     * Only the four WeChat ids are handled, and any other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onThirdLoginEvent(ThirdLoginEvent event) {
        // the payload may carry the auth code, so only the event id is logged
        LogUtils.logError(TAG, "onThirdLoginEvent event:" + event.getId());
        if (event.getId() == ThirdLoginEvent.MessageId.WX_AUTH_SUCCESS) {
            // On success the payload is the WeChat auth code, cast to String and passed to the
            // server exchange.
            String weixinCode = (String) event.getPayload();
            handleWeixinAuth(weixinCode);
        } else if (event.getId() == ThirdLoginEvent.MessageId.WX_AUTH_CANCEL) {
            // Cancel, failure and denial each map to their own tip through showErrorMessage, and
            // no request is sent for them.
            mView.showErrorMessage(SeatsApp.getInstance().getString(R.string.tip_bind_auth_cancel));
        } else if (event.getId() == ThirdLoginEvent.MessageId.WX_AUTH_FAIL) {
            mView.showErrorMessage(SeatsApp.getInstance().getString(R.string.tip_bind_auth_error));
        } else if (event.getId() == ThirdLoginEvent.MessageId.WX_AUTH_DENIED) {
            mView.showErrorMessage(SeatsApp.getInstance().getString(R.string.tip_bind_auth_denied));
        }
    }

}
