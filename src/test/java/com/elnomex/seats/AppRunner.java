package com.elnomex.seats;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;
import androidx.test.runner.lifecycle.ActivityLifecycleMonitorRegistry;
import androidx.test.runner.lifecycle.Stage;

import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.widget.MainNavigateTabBar;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as the host does: the main looper is idled while the app's io threads talk to the
 * server stand-in, and activities the app starts are created in turn.
 */
public final class AppRunner {
    /** Long enough for a loaded 2-core machine; a passing wait ends as soon as its condition holds. */
    private static final long TIMEOUT_MS = 30000;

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
    public static void waitUntil(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.getAsBoolean()) {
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
     * The phone the user starts the app on: it plays sounds and has Bluetooth LE, and the user went
     * through the first-run guide on an earlier start.
     */
    public static void phoneSetUp() {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        CacheManager.getInstance().putValue("showMaskGuide", false);
    }

    /** The process ends: its screens close, and what the app holds in memory only is gone. */
    public static void endProcess() {
        for (Activity screen : ActivityLifecycleMonitorRegistry.getInstance().getActivitiesInStage(Stage.RESUMED)) {
            close(screen);
        }
        UserSession.getInstance().setSessionActive(false);
        UserSession.getInstance().getUser().update(new User());
    }

    /** The host closes a screen: paused, stopped and destroyed. */
    public static void close(Activity screen) {
        Instrumentation host = InstrumentationRegistry.getInstrumentation();
        host.callActivityOnPause(screen);
        host.callActivityOnStop(screen);
        host.callActivityOnDestroy(screen);
    }

    /** The dialog on screen, once one shows. */
    public static Dialog dialog(String what) {
        waitUntil(what, () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        return ShadowDialog.getLatestDialog();
    }

    /** The dialog on screen, once it shows this message. */
    public static Dialog dialogWith(String message) {
        waitUntil("the dialog \"" + message + "\"", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing()
                && message.equals(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.content)));
        return ShadowDialog.getLatestDialog();
    }

    public static void waitForToast(String text) {
        waitUntil("the toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The first platform web view in the view tree (an X5 web view holds one). */
    public static WebView webView(View view) {
        WebView found = view instanceof WebView ? (WebView) view : null;
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = webView(((ViewGroup) view).getChildAt(i));
        }
        return found;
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

    /** The main screen's tab (0 Home, 1 Mall, 2 Service, 3 Me), once it shows. */
    public static View tab(MainActivity main, int index) {
        MainNavigateTabBar tabBar = (MainNavigateTabBar) main.findViewById(R.id.main_tab_bar);
        tabBar.setCurrentSelectedTab(index);
        waitUntil("tab " + index, () -> tabBar.getCurrentFragment().getView() != null);
        idleClick();
        return tabBar.getCurrentFragment().getView();
    }

    /** The user leaves the app with Back and starts it again (the process lives on). */
    public static MainActivity restart(MainActivity main) {
        close(main);
        return startApp();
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
        logIn(login, phone, password);
        close(login); // finished: the host destroys it (its presenter leaves the EventBus)
        return main;
    }

    /** On the login screen the user types phone and password, ticks the agreement and logs in. */
    public static void logIn(LoginActivity login, String phone, String password) {
        ((EditText) login.findViewById(R.id.edit_phone)).setText(phone);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        login.findViewById(R.id.has_read_protocol_layout).performClick();
        idleClick();
        login.findViewById(R.id.bt_login).performClick();
        waitUntil("the login", () -> UserSession.getInstance().isSessionActive() && login.isFinishing());
    }

    /** The text of the view with that id below parent. */
    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    /** The user taps a view on screen. */
    public static void tap(View view) {
        assertTrue(view.isShown() && view.isEnabled());
        view.performClick();
        idleClick();
    }

    /**
     * ButterKnife ignores a second click until the main looper has run.
     */
    public static void idleClick() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each test a fresh install on the phone of phoneSetUp(), in a fresh process: the tests of a
     * class share one JVM, whose singletons keep the last test's login, scan and app folders. The
     * process ends after each test: the screens a test leaves open close (their presenters leave
     * the EventBus), as the host closes them once they are finished or the process ends.
     */
    public static final class FreshInstall extends ExternalResource {
        @Override
        public void before() throws Exception {
            phoneSetUp();
            endProcess();
            CacheManager.getInstance().putValues(new String[]{"isNormalLogined", "loginPhone", "loginPwd", "rememberPwd"},
                    new Object[]{false, "", "", false});
            BleManager.getInstance().stopScan();
            Field upgrade = AppUpgradeManager.class.getDeclaredField("instance");
            upgrade.setAccessible(true);
            upgrade.set(null, null);
            Field roots = FileProvider.class.getDeclaredField("sCache");
            roots.setAccessible(true);
            ((Map<?, ?>) roots.get(null)).clear();
        }

        @Override
        public void after() {
            endProcess();
        }
    }
}
