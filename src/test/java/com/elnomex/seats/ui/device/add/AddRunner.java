package com.elnomex.seats.ui.device.add;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ui.main.MainActivity;
import com.yunho.scanlib.codescan.CodeScanCallback;

import standin.seat.Seat;

import static org.robolectric.Shadows.shadowOf;

/**
 * Seats beside the phone, and the steps a user takes to add one.
 */
final class AddRunner {
    static final String PASSWORD = "abc12345";

    private AddRunner() {
    }

    /** The user logs in (the phone of AppRunner.phoneSetUp() has Bluetooth LE). */
    static MainActivity loggedIn(String phone) {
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
        AppRunner.tap(main.findViewById(R.id.btn_fun1));
        return AppRunner.next(DeviceAddActivity.class);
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

    static View row(RecyclerView list, int position) {
        AppRunner.waitUntil("row " + position, () -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    static boolean ticked(Activity bind, int id) {
        return shadowOf(((ImageView) bind.findViewById(id)).getDrawable()).getCreatedFromResId() == R.mipmap.ic_ok_small;
    }
}
