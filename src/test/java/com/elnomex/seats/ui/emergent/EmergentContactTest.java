/*
 * Robolectric tests drive the emergency-contact screen, reached from the Me tab of a logged-in
 * MainActivity, and check both the shown list and the server's copy. Contacts go in through the
 * inline form, through AddEmergentActivity (the add helper, and the edit helper for existing rows)
 * or straight through ServerApi (addOnServer). waitForList polls the RecyclerView's adapter until
 * the names match in order, then hands back its data. serverContacts and addOnServer subscribe to
 * ServerApi and block through AppRunner.waitUntil until a result or completion arrives. Each test
 * runs under the FreshInstall rule field.
 */
package com.elnomex.seats.ui.emergent;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.model.bean.EmergentContactBean;
import com.elnomex.seats.ui.emergent.adapter.EmergentContactAdapter;
import com.elnomex.seats.ui.main.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.elnomex.seats.AppRunner.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Emergency contacts from Me: the first one inline, then the list, the add/edit screen, the cap.
 */
@RunWith(RobolectricTestRunner.class)
public class EmergentContactTest {
    /**
     * Password for both test logins; each test uses its own phone number.
     */
    private static final String PASSWORD = "abc12345";

    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /**
     * Requests focus before setting the text, as a user's typing would; the cast throws
     * ClassCastException if the view is not an EditText.
     */
    private static void type(View field, String text) {
        field.requestFocus();
        ((EditText) field).setText(text);
    }

    private static EmergentContactActivity openContacts(MainActivity main) {
        // Tab index 3 is the Me tab, whose emergency-contact row opens the contact screen.
        tap(AppRunner.tab(main, 3).findViewById(R.id.emergency_contact_layout));
        return AppRunner.next(EmergentContactActivity.class);
    }

    private static RecyclerView rows(EmergentContactActivity contacts) {
        return (RecyclerView) contacts.findViewById(R.id.recyclerview);
    }

    /** Waits for the list to show these names in this order; gives its contacts. */
    private static List<EmergentContactBean> waitForList(EmergentContactActivity contacts, String... names) {
        List<String> expected = Arrays.asList(names);
        List<String> shown = new ArrayList<>();
        // The predicate rebuilds shown on every poll, clearing it first so names from earlier
        // polls don't pile up. It passes only when the list is on screen and the names are equal
        // in order, so a null entry in names matches a contact stored without a name.
        AppRunner.waitUntil("the list " + expected, () -> {
            shown.clear();
            for (EmergentContactBean contact : ((EmergentContactAdapter) rows(contacts).getAdapter()).getData()) {
                shown.add(contact.getName());
            }
            return rows(contacts).isShown() && shown.equals(expected);
        });
        // Reads the adapter again after the wait, so the returned beans are the ones the matching
        // poll saw.
        return ((EmergentContactAdapter) rows(contacts).getAdapter()).getData();
    }

    private static View row(EmergentContactActivity contacts, int position) {
        // findViewHolderForAdapterPosition gives null for a position that is not laid out, so this
        // throws NullPointerException for such a row.
        return rows(contacts).findViewHolderForAdapterPosition(position).itemView;
    }

    /** Adds a contact through the add screen, switching SMS off when asked. */
    private static void add(EmergentContactActivity contacts, String phone, String name, boolean sms) {
        tap(contacts.findViewById(R.id.bt_add));
        AddEmergentActivity add = AppRunner.next(AddEmergentActivity.class);
        type(add.findViewById(R.id.edit_phone), phone);
        type(add.findViewById(R.id.edit_name), name);
        // SMS starts on in the add screen, so one tap on the switch turns it off.
        if (!sms) {
            tap(add.findViewById(R.id.img_enable));
        }
        tap(add.findViewById(R.id.btn_fun_text));
        // Waits only for the add screen to close; callers check the list afterwards with
        // waitForList.
        AppRunner.waitUntil("the contact added", add::isFinishing);
    }

