/*
 * Shows which WeChat and QQ accounts are linked to the user and lets the user link or unlink each
 * one. processLogic asks the presenter for the link data, which returns through showAuthInfo or
 * showAuthInfoError. The stored authInfo then decides what a tap on a platform row does: it either
 * opens the unlink confirmation or starts that platform's sign-in. A QQ sign-in runs through the
 * Tencent SDK, whose result comes back via onActivityResult to qqListener, which hands the open id
 * and access token to the presenter. A successful bind or unbind reloads the link data so the rows
 * refresh.
 */
package com.elnomex.seats.ui.main;

import android.app.Dialog;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.BaseActivity;
import com.elnomex.seats.contract.main.ThirdAuthInfoContract;
import com.elnomex.seats.model.bean.ThirdAuthInfo;
import com.elnomex.seats.presenter.main.ThirdAuthInfoPresenter;
import com.gyf.barlibrary.ImmersionBar;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;
import com.tencent.tauth.Tencent;

import org.json.JSONObject;

public class ThirdAuthInfoActivity extends BaseActivity<ThirdAuthInfoPresenter> implements ThirdAuthInfoContract.View {
    private static final String TAG = ThirdAuthInfoActivity.class.getSimpleName();

    @BindView(R.id.title_bar)
    View mTitleBar;
    @BindView(R.id.tv_title)
    TextView mTitleTv;

    @BindView(R.id.tv_weixin_nick)
    TextView mWeiXinNickTv;
    @BindView(R.id.tv_qq_third_nick)
    TextView mQQNickTv;
    @BindView(R.id.tv_weixin_bind_status)
    TextView mWeiXinBindStatusTv;
    @BindView(R.id.tv_qq_bind_status)
    TextView mQQBindStatusTv;
    @BindView(R.id.auth_info_layout)
    View mAuthInfoLayout;
    @BindView(R.id.error_layout)
    View mErrorLayout;

    /**
     * Platform keys passed to mPresenter.unbindThirdAuth together with the matching open id.
     */
    private final String wechatType = "wechat";
    private final String qqType = "qq";
    /**
     * Last link data given to showAuthInfo. It stays null until a load succeeds, and while it is
     * null both row taps do nothing.
     */
    private ThirdAuthInfo authInfo;
    /**
     * Created once in processLogic and reused by bindQq for every QQ login attempt.
     */
    private Tencent tencentApi;

    @Override
    public int getLayoutId() {
        return R.layout.activity_third_auth_info;
    }

    @Override
    public void processLogic() {
        ImmersionBar.setTitleBar(this, mTitleBar);
        mTitleTv.setText(R.string.bind_third_account);
        // Starts the first load. The answer arrives later through showAuthInfo or
        // showAuthInfoError.
        mPresenter.loadThirdAuthInfo();
        // QQ登录
        tencentApi = Tencent.createInstance(AppConfig.qqAppId, this);
    }

    @Override
    public void showAuthInfo(ThirdAuthInfo value) {
        // Pairs with showProcessDialog in reGetAuthInfo, which shows a progress dialog before
        // reloading.
        closeDialog();

        // Stored before the null check. A null value clears authInfo and disables the row taps,
        // while the info layout is still shown with its previous texts.
        this.authInfo = value;
        mErrorLayout.setVisibility(View.GONE);
        mAuthInfoLayout.setVisibility(View.VISIBLE);
        if (value != null) {
            // A non-null open id counts as linked: the nickname is shown and the status gets the
            // unbind text. Otherwise the nickname is hidden but keeps its space (INVISIBLE) and
            // the status gets the not-bound text.
            if (value.getWechatOpenId() != null) {
                mWeiXinNickTv.setVisibility(View.VISIBLE);
                mWeiXinNickTv.setText(getString(R.string.third_nick, value.getWechatNickname()));
                mWeiXinBindStatusTv.setText(R.string.unbind);
            } else {
                mWeiXinNickTv.setVisibility(View.INVISIBLE);
                mWeiXinNickTv.setText("");
                mWeiXinBindStatusTv.setText(R.string.not_bind);
            }

            // Same rule for QQ, using the QQ open id and nickname.
            if (value.getQqOpenId() != null) {
                mQQNickTv.setVisibility(View.VISIBLE);
                mQQNickTv.setText(getString(R.string.third_nick, value.getQqNickname()));
                mQQBindStatusTv.setText(R.string.unbind);
            } else {
                mQQNickTv.setVisibility(View.INVISIBLE);
                mQQNickTv.setText("");
                mQQBindStatusTv.setText(R.string.not_bind);
            }
        }
    }

