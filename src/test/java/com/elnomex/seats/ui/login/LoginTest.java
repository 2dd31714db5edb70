/*
 * Drives the login screens the way a user does, under Robolectric. Each test seeds
 * TestSeatsApp.server with an account, starts the app, opens the login screen from Home, and types
 * into and clicks views by id. It then checks the result through UserSession, toasts, dialogs and
 * finishing activities. The static helpers at the end turn view ids into typing, clicking, dialog
 * confirming and reading the Me tab's name, and RegisterTest imports them. Local checks are
 * asserted right after a click, while results that need the server are awaited with waitUntil or
 * waitForToast.
 */
package com.elnomex.seats.ui.login;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.Push;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.ui.findpwd.FindPwdActivity;
import com.elnomex.seats.ui.findpwd.ResetPwdActivity;
import com.elnomex.seats.ui.findpwd.SendValCodeActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.MeFragment;
import com.elnomex.seats.widget.MainNavigateTabBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.elnomex.seats.AppRunner.waitForToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Logging in from Home's "to login" with a password or an SMS code, the forgotten password, the
 * agreement pages and the session's end.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * JUnit applies this rule around each test method, and each test then seeds the server itself
     * before starting the app.
     */
    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    @Test
    public void passwordLoginShowsTheUserAndTheNextStartLogsInBySelf() {
        // Only abc123 is registered for this number, which is why the first attempt with abc999 is
        // refused.
        TestSeatsApp.server.addAccount("13800000001", "abc123");
        MainActivity main = AppRunner.startApp();
        LoginActivity login = openLogin(main);
        // 1380000000 has ten digits, one short of the seeded number, so the login button stays
        // disabled even once the agreement is ticked. Typing the full eleven digits enables it.
        type(login, R.id.edit_phone, "1380000000");
        type(login, R.id.edit_password, "abc999");
        // The agreement row toggles on each click: this click ticks it, the one after the full
        // number unticks it, and a third ticks it again before logging in.
        click(login, R.id.has_read_protocol_layout);
        assertFalse("short phone", login.findViewById(R.id.bt_login).isEnabled());
        type(login, R.id.edit_phone, "13800000001");
        assertTrue(login.findViewById(R.id.bt_login).isEnabled());
        click(login, R.id.has_read_protocol_layout);
        assertFalse("agreement not ticked", login.findViewById(R.id.bt_login).isEnabled());
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.bt_login);
        // The button was enabled but the server refuses abc999, so the session must still be
        // inactive after the toast.
        waitForToast("Wrong password");
        assertFalse(UserSession.getInstance().isSessionActive());

        type(login, R.id.edit_password, "abc123");
        click(login, R.id.bt_login);
        // Success needs both an active session and the login screen finishing back to the
        // MainActivity opened earlier.
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());
        MainNavigateTabBar tabBar = (MainNavigateTabBar) main.findViewById(R.id.main_tab_bar);
        // The test expects index 3 to hold MeFragment. meName gives null until that fragment has a
        // view, so the wait also covers its creation.
        tabBar.setCurrentSelectedTab(3);
        AppRunner.waitUntil("Me showing the user", () -> "13800000001".equals(meName(tabBar)));

        // The process ends; the next start logs in by itself from the saved login.
        AppRunner.endProcess();
        // Nothing is typed after launch, so only what was saved before endProcess can produce the
        // session checked below.
        AppRunner.launch();
        AppRunner.next(MainActivity.class);
        // The session is active with the login's answer; the user's data follows.
        AppRunner.waitUntil("the login at start", () -> UserSession.getInstance().isSessionActive()
                && "13800000001".equals(UserSession.getInstance().getUser().getTelephone()));
    }

    @Test
    public void smsLoginSendsACodeCountsDownAndLogsIn() {
        TestSeatsApp.server.addAccount("13800000002", "abc123");
        LoginActivity login = openLogin(AppRunner.startApp());
        // tv_quick_login switches the same LoginActivity to the code form, so the test keeps using
        // login and the same edit_phone id.
        click(login, R.id.tv_quick_login);
        TextView codeButton = (TextView) login.findViewById(R.id.tv_get_valcode);
        // 1380000 has seven digits. The format check rejects it without the server, so its toast
        // is already the latest one right after the click.
        type(login, R.id.edit_phone, "1380000");
        click(login, R.id.tv_get_valcode);
        assertEquals(login.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
        // A well-formed number with no account does reach the server, hence the wait for its
        // toast.
        type(login, R.id.edit_phone, "13800000009");
        click(login, R.id.tv_get_valcode);
        waitForToast("Phone number not registered");

        type(login, R.id.edit_phone, "13800000002");
        assertTrue(codeButton.isEnabled());
        click(login, R.id.tv_get_valcode);
        // The pattern accepts 50 to 69 seconds left, so ticks that pass before the check still
        // match. The button stays disabled while counting down.
        AppRunner.waitUntil("the countdown", () -> codeButton.getText().toString().matches("Resend in [56][0-9]s"));
        assertFalse(codeButton.isEnabled());
        // Reads back the code the server issued to this number. The first argument is 2 here, 3 in
        // the reset flow and 1 in registration.
        String code = TestSeatsApp.server.lastCode(2, "13800000002");
        click(login, R.id.has_read_protocol_layout);
        // The wrong code is built to differ from the real one: 111111 if the server issued 000000,
        // otherwise 000000.
        type(login, R.id.edit_valcode, code.equals("000000") ? "111111" : "000000");
        click(login, R.id.bt_login);
        waitForToast("Wrong verification code");

        type(login, R.id.edit_valcode, code);
        click(login, R.id.bt_login);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());
    }

    @Test
    public void forgottenPasswordIsResetAndOnlyTheNewOneLogsIn() {
        TestSeatsApp.server.addAccount("13800000003", "abc123");
        LoginActivity login = openLogin(AppRunner.startApp());
        click(login, R.id.tv_forgot_pwd);
        FindPwdActivity find = AppRunner.next(FindPwdActivity.class);
        // With the phone field empty, the next-step button starts disabled.
        assertFalse("empty phone", find.findViewById(R.id.bt_next_step).isEnabled());
        type(find, R.id.edit_phone, "13800000008");
        click(find, R.id.bt_next_step);
        // Next step first shows a confirm dialog. Only after confirming does the unregistered
        // 13800000008 get its phone_not_exist toast from the server.
        confirm();
        waitForToast(find.getString(R.string.phone_not_exist));

        type(find, R.id.edit_phone, "13800000003");
        click(find, R.id.bt_next_step);
        confirm();
        // For the seeded number, confirming opens SendValCodeActivity, and the code sent is read
        // back under 3.
        SendValCodeActivity send = AppRunner.next(SendValCodeActivity.class);
        String code = TestSeatsApp.server.lastCode(3, "13800000003");
        type(send, R.id.edit_valcode, code.equals("000000") ? "111111" : "000000");
        click(send, R.id.bt_next_step);
        waitForToast("Wrong verification code");
        type(send, R.id.edit_valcode, code);
        click(send, R.id.bt_next_step);
        ResetPwdActivity reset = AppRunner.next(ResetPwdActivity.class);
        type(reset, R.id.edit_new_pwd, "xyz789");
        type(reset, R.id.edit_confirm_new_pwd, "xyz788");
        click(reset, R.id.bt_finish);
        // Mismatched passwords are refused on the screen itself, so the toast is checked at once
        // rather than awaited.
        assertEquals(reset.getString(R.string.password_not_same), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edit_new_pwd, "123456");
        type(reset, R.id.edit_confirm_new_pwd, "123456");
        click(reset, R.id.bt_finish);
        // 123456 matches its confirmation but breaks the app's password rule, which is also
        // checked at once. xyz789 then passes both checks.
        assertEquals(reset.getString(R.string.app_password_rule), ShadowToast.getTextOfLatestToast());
        type(reset, R.id.edit_new_pwd, "xyz789");
        type(reset, R.id.edit_confirm_new_pwd, "xyz789");
        click(reset, R.id.bt_finish);
        // A finished reset closes all three screens of the flow and leaves the original login
        // screen, which the test uses again below.
        AppRunner.waitUntil("the three screens closing",
                () -> reset.isFinishing() && send.isFinishing() && find.isFinishing());

        type(login, R.id.edit_phone, "13800000003");
        type(login, R.id.edit_password, "abc123");
        click(login, R.id.has_read_protocol_layout);
        click(login, R.id.bt_login);
        // The old password must now fail and the new one succeed, which shows the reset reached
        // the account on the server.
        waitForToast("Wrong password");
        type(login, R.id.edit_password, "xyz789");
        click(login, R.id.bt_login);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());
    }

    @Test
    public void agreementPagesOpenFromLoginAndRegister() {
        LoginActivity login = openLogin(AppRunner.startApp());
        // Each link is a clickable span inside tv_user_protocol, found by its text. The login and
        // register screens load the pages from different hosts, so both screens are checked.
        assertPage(openSpan(login, R.string.register_protocol), "User Agreement",
                "http://app.example:10001/html/register.html");
        assertPage(openSpan(login, R.string.privacy_policy), "Privacy Policy",
                "http://app.example:10001/html/privacy.html");
        // btn_fun_text leads from the login screen to RegisterActivity.
        click(login, R.id.btn_fun_text);
        RegisterActivity register = AppRunner.next(RegisterActivity.class);
        assertPage(openSpan(register, R.string.register_protocol), "User Agreement",
                "http://app-host.example:10001/html/register.html");
        assertPage(openSpan(register, R.string.privacy_policy), "Privacy Policy",
                "http://app-host.example:10001/html/privacy.html");
    }

    @Test
    public void sessionEndsOnAnExpiredSessionAndOnAKickOffPush() {
        TestSeatsApp.server.addAccount("13800000004", "abc123");
        LoginActivity login = openLogin(AppRunner.startApp());
        type(login, R.id.edit_phone, "13800000004");
        type(login, R.id.edit_password, "abc123");
        click(login, R.id.has_read_protocol_layout);
        // rem_pwd_layout turns on remembering the password, which the login screen opened after
        // the session's end reads back.
        click(login, R.id.rem_pwd_layout);
        click(login, R.id.bt_login);
        AppRunner.waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());

        // Time passes; back online, Home reloads the devices and the server answers 10006.
        TestSeatsApp.server.expireSessions("13800000004");
        AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.waitUntil("the session's end", () -> !UserSession.getInstance().isSessionActive());
        // The expired session is reported through the dialog's content text. Confirming it opens a
        // new LoginActivity, distinct from the login that already finished.
        assertEquals(login.getString(R.string.auth_error_relogin), dialogText(R.id.content));
        LoginActivity again = confirm(LoginActivity.class);
        // The remembered password logs in again.
        assertEquals("13800000004", ((TextView) again.findViewById(R.id.edit_phone)).getText().toString());
        // The remembered password shows as ten asterisks rather than abc123, and only the
        // agreement must be ticked again before logging in.
        assertEquals("**********", ((TextView) again.findViewById(R.id.edit_password)).getText().toString());
        click(again, R.id.has_read_protocol_layout);
        click(again, R.id.bt_login);
        // Waiting for the user's telephone as well as the finish also waits for the user's data to
        // arrive.
        AppRunner.waitUntil("the login and the user's data",
                () -> "13800000004".equals(UserSession.getInstance().getUser().getTelephone()) && again.isFinishing());

        // The account logs in on another phone: the push service delivers the kick-off.
        Push.arrive("Seats", "Logged in elsewhere", "kickoff", Push.data());
        AppRunner.waitUntil("the kick-off", () -> !UserSession.getInstance().isSessionActive());
        // The kick-off is recognised by the dialog's title. Because getBoolean is given true as
        // its default, the assertion passes only if isNormalLogined is actually stored as false.
        assertEquals(login.getString(R.string.title_kick_out), dialogText(R.id.title));
        assertFalse(CacheManager.getInstance().getBoolean("isNormalLogined", true));
        confirm(LoginActivity.class);
    }

    // ---- helpers shared with RegisterTest ----

    static void type(Activity activity, int id, String text) {
        // requestFocus first puts the field in the state a user's typing would. setText then
        // replaces the whole text, so a field can be retyped without clearing it.
        EditText edit = (EditText) activity.findViewById(id);
        edit.requestFocus();
        edit.setText(text);
    }

    static void click(Activity activity, int id) {
        // performClick runs the view's click handling directly, without a touch event, and
        // AppRunner.idleClick follows before the caller asserts anything.
        activity.findViewById(id).performClick();
        AppRunner.idleClick();
    }

    static LoginActivity openLogin(MainActivity main) {
        // Starts from Home's to-login row and returns the LoginActivity that AppRunner.next yields
        // as the next started activity.
        main.findViewById(R.id.to_login_layout).performClick();
        return AppRunner.next(LoginActivity.class);
    }

    static String dialogText(int id) {
        // Reads from the latest dialog Robolectric recorded, so it must be called before any other
        // dialog appears.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(id)).getText().toString();
    }

    static void confirm() {
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        AppRunner.idleClick();
    }

    static <T extends Activity> T confirm(Class<T> next) {
        // Confirms the latest dialog, then returns the activity of the given class that
        // AppRunner.next yields as started next.
        confirm();
        return AppRunner.next(next);
    }

    static String meName(MainNavigateTabBar tabBar) {
        // Gives null while the selected tab is not MeFragment or has no view yet, so waitUntil
        // keeps polling instead of failing on the lookup.
        View me = tabBar.getCurrentFragment() instanceof MeFragment ? tabBar.getCurrentFragment().getView() : null;
        return me == null ? null : ((TextView) me.findViewById(R.id.me_login_txt)).getText().toString();
    }

    private static WebViewActivity openSpan(Activity activity, int textId) {
        TextView text = (TextView) activity.findViewById(R.id.tv_user_protocol);
        // Finds where the link's text starts in the whole protocol text, and clicks the first
        // clickable span covering that first character.
        int at = text.getText().toString().indexOf(activity.getString(textId));
        ((Spanned) text.getText()).getSpans(at, at + 1, ClickableSpan.class)[0].onClick(text);
        return AppRunner.next(WebViewActivity.class);
    }

    private static void assertPage(WebViewActivity page, String title, String url) {
        assertEquals(title, ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        // AppRunner.webView finds the WebView in the page's decor view, and its Robolectric shadow
        // reports the last URL it was asked to load.
        assertEquals(url, shadowOf(AppRunner.webView(page.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
