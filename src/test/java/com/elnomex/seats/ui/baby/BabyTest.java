/*
 * Runs the app's baby screens under Robolectric against the test server, playing the user. Each
 * test logs in and adds seats on the server, then restarts the app so Home loads them. The detail
 * screen is opened by intent for a seat (a from-code plus the seat's id) or by tapping a row of
 * the list reached from tab 3 of Home. Names go through the separate name screen, whose result is
 * handed back to the detail screen by hand; the other fields go through picker dialogs. Every step
 * the app does in the background is followed by a waitUntil on what it shows.
 */
package com.elnomex.seats.ui.baby;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ui.main.BabyDetailActivity;
import com.elnomex.seats.ui.main.BabyListActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.ModifyBabyNameActivity;
import com.elnomex.seats.widget.NumberPickerView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.elnomex.seats.AppRunner.tap;
import static com.elnomex.seats.AppRunner.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Babies: the list from Me, the host's detail screen with its pickers, the baby of a seat, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class BabyTest {
    /**
     * The one password for every account here; loggedInWithSeats hands it to
     * AppRunner.startLoggedIn.
     */
    private static final String PASSWORD = "abc12345";

    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /** Opens the detail screen as the seat panel (3) or the bind screen (2) does. */
    private static BabyDetailActivity openForSeat(int from, String did) {
        // The extras carry the from-code and the seat's id; the caller passes 3 for the seat panel
        // and 2 for the bind screen.
        Intent intent = new Intent(AppRunner.app(), BabyDetailActivity.class);
        intent.putExtra("intent_from_activity", from);
        intent.putExtra("intent_device_id", did);
        return AppRunner.start(intent);
    }

    /** The user logs in; seats bound on another phone show after the app's next start. */
    private static MainActivity loggedInWithSeats(String phone, String... dids) {
        MainActivity first = AppRunner.startLoggedIn(phone, PASSWORD);
        // The index gives each seat its own MAC and name: the second id becomes
        // "AA:BB:CC:00:00:01", "Seat 1".
        for (int i = 0; i < dids.length; i++) {
            TestSeatsApp.server.addDevice(phone, dids[i], "AA:BB:CC:00:00:0" + i, "nbgdck", "Seat " + i);
        }
        // The seats were added on the server after login, so only a restart makes the app fetch
        // them.
        MainActivity main = AppRunner.restart(first);
        // Only the last id is waited for, so dids must hold at least one id; with none the index
        // is -1 and the call throws.
        AppRunner.waitUntil("the seats", () -> DeviceManager.getInstance().getDeviceById(dids[dids.length - 1]) != null);
        return main;
    }

    /**
     * Sets the value straight on the picker instead of scrolling it; pickerId must name a
     * NumberPickerView inside that dialog or the cast fails.
     */
    private static void pick(Dialog dialog, int pickerId, int value) {
        ((NumberPickerView) dialog.findViewById(pickerId)).setValue(value);
    }

    private static void setName(BabyDetailActivity detail, String name) {
        tap(detail.findViewById(R.id.name_layout));
        ModifyBabyNameActivity modify = AppRunner.next(ModifyBabyNameActivity.class);
        View finish = modify.findViewById(R.id.btn_fun_text);
        ((EditText) modify.findViewById(R.id.edit_baby_name)).setText("  ");
        assertFalse("no empty name", finish.isEnabled());
        ((EditText) modify.findViewById(R.id.edit_baby_name)).setText(name);
        tap(finish);
        assertTrue(modify.isFinishing());
        // Robolectric does not hand a finished activity's result back on its own; this feeds the
        // name screen's result code and intent to the detail screen's onActivityResult so the new
        // name shows there.
        shadowOf(detail).receiveResult(modify.getIntent(), shadowOf(modify).getResultCode(),
                shadowOf(modify).getResultIntent());
    }

    /** Fills birthday, sex, weight and height through the picker dialogs. */
    private static void fill(BabyDetailActivity detail, int year, int month, int day, boolean man, int kg, int cm) {
        tap(detail.findViewById(R.id.birthday_layout));
        // Each tap opens a new dialog, so the latest one is looked up again after every tap rather
        // than reusing one that is already closed.
        Dialog dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.number_picker_year, year);
        pick(dialog, R.id.number_picker_mouth, month);
        pick(dialog, R.id.number_picker_day, day);
        tap(dialog.findViewById(R.id.confirm));
        tap(detail.findViewById(R.id.sex_layout));
        // The sex dialog takes the choice on the tap itself, with no confirm step.
        tap(ShadowDialog.getLatestDialog().findViewById(man ? R.id.tv_man : R.id.tv_woman));
        tap(detail.findViewById(R.id.weight_layout));
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.number_picker_weight, kg);
        tap(dialog.findViewById(R.id.confirm));
        tap(detail.findViewById(R.id.height_layout));
        dialog = ShadowDialog.getLatestDialog();
        pick(dialog, R.id.number_picker_height, cm);
        tap(dialog.findViewById(R.id.confirm));
    }

    /**
     * sex is a string resource id, read through getString; the other fields are compared as shown,
     * such as "7 kg".
     */
    private static void assertShows(BabyDetailActivity detail, String name, String birthday, int sex, String weight,
                                    String height) {
        assertEquals(name, text(detail, R.id.tv_name));
        assertEquals(birthday, text(detail, R.id.tv_birthday));
        assertEquals(detail.getString(sex), text(detail, R.id.tv_sex));
        assertEquals(weight, text(detail, R.id.tv_weight));
        assertEquals(height, text(detail, R.id.tv_height));
    }

    private static BabyDetailActivity loaded(BabyDetailActivity detail) {
        // The info layout only shows once the baby is loaded, so the detail screen is not read
        // before that.
        AppRunner.waitUntil("the baby", () -> detail.findViewById(R.id.info_layout).isShown());
        return detail;
    }

    @Test
    public void seatBabyIsCreatedWhenNoneYetThenLoaded() {
        loggedInWithSeats("13800000701", "did-701a", "did-701b");

        // From the panel: code 10011, no baby yet, gives an empty form that needs every field.
        BabyDetailActivity panel = loaded(openForSeat(3, "did-701a"));
        assertEquals(panel.getString(R.string.not_set), text(panel, R.id.tv_name));
        setName(panel, "Anna");
        // Saved with only a name: the app refuses with the please-complete toast and the screen
        // stays open.
        tap(panel.findViewById(R.id.btn_fun_text));
        assertEquals(panel.getString(R.string.please_perfect_baby_info), ShadowToast.getTextOfLatestToast());
        // Traced: 2019, 3, 7, woman, 7, 95 shows later as "2019-03-07", woman, "7 kg", "95 cm",
        // with month and day padded to two digits.
        fill(panel, 2019, 3, 7, false, 7, 95);
        tap(panel.findViewById(R.id.btn_fun_text));
        AppRunner.waitUntil("the baby saved", panel::isFinishing);
        // RESULT_OK is what the caller sees when the baby is saved.
        assertEquals(Activity.RESULT_OK, shadowOf(panel).getResultCode());

        // From the bind screen, for the second seat.
        BabyDetailActivity bind = openForSeat(2, "did-701b");
        setName(bind, "Ben");
        fill(bind, 2021, 11, 30, true, 14, 101);
        tap(bind.findViewById(R.id.btn_fun_text));
        AppRunner.waitUntil("the baby saved", bind::isFinishing);

        // Each seat now loads its own baby from the server.
        assertShows(loaded(openForSeat(3, "did-701a")), "Anna", "2019-03-07", R.string.woman, "7 kg", "95 cm");
        assertShows(loaded(openForSeat(3, "did-701b")), "Ben", "2021-11-30", R.string.man, "14 kg", "101 cm");
    }

    private static RecyclerView rows(BabyListActivity list) {
        return (RecyclerView) list.findViewById(R.id.recyclerview);
    }

    private static BabyListActivity openList(MainActivity main) {
        // Tab 3 of Home holds the baby entry.
        tap(AppRunner.tab(main, 3).findViewById(R.id.baby_data_layout));
        return AppRunner.next(BabyListActivity.class);
    }

    private static String rowName(BabyListActivity list, int position) {
        // findViewHolderForAdapterPosition is null for a row not laid out yet, so callers first
        // wait until the list is shown.
        return text(rows(list).findViewHolderForAdapterPosition(position).itemView, R.id.tv_baby_name);
    }

    private static BabyDetailActivity openRow(BabyListActivity list, int position) {
        tap(rows(list).findViewHolderForAdapterPosition(position).itemView);
        return AppRunner.next(BabyDetailActivity.class);
    }

    @Test
    public void myBabiesAreListedEditedAndDeleted() {
        MainActivity main = loggedInWithSeats("13800000702", "did-702a", "did-702b");
        BabyListActivity list = openList(main);
        AppRunner.waitUntil("no babies", () -> list.findViewById(R.id.no_baby_layout).isShown());

        // Two babies given on the user's other phone.
        TestSeatsApp.server.addBaby("13800000702", "did-702a", "Cleo");
        TestSeatsApp.server.addBaby("13800000702", "did-702b", "Dan");
        // The open list already loaded an empty result; a new one is opened so it loads again and
        // picks up the two babies.
        list.finish();
        BabyListActivity two = openList(main);
        // The count can change before the list is laid out, so both the count and the list being
        // shown are waited for.
        AppRunner.waitUntil("two babies", () -> rows(two).getAdapter().getItemCount() == 2 && rows(two).isShown());
        assertEquals("Cleo", rowName(two, 0));
        assertEquals("Dan", rowName(two, 1));

        // Unset fields, weight and height too, show as not set; the name screen and pickers fill them in.
        BabyDetailActivity dan = openRow(two, 1);
        String notSet = dan.getString(R.string.not_set);
        assertShows(dan, "Dan", notSet, R.string.not_set, notSet, notSet);
        setName(dan, "Daniel");
        fill(dan, 2018, 5, 6, true, 50, 160);
        tap(dan.findViewById(R.id.btn_fun_text));
        AppRunner.waitUntil("the edit saved", dan::isFinishing);
        // The list stays open under the detail screen and reloads itself after the edit; row 1
        // changes from Dan to Daniel.
        AppRunner.waitUntil("the list reloaded", () -> "Daniel".equals(rowName(two, 1)));
        // The seat had no baby when the app loaded it: back tells the panel to refresh.
        BabyDetailActivity seat = loaded(openForSeat(3, "did-702b"));
        assertShows(seat, "Daniel", "2018-05-06", R.string.man, "50 kg", "160 cm");
        tap(seat.findViewById(R.id.back_img));
        // Back gives RESULT_OK so the seat panel refreshes its baby.
        assertEquals(Activity.RESULT_OK, shadowOf(seat).getResultCode());

        // Delete Cleo after the confirmation; the list reloads with Daniel alone.
        BabyDetailActivity cleo = openRow(two, 0);
        assertEquals("Cleo", text(cleo, R.id.tv_name));
        tap(cleo.findViewById(R.id.bt_delete));
        // Delete only happens after the confirm button of the question dialog.
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.confirm));
        AppRunner.waitUntil("the delete", cleo::isFinishing);
        assertEquals(cleo.getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        AppRunner.waitUntil("one baby left", () -> rows(two).getAdapter().getItemCount() == 1);
        assertEquals("Daniel", rowName(two, 0));
        // After Cleo's delete, seat did-702a has no baby, so its form is empty again.
        BabyDetailActivity none = loaded(openForSeat(3, "did-702a"));
        assertEquals(none.getString(R.string.not_set), text(none, R.id.tv_name));
    }

    @Test
    public void listErrorRetriesWhenServerIsBack() throws Exception {
        MainActivity main = loggedInWithSeats("13800000703", "did-703a");
        TestSeatsApp.server.addBaby("13800000703", "did-703a", "Eve");
        // The port is kept so the server comes back on the same base URL the app already uses.
        int port = java.net.URI.create(TestSeatsApp.server.getBaseUrl()).getPort();
        TestSeatsApp.server.stop();
        BabyListActivity list;
        try {
            list = openList(main);
            AppRunner.waitUntil("the error", () -> list.findViewById(R.id.error_layout).isShown());
            assertFalse(rows(list).isShown() || list.findViewById(R.id.no_baby_layout).isShown());
        } finally {
            TestSeatsApp.server.start(port);
        }
        // Tapping the error layout makes the list ask the server again.
        tap(list.findViewById(R.id.error_layout));
        AppRunner.waitUntil("the list", () -> rows(list).isShown());
        assertFalse(list.findViewById(R.id.error_layout).isShown());
        assertEquals("Eve", rowName(list, 0));
    }
}
