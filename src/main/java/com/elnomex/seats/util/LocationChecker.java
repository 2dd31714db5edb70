/*
 * Checks, in order, the location permission, the location service and the Bluetooth switch. Each
 * failed check shows a message and posts CANCEL_OPEN on the default EventBus, except when the user
 * picks settings in the location dialog, which posts nothing until a later check.
 */
package com.elnomex.seats.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.provider.Settings;

import com.elnomex.seats.R;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.eventbus.BleMessageEvent;

import org.greenrobot.eventbus.EventBus;

public class LocationChecker {
    public static void checkLocation(boolean granted, final Context context) {
        if (granted) {
            if (BleManager.getInstance().isLocationEnabled(context)) {
                checkBleSwitch();
            }
            else {
                // Back presses and outside taps cannot dismiss the dialog, so the user must
                // choose: cancel reports the service as off, and settings opens the system
                // location screen.
                new AlertDialog.Builder(context)
                    .setTitle(R.string.notify_title)
                    .setMessage(R.string.need_open_gps_notify)
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            showLocationServiceOff();
                        }
                    })
                    .setPositiveButton(R.string.setting, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openLocationSettings(context);
                        }
                    })
                    .setCancelable(false)
                    .show();
            }
        }
        else {
            AppUtils.showMessageRes(R.string.tip_location_permission_not_allowed);
            EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.CANCEL_OPEN));
        }
    }

    /**
     * The context must be an Activity or the cast throws ClassCastException; the result returns to
     * that activity's onActivityResult with request code 100.
     */
    private static void openLocationSettings(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        ((Activity) context).startActivityForResult(intent, 100);
    }

    public static void checkLocationService(Context context) {
        if (BleManager.getInstance().isLocationEnabled(context)) {
            checkBleSwitch();
        }
        else {
            showLocationServiceOff();
        }
    }

    public static void showLocationServiceOff() {
        AppUtils.showMessageRes(R.string.tip_location_service_not_open);
        EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.CANCEL_OPEN));
    }

    public static void checkBleSwitch() {
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, such as the main thread; the check runs 200 ms later and does nothing when
        // Bluetooth is on.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!BleManager.getInstance().isBluetoothEnabled()) {
                    AppUtils.showMessageRes(R.string.tip_ble_switch_not_open);
                    EventBus.getDefault().post(new BleMessageEvent(BleMessageEvent.MessageId.CANCEL_OPEN));
                }
            }
        }, 200);
    }
}
