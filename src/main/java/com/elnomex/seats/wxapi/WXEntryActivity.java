/*
 * Creates the SDK handle with the configured app id and gives the first intent and every
 * redelivered one to handleIntent, which answers through onReq or onResp. An intent the SDK does
 * not accept closes the screen straight away. onReq and onResp also finish, so the activity does
 * not stay open.
 */
package com.elnomex.seats.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.eventbus.ThirdLoginEvent;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

/**
 * WeChat hands its answers to this activity (the SDK's convention: <package>.wxapi.WXEntryActivity).
 * The answer to a sign-in request becomes the ThirdLoginEvent the login presenters wait for: the
 * auth code on success, else a message. The screen closes at once.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onNewIntent reuses this handle, so it relies on onCreate having run first.
        api = WXAPIFactory.createWXAPI(this, AppConfig.wxAppId);
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the newest delivery; otherwise getIntent would
        // still return the intent that created the activity.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests that come from WeChat are not served; the screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        // Answers of any other type post no event, so only sign-in answers reach the login
        // presenters.
        if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
            switch (resp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // Only on ERR_OK is the answer cast to SendAuth.Resp, whose code field is the
                    // auth code.
                    EventBus.getDefault().post(new ThirdLoginEvent(ThirdLoginEvent.MessageId.WX_AUTH_SUCCESS,
                            ((SendAuth.Resp) resp).code));
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    EventBus.getDefault().post(new ThirdLoginEvent(ThirdLoginEvent.MessageId.WX_AUTH_CANCEL,
                            getString(R.string.tip_bind_auth_cancel)));
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    EventBus.getDefault().post(new ThirdLoginEvent(ThirdLoginEvent.MessageId.WX_AUTH_DENIED,
                            getString(R.string.tip_bind_auth_denied)));
                    break;
                default:
                    // Every other error code, including any that this switch does not list, is
                    // reported as a general failure with its own message.
                    EventBus.getDefault().post(new ThirdLoginEvent(ThirdLoginEvent.MessageId.WX_AUTH_FAIL,
                            getString(R.string.tip_bind_auth_error)));
                    break;
            }
        }
        finish();
    }
}
