/*
 * Tests the seat panel, a DeviceActivity whose WebView shows the model's page bundle, by playing
 * the page itself. Calls go in through the DeviceWebBridge the app registers as cloud, and
 * everything the app sends back arrives as javascript: URLs that the Page shadow records. Helpers
 * seed the server with accounts and seats, log in, open a panel from the Home list and finish its
 * page load by hand. calls() turns the recorded URLs into argument strings per page function and
 * called() waits for one, while ask() and reply() route the page's HTTP requests through the app
 * to the test server. Before each test the H5ResourceManager singleton is dropped; after it,
 * paused and stopped screens are torn down.
 */
package com.elnomex.seats.ui.device.operate;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.Push;
import com.elnomex.seats.R;
import com.elnomex.seats.SignInApps;
import com.elnomex.seats.ble.DeviceAlarmManager;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.H5ResourceManager;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.ui.main.BabyDetailActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.message.MessageListActivity;
import com.elnomex.seats.util.DeviceWebBridge;
import com.elnomex.seats.widget.MainNavigateTabBar;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static com.elnomex.seats.AppRunner.text;
import static com.elnomex.seats.app.TestSeatsApp.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A seat's panel: the model's page fed by the seat and the server, and what the page reaches. The
 * page's script is played through window.cloud; the app's calls into the page are read back.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", shadows = PanelTest.Page.class)
public class PanelTest {
    /**
     * Every seeded account gets this password, and loggedIn signs in with it.
     */
    private static final String PASSWORD = "abc12345";

    @Rule
    public final AppRunner.FreshInstall install = new AppRunner.FreshInstall();

    /** A fresh process knows no seat model's bundle yet (the new install's folders hold none). */
    @Before
    public void noBundles() throws Exception {
        // The singleton lives in a private static field. Setting it to null through reflection
        // drops the instance an earlier test built, whose bundles sit in that install's folders.
        Field resources = H5ResourceManager.class.getDeclaredField("instance");
        resources.setAccessible(true);
        resources.set(null, null);
    }

