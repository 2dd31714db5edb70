/*
 * Exercises the Me, Service and Mall tabs, and the account screens below them, against the test
 * server. Each test logs in through logIn, which keeps the main screen in the static main field so
 * later steps can reach other tabs. The tests then click through screens taken with next and wait
 * for toasts, finishing activities or server state. The helper ask subscribes to a ServerApi call
 * as the app does and waits for either a value or an ApiException code. Tests use it to check what
 * the server kept, apart from the UI.
 */
package com.elnomex.seats.ui.main.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.Push;
import com.elnomex.seats.R;
import com.elnomex.seats.SignInApps;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.bean.LoginResultBean;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.service.AppUpgradeService;
import com.elnomex.seats.ui.login.WebViewActivity;
import com.elnomex.seats.ui.main.AboutAppActivity;
import com.elnomex.seats.ui.main.ChangePhoneActivity;
import com.elnomex.seats.ui.main.ChangePwdActivity;
import com.elnomex.seats.ui.main.FeedbackActivity;
import com.elnomex.seats.ui.main.FeedbackListActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.ModifyNickNameActivity;
import com.elnomex.seats.ui.main.MyAccountActivity;
import com.elnomex.seats.ui.main.ThirdAuthInfoActivity;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.widget.NumberPickerView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import io.reactivex.Flowable;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import static com.elnomex.seats.AppRunner.app;
import static com.elnomex.seats.AppRunner.dialog;
import static com.elnomex.seats.AppRunner.idleClick;
import static com.elnomex.seats.AppRunner.next;
import static com.elnomex.seats.AppRunner.text;
import static com.elnomex.seats.AppRunner.waitForToast;
import static com.elnomex.seats.AppRunner.waitUntil;
import static com.elnomex.seats.app.TestSeatsApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Me, Service and Mall tabs of a user who registered earlier and the screens below them.
 */
@RunWith(RobolectricTestRunner.class)
public class MeTabsTest {
    /**
     * The password of every account these tests log in to. The password and phone changes are
     * checked against it, and so are direct logins afterwards.
     */
    private static final String PASSWORD = "abc12345";
    /** The main screen of the test. */
    private static MainActivity main;

    /**
     * A JUnit rule applied around each test, so each test sets main through its own logIn before
     * using it.
     */
    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    @Before
    public void setUp() {
        // Each test starts with the server's latest version at 1.0.0, the version the tests expect
        // the app to report. The version check therefore finds nothing newer until a test raises
        // it.
        server.setLatestVersion("1.0.0", 1, false, "");
    }

    /** The app starts and the account of phone, made earlier, logs in with Home's "to login". */
    private static MainActivity logIn(String phone) {
        // Kept in main so later steps can open other tabs of the same screen without logging in
        // again.
        main = AppRunner.startLoggedIn(phone, PASSWORD);
        // A finished login is not enough: the wait holds until the session's user carries this
        // phone, so screens opened next see the loaded profile.
        waitUntil("the user's info", () -> phone.equals(UserSession.getInstance().getUser().getTelephone()));
        return main;
    }

    /**
     * Tab indices used in these tests are 1 for Mall, 2 for Service and 3 for Me.
     */
    private static View openTab(String phone, int index) {
        return AppRunner.tab(logIn(phone), index);
    }

    /** My account, through the name in the Me tab's header. */
    private static MyAccountActivity account(String phone) {
        // The account screen is reached by clicking the name shown in the Me tab's header.
        openTab(phone, 3).findViewById(R.id.me_login_txt).performClick();
        return next(MyAccountActivity.class);
    }

    /**
     * Sets the field and then lets queued work run, so the screen's input checks, such as enabling
     * a button, have run before the next step.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
        idleClick();
    }

    /** The server's answer to a call made as the app makes it: the value, or the error's code. */
    private static Object ask(Flowable<?> call) {
        // A one-element array lets the lambdas store the answer. Null means that no answer has
        // come yet, so callers must expect a non-null value or an error.
        Object[] answer = new Object[1];
        // Errors are cast to ApiException and reduced to their code, which tests compare, for
        // example 10060 for a login to an account that no longer exists.
        call.subscribe(value -> answer[0] = value, error -> answer[0] = ((ApiException) error).getCode());
        waitUntil("the server's answer", () -> answer[0] != null);
        return answer[0];
    }

