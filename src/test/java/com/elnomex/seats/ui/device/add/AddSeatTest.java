/*
 * Drives the add-a-seat flow end to end under Robolectric: the nearby search list, the guide and
 * bind screens, the checks that stop a bind, and codes handed to the scanner tab. Each test seeds
 * accounts and seats on TestSeatsApp.server and logs in through AddRunner. It then waits on screen
 * state with AppRunner.waitUntil rather than fixed delays. The FreshInstall rule gives each test a
 * new install, but DeviceManager and other singletons carry over in the process, so each test uses
 * its own seat ids and MACs.
 */
package com.elnomex.seats.ui.device.add;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ui.login.WebViewActivity;
import com.elnomex.seats.ui.main.BabyDetailActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.yunho.scanlib.codescan.CodeScanCallback;
import com.yunho.scanlib.decoding.CaptureActivityHandler;

import org.junit.FixMethodOrder;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static com.elnomex.seats.AppRunner.dialogWith;
import static com.elnomex.seats.AppRunner.tap;
import static com.elnomex.seats.ui.device.add.AddRunner.row;
import static com.elnomex.seats.ui.device.add.AddRunner.scanTab;
import static com.elnomex.seats.ui.device.add.AddRunner.seat;
import static com.elnomex.seats.ui.device.add.AddRunner.text;
import static com.elnomex.seats.ui.device.add.AddRunner.ticked;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Search nearby, then the guide, the bind and the connection of a free seat; what stops a bind; codes
 * the camera reads. The connection is awaited in the first test only: later tests share the
 * process's singletons with the earlier ones but get new app folders.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class AddSeatTest {
    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /**
     * Among the three test names, this one sorts first under the name order the class fixes, so it
     * runs first. That is why only this test waits for the connection and the sampling writes.
     */
    @Test
    public void addsAFreeSeatFoundNearbyAndConnectsIt() {
        // The held seat's account exists only as its holder; the user who logs in below is a
        // different account, so neither listed seat is the user's own.
        TestSeatsApp.server.addAccount("13900000001", AddRunner.PASSWORD);
        // A null owner leaves this seat unbound; the reference is kept so its connection and
        // writes can be checked at the end.
        Seat free = seat(null, "SEARCH00000001", "AA:BB:CC:01:00:01", "nbgdck");
        seat("13900000001", "SEARCH00000002", "AA:BB:CC:01:00:02", "lxqaqh");
        MainActivity main = AddRunner.loggedIn("13900000011");
        DeviceAddActivity add = AddRunner.openAdd(main);

        RecyclerView list = add.findViewById(R.id.device_recycler_view);
        // Four rows are expected: a header and the free seat in the unbound section, then a header
        // and the held seat in the bound section. The wait covers the search filling both
        // sections.
        AppRunner.waitUntil("both sections", () -> list.getAdapter().getItemCount() == 4);
        assertEquals(main.getString(R.string.unbind_devices), text(row(list, 0).findViewById(R.id.mac_txt)));
        // A free seat's row shows its name and its MAC on two lines.
        assertEquals(free.getName() + "\nAA:BB:CC:01:00:01", text(row(list, 1).findViewById(R.id.mac_txt)));
        assertEquals(main.getString(R.string.bind_devices), text(row(list, 2).findViewById(R.id.mac_txt)));
        // The held seat's row has no action button, so the only way in is a tap on the row itself.
        assertFalse(row(list, 3).findViewById(R.id.status_btn).isShown());
        // A seat someone holds says by whom.
        tap(row(list, 3));
        // The dialog text is formatted with the holder's account, so finding it shows the app
        // looked up who holds the seat.
        tap(dialogWith(main.getString(R.string.device_bound, "13900000001")).findViewById(R.id.confirm));

        // Choosing the free seat finishes the add screen before the guide opens.
        tap(row(list, 1).findViewById(R.id.status_btn));
        assertTrue(add.isFinishing());
        AddGuideActivity guide = AppRunner.next(AddGuideActivity.class);
        // The guide's info panel shows only once its data has loaded; the bind button is tapped
        // after that.
        AppRunner.waitUntil("the guide", () -> guide.findViewById(R.id.info_layout).isShown());
        tap(guide.findViewById(R.id.bind_btn));
        DeviceBindActivity bind = AppRunner.next(DeviceBindActivity.class);

        AppRunner.waitUntil("the bind", () -> ticked(bind, R.id.bind_status_img));
        // Both the tick on screen and the seat's own connected flag are required, so a tick shown
        // without a real link fails here.
        AppRunner.waitUntil("the connection", () -> ticked(bind, R.id.connect_status_img) && free.isConnected());
        // At least one write to the sampling characteristic shows the app configured the seat
        // after connecting.
        AppRunner.waitUntil("the sampling frequencies", () -> !free.writes(SeatProfile.SAMPLING).isEmpty());
        // Confirming the prompt about the baby's details starts the baby detail screen, carrying
        // this seat's id.
        tap(dialogWith(main.getString(R.string.perfect_baby_info)).findViewById(R.id.confirm));
        Intent babyDetail = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(BabyDetailActivity.class.getName(), babyDetail.getComponent().getClassName());
        assertEquals("SEARCH00000001", babyDetail.getStringExtra("intent_device_id"));
        // The model id is the one seeded above, read back through the app's DeviceManager.
        assertEquals("nbgdck", DeviceManager.getInstance().getDeviceById("SEARCH00000001").getModelId());

        // The bind screen goes; the seat stays connected.
        assertTrue(bind.isFinishing());
        // Closing the bind screen runs its teardown; the connected check after it shows that
        // teardown leaves the link up.
        AppRunner.close(bind);
        assertTrue(free.isConnected());
    }

    @Test
    public void bindStopsAtAHeldSeatLocationOffBluetoothOffOrNoSeatAndTriesAgain() {
        TestSeatsApp.server.addAccount("13900000002", AddRunner.PASSWORD);
        // The held seat belongs to this account. The wanted seat is registered without an owner,
        // but its Seat is built without powerOn, so it stays silent until the last step.
        seat("13900000002", "BIND0000000001", "AA:BB:CC:02:00:01", "nbgdck");
        Seat mine = new Seat("AA:BB:CC:02:00:02");
        TestSeatsApp.server.addDevice(null, "BIND0000000002", "AA:BB:CC:02:00:02", "lxqaqh", "Seat 2");
        MainActivity main = AddRunner.loggedIn("13900000012");

        // A seat someone holds is not bound.
        DeviceBindActivity held = bindFromQr("BIND0000000001");
        // The dialog names the holding account; confirming it closes the bind screen without
        // binding.
        tap(dialogWith(main.getString(R.string.device_bound, "13900000002")).findViewById(R.id.confirm));
        assertTrue(held.isFinishing());

        LocationManager location = (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
        // With location services off, the bind first asks to turn them on. Refusing with the
        // negative button gives the location toast and the failure panel.
        shadowOf(location).setLocationEnabled(false);
        DeviceBindActivity bind = bindFromQr("BIND0000000002");
        View failed = bind.findViewById(R.id.fail_layout);
        // The question is a platform AlertDialog rather than one of the app's own dialogs found by
        // dialogWith, so it is fetched through ShadowAlertDialog.
        AppRunner.waitUntil("the location question", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        tap(((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_NEGATIVE));
        assertEquals(main.getString(R.string.tip_location_service_not_open), ShadowToast.getTextOfLatestToast());
        AppRunner.waitUntil("the failure", failed::isShown);

        shadowOf(location).setLocationEnabled(true);
        // Location is back on but Bluetooth is off, so the rebind fails again, now with the
        // Bluetooth toast.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tap(bind.findViewById(R.id.rebind_btn));
        AppRunner.waitUntil("the failure", failed::isShown);
        assertEquals(main.getString(R.string.tip_ble_switch_not_open), ShadowToast.getTextOfLatestToast());

        // Only the held seat is on: the search ends after a minute.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        tap(bind.findViewById(R.id.rebind_btn));
        // Idling the main looper for 61 seconds of scheduler time passes the one-minute search
        // limit. Only the held seat is on, and it does not have the wanted id.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(failed.isShown());
        assertEquals(main.getString(R.string.tip_not_find_device), ShadowToast.getTextOfLatestToast());
        // The failure text opens the help page in WebViewActivity; its URL ends in match.html.
        tap(bind.findViewById(R.id.fail_txt));
        Intent help = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), help.getComponent().getClassName());
        assertTrue(help.getStringExtra("webViewUrl").endsWith("match.html"));

        // The held seat is heard first; only the seat of the id is bound.
        tap(bind.findViewById(R.id.rebind_btn));
        AddRunner.pass(2);
        // The wanted seat appears only after the rebind has started, so the search must keep
        // listening after hearing the held seat.
        mine.powerOn();
        AppRunner.waitUntil("the bind", () -> ticked(bind, R.id.find_status_img) && ticked(bind, R.id.bind_status_img));
        // A successful bind hides the failure panel left by the earlier attempts.
        assertFalse(failed.isShown());
    }

    @Test
    public void cameraRefusesOtherTextAndTakesSharedBabies() {
        TestSeatsApp.server.addAccount("13900000003", AddRunner.PASSWORD);
        // Both seats belong to the sharing account. Only the second gets a baby, and that decides
        // which dialog its share code raises.
        TestSeatsApp.server.addDevice("13900000003", "SHARE000000001", "AA:BB:CC:04:00:01", "lxqaqh", "Seat 1");
        TestSeatsApp.server.addDevice("13900000003", "SHARE000000002", "AA:BB:CC:04:00:02", "lxqaqh", "Seat 2");
        TestSeatsApp.server.addBaby("13900000003", "SHARE000000002", "Mia");
        // Share codes come from the server, so the test never builds their format itself.
        String noBaby = TestSeatsApp.server.shareCode("13900000003", "SHARE000000001");
        String mia = TestSeatsApp.server.shareCode("13900000003", "SHARE000000002");
        // A different account logs in to receive the shares.
        MainActivity main = AddRunner.loggedIn("13900000022");
        DeviceAddActivity add = AddRunner.openAdd(main);
        CodeScanCallback scan = scanTab(add);

        // Plain text that is not a share code is rejected with the illegal-code dialog.
        cameraReads(scan, "BabyFirst seat");
        tap(dialogWith(main.getString(R.string.scan_code_illegal)).findViewById(R.id.confirm));
        cameraReads(scan, noBaby);
        // The no-baby share is declined with the cancel button (its id is spelled cancle), so that
        // seat must never be added.
        tap(dialogWith(main.getString(R.string.tip_scan_no_baby)).findViewById(R.id.cancle));
        cameraReads(scan, mia);
        // The baby's name is formatted into the prompt. Confirming it adds the shared seat and
        // closes the add screen.
        tap(dialogWith(main.getString(R.string.tip_scan_add_baby, "Mia")).findViewById(R.id.confirm));
        AppRunner.waitUntil("the shared seat", () -> DeviceManager.getInstance().getDeviceById("SHARE000000002") != null);
        assertTrue(add.isFinishing());
        // The declined seat is still unknown to DeviceManager.
        assertNull(DeviceManager.getInstance().getDeviceById("SHARE000000001"));
    }

    /** The camera sees a QR code holding text (what the scanner's decode thread hands on). */
    private static void cameraReads(CodeScanCallback screen, String text) {
        // The scan fragment's handler exists only once the camera has started; a message sent
        // before that would have no target.
        AppRunner.waitUntil("the camera", () -> screen.getHandler() != null);
        // A DECODE_SUCCEEDED message carrying a ZXing Result is what the decode thread posts. Here
        // the result holds only the text and the QR format, with no raw bytes or points.
        Message.obtain(screen.getHandler(), CaptureActivityHandler.DECODE_SUCCEEDED,
                new Result(text, null, null, BarcodeFormat.QR_CODE)).sendToTarget();
        // Lets the screen act on the message before the caller looks for the dialog it raises.
        AppRunner.idleClick();
    }

    /** The bind screen as the guide opens it after a QR code (path 1). */
    private static DeviceBindActivity bindFromQr(String did) {
        // The seat id and the source value 1 are the extras the bind screen reads. Starting it
        // directly skips the guide.
        Intent intent = new Intent(AppRunner.app(), DeviceBindActivity.class);
        intent.putExtra("intent_device_id", did);
        intent.putExtra("intent_from_activity", 1);
        return AppRunner.start(intent);
    }
}
