package com.elnomex.seats.ble;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.widget.MainNavigateTabBar;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static com.elnomex.seats.app.TestSeatsApp.server;
import static org.robolectric.Shadows.shadowOf;

/**
 * A phone with Bluetooth LE switched on, the user's seats beside it, and what the world around
 * them does: time, the network, the Bluetooth switch, the system starting services. Each test class
 * is a process of its own, as the app's singletons keep the paths of the app's first folders.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp")
public abstract class SeatRunner {
    static final String PASSWORD = "abc12345";
    static final String TI = SeatProfile.HARDWARE_TI;
    private static MediaPlayer bell;
    private static NetworkInfo network;
    /** The main screen of the test, closed after it. */
    MainActivity main;

    /** The user leaves the app for good (its screens go; the process, with the app's singletons, stays). */
    @After
    public void leave() {
        if (main != null) {
            AppRunner.close(main);
        }
    }

    /** The user logs in; the app's sounds are decoded by the host (the last one made is the bell). */
    static MainActivity loggedIn(String phone) {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> bell = player);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        return AppRunner.startLoggedIn(phone, PASSWORD);
    }

    /** A seat the account bound on another phone, off until the test switches it on. */
    static Seat seat(String owner, String did, String mac, String model, String chip) {
        server.addDevice(owner, did, mac, model, "Seat " + did.substring(did.length() - 2));
        return new Seat(mac, chip);
    }

    static Device device(String did) {
        return DeviceManager.getInstance().getDeviceById(did);
    }

    static boolean connected(String did) {
        return device(did) != null && device(did).getConnectStatus() == Device.ConnectStatus.CONNECTED;
    }

    /** Time passes, second by second, while the app's io threads talk to the server. */
    static void pass(int seconds) {
        for (int i = 0; i < seconds; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            sleep(10);
        }
        AppRunner.waitUntil("the app", () -> true);
    }

    /** The user switches Bluetooth off or on; the system tells the app as it does. */
    static void bluetooth(boolean on) {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(on);
        int[] states = on ? new int[]{BluetoothAdapter.STATE_TURNING_ON, BluetoothAdapter.STATE_ON}
                : new int[]{BluetoothAdapter.STATE_TURNING_OFF, BluetoothAdapter.STATE_OFF};
        for (int state : states) {
            AppRunner.app().sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                    .putExtra(BluetoothAdapter.EXTRA_STATE, state));
        }
        AppRunner.idleClick();
    }

    static boolean scanning() {
        return !shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty();
    }

    /** The phone loses its network (the server cannot be reached) or gets it back; the system tells the app. */
    static void network(boolean on) {
        ConnectivityManager manager = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        int port = URI.create(server.getBaseUrl()).getPort();
        if (on) {
            try {
                server.start(port);
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            shadowOf(manager).setActiveNetworkInfo(network);
        } else {
            network = manager.getActiveNetworkInfo();
            server.stop();
            shadowOf(manager).setActiveNetworkInfo(null);
        }
        AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idleClick();
    }

    /** The system creates and starts the services the app asked for (those they ask for too), as a host does. */
    static List<Service> startServices() {
        List<Service> services = new ArrayList<>();
        Intent intent;
        while ((intent = shadowOf(AppRunner.app()).getNextStartedService()) != null) {
            try {
                Class<? extends Service> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Service.class);
                services.add(Robolectric.buildService(type, intent).create().startCommand(0, services.size() + 1).get());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
        }
        return services;
    }

    /** The alarm bell: the sound playing now (0 when silent). */
    static int bell() {
        return bell != null && bell.isPlaying() ? shadowOf(bell).getSourceResId() : 0;
    }

    /** The last status report of the seat the server has; the last value of an attribute it got. */
    static Map<String, String> lastReport(String did) {
        List<Map<String, String>> reports = server.statusReports(did);
        return reports.isEmpty() ? new HashMap<String, String>() : reports.get(reports.size() - 1);
    }

    static String lastValue(String did, int aid) {
        String value = null;
        for (Map<String, String> point : server.dataPoints(did)) {
            if (point.get("aid").equals(String.valueOf(aid))) {
                value = point.get("value");
            }
        }
        return value;
    }

    /** The seat's card on Home. */
    static View card(MainActivity main, String did) {
        View home = ((MainNavigateTabBar) main.findViewById(R.id.main_tab_bar)).getCurrentFragment().getView();
        ViewGroup list = home.findViewById(R.id.recyclerview);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_device_name);
            if (name != null && name.getText().toString().equals(device(did).getDeviceName())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no card of " + did);
    }

    /** What the seat's card says of its connection. */
    String status(String did) {
        return ((TextView) card(main, did).findViewById(R.id.tv_device_conn_status)).getText().toString();
    }

    /** Real time passes (the app's clock is the phone's). */
    static void sleep(long ms) {
        try {
            Thread.sleep(Math.max(0, ms));
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }
}