    /**
     * Logs in straight through the API, bypassing the screens, to test credentials: it returns a
     * LoginResultBean on success and an error code otherwise.
     */
    private static Object login(String phone, String password) {
        return ask(ServerApi.getInstance().login(1, phone, password, true));
    }

    /**
     * Covers the header's user and version, the unread badge from a pushed notice, and an app
     * upgrade from the check through the download to the install prompt.
     */
    @Test
    public void meTabShowsTheUserAndUpgradesTheApp() throws Exception {
        View me = openTab("13800000001", 3);
        // The badge stays INVISIBLE, not GONE, while nothing is unread.
        View badge = me.findViewById(R.id.img_new_message);
        assertEquals("13800000001", text(me, R.id.me_login_txt));
        assertEquals("1.0.0", text(me, R.id.tv_app_version));
        assertEquals(View.INVISIBLE, badge.getVisibility());

        // A seat notice arrives by push: the badge shows until the notice is read.
        Push.arrive("Seats", "Tom now uses Seat A", "notify",
                Push.data("type", "bind", "did", "D1", "nick", "Tom", "to", Push.me(), "dname", "Seat A"));
        // The pushed seat notice raises the badge; confirming the notice dialog marks it read and
        // hides the badge again.
        waitUntil("the unread badge", () -> badge.getVisibility() == View.VISIBLE);
        dialog("the notice").findViewById(R.id.confirm).performClick();
        waitUntil("the badge gone", () -> badge.getVisibility() == View.INVISIBLE);

        // No newer version; then the maker publishes 2.0.0.
        me.findViewById(R.id.version_layout).performClick();
        // With the server still at 1.0.0, the check reports that the app is up to date.
        waitForToast(me.getContext().getString(R.string.already_newest_version));
        // Once 2.0.0 is published, the next check shows the version, the new-version marker, and a
        // dialog naming it.
        server.setLatestVersion("2.0.0", 2, false, "Faster");
        idleClick();
        me.findViewById(R.id.version_layout).performClick();
        waitUntil("the new version", () -> "2.0.0".equals(text(me, R.id.tv_app_version)));
        assertEquals(View.VISIBLE, me.findViewById(R.id.img_new_version).getVisibility());
        Dialog upgrade = dialog("the upgrade dialog");
        assertTrue(text(upgrade.getWindow().getDecorView(), R.id.content).contains("2.0.0"));

        // "Update" starts the download service, which shows its progress as a notification.
        shadowOf(me.getContext().getPackageManager()).setCanRequestPackageInstalls(true);
        // The test first allows package installs, so Update proceeds to the download instead of
        // asking for that permission.
        upgrade.findViewById(R.id.confirm).performClick();
        Intent started;
        // Other services may have started before the download service, so the started-service
        // queue is drained until AppUpgradeService turns up.
        do {
            started = shadowOf(app()).getNextStartedService();
        } while (!AppUpgradeService.class.getName().equals(started.getComponent().getClassName()));
        // Robolectric only records started services, so the test builds the service from the
        // captured intent and calls create and startCommand itself.
        ServiceController<AppUpgradeService> service = Robolectric.buildService(AppUpgradeService.class, started).create();
        // Right after create, before any bytes arrive, the foreground notification shows
        // indeterminate progress.
        assertTrue(shadowOf(shadowOf(service.get()).getLastForegroundNotification()).isIndeterminate());
        service.startCommand(0, 1);

        // The APK is saved and the installer is asked to open it.
        Intent[] install = new Intent[1];
        // The assignment inside the condition keeps the first non-null intent, because
        // getNextStartedActivity removes each intent it returns.
        waitUntil("the install prompt", () -> (install[0] = shadowOf(app()).getNextStartedActivity()) != null);
        File apk = new File(AppUpgradeManager.getInstance().getApkPath());
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        // The APK reaches the installer through the app's FileProvider authority as a content URI,
        // not as a file path.
        assertEquals(FileProvider.getUriForFile(app(), "com.elnomex.seats.fileProvider", apk), install[0].getData());
        // The test server's APK is a short text naming the version and code, so matching bytes
        // show the whole file was saved at the manager's path.
        assertEquals("Seats app 2.0.0 (2)\n", new String(Files.readAllBytes(apk.toPath()), "UTF-8"));
    }

