/*
 * Robolectric tests walk the first-run mask guide. firstLogin forces the guide on, registers an
 * account, launches, and logs in through Home. guide reads a step's text once exactly one MaskView
 * sits on the window's decor view. gesture taps or swipes on the mask away from its highlighted
 * component: a tap or a left swipe moves forward, a right swipe moves back. The add-device and
 * voice guide screens hand back to MainActivity with an intent, which toMain delivers through
 * onNewIntent. The second test checks that a kick-off push ends the guide and gives control back
 * to Home.
 */
package com.elnomex.seats.ui.guide;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.Push;
import com.elnomex.seats.R;
import com.elnomex.seats.app.TestSeatsApp;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.ui.login.LoginActivity;
import com.elnomex.seats.ui.main.AddDeviceGuideActivity;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.main.MainFragment;
import com.elnomex.seats.ui.main.MeFragment;
import com.elnomex.seats.ui.main.ServiceFragment;
import com.elnomex.seats.ui.main.VoiceActivity2;
import com.elnomex.seats.ui.main.VoiceMaskGuideActivity;
import com.elnomex.seats.widget.MainNavigateTabBar;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The first-run mask guide: each step's mask, forward (tap or swipe left) and back (swipe right),
 * across Home, the add-device and voice guide screens, the Service and Me tabs.
 */
