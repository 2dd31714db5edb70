package com.elnomex.seats.ui.device.add;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.ui.main.MainActivity;
import com.yunho.scanlib.codescan.CodeScanCallback;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.seat.Seat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with Bluetooth LE, seats beside it, and the steps a user takes to add one.
 */
final class AddRunner {
    static final String PASSWORD = "abc12345";

    private AddRunner() {
    }

    /**
     * The user, who saw Home's guide on an earlier run, logs in on a phone with Bluetooth LE.
     */
    static MainActivity loggedIn(String phone) {
        // The host decodes the app's sounds (alarm player, scan beep).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(AppRunner.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        CacheManager.getInstance().putValue("showMaskGuide", false);
        // The test before in this process may have left its scan running.
        BleManager.getInstance().stopScan();
        return AppRunner.startLoggedIn(phone, PASSWORD);
    }

    /**
     * A seat from the factory (owner null) or bound on the owner's phone, switched on beside this
     * phone. Its id is 14 characters, its MAC upper case.
     */
    static Seat seat(String owner, String did, String mac, String modelId) {
        TestSeatsApp.server.addDevice(owner, did, mac, modelId, "Seat " + did.substring(10));
        return new Seat(mac).powerOn();
    }

    /** Home's "+". */
    static DeviceAddActivity openAdd(MainActivity main) {
        tap(main.findViewById(R.id.btn_fun1));
        return AppRunner.next(DeviceAddActivity.class);
    }

    /**
     * Waits for the app to start that activity and creates it; the host's controller lets the test
     * end its life.
     */
    static <T extends Activity> ActivityController<T> nextController(Class<T> type) {
        final Intent[] started = new Intent[1];
        AppRunner.waitUntil("a new " + type.getSimpleName(),
                () -> (started[0] = shadowOf(AppRunner.app()).getNextStartedActivity()) != null);
        assertEquals(type.getName(), started[0].getComponent().getClassName());
        return Robolectric.buildActivity(type, started[0]).setup();
    }

    /** Some seconds pass while the app goes on with what it does. */
    static void pass(int seconds) {
        final int[] steps = {seconds * 10};
        AppRunner.waitUntil(seconds + " s", () -> steps[0]-- <= 0);
    }

    /** The Scan tab of the add screen. */
    static CodeScanCallback scanTab(DeviceAddActivity add) {
        ((ViewPager) add.findViewById(R.id.view_pager)).setCurrentItem(1);
        AppRunner.idleClick();
        for (Fragment fragment : add.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ScanAddFragment) {
                return (CodeScanCallback) fragment;
            }
        }
        throw new AssertionError("no scan tab");
    }

    static void tap(View view) {
        assertTrue(view.isShown());
        view.performClick();
        AppRunner.idleClick();
    }

    static View row(RecyclerView list, int position) {
        AppRunner.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /** The dialog on screen, once it shows this message. */
    static Dialog dialog(String message) {
        AppRunner.waitUntil("the dialog \"" + message + "\"", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog().findViewById(R.id.content))));
        return ShadowDialog.getLatestDialog();
    }

    static boolean ticked(Activity bind, int id) {
        return shadowOf(((ImageView) bind.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_ok_small;
    }
}
