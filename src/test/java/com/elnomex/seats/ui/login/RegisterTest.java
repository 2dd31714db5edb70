package com.elnomex.seats.ui.login;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.MeFragment;
import com.elnomex.seats.widget.MainNavigateTabBar;
import com.elnomex.seats.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;

import static com.elnomex.seats.ui.login.LoginTest.click;
import static com.elnomex.seats.ui.login.LoginTest.openLogin;
import static com.elnomex.seats.ui.login.LoginTest.type;
import static com.elnomex.seats.ui.login.LoginTest.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Registering from the login screen, and signing in with WeChat or QQ: a first-time account binds
 * a phone or registers one.
 */
@RunWith(RobolectricTestRunner.class)
public class RegisterTest {

    @Rule
    public final LoginTest.FreshInstall fresh = new LoginTest.FreshInstall();

    @Test
    public void registerCreatesTheAccountLogsInAndOpensMe() {
        TestSeatsApp.server.addAccount("13900000001", "abc123");
        MainActivity main = AppRunner.startApp();
        LoginActivity login = openLogin(main);
        click(login, R.id.btn_fun_text);
        RegisterActivity register = AppRunner.next(RegisterActivity.class);
        type(register, R.id.edit_phone, "13900000001");
        click(register, R.id.tv_get_valcode);
        waitForToast(register.getString(R.string.phone_exist));
        assertNull(TestSeatsApp.server.lastCode(1, "13900000001"));

        String code = requestCode(register, "13900000002");
        type(register, R.id.edit_valcode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.edit_password, "abc123");
        assertFalse("agreement not ticked", register.findViewById(R.id.bt_register).isEnabled());
        click(register, R.id.has_read_protocol_layout);
        assertTrue(register.findViewById(R.id.bt_register).isEnabled());
        click(register, R.id.bt_register);
        waitForToast("Wrong verification code");
        type(register, R.id.edit_valcode, code);
        type(register, R.id.edit_password, "123456");
        click(register, R.id.bt_register);
        waitForToast(register.getString(R.string.app_password_rule));

        type(register, R.id.edit_password, "abc123");
        click(register, R.id.bt_register);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && register.isFinishing());
        // MainActivity is singleTask: the running one gets the intent.
        Intent toMain = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, toMain);
        MainNavigateTabBar tabBar = (MainNavigateTabBar) main.findViewById(R.id.main_tab_bar);
        AppRunner.waitUntil("the Me tab", () -> "13900000002".equals(LoginTest.meName(tabBar)));
        assertTrue(tabBar.getCurrentFragment() instanceof MeFragment);
    }

    @Test
    public void firstWeChatSignInBindsAPhoneAndTheNextLogsInAtOnce() {
        installWeChat();
        TestSeatsApp.server.addAccount("13900000003", "abc123");
        LoginActivity login = openLogin(AppRunner.startApp());
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.img_weixin_oauth);
        SendAuth.Req request = weChatRequest();
        assertEquals("snsapi_userinfo", request.scope);
        answerFromWeChat(request, BaseResp.ErrCode.ERR_USER_CANCEL, null);
        waitForToast(login.getString(R.string.tip_bind_auth_cancel));

        answerFromWeChat(request, BaseResp.ErrCode.ERR_OK, TestSeatsApp.server.authorizeWeChat("wx-open-1", "Wei"));
        BindPhoneActivity bind = AppRunner.next(BindPhoneActivity.class);
        type(bind, R.id.edit_phone, "13900000003");
        type(bind, R.id.edit_password, "abc999");
        click(bind, R.id.bt_bind);
        waitForToast("Wrong password");
        type(bind, R.id.edit_password, "abc123");
        click(bind, R.id.bt_bind);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive()
                && bind.isFinishing() && login.isFinishing());

        loginsAtOnceOnANewPhone("wx-open-1");
    }

    @Test
    public void registeringFromTheBindScreenLinksTheWeChatAccount() {
        signInWithWeChat("wx-open-2");
        BindPhoneActivity bind = AppRunner.next(BindPhoneActivity.class);
        click(bind, R.id.tv_register_imm);
        RegisterActivity register = AppRunner.next(RegisterActivity.class);
        type(register, R.id.edit_valcode, requestCode(register, "13900000004"));
        type(register, R.id.edit_password, "abc123");
        click(register, R.id.has_read_protocol_layout);
        click(register, R.id.bt_register);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && register.isFinishing());

        loginsAtOnceOnANewPhone("wx-open-2");
    }

    @Test
    public void qqSignInReachesTheBindScreen() throws Exception {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(AppRunner.app().getPackageManager()).installPackage(qq);
        LoginActivity login = openLogin(AppRunner.startApp());
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.img_qq_oauth);
        answerFromQq(login, new JSONObject().put("openid", "qq-open-1").put("access_token", "forged"));
        waitForToast("Authorization failed");
        String token = TestSeatsApp.server.authorizeQq("qq-open-1", "Qiu");
        click(login, R.id.img_qq_oauth);
        answerFromQq(login, new JSONObject().put("openid", "qq-open-1").put("access_token", token));
        assertEquals("qq-open-1", AppRunner.next(BindPhoneActivity.class).getIntent().getStringExtra("qqXinOpenId"));
    }

    /** The QQ app answers the sign-in request the app sent it. */
    private static void answerFromQq(LoginActivity login, JSONObject response) {
        Intent request = shadowOf(login).getNextStartedActivity();
        assertEquals("com.tencent.mobileqq", request.getPackage());
        shadowOf(login).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("key_response", response.toString()));
    }

    /** The sign-in on a phone with WeChat installed, from Home's "to login". */
    private static LoginActivity signInWithWeChat(String openId) {
        installWeChat();
        LoginActivity login = openLogin(AppRunner.startApp());
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.img_weixin_oauth);
        answerFromWeChat(weChatRequest(), BaseResp.ErrCode.ERR_OK, TestSeatsApp.server.authorizeWeChat(openId, "Wei"));
        return login;
    }

    /** On a new phone the same WeChat account logs in without binding. */
    private void loginsAtOnceOnANewPhone(String openId) {
        fresh.after();
        fresh.before();
        LoginActivity login = signInWithWeChat(openId);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());
    }

    private static String requestCode(RegisterActivity register, String phone) {
        type(register, R.id.edit_phone, phone);
        assertTrue(register.findViewById(R.id.tv_get_valcode).isEnabled());
        click(register, R.id.tv_get_valcode);
        waitForToast(register.getString(R.string.valcode_already_sent_to_phone));
        assertTrue(((TextView) register.findViewById(R.id.tv_get_valcode)).getText().toString().startsWith("Resend in"));
        return TestSeatsApp.server.lastCode(1, phone);
    }

    /** WeChat on the phone, signed with WeChat's certificate (which the SDK checks). */
    private static void installWeChat() {
        Object certificate;
        try {
            Field field = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
            field.setAccessible(true);
            certificate = field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) certificate)};
        shadowOf(AppRunner.app().getPackageManager()).installPackage(weChat);
    }

    /** The request the app sent to WeChat. */
    private static SendAuth.Req weChatRequest() {
        Intent sent = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        return new SendAuth.Req(sent.getExtras());
    }

    /** WeChat answers the request the way it does: through the SDK's channel to WXEntryActivity. */
    private static void answerFromWeChat(SendAuth.Req request, int errCode, String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = errCode;
        resp.code = code;
        resp.state = request.state;
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        bundle.putString(ConstantsAPI.Token.WX_TOKEN_KEY, ConstantsAPI.Token.WX_TOKEN_VALUE_MSG);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = AppRunner.app().getPackageName();
        args.content = "weixin://sendresp?appid=" + AppConfig.wxAppId;
        args.bundle = bundle;
        Context weChat = new ContextWrapper(AppRunner.app()) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        assertTrue(MMessageActV2.send(weChat, args));
        AppRunner.next(WXEntryActivity.class);
    }
}