@RunWith(RobolectricTestRunner.class)
public class MaskGuideTest {
    /**
     * Horizontal travel in px: a negative dx drags left (forward), a positive one right (back).
     */
    private static final int LEFT = -100;
    private static final int RIGHT = 100;

    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    @Test
    public void guideWalksForwardAndBackToIKnow() {
        MainActivity main = firstLogin("13600000001");
        assertEquals(text(R.string.label_mask_home_1), guide(main));
        // A tap on Home's first step opens the add-device guide screen; the swipe right there
        // returns to the same Home step and finishes that screen.
        gesture(main, 0);
        AddDeviceGuideActivity add = AppRunner.next(AddDeviceGuideActivity.class);
        assertEquals(text(R.string.label_mask_add_device), guide(add));
        gesture(add, RIGHT);
        toMain(main);
        assertTrue(add.isFinishing());
        assertEquals(text(R.string.label_mask_home_1), guide(main));
        // A left swipe also moves forward, opening the add-device screen again.
        gesture(main, LEFT);
        add = AppRunner.next(AddDeviceGuideActivity.class);
        guide(add);
        gesture(add, 0);
        toMain(main);

        // The first of two sample seats is highlighted; the voice button waits for the guide.
        assertEquals(text(R.string.label_mask_home_2), guide(main));
        RecyclerView list = main.findViewById(R.id.recyclerview);
        // Layout position 1 holds the first sample seat.
        View first = list.findViewHolderForLayoutPosition(1).itemView;
        assertEquals(text(R.string.mask_device_name1), ((TextView) first.findViewById(R.id.tv_device_name)).getText().toString());
        int[] row = new int[2];
        first.getLocationInWindow(row);
        float density = main.getResources().getDisplayMetrics().density;
        // The mask's component sits 10 dp below the highlighted row's bottom: at density 2, a row
        // at window y 300 and 120 px high gives 300 + 120 + 20 = 440.
        assertEquals(row[1] + first.getHeight() + (int) (10 * density), mask(main).getChildAt(0).getTop());
        AppRunner.tap(main.findViewById(R.id.tab_voice_img));
        // While the guide is up the voice button starts nothing.
        assertNull(shadowOf(AppRunner.app()).getNextStartedActivity());
        gesture(main, LEFT);
        assertEquals(text(R.string.label_mask_home_voice), guide(main));
        gesture(main, RIGHT);
        assertEquals(text(R.string.label_mask_home_2), guide(main));
        pause();
        gesture(main, 0);
        assertEquals(text(R.string.label_mask_home_voice), guide(main));
        gesture(main, 0);

        VoiceMaskGuideActivity voice = AppRunner.next(VoiceMaskGuideActivity.class);
        assertEquals(text(R.string.label_mask_voice), guide(voice));
        pause();
        gesture(voice, RIGHT);
        toMain(main);
        assertEquals(text(R.string.label_mask_home_voice), guide(main));
        gesture(main, 0);
        voice = AppRunner.next(VoiceMaskGuideActivity.class);
        guide(voice);
        gesture(voice, LEFT);
        toMain(main);
        // A left swipe on the voice guide moves past it to the Service tab's first step.
        assertEquals(text(R.string.label_mask_service_1), guide(main));
        assertTrue(tabs(main).getCurrentFragment() instanceof ServiceFragment);
        // Swiping back from the Service step reopens the voice guide screen.
        gesture(main, RIGHT);
        voice = AppRunner.next(VoiceMaskGuideActivity.class);
        guide(voice);
        gesture(voice, 0);
        toMain(main);
        assertEquals(text(R.string.label_mask_service_1), guide(main));

        gesture(main, 0);
        assertEquals(text(R.string.label_mask_me_1), guide(main));
        assertTrue(tabs(main).getCurrentFragment() instanceof MeFragment);
        gesture(main, RIGHT);
        assertEquals(text(R.string.label_mask_service_1), guide(main));
        gesture(main, LEFT);
        assertEquals(text(R.string.label_mask_me_1), guide(main));
        gesture(main, LEFT);
        assertEquals(text(R.string.label_mask_me_2), guide(main));
        gesture(main, RIGHT);
        assertEquals(text(R.string.label_mask_me_1), guide(main));
        gesture(main, 0);
        assertEquals(text(R.string.label_mask_me_2), guide(main));
        gesture(main, 0);
        assertEquals(text(R.string.label_mask_me_2), guide(main));

        // "I know" ends the guide for good: Home without the sample seats, the voice button works.
        mask(main).findViewById(R.id.bt_i_know).performClick();
        AppRunner.waitUntil("the guide's end", () -> masks(main).isEmpty());
        // The default true would be returned if the key were missing, so false proves the guide
        // stored its end.
        assertFalse(CacheManager.getInstance().getBoolean("showMaskGuide", true));
        assertTrue(tabs(main).getCurrentFragment() instanceof MainFragment);
        // No visible row still carries a sample seat's name view.
        for (int i = 0; i < list.getChildCount(); i++) {
            assertNull(list.getChildAt(i).findViewById(R.id.tv_device_name));
        }
        AppRunner.tap(main.findViewById(R.id.tab_voice_img));
        assertEquals(VoiceActivity2.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void kickOffDuringTheGuideEndsIt() {
        MainActivity main = firstLogin("13600000002");
        guide(main);
        gesture(main, 0);
        AddDeviceGuideActivity add = AppRunner.next(AddDeviceGuideActivity.class);
        guide(add);

        // The account logs in on another phone: the push service delivers the kick-off.
        Push.arrive("Seats", "Logged in elsewhere", "kickoff", Push.data());
        // Waits for both the session to end and the add-device guide screen to close.
        AppRunner.waitUntil("the kick-off", () -> !UserSession.getInstance().isSessionActive() && add.isFinishing());
        assertTrue(masks(main).isEmpty());
        // Home takes taps again: the voice button asks the logged-out user to log in.
        AppRunner.tap(main.findViewById(R.id.tab_voice_img));
        assertEquals(LoginActivity.class.getName(),
                shadowOf(AppRunner.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /** The app's first start (the guide not seen yet), then the login through Home's "to login". */
    private static MainActivity firstLogin(String phone) {
        // Sets the flag each time so the guide shows regardless of what an earlier run stored.
        CacheManager.getInstance().putValue("showMaskGuide", true);
        TestSeatsApp.server.addAccount(phone, "abc12345");
        AppRunner.grantPermissions();
        AppRunner.launch();
        MainActivity main = AppRunner.next(MainActivity.class);
        main.findViewById(R.id.to_login_layout).performClick();
        AppRunner.logIn(AppRunner.next(LoginActivity.class), phone, "abc12345");
        return main;
    }

    /** The guide screen hands back to the main screen (one task: it gets the intent). */
    private static void toMain(MainActivity main) {
        // The guide screen must start MainActivity with showMaskGuide true.
        // callActivityOnNewIntent hands that intent to the running main screen, as a relaunch into
        // the same task would.
        Intent intent = shadowOf(AppRunner.app()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getBooleanExtra("showMaskGuide", false));
        new Instrumentation().callActivityOnNewIntent(main, intent);
    }

    /** A moment of the user's own time (the guide drops taps and swipes coming too fast). */
    private static void pause() {
        try {
            Thread.sleep(350);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    private static MainNavigateTabBar tabs(MainActivity main) {
        return main.findViewById(R.id.main_tab_bar);
    }

    private static String text(int id) {
        return AppRunner.app().getString(id);
    }

    private static List<ViewGroup> masks(Activity activity) {
        // Masks are matched by their simple class name among the decor view's direct children.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        List<ViewGroup> masks = new ArrayList<>();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i).getClass().getSimpleName().equals("MaskView")) {
                masks.add((ViewGroup) decor.getChildAt(i));
            }
        }
        return masks;
    }

    private static ViewGroup mask(Activity activity) {
        // Throws IndexOutOfBoundsException when no mask is present.
        return masks(activity).get(0);
    }

    /** The user reads the step: once one mask is on screen (an earlier one goes shortly after), its text. */
    private static String guide(Activity activity) {
        // Advances the main looper 600 ms so an earlier mask can go. Then waits until exactly one
        // mask is present and laid out, since a width of 0 means it has not been measured yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        AppRunner.waitUntil("one mask", () -> masks(activity).size() == 1 && mask(activity).getWidth() > 0);
        // The mask's first child is the component, and that component's first child is the step's
        // TextView.
        return ((TextView) ((ViewGroup) mask(activity).getChildAt(0)).getChildAt(0)).getText().toString();
    }

    /** A tap (dx 0) or a swipe of dx px on the mask, where no part of its component is. */
    private static void gesture(Activity activity, int dx) {
        ViewGroup mask = mask(activity);
        View component = mask.getChildAt(0);
        float x = mask.getWidth() / 2f;
        // Taps the larger free band. If the component's top is below the mask's middle, the point
        // is halfway up to it; otherwise it is halfway between the component's bottom and the
        // mask's bottom. Mask height 1000, component 600–800 gives y 300; component 100–300 gives
        // y 650.
        float y = component.getTop() > mask.getHeight() / 2 ? component.getTop() / 2f
                : (component.getBottom() + mask.getHeight()) / 2f;
        long t = SystemClock.uptimeMillis();
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event comes 50 ms after the down at the same height, shifted by dx; a dx of 0
        // makes a tap.
        mask.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x + dx, y, 0));
        AppRunner.idleClick();
    }
}
