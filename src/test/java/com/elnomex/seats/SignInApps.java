package com.elnomex.seats;

import android.app.Activity;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;

import java.lang.reflect.Field;

import static com.elnomex.seats.AppRunner.app;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The WeChat and QQ apps on the phone, as the user answers their sign-in requests.
 */
public final class SignInApps {
    private static final String WECHAT = "com.tencent.mm";
    private static final String QQ = "com.tencent.mobileqq";

    private SignInApps() {
    }

    /** WeChat on the phone, signed with WeChat's certificate (which the SDK checks). */
    public static void installWeChat() throws ReflectiveOperationException {
        Field certificate = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        certificate.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = WECHAT;
        weChat.signatures = new Signature[]{new Signature((String) certificate.get(null))};
        shadowOf(app().getPackageManager()).installPackage(weChat);
    }

    /** The sign-in request the app just sent to WeChat. */
    public static SendAuth.Req weChatRequest() {
        Intent sent = shadowOf(app()).getNextStartedActivity();
        assertEquals(WECHAT, sent.getComponent().getPackageName());
        return new SendAuth.Req(sent.getExtras());
    }

    /**
     * WeChat answers through the SDK's channel to WXEntryActivity: the code the user's consent
     * gave, or null where the user declined.
     */
    public static void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = code == null ? BaseResp.ErrCode.ERR_USER_CANCEL : BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app().getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConfig.wxAppId;
        args.bundle = bundle;
        // Straight to the entry activity, not through a PendingIntent that the next answer would reuse.
        args.launchMode = 1;
        assertTrue(MMessageActV2.send(new ContextWrapper(app()) {
            @Override
            public String getPackageName() {
                return WECHAT;
            }
        }, args));
        AppRunner.next(WXEntryActivity.class);
    }

    public static void installQq() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = QQ;
        shadowOf(app().getPackageManager()).installPackage(qq);
    }

    /** QQ answers the sign-in request that the screen sent it (for its result). */
    public static void qqAnswers(Activity screen, JSONObject response) {
        Intent request = shadowOf(screen).getNextStartedActivity();
        assertEquals(QQ, request.getPackage());
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("key_response", response.toString()));
    }
}