    /** The screens a test left behind others (the panel behind its About) are closed too. */
    @After
    public void closeHidden() {
        // Stopping the paused screens first moves them into the stopped stage, so the second loop
        // destroys them along with the screens that were already stopped.
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.PAUSED)) {
            host.callActivityOnStop(screen);
        }
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.STOPPED)) {
            host.callActivityOnDestroy(screen);
        }
    }

    @Test
    public void seatValuesReachThePageWhileItsLinkIsUp() throws Exception {
        // The seat helper switches the seat on; powering it off here makes the panel open while
        // the seat is out of reach.
        Seat seat = seat("13700000001", "PANEL000000001", "AA:BB:CC:10:00:01", "nbgdck", "Car");
        seat.powerOff();
        DeviceActivity panel = open(loggedIn("13700000001"), "Car");
        // The bundle, unpacked for the first time, names its script library inside its folder.
        Path index = Paths.get(URI.create(page(panel).page)).resolveSibling("index.html");
        String html = new String(Files.readAllBytes(index), StandardCharsets.UTF_8);
        // The whole page is the failure message, so a wrong script tag shows what was written
        // instead.
        assertTrue(html, html.contains("<script src=\"js/machtalk_ws_sdk.js\">"));
        // A seat out of reach makes the app call offline() with no arguments, which calls()
        // records as an empty string.
        called(panel, "offline", "");

        // The seat is switched on: the panel connects it and reads it per config.txt, bit fields too.
        seat.powerOn();
        called(panel, "online", "");
        // query() returns empty text until the seat has been read, and values() maps that to an
        // empty object, so the wait holds until all five values are in.
        AppRunner.waitUntil("the seat's values", () -> values(panel).length() == 5);
        JSONObject as = values(panel);
        assertEquals("100", as.getString("101"));
        assertEquals("23.5", as.getString("103"));
        // Values 108 and 109 are the settings byte's bit fields, split out per config.txt: light 0
        // and volume 2.
        assertEquals("0", as.getString("108"));
        assertEquals("2", as.getString("109"));
        // A seat connecting while its panel is open stays the user's.
        assertEquals("13700000001", server.hostOf("PANEL000000001"));

        // The seat reports temperature in tenths, so 251 reaches the page as 25.1.
        seat.set(SeatProfile.AID_TEMPERATURE, 251);
        // Each change is pushed as a post() with an opt command that names only the value that
        // changed.
        called(panel, "post", "{\"to\":\"PANEL000000001\",\"cmd\":\"opt\",\"as\":{\"103\":\"25.1\"}}");
        seat.set(SeatProfile.AID_SEATED, 1);
        called(panel, "post", "{\"to\":\"PANEL000000001\",\"cmd\":\"opt\",\"as\":{\"102\":\"1\"}}");
        seat.powerOff();
        // A count of 2 tells this offline call apart from the one at the start, which called()
        // alone would already match.
        AppRunner.waitUntil("offline again", () -> calls(panel, "offline").size() == 2);
    }

    @Test
    public void settingsOfThePageAreWrittenToTheSeat() {
        Seat seat = seat("13700000002", "PANEL000000002", "AA:BB:CC:10:00:02", "nbgdck", "Van");
        DeviceActivity panel = open(loggedIn("13700000002"), "Van");
        // The bridge object is fetched once and used for every call the page would make.
        DeviceWebBridge cloud = cloud(panel);
        AppRunner.waitUntil("the seat's values", () -> values(panel).length() == 5);

        // Bit fields of the settings byte, from its top: light (1 bit), volume (2 bits).
        cloud.opt("108", "1");
        // Light on with the volume read earlier as 2: the light bit gives 0x80 and volume 2 in
        // bits 6 and 5 gives 0x40, so 0xc0.
        assertArrayEquals(new byte[]{(byte) 0xc0}, last(seat.writes(SeatProfile.SETTINGS)));
        // The write alone does not tell the page; the seat's own report of the new light value
        // does.
        seat.set(SeatProfile.AID_LIGHT, 1);
        called(panel, "post", "{\"to\":\"PANEL000000002\",\"cmd\":\"opt\",\"as\":{\"108\":\"1\"}}");
        cloud.opt("109", "3");
        // Volume 3 sets both volume bits: 0x80 + 0x60 = 0xe0.
        assertArrayEquals(new byte[]{(byte) 0xe0}, last(seat.writes(SeatProfile.SETTINGS)));
        seat.set(SeatProfile.AID_VOLUME, 3);
        called(panel, "post", "{\"to\":\"PANEL000000002\",\"cmd\":\"opt\",\"as\":{\"109\":\"3\"}}");
        // One optArray call writes each characteristic it touches: the fan gets 1, and turning the
        // light off while volume stays 3 leaves 0x60.
        cloud.optArray(new String[]{"105", "108"}, new String[]{"1", "0"});
        assertArrayEquals(new byte[]{1}, last(seat.writes(SeatProfile.FAN)));
        assertArrayEquals(new byte[]{0x60}, last(seat.writes(SeatProfile.SETTINGS)));

        // Nothing reaches a seat that is gone.
        seat.powerOff();
        called(panel, "offline", "");
        cloud.opt("105", "0");
        // After the seat goes offline the opt is dropped, so the fan still has only the write from
        // the optArray call.
        assertEquals(1, seat.writes(SeatProfile.FAN).size());
    }

    @Test
    public void alarmsAreSetOnTheServerAndTheSeatAndCleared() throws Exception {
        Seat seat = seat("13700000003", "PANEL000000003", "AA:BB:CC:10:00:03", "nbgdck", "Bus");
        seat.powerOff();
        // The user's other phone, beside the seat, reported a child left in it.
        server.raiseAlarm("13700000003", "PANEL000000003", 120);
        DeviceActivity panel = open(loggedIn("13700000003"), "Bus");
        DeviceWebBridge cloud = cloud(panel);
        // Even with the seat off, the opened panel learns of the server's alarm and calls
        // updateAlarmStatus with the id and 1.
        called(panel, "updateAlarmStatus", "120,1");
        // The bell switch of this alarm starts on.
        cloud.getBellSwitchStatus(120);
        called(panel, "updateBellSwitch", "120,1");
        // Clearing the alarm answers the page with status 0, shows a toast, and sets the server's
        // exist flag to 0.
        cloud.clearAlarm(120);
        called(panel, "updateAlarmStatus", "120,0");
        assertEquals(panel.getString(R.string.clear_alarm_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, reply(panel, "v1/device/alarm/exist", "{\"did\":\"PANEL000000003\",\"dvid\":\"120\"}")
                .getJSONObject("data").getInt("exist"));

        // The alarm sound of a child left in the seat, off and back.
        cloud.bellSwitch(120, 0);
        called(panel, "updateBellSwitch", "120,0");
        Device bus = DeviceManager.getInstance().getDeviceById("PANEL000000003");
        // The bell switch is also stored in the app's copy of the device's alarm config.
        assertFalse(DeviceAlarmManager.getInstance().findAlarmConfig(bus.getAlarmConfig(), 120).isBellEnable());
        // Counting first makes the wait need a fresh answer; called() alone would be satisfied by
        // the earlier 120,0.
        int before = calls(panel, "updateBellSwitch").size();
        cloud.getBellSwitchStatus(120);
        AppRunner.waitUntil("the bell as kept", () -> calls(panel, "updateBellSwitch").size() > before);
        assertEquals("120,0", last(calls(panel, "updateBellSwitch")));

        // The temperature alarm: the server keeps it, the seat gets it, the page hears back.
        seat.powerOn();
        AppRunner.waitUntil("the seat's values", () -> values(panel).length() == 5);
        // Over its limit the bell rings; switched off, with the reading under its new limit, it stops.
        MediaPlayer[] bell = new MediaPlayer[1];
        // The listener captures each MediaPlayer as it is created, so the bell's player can be
        // checked once the app makes it; the one-element array lets the lambda assign it.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> bell[0] = player);
        // The seat reads 23.5, so a limit of 20 is exceeded and the bell rings.
        cloud.alarmConfig("{\"deviceValueId\":103,\"enable\":\"1\",\"maxValue\":\"20\"}");
        AppRunner.waitUntil("the bell", () -> bell[0] != null && bell[0].isPlaying());
        // Disabled, with a limit above the reading, the bell stops.
        cloud.alarmConfig("{\"deviceValueId\":103,\"enable\":\"0\",\"maxValue\":\"30.5\"}");
        AppRunner.waitUntil("the bell stopped", () -> !bell[0].isPlaying());
        cloud.alarmConfig("{\"deviceValueId\":103,\"enable\":\"1\",\"maxValue\":\"30.5\"}");
        // Enabling again at 30.5 answers the page with code 0 and echoes the config it was given.
        called(panel, "updateAlarmConfig",
                "{\"code\":0,\"alarm_config\":{\"deviceValueId\":103,\"enable\":\"1\",\"maxValue\":\"30.5\"}}");
        assertArrayEquals(new byte[]{1}, last(seat.writes(SeatProfile.TEMP_ALARM)));
        // 30.5 in tenths is 305, or 0x0131, written low byte first as 0x31 then 0x01.
        assertArrayEquals(new byte[]{0x31, 0x01}, last(seat.writes(SeatProfile.TEMP_LIMIT)));
        int limits = seat.writes(SeatProfile.TEMP_LIMIT).size();
        // A config without maxValue turns the seat's alarm off and writes no new limit, as the
        // unchanged count shows.
        cloud.alarmConfig("{\"deviceValueId\":103,\"enable\":\"0\"}");
        called(panel, "updateAlarmConfig", "{\"code\":0,\"alarm_config\":{\"deviceValueId\":103,\"enable\":\"0\"}}");
        assertArrayEquals(new byte[]{0}, last(seat.writes(SeatProfile.TEMP_ALARM)));
        assertEquals(limits, seat.writes(SeatProfile.TEMP_LIMIT).size());
        // The server keeps enable 0 together with the last limit 30.5, so a partial config merges
        // into the stored one.
        JSONObject kept = reply(panel, "v1/device/detail", "{\"did\":\"PANEL000000003\"}")
                .getJSONObject("data").getJSONArray("alarmInfo").getJSONObject(0);
        assertEquals("0", kept.getString("enable"));
        assertEquals("30.5", kept.getString("maxValue"));
        // The server refuses a config of no alarm.
        cloud.alarmConfig("{\"enable\":\"1\"}");
        AppRunner.waitUntil("the refusal", () -> !last(calls(panel, "updateAlarmConfig")).startsWith("{\"code\":0"));
    }

    @Test
    public void aboutShowsTheSeatAndResetRestoresItsAlarms() throws Exception {
        server.publishFirmware("lxqaqh", "1.0.0.2", SeatProfile.firmware("1.0.0.2", 4104));
        Seat seat = seat("13700000004", "PANEL000000004", "AA:BB:CC:10:00:04", "lxqaqh", "Jeep");
        DeviceActivity panel = open(loggedIn("13700000004"), "Jeep");
        DeviceWebBridge cloud = cloud(panel);
        called(panel, "updateNewVersion", "true");

        // The page chooses which About entries appear; both upgrade and reset are asked for here.
        cloud.about("{\"showUpgrade\":true,\"showReset\":true}");
        DeviceAboutActivity about = AppRunner.next(DeviceAboutActivity.class);
        assertEquals("Jeep", text(about, R.id.name_txt));
        assertEquals("Smart Seat L1", text(about, R.id.device_model_txt));
        assertEquals("PANEL000000004", text(about, R.id.device_id_txt));
        assertEquals("AA:BB:CC:10:00:04", text(about, R.id.mac_txt));
        assertEquals("1.0.0.1", text(about, R.id.version_txt));
        assertEquals(View.VISIBLE, about.findViewById(R.id.version_img).getVisibility());
        // The upgrade row opens the upgrade screen.
        AppRunner.tap(about.findViewById(R.id.upgrade_layout));
        assertEquals(DeviceUpgradeActivity.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());

        // The user's alarm settings go; the catalog's return to the seat.
        cloud.alarmConfig("{\"deviceValueId\":103,\"enable\":\"0\",\"maxValue\":\"28\"}");
        AppRunner.waitUntil("the alarm off", () -> seat.writes(SeatProfile.TEMP_ALARM).size() > 0
                && last(seat.writes(SeatProfile.TEMP_ALARM))[0] == 0);
        // Reset drops the user's alarm settings and reapplies the catalog's. The page is told to
        // reQuery, the seat's alarm comes back on with a limit of 35, and the server keeps no
        // alarmInfo.
        AppRunner.tap(about.findViewById(R.id.reset_btn));
        AppRunner.waitForToast(about.getString(R.string.reset_success));
        called(panel, "reQuery", "");
        AppRunner.waitUntil("the alarm on", () -> last(seat.writes(SeatProfile.TEMP_ALARM))[0] == 1);
        assertTrue(new JSONObject(cloud.query()).getString("alarm_config").contains("\"maxValue\":\"35\""));
        assertEquals(0, reply(panel, "v1/device/detail", "{\"did\":\"PANEL000000004\"}")
                .getJSONObject("data").getJSONArray("alarmInfo").length());

        seat.powerOff();
        called(panel, "offline", "");
        // A seat that is offline cannot be reset; only the offline toast answers.
        AppRunner.tap(about.findViewById(R.id.reset_btn));
        assertEquals(about.getString(R.string.device_offline), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void renamesAndSharesTheSeat() throws Exception {
        // bound() creates no Seat, so this seat stays off; renaming and sharing need only the
        // server.
        bound("13700000041", "NAMES000000001", "Old name");
        DeviceActivity panel = open(loggedIn("13700000041"), "Old name");
        DeviceWebBridge cloud = cloud(panel);

        cloud.editName();
        DeviceModifyNameActivity rename = AppRunner.next(DeviceModifyNameActivity.class);
        EditText name = rename.findViewById(R.id.name_edit);
        name.setText("");
        // An empty name disables the save button.
        assertFalse("no empty name", rename.findViewById(R.id.btn_fun_text).isEnabled());
        name.setText("Minivan");
        AppRunner.tap(rename.findViewById(R.id.btn_fun_text));
        AppRunner.waitUntil("the rename", rename::isFinishing);
        // The rename screen's result has to be delivered to the panel by hand before the panel
        // calls updateDeviceName.
        back(panel, rename);
        called(panel, "updateDeviceName", "Minivan");
        assertEquals("Minivan", cloud.getDeviceName());
        assertEquals("Minivan", reply(panel, "v1/device/detail", "{\"did\":\"NAMES000000001\"}")
                .getJSONObject("data").getString("deviceName"));

        // The share code's QR, once the server can be reached again.
        int port = java.net.URI.create(server.getBaseUrl()).getPort();
        server.stop();
        DeviceShareActivity share;
        try {
            cloud.shareDevice();
            share = AppRunner.next(DeviceShareActivity.class);
            View failed = share.findViewById(R.id.loading_fail);
            // With the server down, the share screen shows its failure view, and tapping that view
            // retries the load.
            AppRunner.waitUntil("the failure", failed::isShown);
        } finally {
            server.start(port);
        }
        AppRunner.tap(share.findViewById(R.id.loading_fail));
        ImageView code = share.findViewById(R.id.code_img);
        AppRunner.waitUntil("the code", code::isShown);
        // The QR in the share screen must decode to the server's own share code for this seat.
        assertEquals(server.shareCode("13700000041", "NAMES000000001"),
                decode(((BitmapDrawable) code.getDrawable()).getBitmap()));
    }

    @Test
    public void hostSeesUsersFirstAndRemovesOrHandsOn() throws Exception {
        // One host and two accounts that joined the seat.
        bound("13700000051", "USERS000000001", "Family", "13700000052", "13700000053");
        DeviceActivity panel = open(loggedIn("13700000051"), "Family");
        // updateShareShow is true while the seat has users besides the host.
        called(panel, "updateShareShow", "true");
        cloud(panel).deviceUsers();
        DeviceUsersActivity users = AppRunner.next(DeviceUsersActivity.class);
        RecyclerView list = users.findViewById(R.id.recycler_view);
        // The host's row comes first, with a host label and no menu button; tapping the label
        // opens the host instructions.
        AppRunner.waitUntil("three users", () -> list.getChildCount() == 3);
        assertTrue(list.getChildAt(0).findViewById(R.id.host_txt).isShown());
        assertFalse(list.getChildAt(0).findViewById(R.id.operate_btn).isShown());
        AppRunner.tap(list.getChildAt(0).findViewById(R.id.host_txt));
        assertEquals(HostInstructionActivity.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());

        // The last user is removed; the seat stays with its host.
        menu(list.getChildAt(2), R.id.tv_modify);
        confirm();
        AppRunner.waitUntil("two users", () -> list.getChildCount() == 2);
        // The server's user list must keep the second user and lose the third.
        String left = reply(panel, "v1/device/users", "{\"did\":\"USERS000000001\"}").getJSONArray("data").toString();
        assertTrue(left, left.contains("13700000052") && !left.contains("13700000053"));
        assertEquals("13700000051", server.hostOf("USERS000000001"));

        // The host role goes to the other; the list then shows only the host.
        menu(list.getChildAt(1), R.id.tv_to_top);
        confirm();
        // Once the role has gone, the list shows only the host's row and the non-host layout
        // appears.
        AppRunner.waitUntil("the host alone", () -> list.getChildCount() == 1
                && users.findViewById(R.id.non_host_layout).isShown());
        assertEquals("13700000052", server.hostOf("USERS000000001"));
        back(panel, users);
        // Back on the panel, the share button is hidden, since this account is no longer the host.
        called(panel, "updateShareShow", "false");
    }

    @Test
    public void deletesAsUserAsLoneHostAndAsHostWithOthers() throws Exception {
        // The first seat is held by another account that this user joined; the user holds the
        // other two, one of them with another account joined.
        bound("13700000062", "DELET000000001", "Theirs", "13700000061");
        bound("13700000061", "DELET000000002", "Mine");
        bound("13700000061", "DELET000000003", "Shared", "13700000063");
        MainActivity main = loggedIn("13700000061");

        DeviceActivity panel = open(main, "Theirs");
        cloud(panel).deleteDevice();
        // Deleting as a user asks with the seat's name and removes it only from this user's list;
        // the host keeps it.
        assertEquals(panel.getString(R.string.tip_del, "Theirs"), confirm());
        AppRunner.waitUntil("the panel gone", panel::isFinishing);
        AppRunner.waitUntil("the seat gone", () -> DeviceManager.getInstance().getDeviceById("DELET000000001") == null);
        assertEquals("13700000062", server.hostOf("DELET000000001"));
        // The panel is closed by hand before the next one opens from the same main screen.
        AppRunner.close(panel);

        // Not while the seat upgrades; then the lone host frees it.
        panel = open(main, "Mine");
        Device mine = DeviceManager.getInstance().getDeviceById("DELET000000002");
        // While the seat is upgrading, delete is refused with a toast and no question.
        mine.setUpgradeStatus(Device.UpgradeStatus.UPGRADING);
        cloud(panel).deleteDevice();
        assertEquals(panel.getString(R.string.device_upgrading_can_not_delete), ShadowToast.getTextOfLatestToast());
        mine.setUpgradeStatus(Device.UpgradeStatus.NOT);
        cloud(panel).deleteDevice();
        // A lone host gets the host prompt, and afterwards the server has no host for the seat.
        assertEquals(panel.getString(R.string.tip_host_delete), confirm());
        AppRunner.waitUntil("the panel gone", panel::isFinishing);
        assertNull(server.hostOf("DELET000000002"));
        AppRunner.close(panel);

        // The host of a seat others use hands it on first.
        panel = open(main, "Shared");
        cloud(panel).deleteDevice();
        assertEquals(panel.getString(R.string.host_delete_warn), confirm());
        // The dialog lists the other users; the only one is chosen and confirmed, and the server
        // then makes it the host.
        ListView others = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_listview);
        assertEquals(1, others.getAdapter().getCount());
        others.performItemClick(others.getAdapter().getView(0, null, others), 0, 0);
        confirm();
        AppRunner.waitUntil("the panel gone", panel::isFinishing);
        assertEquals("13700000063", server.hostOf("DELET000000003"));
    }

    @Test
    public void pageReachesTheBabyTheMessagesWeChatAndTheServer() throws Exception {
        bound("13700000071", "PAGES000000001", "Pram");
        server.addBaby("13700000071", "PAGES000000001", "Mia");
        DeviceActivity panel = open(loggedIn("13700000071"), "Pram");
        DeviceWebBridge cloud = cloud(panel);
        // The panel tells the page a baby is set for the seat.
        called(panel, "updateBabyInfo", "true");
        // The page's queries leave the baby shown.
        cloud.query();
        AppRunner.idleClick();
        assertEquals("true", last(calls(panel, "updateBabyInfo")));

        cloud.babyInfo();
        BabyDetailActivity baby = AppRunner.next(BabyDetailActivity.class);
        AppRunner.waitUntil("the baby", () -> baby.findViewById(R.id.info_layout).isShown());
        // Deleting the baby on its detail screen and confirming makes the panel send false.
        AppRunner.tap(baby.findViewById(R.id.bt_delete));
        confirm();
        called(panel, "updateBabyInfo", "false");

        // The seat's messages.
        alarm("PAGES000000001");
        called(panel, "updateUnreadMsgCount", "1");
        alarm("PAGES000000001");
        called(panel, "updateUnreadMsgCount", "2");
        assertEquals(2, cloud.getUnreadMsgNum());
        cloud.showMsg();
        Intent messages = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(MessageListActivity.class.getName(), messages.getComponent().getClassName());
        assertEquals("PAGES000000001", messages.getStringExtra("intent_device_id"));
        // Messages open for this seat and for message type MSG_TYPE_OTHER.
        assertEquals(MessageListActivity.MSG_TYPE_OTHER, messages.getIntExtra("loadMsgType", 0));

        // Sharing the panel to WeChat: to moments, to a chat.
        String share = "{\"target\":\"weixin\",\"type\":\"web_page\",\"url\":\"https://seats.example/pram\","
                + "\"title\":\"Pram\",\"scene\":\"";
        cloud.thirdShare(share + "scene_moments\"}");
        // Without WeChat installed the share only shows a toast.
        assertEquals(panel.getString(R.string.no_install_weixin), ShadowToast.getTextOfLatestToast());
        SignInApps.installWeChat();
        cloud.thirdShare(share + "scene_moments\"}");
        // The request is read back from the extras of the intent sent to WeChat.
        SendMessageToWX.Req sent = sentToWeChat();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, sent.scene);
        assertEquals("https://seats.example/pram", ((WXWebpageObject) sent.message.mediaObject).webpageUrl);
        assertEquals("Pram", sent.message.title);
        cloud.thirdShare(share + "scene_session\"}");
        assertEquals(SendMessageToWX.Req.WXSceneSession, sentToWeChat().scene);

        // The page's own requests: without the session, and to no server.
        JSONObject privacy = ask(panel, "privacy", "v1/app/privacy", "GET", "", false).getJSONObject("data");
        assertEquals(0, privacy.getInt("code"));
        assertEquals("1", privacy.getJSONObject("data").getString("version"));
        // A path the server does not serve (404) gets the failure answer too.
        assertEquals(-1, ask(panel, "none", "v1/app/none", "GET", "", false).getJSONObject("data").getInt("code"));
        // A request to an address with no server behind it fails with code -1 and the
        // server-unreachable message.
        JSONObject gone = ask(panel, "gone", "http://127.0.0.1:1/gone", "POST", "{\"a\":1}", true)
                .getJSONObject("data");
        assertEquals(-1, gone.getInt("code"));
        assertEquals(panel.getString(R.string.tip_server_unconnect), gone.getString("msg"));
    }

    /** The panel's WebView as its page sees it: every call the app makes into the page. */
    @Implements(WebView.class)
    public static class Page extends ShadowWebView {
        /**
         * Each call the app makes into the page, in the order of loadUrl, without its scheme.
         */
        final List<String> calls = new ArrayList<>();
        String page;

        @Implementation
        @Override
        protected void loadUrl(String url) {
            // javascript: URLs are calls into the page and anything else is a page load. super
            // still runs, so ShadowWebView records both as before.
            if (url.startsWith("javascript:")) {
                calls.add(url.substring("javascript:".length()));
            } else {
                page = url;
            }
            super.loadUrl(url);
        }
    }

    /** The account of phone binds a seat on another phone; the seat is switched on beside this phone. */
    private static Seat seat(String phone, String did, String mac, String model, String name) {
        server.addAccount(phone, PASSWORD);
        server.addDevice(phone, did, mac, model, name);
        // powerOn returns the Seat, so the switched-on Seat is what the caller gets.
        return new Seat(mac).powerOn();
    }

    /** The account of phone binds a seat on another phone, and other accounts join it there. */
    private static void bound(String phone, String did, String name, String... joining) {
        server.addAccount(phone, PASSWORD);
        // The MAC comes from the id. For NAMES000000001, characters 12 to 14 give 01 and 10 to 12
        // give 00, making AA:BB:CC:11:01:00; an id shorter than 14 characters throws.
        server.addDevice(phone, did, "AA:BB:CC:11:" + did.substring(12, 14) + ":" + did.substring(10, 12),
                "nbgdck", name);
        for (String other : joining) {
            // Each joining account is created before it joins the seat.
            server.addAccount(other, PASSWORD);
            server.joinDevice(other, did);
        }
    }

    private static MainActivity loggedIn(String phone) {
        return AppRunner.startLoggedIn(phone, PASSWORD);
    }

    /** A tap on the seat's row on Home opens its panel; the WebView then finishes its page. */
    private static DeviceActivity open(MainActivity main, String name) {
        // Home is the tab bar's current fragment after login, and its list holds a row per seat.
        View home = ((MainNavigateTabBar) main.findViewById(R.id.main_tab_bar)).getCurrentFragment().getView();
        RecyclerView list = home.findViewById(R.id.recyclerview);
        View[] row = new View[1];
        // The one-element array carries the row out of the lambda; the wait lasts until the list
        // has laid out a row with that name.
        AppRunner.waitUntil("the row " + name, () -> (row[0] = row(list, name)) != null);
        row[0].performClick();
        DeviceActivity panel = AppRunner.next(DeviceActivity.class);
        WebView web = panel.findViewById(R.id.web_device);
        // The WebView shadow loads nothing, so the test waits for the recorded URL and then calls
        // the client's onPageFinished itself with it.
        AppRunner.waitUntil("the page", () -> page(panel).page != null);
        shadowOf(web).getWebViewClient().onPageFinished(web, page(panel).page);
        AppRunner.idleClick();
        return panel;
    }

    private static View row(RecyclerView list, String name) {
        // Only rows laid out as children are searched, so a row that is not laid out returns null.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.tv_device_name);
            if (text != null && name.equals(text.getText().toString())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static Page page(DeviceActivity panel) {
        // Shadow.extract returns the Page because the class's Config registers it as the WebView
        // shadow.
        return Shadow.extract(panel.findViewById(R.id.web_device));
    }

    /** window.cloud, as the page's script calls it. */
    private static DeviceWebBridge cloud(DeviceActivity panel) {
        // The app registers its bridge as the JavaScript interface named cloud.
        return (DeviceWebBridge) page(panel).getJavascriptInterface("cloud");
    }

    /**
     * The arguments of every call of the page's function fn so far, in order: as written for a
     * plain call, or the string handed over by the app's guarded call.
     */
    private static List<String> calls(DeviceActivity panel, String fn) {
        List<String> args = new ArrayList<>();
        for (String call : page(panel).calls) {
            // A plain call keeps its raw argument text: updateAlarmStatus(120,1) gives 120,1 and
            // offline() gives an empty string.
            if (call.startsWith(fn + "(")) {
                args.add(call.substring(fn.length() + 1, call.length() - 1));
            } else if (call.startsWith("if(typeof " + fn + " ==")) {
                // In a guarded call, the text from the quote after fn( up to the last ") } else"
                // is a JSON string literal. Wrapping it in brackets and parsing it unescapes it.
                String quoted = call.substring(call.indexOf(fn + "(\"") + fn.length() + 1,
                        call.lastIndexOf(") } else"));
                try {
                    args.add(new JSONArray("[" + quoted + "]").getString(0));
                } catch (JSONException e) {
                    throw new AssertionError(e);
                }
            }
        }
        return args;
    }

    /** Waits until the app called fn in the page with these arguments. */
    private static void called(DeviceActivity panel, String fn, String args) {
        // The wait's message lists the arguments seen so far, so a timeout shows what arrived
        // instead.
        AppRunner.waitUntil(fn + "(" + args + ") in " + calls(panel, fn), () -> calls(panel, fn).contains(args));
    }

    /** The seat's values as the page's query() gets them. */
    private static JSONObject values(DeviceActivity panel) {
        try {
            String all = cloud(panel).query();
            // Empty text from query() becomes an empty object, so callers can count values before
            // the seat is read.
            return all.isEmpty() ? new JSONObject() : new JSONObject(all).getJSONObject("as");
        } catch (JSONException e) {
            throw new AssertionError(e);
        }
    }

    /** The page asks through the app (httpReq); gives the app's answer {flag, url, data}. */
    private static JSONObject ask(DeviceActivity panel, String flag, String url, String method, String params,
                                  boolean auth) throws JSONException {
        // The count before the request marks the answer at that index as this request's, skipping
        // any earlier answers.
        int before = calls(panel, "httpReqResp").size();
        cloud(panel).httpReq(flag, url, method, params, auth);
        AppRunner.waitUntil("the answer to " + url, () -> calls(panel, "httpReqResp").size() > before);
        JSONObject answer = new JSONObject(calls(panel, "httpReqResp").get(before));
        // The app echoes the flag and URL, which is how the page pairs answers with requests.
        assertEquals(flag, answer.getString("flag"));
        assertEquals(url, answer.getString("url"));
        return answer;
    }

    /** The page asks the server with the session (POST, params' fields); the reply must be a success. */
    private static JSONObject reply(DeviceActivity panel, String url, String params) throws JSONException {
        JSONObject reply = ask(panel, "ask", url, "POST", params, true).getJSONObject("data");
        // A code other than 0 fails with the whole reply as its message.
        assertEquals(reply.toString(), 0, reply.getInt("code"));
        return reply;
    }

    /** The question on screen: its message, after tapping its confirm button. */
    private static String confirm() {
        Dialog dialog = AppRunner.dialog("a question");
        String message = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        AppRunner.tap(dialog.findViewById(R.id.confirm));
        return message;
    }

    /** The screen the app started from another goes back to it with its result. */
    private static void back(Activity from, Activity screen) {
        // The screen's own intent stands in as the request when its result goes back.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(),
                shadowOf(screen).getResultIntent());
    }

    /** The row's menu button, then an entry of its menu. */
    private static void menu(View row, int entry) {
        AppRunner.tap(row.findViewById(R.id.operate_btn));
        // The latest popup window is the row's menu just opened by the tap.
        PopupWindow popup = shadowOf(AppRunner.app()).getLatestPopupWindow();
        AppRunner.tap(popup.getContentView().findViewById(entry));
    }

    private static <T> T last(List<T> list) {
        // An empty list fails the assertion here rather than with an index error.
        assertNotEquals(0, list.size());
        return list.get(list.size() - 1);
    }

    /** What the app handed WeChat. */
    private static SendMessageToWX.Req sentToWeChat() {
        Intent sent = shadowOf(AppRunner.app()).getNextStartedActivity();
        // The intent must go to WeChat's package before its extras are read as a request.
        assertEquals("com.tencent.mm", sent.getComponent().getPackageName());
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.fromBundle(sent.getExtras());
        return req;
    }

    /** A push of the seat's alarm arrives for the user. */
    private static void alarm(String did) {
        // The push data names the seat and the signed-in user as its receiver.
        Push.arrive("Seats", "Alarm", "alarm", Push.data("did", did, "title", "Alarm", "content", "Child left", "uid", Push.me()));
    }

    /** The text of a QR code in a picture (its unset pixels are transparent). */
    private static String decode(Bitmap picture) throws Exception {
        int width = picture.getWidth();
        int height = picture.getHeight();
        int[] pixels = new int[width * height];
        picture.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            // Anything but opaque black becomes white. Transparent pixels are 0, which the
            // luminance source would otherwise read as black.
            pixels[i] = pixels[i] == Color.BLACK ? Color.BLACK : Color.WHITE;
        }
        // ZXing binarizes the luminance and decodes the QR code, returning its text.
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(width, height, pixels)))).getText();
    }
}
