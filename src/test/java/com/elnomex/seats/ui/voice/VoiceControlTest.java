package com.elnomex.seats.ui.voice;

import android.Manifest;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.speech.EventManagerFactory;
import com.baidu.tts.client.SpeechSynthesizer;
import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.VoiceManager;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.speech.DeviceSpeechConfig;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.VoiceActivity2;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Voice control from Home's centre button: the speech engines' part is played here (what the
 * recogniser heard, through the listener the app registered), the seat's by the seat stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class VoiceControlTest {
    private static final String PASSWORD = "abc12345";

    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /** Chat lines seen so far on the voice screen. */
    private int seen;

    @Test
    public void greetsOnceAsksWhichSeatSwitchesItsFanAndTellsWhatStopsIt() throws Exception {
        Seat a = seat("13700000001", "VOICE000000011", "AA:BB:CC:07:01:01", "nbgdck", "Seat A");
        Seat b = seat("13700000001", "VOICE000000012", "AA:BB:CC:07:01:02", "lxqaqh", "Seat B");
        MainActivity main = loggedInWithSeats("13700000001", 2);
        VoiceActivity2 voice = open(main);
        String[] greetings = {text(R.string.voice_tip_speak_1), text(R.string.voice_tip_speak_2)};
        expect(voice, greetings);
        assertFalse(CacheManager.getInstance().getBoolean("firstUseSpeech", true));

        // Nothing heard: the recogniser ends the session without words.
        AppRunner.tap(voice.findViewById(R.id.voice_bt_layout));
        expect(voice, text(R.string.user_not_speech));

        // The offline grammar hears the request; both seats take it, so the user picks one. Its
        // fan's value goes to it, and the tip follows when the seat reports the value.
        say(voice, "asr.partial", heard("turn on the fan", "seat", "FAN_ON"));
        expect(voice, "turn on the fan");
        Dialog dialog = AppRunner.dialog("the choice");
        assertEquals(text(R.string.sel_device), ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        ListView seats = dialog.findViewById(R.id.dialog_listview);
        assertEquals(2, seats.getCount());
        int pick = "Seat B".equals(((Map<?, ?>) seats.getItemAtPosition(0)).get("listview_item_name")) ? 0 : 1;
        seats.performItemClick(seats.getAdapter().getView(pick, null, seats), pick, pick);
        AppRunner.waitUntil("the write", () -> b.writes(SeatProfile.FAN).size() == 1);
        assertArrayEquals(new byte[]{1}, b.writes(SeatProfile.FAN).get(0));
        b.set(SeatProfile.AID_FAN, 1);
        expect(voice, "The fan is on");

        // Seat B switched off, the online bot understands the next one: Seat A, the only one left.
        b.powerOff();
        AppRunner.waitUntil("B off", () -> connected(1));
        say(voice, "unit.finish", understood("SEAT_FAN_OFF"));
        AppRunner.waitUntil("the write", () -> a.writes(SeatProfile.FAN).size() == 1);
        assertArrayEquals(new byte[]{0}, a.writes(SeatProfile.FAN).get(0));
        a.set(SeatProfile.AID_FAN, 0);
        expect(voice, "The fan is off");
        // Asked again, the seat is already off: the tip at once, nothing written.
        say(voice, "unit.finish", understood("SEAT_FAN_OFF"));
        expect(voice, "The fan is off");
        // A request no seat takes.
        say(voice, "asr.partial", heard("sing a song", "music", "PLAY"));
        expect(voice, "sing a song", text(R.string.please_speak_again));
        // No seat connected.
        a.powerOff();
        AppRunner.waitUntil("A off", () -> connected(0));
        say(voice, "asr.partial", heard("turn on the fan", "seat", "FAN_ON"));
        expect(voice, "turn on the fan", text(R.string.device_not_connect));
        assertEquals(1, a.writes(SeatProfile.FAN).size());
        assertEquals(1, b.writes(SeatProfile.FAN).size());
        List<String> spoken = Arrays.asList(greetings[0], greetings[1], text(R.string.user_not_speech),
                "The fan is on", "The fan is off", "The fan is off", text(R.string.please_speak_again),
                text(R.string.device_not_connect));
        AppRunner.waitUntil("the answers spoken", () -> spoken.equals(spoken()));

        // The next time the greetings show, unspoken.
        AppRunner.tap(voice.findViewById(R.id.img_close));
        assertTrue(voice.isFinishing());
        AppRunner.close(voice);
        VoiceActivity2 again = open(main);
        expect(again, greetings);
        assertEquals(spoken, spoken());

        // Without the microphone the screen closes.
        AppRunner.close(again);
        shadowOf(AppRunner.app()).denyPermissions(Manifest.permission.RECORD_AUDIO);
        VoiceActivity2 refused = open(main);
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO), Arrays.asList(request.requestedPermissions));
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        AppRunner.idleClick();
        assertEquals(text(R.string.tip_lack_permission_restart), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
    }

    /** A seat the account of phone bound earlier, switched on beside the phone. */
    private static Seat seat(String phone, String did, String mac, String model, String name) {
        TestSeatsApp.server.addAccount(phone, PASSWORD);
        TestSeatsApp.server.addDevice(phone, did, mac, model, name);
        return new Seat(mac).powerOn();
    }

    /** The user logs in; the app connects the seats and reads their models' speech configs. */
    private static MainActivity loggedInWithSeats(String phone, int seats) {
        MainActivity main = AppRunner.startLoggedIn(phone, PASSWORD);
        // A model's config may be listed twice while the app reads the list and the bundles at once.
        AppRunner.waitUntil("the seats connected", () -> connected(seats)
                && Arrays.stream(VoiceManager.getInstance().getDeviceConfigs().toArray()).filter(Objects::nonNull)
                .map(config -> ((DeviceSpeechConfig) config).getModelId()).distinct().count() == seats);
        // Granted at install (a normal permission); the others were granted at the first start.
        shadowOf(AppRunner.app()).grantPermissions(Manifest.permission.MODIFY_AUDIO_SETTINGS);
        return main;
    }

    /** Whether this many of the user's seats are connected. */
    private static boolean connected(int seats) {
        return DeviceManager.getInstance().getDevices().stream()
                .filter(device -> device.getConnectStatus() == Device.ConnectStatus.CONNECTED).count() == seats;
    }

    private VoiceActivity2 open(MainActivity main) {
        seen = 0;
        main.findViewById(R.id.tab_voice_img).performClick();
        return AppRunner.next(VoiceActivity2.class);
    }

    /** The user taps the microphone and speaks; the recogniser reports what it made of it. */
    private static void say(VoiceActivity2 voice, String event, JSONObject result) {
        voice.findViewById(R.id.voice_bt_layout).performClick();
        EventManagerFactory.report(event, result.toString());
        EventManagerFactory.report("asr.exit", "{}");
        AppRunner.idleClick();
    }

    /** The offline grammar's final result: the words and their domain and intent. */
    private static JSONObject heard(String words, String domain, String intent) throws Exception {
        JSONObject nlu = new JSONObject().put("results",
                new JSONArray().put(new JSONObject().put("domain", domain).put("intent", intent)));
        return new JSONObject().put("result_type", "final_result").put("best_result", words)
                .put("results_nlu", nlu.toString());
    }

    /** The online bot's answer: the intent it understood, "<DOMAIN>_<INTENT>". */
    private static JSONObject understood(String intent) throws Exception {
        JSONObject schema = new JSONObject().put("intent", intent);
        return new JSONObject().put("errno", 0).put("unit_response",
                new JSONArray().put(new JSONObject().put("response", new JSONObject().put("schema", schema))));
    }

    /** Waits for these lines to be the chat's next ones, and its last. */
    private void expect(VoiceActivity2 voice, String... lines) {
        RecyclerView list = voice.findViewById(R.id.recyclerview);
        int end = seen + lines.length;
        AppRunner.waitUntil("the chat lines " + Arrays.toString(lines), () -> list.getAdapter().getItemCount() == end
                && lines[lines.length - 1].equals(line(list, end - 1)));
        for (int i = 0; i < lines.length; i++) {
            assertEquals(lines[i], line(list, seen + i));
        }
        seen = end;
    }

    private static String line(RecyclerView list, int position) {
        RecyclerView.ViewHolder row = list.findViewHolderForAdapterPosition(position);
        return row == null ? null : ((TextView) row.itemView.findViewById(R.id.tv_content)).getText().toString();
    }

    private static List<String> spoken() {
        return SpeechSynthesizer.getInstance().getSpokenTexts();
    }

    private static String text(int id) {
        return AppRunner.app().getString(id);
    }
}
