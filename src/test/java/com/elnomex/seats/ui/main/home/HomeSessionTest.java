package com.elnomex.seats.ui.main.home;

import android.util.Base64;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.util.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import static com.elnomex.seats.app.TestSeatsApp.server;
import static com.elnomex.seats.AppRunner.waitUntil;
import static org.junit.Assert.assertArrayEquals;

/**
 * Staying logged in: the next start logs in by itself, loads the user and the avatar, and then
 * refreshes the session every 30 minutes and uploads the place (and follows its weather) every
 * hour. One test: the app's location client keeps the first test's location service.
 */
public class HomeSessionTest extends Home {
    private static final String PHONE = "13800000071";

    /** The app's timers once logged in run on this clock. */
    private final TestScheduler clock = new TestScheduler();

    @Before
    public void setUp() {
        RxJavaPlugins.setComputationSchedulerHandler(
                scheduler -> UserSession.getInstance().isSessionActive() ? clock : scheduler);
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
    }

    private void waitFor(String what, BooleanSupplier condition) {
        waitUntil(what, () -> {
            clock.triggerActions();
            return condition.getAsBoolean();
        });
    }

    /** When the server ends the session, as it tells the user. */
    private long sessionEnd() {
        long[] end = new long[1];
        ServerApi.getInstance().getUserInfo().subscribe(user -> end[0] = user.getExpiredAt());
        waitFor("the session's end", () -> end[0] != 0);
        return end[0];
    }

    private void hasUploaded(String lon, String lat) {
        waitFor("the place " + lat + "/" + lon,
                () -> Arrays.equals(new String[]{lon, lat}, server.location(PHONE)));
    }

    @Test
    public void nextStartLogsInBySelfThenKeepsSessionPlaceAndWeatherUp() throws Exception {
        place(22.54, 114.06);
        MainActivity first = loggedIn(PHONE);
        // On another phone the user takes a nickname and a new avatar.
        byte[] avatar = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        boolean[] done = new boolean[2];
        ServerApi.getInstance().updateUserName(0, "Lily").subscribe(x -> { }, e -> { }, () -> done[0] = true);
        ServerApi.getInstance().uploadAvatar("avatarImage", Base64.encodeToString(avatar, Base64.NO_WRAP))
                .subscribe(x -> { }, e -> { }, () -> done[1] = true);
        waitFor("the changes", () -> done[0] && done[1]);

        MainActivity main = AppRunner.restart(first);
        File saved = new File(FileUtils.getOrCreateDir(AppRunner.app(), "image"), "avatarImage");
        waitFor("the user and the avatar", () -> "Lily".equals(UserSession.getInstance().getUser().getNickname())
                && saved.length() == avatar.length);
        assertArrayEquals(avatar, Files.readAllBytes(saved.toPath()));
        hasUploaded("114.06", "22.54");

        long end = sessionEnd();
        clock.advanceTimeBy(30, TimeUnit.MINUTES);
        waitFor("the session refreshed", () -> sessionEnd() > end);

        // The phone moves; within the hour its place and weather follow.
        place(30.27, 120.15);
        clock.advanceTimeBy(30, TimeUnit.MINUTES);
        hasUploaded("120.15", "30.27");
        waitFor("the new place's weather", () -> "District 30.27/120.15".equals(kept().getDistrict())
                && kept().getTemperature().equals(text(home(main), R.id.tv_temp)));
    }
}