    @Override
    public void showAuthInfoError(String value) {
        closeDialog();

        mAuthInfoLayout.setVisibility(View.GONE);
        mErrorLayout.setVisibility(View.VISIBLE);
        // The error text is shown only when NetworkUtils.checkNetwork returns true.
        if (NetworkUtils.checkNetwork(this, true)) {
            AppUtils.showMessage(value);
        }
    }

    @Override
    public void showUnbindResult(boolean result, String errorMsg) {
        closeDialog();

        if (result) {
            // Reloading refreshes both the rows and authInfo, so the next tap on this platform
            // offers binding again.
            mPresenter.loadThirdAuthInfo();
            AppUtils.showMessageRes(R.string.unbind_success);
        } else {
            AppUtils.showMessage(errorMsg);
        }
    }

    @Override
    public void showBindResult(boolean result, String errorMsg) {
        if (result) {
            // A successful bind reloads the link data so the row switches to its linked state.
            mPresenter.loadThirdAuthInfo();
            AppUtils.showMessageRes(R.string.bind_success);
        } else {
            AppUtils.showMessage(errorMsg);
        }
    }

    @Override
    public void showErrorMessage(String error) {
        AppUtils.showMessage(error);
    }

    @OnClick(R.id.weixin_info_layout)
    public void onWeiXinInfoClick() {
        // Nothing happens before link data has loaded. After that, a linked WeChat account leads
        // to the unlink confirmation and an unlinked one starts WeChat sign-in.
        if (authInfo != null) {
            if (authInfo.getWechatOpenId() != null) {
                showUnbindDialog(wechatType, authInfo.getWechatOpenId());
            } else {
                bindWeiXin();
            }
        }
    }

    @OnClick(R.id.qq_info_layout)
    public void onQQInfoClick() {
        // Same choice for QQ, based on the QQ open id.
        if (authInfo != null) {
            if (authInfo.getQqOpenId() != null) {
                showUnbindDialog(qqType, authInfo.getQqOpenId());
            } else {
                bindQq();
            }
        }
    }

    @OnClick(R.id.error_layout)
    public void reGetAuthInfo() {
        // Tapping the error layout retries the load behind a progress dialog, which showAuthInfo
        // and showAuthInfoError both close.
        if (NetworkUtils.checkNetwork(this, true)) {
            showProcessDialog(getString(R.string.operating));
            mPresenter.loadThirdAuthInfo();
        }
    }

    @OnClick(R.id.back_img)
    public void onBack() {
        finish();
    }

