package com.elnomex.seats;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import android.widget.EditText;

import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.ui.main.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host does: the main looper is idled while the app's io threads talk to the
 * server stand-in, and activities the app starts are created in turn.
 */
public final class AppRunner {
    private static final long TIMEOUT_MS = 10000;

    private AppRunner() {
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * The permissions a user grants at the first start.
     */
    public static void grantPermissions() {
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Starts the activity the manifest names as launcher.
     */
    public static Activity launch() {
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        assertNotNull("no launcher in the manifest", intent);
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    public static <T extends Activity> T start(Intent intent) {
        ComponentName component = intent.getComponent();
        try {
            Class<T> type = (Class<T>) Class.forName(component.getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Runs the main looper, and lets time pass, until the condition holds.
     */
    public static void waitUntil(String what, Condition condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.holds()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Waits for the app to start an activity and creates it.
     */
    public static <T extends Activity> T next(Class<T> expected) {
        final Intent[] started = new Intent[1];
        waitUntil("a new " + expected.getSimpleName(), () -> {
            started[0] = shadowOf(app()).getNextStartedActivity();
            return started[0] != null;
        });
        if (!expected.getName().equals(started[0].getComponent().getClassName())) {
            fail("started " + started[0].getComponent().getClassName() + " instead of " + expected.getName());
        }
        return start(started[0]);
    }

    /**
     * The phone the user starts the app on: it plays sounds, and the user went through the
     * first-run guide on an earlier start.
     */
    public static void phoneSetUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        CacheManager.getInstance().putValue("showMaskGuide", false);
    }

    /**
     * The app from its launcher to the main screen.
     */
    public static MainActivity startApp() {
        phoneSetUp();
        grantPermissions();
        launch();
        return next(MainActivity.class);
    }

    /**
     * A user who registered earlier starts the app and logs in with phone and password through
     * Home's "to login" and the login screen. Returns the main screen, logged in.
     */
    public static MainActivity startLoggedIn(String phone, String password) {
        TestSeatsApp.server.addAccount(phone, password);
        MainActivity main = startApp();
        main.findViewById(R.id.to_login_layout).performClick();
        LoginActivity login = next(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.has_read_protocol_layout).performClick();
        idleClick();
        login.findViewById(R.id.bt_login).performClick();
        waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());
        return main;
    }

    /**
     * ButterKnife ignores a second click until the main looper has run.
     */
    public static void idleClick() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public interface Condition {
        boolean holds();
    }
}