    /**
     * Covers the About screen's version label and the QR code, which must decode to the configured
     * download page.
     */
    @Test
    public void aboutShowsTheVersionAndTheDownloadPageCode() throws Exception {
        openTab("13800000002", 3).findViewById(R.id.about_layout).performClick();
        AboutAppActivity about = next(AboutAppActivity.class);
        assertEquals("Version 1.0.0", text(about, R.id.tv_version));
        Bitmap code = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.img_share_code)).getDrawable()).getBitmap();
        // The pixels are copied out as ARGB ints, the form that RGBLuminanceSource takes.
        int[] pixels = new int[code.getWidth() * code.getHeight()];
        code.getPixels(pixels, 0, code.getWidth(), 0, 0, code.getWidth(), code.getHeight());
        for (int i = 0; i < pixels.length; i++) {
            // Drawn on a transparent ground, which shows white.
            pixels[i] = pixels[i] == 0 ? 0xFFFFFFFF : pixels[i];
        }
        // ZXing decodes the cleaned pixels; the text must equal AppConfig.downloadPageUrl.
        assertEquals(AppConfig.downloadPageUrl, new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(code.getWidth(), code.getHeight(), pixels)))).getText());
    }

    /**
     * Covers the Service tab's hotline, its web rows and the feedback entry, and the URL the Mall
     * tab's web view loads.
     */
    @Test
    public void serviceRowsOpenTheirPagesAndMallShowsTheShop() {
        View service = openTab("13800000003", 2);
        service.findViewById(R.id.btn_fun1).performClick();
        // The hotline row dials, not calls: the intent is ACTION_DIAL with a tel: URI of the
        // hotline string.
        Intent dial = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:" + service.getContext().getString(R.string.service_hotline)), dial.getData());

        // Each pair links a clickable row to the title its web page must be opened with.
        int[][] rows = {{R.id.common_problem_layout, R.string.label_common_problem},
                {R.id.ebook_layout, R.string.label_ebook}, {R.id.video_help_layout, R.string.label_video_help},
                {R.id.anti_counterfeiting_layout, R.string.label_anti_counterfeiting},
                {R.id.change_new_layout, R.string.label_change_new},
                {R.id.guard_the_new_life_layout, R.string.label_guard_the_new_life},
                {R.id.online_survey_layout, R.string.label_online_survey}};
        WebViewActivity page = null;
        for (int[] row : rows) {
            idleClick();
            service.findViewById(row[0]).performClick();
            // After the loop, page holds the last row's page, the online survey, whose URL is
            // checked next.
            page = next(WebViewActivity.class);
            assertEquals(page.getString(row[1]), page.getIntent().getStringExtra("webViewTitle"));
        }
        // The survey is the questionnaire the server named at the start.
        assertEquals(server.getBaseUrl() + "files/questionnaire.html", page.getIntent().getStringExtra("webViewUrl"));
        idleClick();
        service.findViewById(R.id.feedback_layout).performClick();
        next(FeedbackActivity.class);

        // The Mall tab needs no click; its web view must already have loaded the mall_host string.
        View mall = AppRunner.tab(main, 1);
        assertEquals(mall.getContext().getString(R.string.mall_host), shadowOf(AppRunner.webView(mall)).getLastLoadedUrl());
    }

    /**
     * Sends two feedbacks: one about the app, and one about the seat chosen in the target picker.
     * It then checks what the server received for each.
     */
    @Test
    public void feedbackGoesAboutTheAppOrAChosenSeat() {
        server.addAccount("13800000004", PASSWORD);
        server.addDevice("13800000004", "did-fb", "AA:BB:CC:00:04:01", "nbgdck", "Seat F");
        View service = AppRunner.tab(logIn("13800000004"), 2);
        // The seat must be in DeviceManager's list before the target picker can offer it.
        waitUntil("the seat list", () -> !DeviceManager.getInstance().getDevices().isEmpty());
        String[] contents = {"Works well", "The buckle is stiff"};
        for (String content : contents) {
            idleClick();
            service.findViewById(R.id.feedback_layout).performClick();
            FeedbackActivity feedback = next(FeedbackActivity.class);
            View submit = feedback.findViewById(R.id.bt_submit);
            // Spaces alone count as blank, so the submit button stays disabled.
            type(feedback, R.id.edit_feedback_content, "   ");
            assertFalse("blank feedback", submit.isEnabled());
            // Only the second feedback picks a target; the first keeps the default, the app.
            if (content.equals(contents[1])) {
                feedback.findViewById(R.id.tv_feedback_target).performClick();
                Intent pick = shadowOf(feedback).getNextStartedActivityForResult().intent;
                // A seat that left the list while it was open: the target stays the app.
                shadowOf(feedback).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("intent_device_id", "gone"));
                assertEquals(feedback.getString(R.string.app), text(feedback, R.id.tv_feedback_target));
                // The picker is not launched by the shadow, so the test starts it by hand from the
                // captured intent and feeds its result back to the feedback screen.
                FeedbackListActivity list = AppRunner.start(pick);
                RecyclerView targets = (RecyclerView) list.findViewById(R.id.recyclerview);
                // The RecyclerView is measured and laid out by hand so that view holders exist to
                // be clicked.
                targets.measure(0, 0);
                targets.layout(0, 0, 1000, 2000);
                // There are two targets, the app and the one seat; the seat sits at position 1.
                assertEquals(2, targets.getAdapter().getItemCount());
                targets.findViewHolderForAdapterPosition(1).itemView.performClick();
                shadowOf(feedback).receiveResult(pick, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
                assertEquals("Seat F", text(feedback, R.id.tv_feedback_target));
            }
            type(feedback, R.id.edit_feedback_content, content);
            submit.performClick();
            waitUntil("the feedback sent", feedback::isFinishing);
            assertEquals(feedback.getString(R.string.feedback_success), ShadowToast.getTextOfLatestToast());
        }
        // The server keeps feedback in the order sent, so index 0 is the app feedback and index 1
        // is the seat feedback.
        List<Map<String, String>> received = server.feedback();
        assertEquals(UserSession.getInstance().getUser().getOpenId(), received.get(0).get("openId"));
        // App feedback is type 1 with no model or seat. Seat feedback is type 2 and carries the
        // seat's model id and did.
        assertEquals("{type=1, modelId=null, did=null, content=Works well}", fields(received.get(0)));
        assertEquals("{type=2, modelId=nbgdck, did=did-fb, content=The buckle is stiff}", fields(received.get(1)));
    }

    /**
     * Trims the map in place to the four compared fields and compares it by its toString, so the
     * order of the expected string must match the map's own order.
     */
    private static String fields(Map<String, String> feedback) {
        feedback.keySet().retainAll(java.util.Arrays.asList("type", "modelId", "did", "content"));
        return feedback.toString();
    }

    /**
     * Covers the nickname and surname editor, the three-level region picker, and that the server
     * and the Me header get the saved values.
     */
    @Test
    public void namesAndRegionAreSaved() throws Exception {
        MyAccountActivity account = account("13800000011");
        // The nickname, then the surname, in the same editor; Finish waits for a name.
        int[][] rows = {{R.id.item_nickname, R.id.tv_nick}, {R.id.item_surname, R.id.tv_surname}};
        // Both rows open the same editor; the loop types each name and checks the account row that
        // shows it.
        String[] names = {"Tommy", "Lee"};
        for (int i = 0; i < 2; i++) {
            idleClick();
            account.findViewById(rows[i][0]).performClick();
            ModifyNickNameActivity edit = next(ModifyNickNameActivity.class);
            View finish = edit.findViewById(R.id.btn_fun_text);
            // Finish stays disabled until a name is typed.
            assertFalse(finish.isEnabled());
            type(edit, R.id.edit_baby_name, names[i]);
            finish.performClick();
            waitUntil("the name saved", edit::isFinishing);
            assertEquals(names[i], text(account, rows[i][1]));
        }
        // The region: a province, a city of it, then its district.
        idleClick();
        account.findViewById(R.id.item_region).performClick();
        Dialog dialog = dialog("the region pickers");
        NumberPickerView district = (NumberPickerView) dialog.findViewById(R.id.number_picker_district);
        // The pickers open on the first province, whose first district is Dongcheng.
        assertEquals("Dongcheng", district.getContentByCurrValue());
        // Turning to the second province moves the lower wheels to its first city and district,
        // Tianhe; the second city of that province then gives Nanshan.
        scroll(dialog.findViewById(R.id.number_picker_province), 1);
        waitUntil("Guangzhou's districts", () -> "Tianhe".equals(district.getContentByCurrValue()));
        scroll(dialog.findViewById(R.id.number_picker_city), 1);
        waitUntil("Shenzhen's districts", () -> "Nanshan".equals(district.getContentByCurrValue()));
        dialog.findViewById(R.id.confirm).performClick();
        waitUntil("the region saved", () -> "Guangdong-Shenzhen-Nanshan".equals(text(account, R.id.tv_region)));

        // The server's copy of the user must hold all three values, not just the screen.
        User saved = (User) ask(ServerApi.getInstance().getUserInfo());
        assertEquals("Tommy Lee Guangdong-Shenzhen-Nanshan",
                saved.getNickname() + " " + saved.getSurname() + " " + saved.getRegionStr());
        // The Me tab's header shows the new nickname in place of the phone.
        assertEquals("Tommy", text(AppRunner.tab(main, 3), R.id.me_login_txt));
    }

    /** The user turns the picker's wheel to the item. */
    private static void scroll(View picker, int index) throws Exception {
        // setValueInternal is a private method of the framework NumberPicker. With notify true, it
        // fires the value-change listener as a user scroll would, which the public setValue does
        // not. Child 0 of the NumberPickerView is taken to be that picker.
        Method turn = NumberPicker.class.getDeclaredMethod("setValueInternal", int.class, boolean.class);
        turn.setAccessible(true);
        turn.invoke(((NumberPickerView) picker).getChildAt(0), index, true);
    }

    /**
     * Sets the avatar twice, once from the camera and once from the gallery. Each round goes
     * through the crop step and must produce a new server avatar, a kept file and a 150-pixel
     * image on screen.
     */
    @Test
    public void avatarFromCameraOrGalleryIsUploadedAndKept() throws Exception {
        MyAccountActivity account = account("13800000012");
        // The camera's and the crop's outputs are written into this directory.
        File photos = FileUtils.getOrCreateDir(account, "photo");
        File kept = new File(FileUtils.getOrCreateDir(account, "image"), "avatarImage");
        String before = null;
        // Source 0 is the camera and source 1 is the gallery, matching their order in the dialog's
        // list.
        for (int source = 0; source < 2; source++) {
            idleClick();
            account.findViewById(R.id.item_avatar).performClick();
            shadowOf((ListView) dialog("the sources").findViewById(R.id.dialog_listview)).performItemClick(source);
            idleClick();
            Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
            Uri picture;
            if (source == 0) {
                // The camera app takes the picture into the file it was given.
                assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
                picture = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
                // Stands in for the camera app: a 640-pixel JPEG is written and the result carries
                // no data, so the app must read the file it named.
                writeJpeg(new File(photos, "camera.jpg"), 640);
                shadowOf(account).receiveResult(pick, Activity.RESULT_OK, null);
            } else {
                assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
                // The gallery answers with a content URI in the result's data.
                picture = Uri.parse("content://media/external/images/media/7");
                shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
            }
            // The crop app crops that picture into the file it was given.
            Intent crop = shadowOf(account).getNextStartedActivityForResult().intent;
            // Whichever source was used, the crop request must take that picture as its input.
            assertEquals(picture, crop.getData());
            // Deleting the kept avatar first makes its reappearance prove this round's upload.
            kept.delete();
            // The crop output is 150 pixels, unlike the camera's 640, so the width checked below
            // shows that the cropped file is the one shown.
            writeJpeg(new File(photos, "crop.jpg"), 150);
            shadowOf(account).receiveResult(crop, Activity.RESULT_OK, new Intent());
            // Kept on the phone once the server took it.
            waitUntil("the upload", kept::exists);
            String avatar = ((User) ask(ServerApi.getInstance().getUserInfo())).getAvatar();
            // The server's avatar must change every round; the first round compares against null.
            assertNotEquals(before, avatar);
            before = avatar;
            ImageView shown = (ImageView) account.findViewById(R.id.img_avatar);
            // The account screen must show the cropped 150-pixel image, not the camera's larger
            // one.
            assertEquals(150, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth());
        }
        assertTrue(((ImageView) AppRunner.tab(main, 3).findViewById(R.id.me_login_img)).getDrawable() != null);
    }

    /**
     * Writes a square of one solid colour as a JPEG at quality 90, enough to stand for a photo in
     * these flows.
     */
    private static void writeJpeg(File file, int size) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xffd04040);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /**
     * Logs one account out, then cancels another account after declining the warning once.
     */
    @Test
    public void logoutAndCancellingEndTheAccount() {
        MyAccountActivity account = account("13800000013");
        account.findViewById(R.id.btn_logout).performClick();
        waitUntil("the logout", account::isFinishing);
        assertFalse(UserSession.getInstance().isSessionActive());
        // After logout, the Me header falls back to the login prompt.
        assertEquals(account.getString(R.string.login_immediately), text(AppRunner.tab(main, 3), R.id.me_login_txt));

        // The user leaves the app; another user starts it and cancels the account, after thinking again once.
        AppRunner.close(main);
        // A second account logs in on a new main screen after the first was closed.
        MyAccountActivity cancelled = account("13800000014");
        // The warning is opened twice: the cancel button dismisses it with no effect, then confirm
        // ends the account.
        for (int button : new int[]{R.id.cancle, R.id.confirm}) {
            idleClick();
            cancelled.findViewById(R.id.btn_cancel_account).performClick();
            dialog("the warning").findViewById(button).performClick();
        }
        waitUntil("the cancelling", cancelled::isFinishing);
        assertFalse(UserSession.getInstance().isSessionActive());
        // The cancelled account can no longer log in; the server answers with code 10060.
        assertEquals(10060, login("13800000014", PASSWORD));
    }

    /**
     * Each wrong input must be refused with its own message. The right change must then log the
     * user out, clear the saved password, and make only the new password work.
     */
    @Test
    public void passwordChangeLogsOut() {
        account("13800000015").findViewById(R.id.btn_modify_pwd).performClick();
        ChangePwdActivity change = next(ChangePwdActivity.class);
        // old, new, repeat, what the screen says
        String[][] mistakes = {{PASSWORD, "new12345", "new12346", change.getString(R.string.new_pwd_not_same)},
                {PASSWORD, "12345678", "12345678", change.getString(R.string.app_password_rule)},
                {PASSWORD, PASSWORD, PASSWORD, change.getString(R.string.old_new_pwd_same)},
                {"wrong123", "new12345", "new12345", "Wrong password"}};
        // Every round overwrites all three fields, so no earlier round's input leaks into a later
        // one.
        for (String[] mistake : mistakes) {
            type(change, R.id.old_pwd_edit, mistake[0]);
            type(change, R.id.new_pwd_edit, mistake[1]);
            type(change, R.id.re_new_pwd_edit, mistake[2]);
            change.findViewById(R.id.pwd_finish_btn).performClick();
            waitForToast(mistake[3]);
        }
        // None of the refused attempts cleared the saved login password.
        assertFalse(CacheManager.getInstance().getString("loginPwd", "").isEmpty());
        // Only the old field is retyped; the new and repeat fields still hold the last row's
        // new12345, which becomes the password.
        type(change, R.id.old_pwd_edit, PASSWORD);
        change.findViewById(R.id.pwd_finish_btn).performClick();
        waitUntil("the change", change::isFinishing);
        assertFalse(UserSession.getInstance().isSessionActive());
        // The saved password is cleared to an empty string, not removed, since a null default
        // would show removal.
        assertEquals("", CacheManager.getInstance().getString("loginPwd", null));
        // The old password is now refused with 10062, and the new one logs in.
        assertEquals(10062, login("13800000015", PASSWORD));
        assertTrue(login("13800000015", "new12345") instanceof LoginResultBean);
    }

    /**
     * Walks the phone change through the password check, the new number and the SMS code. Refusals
     * at each step must keep the user on that step, and success must log out and move the account
     * to the new number.
     */
    @Test
    public void phoneChangeLogsOut() {
        server.addAccount("13800000099", "other123");
        MyAccountActivity account = account("13800000016");
        account.findViewById(R.id.item_phone).performClick();
        ChangePhoneActivity change = next(ChangePhoneActivity.class);
        change.findViewById(R.id.bt_change_phone).performClick();
        // The password, then the new phone (one that has an account is refused), then the SMS code.
        String[][] steps = {{"wrong123", "Wrong password"}, {PASSWORD, null},
                {"13800000099", change.getString(R.string.phone_exist)}, {"13800000017", null}};
        // ids and next are indexed by i / 2: steps 0 and 1 use the password screen, and steps 2
        // and 3 the new-number screen. A null complaint means the step passes and the next layout
        // must show.
        int[][] ids = {{R.id.edit_verify_pwd, R.id.btn_verify_pwd_finish}, {R.id.edit_input_phone, R.id.btn_input_phone_change}};
        View[] next = {change.findViewById(R.id.input_phone_layout), change.findViewById(R.id.send_valcode_layout)};
        for (int i = 0; i < steps.length; i++) {
            ShadowToast.reset();
            type(change, ids[i / 2][0], steps[i][0]);
            change.findViewById(ids[i / 2][1]).performClick();
            // Steps 2 and 3 submit a phone number, which first asks for confirmation in a dialog.
            if (i >= 2) {
                dialog("the confirmation").findViewById(R.id.confirm).performClick();
            }
            String complaint = steps[i][1];
            View shown = next[i / 2];
            waitUntil("step " + i, () -> complaint == null ? shown.isShown()
                    : complaint.equals(ShadowToast.getTextOfLatestToast()));
        }
        // Reads the code the server last sent to the new number, so the test can type it.
        String code = server.lastCode(4, "13800000017");
        // The first typed code is chosen to differ from the real one, so it must be refused.
        // Either outcome ends the wait, and the assertions after the loop show that the second
        // code finished the change.
        for (String typed : new String[]{code.equals("000000") ? "111111" : "000000", code}) {
            ShadowToast.reset();
            type(change, R.id.edit_valcode, typed);
            change.findViewById(R.id.bt_finish_change_phone).performClick();
            waitUntil("the answer", () -> "Wrong verification code".equals(ShadowToast.getTextOfLatestToast())
                    || change.isFinishing());
        }
        // Both the change screen and the account screen close once the phone has changed.
        assertTrue(change.isFinishing() && account.isFinishing());
        assertFalse(UserSession.getInstance().isSessionActive());
        // The old phone no longer logs in, while the new phone logs in with the unchanged
        // password.
        assertEquals(10060, login("13800000016", PASSWORD));
        assertTrue(login("13800000017", PASSWORD) instanceof LoginResultBean);
    }

    /**
     * Links WeChat after one declined attempt, links QQ once it is installed, then unlinks WeChat
     * and checks that QQ stays linked.
     */
    @Test
    public void weChatAndQqAreLinkedAndUnlinked() throws Exception {
        account("13800000018").findViewById(R.id.item_third).performClick();
        ThirdAuthInfoActivity third = next(ThirdAuthInfoActivity.class);
        String linked = third.getString(R.string.unbind);
        String notLinked = third.getString(R.string.not_bind);
        waitUntil("the links", () -> notLinked.equals(text(third, R.id.tv_weixin_bind_status)));

        // WeChat is installed; the user declines once, then agrees.
        SignInApps.installWeChat();
        // A null code stands for the user declining in WeChat. The second round's code comes from
        // the server's authorization, so that round links the account.
        for (String code : new String[]{null, server.authorizeWeChat("wx-18", "Tom in WeChat")}) {
            ShadowToast.reset();
            idleClick();
            third.findViewById(R.id.weixin_info_layout).performClick();
            SignInApps.weChatRequest();
            SignInApps.weChatAnswers(code);
            // Either the cancel toast or the linked status ends the wait; the nickname check after
            // the loop shows that the second round linked.
            waitUntil("the answer", () -> third.getString(R.string.tip_bind_auth_cancel)
                    .equals(ShadowToast.getTextOfLatestToast()) || linked.equals(text(third, R.id.tv_weixin_bind_status)));
        }
        assertEquals(third.getString(R.string.third_nick, "Tom in WeChat"), text(third, R.id.tv_weixin_nick));

        // QQ is not installed at first; once it is, its answer to the request links QQ.
        idleClick();
        third.findViewById(R.id.qq_info_layout).performClick();
        // Without QQ installed, the row only shows a toast and sends no request.
        waitForToast(third.getString(R.string.no_install_qq));
        SignInApps.installQq();
        idleClick();
        third.findViewById(R.id.qq_info_layout).performClick();
        // QQ's answer carries its openid and an access token issued by the server, which the app
        // exchanges to link the account.
        SignInApps.qqAnswers(third, new JSONObject().put("openid", "qq-18")
                .put("access_token", server.authorizeQq("qq-18", "Tom in QQ")));
        waitUntil("the QQ link", () -> linked.equals(text(third, R.id.tv_qq_bind_status)));

        // Unlinking WeChat leaves QQ linked.
        idleClick();
        third.findViewById(R.id.weixin_info_layout).performClick();
        // Tapping a linked row asks before unlinking; confirming the question unlinks it.
        dialog("the question").findViewById(R.id.confirm).performClick();
        waitUntil("the WeChat unlink", () -> notLinked.equals(text(third, R.id.tv_weixin_bind_status)));
        // Unlinking WeChat must not touch the QQ link.
        assertEquals(linked, text(third, R.id.tv_qq_bind_status));
    }
}