    /**
     * Both platforms go through the presenter's unbindThirdAuth, told apart by type "wechat" or "qq".
     * Any type other than wechatType is labelled as QQ.
     */
    private void showUnbindDialog(final String type, final String openId) {
        // A fresh dialog is built on each tap from its own layout. The text, cancel and confirm
        // views are looked up by id inside that layout.
        final Dialog dialog = new Dialog(ThirdAuthInfoActivity.this, R.style.all_dialog);
        dialog.setContentView(R.layout.unbind_third_comfirm_dialog);
        TextView content = dialog.findViewById(R.id.content);
        TextView cancel = dialog.findViewById(R.id.cancle);
        TextView comfirm = dialog.findViewById(R.id.confirm);

        if (wechatType.equals(type)) {
            content.setText(getString(R.string.unbind_third_confirm, getString(R.string.weixin)));
        } else {
            content.setText(getString(R.string.unbind_third_confirm, getString(R.string.QQ)));
        }

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a network the unlink request is skipped, but the dialog is still
                // dismissed below.
                if (NetworkUtils.checkNetwork(mContext, true)) {
                    showProcessDialog(getString(R.string.delete_loading));
                    // showUnbindResult calls closeDialog, which pairs with the progress dialog
                    // shown just before this call.
                    mPresenter.unbindThirdAuth(type, openId);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void bindWeiXin() {
        if (NetworkUtils.checkNetwork(this, true)) {
            // Built on each tap from the application context and the WeChat app id in AppConfig.
            IWXAPI api = WXAPIFactory.createWXAPI(SeatsApp.getInstance(), AppConfig.wxAppId);
            if (!api.isWXAppInstalled()) {
                AppUtils.showMessage(SeatsApp.getInstance().getString(R.string.no_install_weixin));
            } else {
                // Asks the WeChat app for authorization with the snsapi_userinfo scope, sending
                // the state string along with the request.
                SendAuth.Req req = new SendAuth.Req();
                String state = "yunho_wx_login";
                req.scope = "snsapi_userinfo";
                req.state = state;
                api.sendReq(req);
            }
        }
    }

    private void bindQq() {
        if (NetworkUtils.checkNetwork(this, true)) {
            // QQ login needs the QQ app installed. Otherwise only a message is shown.
            if (!tencentApi.isQQInstalled(SeatsApp.getInstance())) {
                AppUtils.showMessage(SeatsApp.getInstance().getString(R.string.no_install_qq));
            } else {
                // qqListener is the listener the SDK reports to. The same listener is passed again
                // in onActivityResult.
                tencentApi.login(this, "get_simple_userinfo", qqListener);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.d(TAG, "-->onActivityResult " + requestCode + " resultCode=" + resultCode);
        // request codes used by the QQ SDK
        if (requestCode == 11101 ||
                requestCode == 10102) {
            // Hands the returned Intent to the Tencent SDK so it can call qqListener's onComplete,
            // onError or onCancel.
            Tencent.onActivityResultData(requestCode, resultCode, data, qqListener);
        }
        // Every request code, these two included, still reaches the base class.
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Filters the QQ login outcome. A null response, an empty JSON object, an error and a cancel
     * each show a message and log it. Only a non-empty response reaches onJsonComplete, which does
     * nothing unless a subclass overrides it.
     */
    class QqAuthListener implements IUiListener {

        @Override
        public void onComplete(Object response) {
            if (response == null) {
                // "返回为空, 登录失败"
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessageRes(R.string.tip_bind_auth_error);
                    }
                });
                LogUtils.logError(TAG, "QQUiListener response null");
                return;
            }
            // The cast expects the SDK to deliver a JSONObject; any other type throws
            // ClassCastException here.
            JSONObject jsonResponse = (JSONObject) response;
            if (jsonResponse != null && jsonResponse.length() == 0) {
                // "返回为空, 登录失败"
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showMessageRes(R.string.tip_bind_auth_error);
                    }
                });
                LogUtils.logError(TAG, "QQUiListener jsonResponse null");
                return;
            }

            onJsonComplete((JSONObject) response);
        }

        protected void onJsonComplete(JSONObject jsonResponse) {
        }

        @Override
        public void onError(UiError e) {
            // "登录失败"
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showMessageRes(R.string.tip_bind_auth_error);
                }
            });
            LogUtils.logError(TAG, "QQUiListener onError: " + e.O00000Oo);
        }

        @Override
        public void onCancel() {
            //  "取消登录"
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showMessageRes(R.string.tip_bind_auth_cancel);
                }
            });
            LogUtils.logError(TAG, "QQUiListener onCancel");
        }
    }

    /**
     * The listener actually used for QQ login. A non-empty result forwards the access token and
     * open id to mPresenter.handleQqAuth.
     */
    IUiListener qqListener = new QqAuthListener() {

        @Override
        protected void onJsonComplete(JSONObject jsonResponse) {
            // optString returns an empty string for a missing key, so in that case handleQqAuth
            // gets empty values rather than null.
            String openid = jsonResponse.optString("openid");
            String access_token = jsonResponse.optString("access_token");
            mPresenter.handleQqAuth(access_token, openid);
        }
    };
}
