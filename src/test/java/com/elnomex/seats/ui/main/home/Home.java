/*
 * Base class for the Home tests, giving them a tall screen configuration, a geocoder shadow, the
 * install rule and static helpers. Subclasses inherit the runner, the config and the rule. seat
 * and loggedIn prepare the server and the session, rows and names read the device list as laid
 * out, and pull, menu and confirm act on it as a user would. place and keep set the phone's
 * location and the app's kept weather, and the geocoder shadow turns coordinates into a district
 * name a test can predict.
 */
package com.elnomex.seats.ui.main.home;

import android.app.Dialog;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.WeatherInfoBean;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.widget.MainNavigateTabBar;
import com.google.gson.Gson;

import org.junit.Rule;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import static com.elnomex.seats.app.TestSeatsApp.server;
import static com.elnomex.seats.AppRunner.waitUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home tab as a user sees and works it, and the phone around it, for the Home tests.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h1400dp", shadows = Home.PlaceGeocoder.class)
public abstract class Home {
    /**
     * loggedIn always signs in with this password, so any account it logs in must have been
     * created with it.
     */
    static final String PASSWORD = "abc12345";

    /** The platform's geocoder, which names the district of a place after its coordinates. */
    @Implements(Geocoder.class)
    public static class PlaceGeocoder {
        @Implementation
        protected static boolean isPresent() {
            // Reports a geocoder as present, so app code that checks isPresent goes on to ask for
            // an address.
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double lat, double lon, int max) {
            // Returns one address whatever max is, named from the raw coordinates: 31.2 and 121.5
            // give District 31.2/121.5.
            Address address = new Address(Locale.US);
            address.setSubLocality("District " + lat + "/" + lon);
            return Collections.singletonList(address);
        }
    }

    @Rule
    public final AppRunner.FreshInstall fresh = new AppRunner.FreshInstall();

    /** The account of phone binds a seat of the model on another phone. */
    static void seat(String phone, String did, String model, String name) {
        // The MAC is derived from the device id so each id gets a repeatable address. The fifth
        // byte is the low eight bits of the id's hash code and the sixth is its length, so a
        // four-character id ends in :04.
        server.addDevice(phone, did, String.format("AA:BB:CC:DD:%02X:%02X", did.hashCode() & 0xff,
                did.length()), model, name);
    }

    static MainActivity loggedIn(String phone) {
        return AppRunner.startLoggedIn(phone, PASSWORD);
    }

    /** The Home tab's view. */
    static View home(MainActivity main) {
        // Returns the view of whichever fragment is selected, so it is Home's view only while the
        // Home tab is current.
        return ((MainNavigateTabBar) main.findViewById(R.id.main_tab_bar)).getCurrentFragment().getView();
    }

    static Device device(String did) {
        // Reads the device from DeviceManager's state, not from the screen.
        return DeviceManager.getInstance().getDeviceById(did);
    }

    static RecyclerView list(MainActivity main) {
        return (RecyclerView) home(main).findViewById(R.id.recyclerview);
    }

    /** The seat rows on screen, top to bottom and left to right. */
    static List<View> rows(MainActivity main) {
        RecyclerView list = list(main);
        List<View> rows = new ArrayList<>();
        // Only the RecyclerView's attached children are scanned, and children without a
        // tv_device_name view are skipped.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(R.id.tv_device_name) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    static List<String> names(MainActivity main) {
        return rows(main).stream().map(row -> text(row, R.id.tv_device_name)).collect(Collectors.toList());
    }

    static View row(MainActivity main, String name) {
        // Returns the first row whose name matches exactly, and the error lists the names then on
        // screen.
        return rows(main).stream().filter(row -> name.equals(text(row, R.id.tv_device_name))).findFirst()
                .orElseThrow(() -> new AssertionError("no row " + name + " in " + names(main)));
    }

    static String string(int id, Object... args) {
        return AppRunner.app().getString(id, args);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    static void waitForNames(MainActivity main, String... names) {
        // The whole ordered list must match, so an extra, missing or reordered row keeps the wait
        // going. The message holds the names as they were when the wait began.
        waitUntil("the seats " + Arrays.toString(names) + " (now " + names(main) + ")", () -> names(main).equals(Arrays.asList(names)));
    }

    /** The user pulls the list down (allowed at the top while logged in). */
    static void pull(MainActivity main) throws Exception {
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) home(main).findViewById(R.id.swipeLayout);
        assertTrue("pull to refresh allowed", swipe.isEnabled());
        // The refresh listener is read from SwipeRefreshLayout's private mListener by reflection
        // and called after setRefreshing(true), as a pull gesture would trigger it. If that field
        // is absent, getDeclaredField throws NoSuchFieldException.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
    }

    static boolean shown(View row, int id) {
        return row.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** A long press on the seat's row, then an entry of the card menu. */
    static void menu(MainActivity main, String name, int entry) {
        row(main, name).performLongClick();
        // The card menu is taken to be the latest popup window Robolectric recorded, and it must
        // be showing.
        PopupWindow popup = shadowOf(AppRunner.app()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(entry).performClick();
        AppRunner.idleClick();
    }

    /** The question on screen: its message, after tapping its confirm button. */
    static String confirm() {
        // Only a showing dialog that has a confirm button counts, so a dialog without one does not
        // satisfy the wait.
        waitUntil("a question", () -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().isShowing() && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The message is read before the click, since confirming may dismiss the dialog.
        String message = text(dialog.findViewById(android.R.id.content), R.id.content);
        dialog.findViewById(R.id.confirm).performClick();
        AppRunner.idleClick();
        return message;
    }

    static LocationManager locations() {
        return (LocationManager) AppRunner.app().getSystemService(Context.LOCATION_SERVICE);
    }

    /** The phone is at lat, lon. */
    static void place(double lat, double lon) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lon);
        // The fix is stamped with the current time and set as the GPS provider's last known
        // location on the shadow LocationManager.
        location.setTime(System.currentTimeMillis());
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
    }

    /** The weather the app keeps. */
    static WeatherInfoBean kept() {
        // The weather is kept as JSON under weatherInfo; with nothing kept, the null string makes
        // Gson return null.
        return new Gson().fromJson(CacheManager.getInstance().getString("weatherInfo", null), WeatherInfoBean.class);
    }

    static void keep(WeatherInfoBean weather) {
        // Writes the same JSON form that kept reads, so a test can plant weather before Home reads
        // it.
        CacheManager.getInstance().putValue("weatherInfo", new Gson().toJson(weather));
    }
}