    @Test
    public void firstContactInlineThenOwnNumberFirstEnabledBeforeDisabledUpToFive() {
        // A new account with no contacts, so the screen shows the inline form instead of the list.
        EmergentContactActivity contacts = openContacts(AppRunner.startLoggedIn("13800000711", PASSWORD));
        AppRunner.waitUntil("the inline form", () -> contacts.findViewById(R.id.input_phone_layout).isShown());

        // Name, SMS switch and finish appear only for a valid phone number.
        type(contacts.findViewById(R.id.edit_phone), "1390000");
        assertFalse(contacts.findViewById(R.id.name_layout).isShown());
        assertFalse(contacts.findViewById(R.id.btn_fun_text).isShown());
        type(contacts.findViewById(R.id.edit_phone), "13900000001");
        type(contacts.findViewById(R.id.edit_name), "Mom");
        // On the inline form one tap of img_enable still leaves the contact enabled, as asserted
        // below.
        tap(contacts.findViewById(R.id.img_enable));
        tap(contacts.findViewById(R.id.btn_fun_text));
        EmergentContactBean mom = waitForList(contacts, "Mom").get(0);
        assertEquals("13900000001", mom.getTelephone());
        assertTrue(mom.isEnable());
        assertEquals("13900000001", ((TextView) row(contacts, 0).findViewById(R.id.tv_phone)).getText().toString());
        // Done leaves with the form: the list screen cannot send the hidden form a second time.
        assertFalse(contacts.findViewById(R.id.btn_fun_text).isShown());
        // The server holds exactly one contact, so the form was sent once.
        assertEquals(1, serverContacts().size());

        // A bad number is refused on the add screen, which stays open without a progress dialog.
        tap(contacts.findViewById(R.id.bt_add));
        AddEmergentActivity bad = AppRunner.next(AddEmergentActivity.class);
        // Eleven digits but a leading 2, which the add screen rejects with phone_format_error.
        type(bad.findViewById(R.id.edit_phone), "23900000002");
        tap(bad.findViewById(R.id.btn_fun_text));
        assertEquals(bad.getString(R.string.phone_format_error), ShadowToast.getTextOfLatestToast());
        assertFalse(bad.isFinishing());
        // Passes both when no dialog was ever shown and when the latest one is already closed.
        assertTrue(ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
        tap(bad.findViewById(R.id.back_img));

        // Expected order Me, Mom, Gran, Dad: the own number first even with SMS off, then the
        // enabled contacts in the order they were added, then the disabled one.
        add(contacts, "13900000002", "Dad", false);
        add(contacts, "13800000711", "Me", false);
        add(contacts, "13900000003", "Gran", true);
        waitForList(contacts, "Me", "Mom", "Gran", "Dad");
        assertTrue(contacts.findViewById(R.id.bt_add).isEnabled());
        // An empty name is stored as null, which the next waitForList matches.
        add(contacts, "13900000004", "", false);
        waitForList(contacts, "Me", "Mom", "Gran", "Dad", null); // the name is optional
        assertFalse("no sixth contact", contacts.findViewById(R.id.bt_add).isEnabled());

        // The own number's row is marked and opens nothing.
        assertTrue(row(contacts, 0).findViewById(R.id.tv_name_host).isShown());
        tap(row(contacts, 0));
        // getNextStartedActivity gives null when nothing was started, so the tap opened no screen.
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
    }

    private static List<EmergentContactBean> serverContacts() {
        List<List<EmergentContactBean>> got = new ArrayList<>();
        // Only the first emitted list is used; an error fails the test from the subscriber.
        ServerApi.getInstance().getEmergentContacts().subscribe(got::add, e -> { throw new AssertionError(e); });
        AppRunner.waitUntil("the server's contacts", () -> !got.isEmpty());
        return got.get(0);
    }

    private static void addOnServer(String phone, String name, boolean sms) {
        // A one-element array, because the completion lambda cannot assign a local variable.
        boolean[] done = new boolean[1];
        ServerApi.getInstance().addEmergentContact(name, phone, sms)
                .subscribe(ok -> { }, e -> { throw new AssertionError(e); }, () -> done[0] = true);
        AppRunner.waitUntil("the contact added", () -> done[0]);
    }

    private static AddEmergentActivity edit(EmergentContactActivity contacts, int position) {
        tap(row(contacts, position));
        AddEmergentActivity edit = AppRunner.next(AddEmergentActivity.class);
        // The title distinguishes edit mode from the add screen, which share AddEmergentActivity.
        assertEquals(edit.getString(R.string.edit_emergency), ((TextView) edit.findViewById(R.id.tv_title)).getText().toString());
        return edit;
    }

    @Test
    public void contactIsEditedSwitchedOffAndDeleted() {
        MainActivity main = AppRunner.startLoggedIn("13800000712", PASSWORD);
        // Contacts are created on the server before the screen opens, so the list loads them on
        // start.
        addOnServer("13900000021", "Pat", true);
        addOnServer("13900000022", "Sam", true);
        EmergentContactActivity list = openContacts(main);
        waitForList(list, "Pat", "Sam");

        // Edit: the form holds the contact; a new name and SMS off move it behind Sam.
        AddEmergentActivity pat = edit(list, 0);
        assertEquals("13900000021", ((EditText) pat.findViewById(R.id.edit_phone)).getText().toString());
        type(pat.findViewById(R.id.edit_name), "Patricia");
        tap(pat.findViewById(R.id.img_enable));
        tap(pat.findViewById(R.id.btn_fun_text));
        AppRunner.waitUntil("the edit saved", pat::isFinishing);
        assertEquals(pat.getString(R.string.edit_success), ShadowToast.getTextOfLatestToast());
        // Patricia, now with SMS off, sorts behind the still-enabled Sam.
        List<EmergentContactBean> shown = waitForList(list, "Sam", "Patricia");
        assertEquals("13900000021", shown.get(1).getTelephone());
        assertFalse(shown.get(1).isEnable());

        // Delete both; with none left the inline form comes back.
        tap(edit(list, 0).findViewById(R.id.bt_delete));
        waitForList(list, "Patricia");
        tap(edit(list, 0).findViewById(R.id.bt_delete));
        AppRunner.waitUntil("the inline form", () -> list.findViewById(R.id.input_phone_layout).isShown());
    }
}
