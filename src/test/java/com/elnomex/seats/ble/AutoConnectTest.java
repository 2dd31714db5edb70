package com.elnomex.seats.ble;

import android.app.ActivityManager;
import android.app.Service;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.service.ForegroundService;
import com.elnomex.seats.service.JobHandleService;
import com.elnomex.seats.util.FileUtils;

import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static com.elnomex.seats.AppRunner.waitUntil;
import static com.elnomex.seats.app.TestSeatsApp.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * After login the account's seats connect (with their models' panel bundles fetched), are reported and
 * found again; the app keeps itself alive.
 */
public class AutoConnectTest extends SeatRunner {

    @Test
    public void connectsTheAccountsSeatsWithFreshBundlesReportsThemAndFindsThemAgain() throws IOException {
        server.addAccount("13500000001", PASSWORD);
        server.addAccount("13500000009", PASSWORD);
        String a = "AUTO0000000001";
        String b = "AUTO0000000002";
        Seat seatA = seat("13500000001", a, "AA:BB:CC:30:00:01", "nbgdck", TI).powerOn();
        Seat seatB = seat("13500000001", b, "AA:BB:CC:30:00:02", "lxqaqh", TI);
        Seat stranger = seat("13500000009", "AUTO0000000009", "AA:BB:CC:30:00:09", "nbgdck", TI).powerOn();
        // An earlier download of one model's panel bundle broke off.
        byte[] bundle = served("lxqaqh");
        Files.write(h5("lxqaqh_1.zip").toPath(), Arrays.copyOf(bundle, bundle.length / 2));
        main = loggedIn("13500000001");

        // The account's seat connects; the server hears it is online, its firmware and its values.
        waitUntil("A", () -> connected(a));
        long up = System.currentTimeMillis();
        waitUntil("A reported", () -> "1.0.0.1".equals(lastReport(a).get("version")));
        assertEquals("1", lastReport(a).get("online"));
        waitUntil("A's values", () -> "23.5".equals(lastValue(a, SeatProfile.AID_TEMPERATURE))
                && "100".equals(lastValue(a, SeatProfile.AID_BATTERY)) && "0".equals(lastValue(a, SeatProfile.AID_SEATED)));
        assertEquals(main.getString(R.string.connected), status(a));
        // Both bundles are the server's (by checksum) and unpacked.
        waitUntil("the bundles", () -> Arrays.equals(bundle, read(h5("lxqaqh_1.zip"))) && h5("lxqaqh/config.txt").exists());
        assertArrayEquals(served("nbgdck"), read(h5("nbgdck_1.zip")));
        // A change goes up once it passes its threshold (5 degrees).
        seatA.set(SeatProfile.AID_TEMPERATURE, 237);
        pass(2);
        seatA.set(SeatProfile.AID_TEMPERATURE, 300);
        waitUntil("30 degrees", () -> "30.0".equals(lastValue(a, SeatProfile.AID_TEMPERATURE)));
        assertFalse(server.dataPoints(a).stream().anyMatch(point -> "23.7".equals(point.get("value"))));

        // A drops: offline, with how long it was on and when it went; redialled, it comes back.
        sleep(2000 - (System.currentTimeMillis() - up));
        long dropped = System.currentTimeMillis();
        seatA.powerOff();
        waitUntil("A offline", () -> !connected(a) && "0".equals(lastReport(a).get("online")));
        Map<String, String> offline = lastReport(a);
        assertEquals(offline.toString(), (dropped - up) / 1000, Long.parseLong(offline.get("onlineSeconds")), 1);
        assertEquals(offline.toString(), dropped, Long.parseLong(offline.get("offlineTime")), 1000);
        assertEquals(main.getString(R.string.not_connect), status(a));
        pass(5);
        seatA.powerOn();
        waitUntil("A back", () -> connected(a) && "1".equals(lastReport(a).get("online")));

        // Bluetooth off and on: the app scans for a minute and connects the account's seats it hears.
        bluetooth(false);
        waitUntil("all off", () -> !connected(a) && !seatA.isConnected());
        bluetooth(true);
        waitUntil("the scan", SeatRunner::scanning);
        waitUntil("A found", () -> connected(a));
        pass(20);
        assertFalse(connected(b));
        seatB.powerOn();
        waitUntil("B found", () -> connected(b) && seatB.isConnected());
        pass(40);
        assertFalse(scanning());
        assertFalse(stranger.isConnected());

        // A seat the account lost while offline, with another bound in its place, is let go back online.
        network(false);
        server.addDevice("13500000009", a, "AA:BB:CC:30:00:01", "nbgdck", "Seat 01");
        seat("13500000001", "AUTO0000000003", "AA:BB:CC:30:00:03", "nbgdck", TI);
        network(true);
        waitUntil("C listed", () -> device("AUTO0000000003") != null && device(a) == null);
        waitUntil("A let go", () -> !seatA.isConnected());
        assertTrue(connected(b));
    }

    @Test
    public void keepsItselfAliveWithItsServices() {
        main = AppRunner.startApp();
        List<Service> services = startServices();
        assertEquals(Arrays.asList(ForegroundService.class, ForegroundService.CloudInnerService.class, JobHandleService.class),
                Arrays.asList(services.get(0).getClass(), services.get(1).getClass(), services.get(2).getClass()));
        // In the foreground with its notification; the inner service shows it too and goes.
        assertEquals("-1001", shadowOf(services.get(0)).getLastForegroundNotification().getChannelId());
        assertEquals(-1001, shadowOf(services.get(1)).getLastForegroundNotificationId());
        assertTrue(shadowOf(services.get(1)).isStoppedBySelf());
        // A periodic job, kept over restarts, checks the service is there.
        JobInfo job = ((JobScheduler) main.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(8);
        assertTrue(job.isPeriodic() && job.isPersisted());

        // While the service runs the job leaves it; once the system ended it, the job starts it again.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(main, ForegroundService.class);
        ActivityManager activities = (ActivityManager) main.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(activities).setServices(Collections.singletonList(running));
        ((JobHandleService) services.get(2)).onStartJob(null);
        assertNull(shadowOf(main.getApplication()).getNextStartedService());
        shadowOf(activities).setServices(Collections.<ActivityManager.RunningServiceInfo>emptyList());
        ((JobHandleService) services.get(2)).onStartJob(null);
        assertEquals(ForegroundService.class.getName(),
                shadowOf(main.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    private static File h5(String name) {
        return new File(FileUtils.getOrCreateDir(AppRunner.app(), "deviceH5"), name);
    }

    private static byte[] read(File file) {
        try {
            return file.exists() ? Files.readAllBytes(file.toPath()) : null;
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The model's panel bundle as the server serves it. */
    private static byte[] served(String modelId) throws IOException {
        try (InputStream in = new URL(server.getBaseUrl() + "v1/model/h5?modelId=" + modelId).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }
}
