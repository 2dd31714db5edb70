/*
 * Drives registration and third-party sign-in with the helpers LoginTest exposes. SignInApps
 * installs the WeChat or QQ app and supplies their answers, and TestSeatsApp.server issues the
 * authorizations and codes that the app checks. A first sign-in for an open id leads to
 * BindPhoneActivity, where binding an existing phone or registering a new one links the account.
 * loginsAtOnceOnANewPhone then reruns the install rule and signs in with the same open id,
 * expecting a login without binding.
 */
package com.elnomex.seats.ui.login;

import android.content.Intent;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.SignInApps;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.MeFragment;
import com.elnomex.seats.widget.MainNavigateTabBar;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.elnomex.seats.AppRunner.waitForToast;
import static com.elnomex.seats.ui.login.LoginTest.click;
import static com.elnomex.seats.ui.login.LoginTest.openLogin;
import static com.elnomex.seats.ui.login.LoginTest.type;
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

    /**
     * JUnit needs a public rule field, and loginsAtOnceOnANewPhone also calls its after and before
     * itself to start over within a test.
     */
    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    @Test
    public void registerCreatesTheAccountLogsInAndOpensMe() {
        // This number already has an account, so the register screen refuses to send a code to it,
        // and lastCode stays null.
        TestSeatsApp.server.addAccount("13900000001", "abc123");
        MainActivity main = AppRunner.startApp();
        LoginActivity login = openLogin(main);
        click(login, R.id.btn_fun_text);
        RegisterActivity register = AppRunner.next(RegisterActivity.class);
        type(register, R.id.edit_phone, "13900000001");
        click(register, R.id.tv_get_valcode);
        waitForToast(register.getString(R.string.phone_exist));
        assertNull(TestSeatsApp.server.lastCode(1, "13900000001"));

        // 13900000002 has no account, so a code is sent, and requestCode returns it as read back
        // from the server.
        String code = requestCode(register, "13900000002");
        type(register, R.id.edit_valcode, code.equals("000000") ? "111111" : "000000");
        type(register, R.id.edit_password, "abc123");
        // Phone, code and password are all filled in, so only the unticked agreement keeps the
        // register button disabled.
        assertFalse("agreement not ticked", register.findViewById(R.id.bt_register).isEnabled());
        click(register, R.id.has_read_protocol_layout);
        assertTrue(register.findViewById(R.id.bt_register).isEnabled());
        click(register, R.id.bt_register);
        waitForToast("Wrong verification code");
        type(register, R.id.edit_valcode, code);
        // This time the code is right but 123456 breaks the password rule; here that toast is
        // awaited with waitForToast.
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
        // Handling that intent must switch main to the Me tab and show the new number there.
        AppRunner.waitUntil("the Me tab", () -> "13900000002".equals(LoginTest.meName(tabBar)));
        assertTrue(tabBar.getCurrentFragment() instanceof MeFragment);
    }

    @Test
    public void firstWeChatSignInBindsAPhoneAndTheNextLogsInAtOnce() throws Exception {
        SignInApps.installWeChat();
        TestSeatsApp.server.addAccount("13900000003", "abc123");
        LoginActivity login = openLogin(AppRunner.startApp());
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.img_weixin_oauth);
        // The request the app sends to WeChat must ask for the snsapi_userinfo scope.
        assertEquals("snsapi_userinfo", SignInApps.weChatRequest().scope);
        // A null answer is taken as the user cancelling, which shows the tip_bind_auth_cancel
        // toast.
        SignInApps.weChatAnswers(null);
        waitForToast(login.getString(R.string.tip_bind_auth_cancel));

        // The server's authorization for wx-open-1 comes back as WeChat's answer; with no account
        // yet linked to that open id, the app opens BindPhoneActivity.
        SignInApps.weChatAnswers(TestSeatsApp.server.authorizeWeChat("wx-open-1", "Wei"));
        BindPhoneActivity bind = AppRunner.next(BindPhoneActivity.class);
        type(bind, R.id.edit_phone, "13900000003");
        type(bind, R.id.edit_password, "abc999");
        // Binding checks the existing account's password on the server: abc999 fails, while abc123
        // binds, logs in and closes both the bind and the login screens.
        click(bind, R.id.bt_bind);
        waitForToast("Wrong password");
        type(bind, R.id.edit_password, "abc123");
        click(bind, R.id.bt_bind);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive()
                && bind.isFinishing() && login.isFinishing());

        loginsAtOnceOnANewPhone("wx-open-1");
    }

    @Test
    public void registeringFromTheBindScreenLinksTheWeChatAccount() throws Exception {
        signInWithWeChat("wx-open-2");
        BindPhoneActivity bind = AppRunner.next(BindPhoneActivity.class);
        // tv_register_imm opens registration from the bind screen, and registering there links the
        // open id to the new account.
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
        SignInApps.installQq();
        LoginActivity login = openLogin(AppRunner.startApp());
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.img_qq_oauth);
        // An access token the server never issued must be refused with Authorization failed, even
        // with the right open id.
        SignInApps.qqAnswers(login, new JSONObject().put("openid", "qq-open-1").put("access_token", "forged"));
        waitForToast("Authorization failed");
        String token = TestSeatsApp.server.authorizeQq("qq-open-1", "Qiu");
        // QQ is tapped again, this time with the token from authorizeQq, and the bind screen must
        // receive the open id in the qqXinOpenId extra.
        click(login, R.id.img_qq_oauth);
        SignInApps.qqAnswers(login, new JSONObject().put("openid", "qq-open-1").put("access_token", token));
        assertEquals("qq-open-1", AppRunner.next(BindPhoneActivity.class).getIntent().getStringExtra("qqXinOpenId"));
    }

    /** The sign-in on a phone with WeChat installed, from Home's "to login". */
    private static LoginActivity signInWithWeChat(String openId) throws Exception {
        SignInApps.installWeChat();
        LoginActivity login = openLogin(AppRunner.startApp());
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.img_weixin_oauth);
        // The request is taken but its scope is not checked here; the first WeChat test asserts
        // it.
        SignInApps.weChatRequest();
        SignInApps.weChatAnswers(TestSeatsApp.server.authorizeWeChat(openId, "Wei"));
        return login;
    }

    /** On a new phone the same WeChat account logs in without binding. */
    private void loginsAtOnceOnANewPhone(String openId) throws Exception {
        // Runs the rule's teardown and then its setup by hand, so the second sign-in starts from a
        // fresh install while the test expects the server to keep the link made earlier.
        fresh.after();
        fresh.before();
        LoginActivity login = signInWithWeChat(openId);
        // Success is the login screen finishing with an active session, with no phone typed on
        // this run.
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());
    }

    private static String requestCode(RegisterActivity register, String phone) {
        type(register, R.id.edit_phone, phone);
        // For a well-formed number the code button must be enabled before it is clicked.
        assertTrue(register.findViewById(R.id.tv_get_valcode).isEnabled());
        click(register, R.id.tv_get_valcode);
        waitForToast(register.getString(R.string.valcode_already_sent_to_phone));
        // The countdown ticks on a timer of its own: its first tick may come after the server's answer.
        TextView button = (TextView) register.findViewById(R.id.tv_get_valcode);
        AppRunner.waitUntil("the countdown", () -> button.getText().toString().startsWith("Resend in"));
        // Returns the last code the server issued to this number under 1, which is null if none
        // was sent.
        return TestSeatsApp.server.lastCode(1, phone);
    }
}
