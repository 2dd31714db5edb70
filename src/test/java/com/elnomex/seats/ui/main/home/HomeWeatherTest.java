package com.elnomex.seats.ui.main.home;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.R;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.bean.WeatherInfoBean;
import com.elnomex.seats.ui.main.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import static com.elnomex.seats.AppRunner.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The weather header: from the phone's place or the user's region, kept for an hour, and its
 * "location failed" and "no network" states. One test: the app's location client keeps the first
 * test's location service.
 */
public class HomeWeatherTest extends Home {

    /** The clothing tip for a status word of the weather service and a temperature. */
    static int tip(String weather, int temperature) {
        if ("\u6674".equals(weather)) {
            return temperature > 28 ? R.string.tip_sun_high : temperature < 15 ? R.string.tip_sun_low : R.string.tip_sun_nice;
        } else if ("\u591a\u4e91".equals(weather)) {
            return temperature > 28 ? R.string.tip_cloudy_high
                    : temperature < 15 ? R.string.tip_cloudy_low : R.string.tip_cloudy_nice;
        }
        return "\u9634".equals(weather) ? R.string.tip_overcast : R.string.tip_light_rain;
    }

    static void network(boolean connected) {
        ConnectivityManager manager = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, connected));
        AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    @Test
    public void headerShowsWeatherAndTipOfThePlaceOrRegionKeptForAnHour() throws Exception {
        place(22.54, 114.06);
        MainActivity main = loggedIn("13800000061");
        View header = home(main);
        waitUntil("the weather", () -> kept() != null && header.findViewById(R.id.weather_layout).isShown()
                && kept().getTemperature().equals(text(header, R.id.tv_temp)));
        WeatherInfoBean weather = kept();
        assertEquals("District 22.54/114.06", weather.getDistrict());
        assertEquals(string(R.string.pm25, weather.getPm25()), text(header, R.id.tv_pm25));
        assertEquals(string(R.string.humidity, weather.getSd()), text(header, R.id.tv_humidity));
        assertEquals(string(tip(weather.getWeather(), Integer.parseInt(weather.getTemperature()))),
                text(header, R.id.tv_weather_notify));

        // Within the hour a refresh shows the weather kept; after it, the service's again.
        weather.setTemperature("-40");
        keep(weather);
        pull(main);
        waitUntil("the kept weather", () -> "-40".equals(text(header, R.id.tv_temp)));
        assertEquals(string(tip(weather.getWeather(), -40)), text(header, R.id.tv_weather_notify));
        weather.setLatestRequestTime(System.currentTimeMillis() - 61 * 60 * 1000);
        keep(weather);
        pull(main);
        waitUntil("fresh weather", () -> !"-40".equals(text(header, R.id.tv_temp))
                && kept().getLatestRequestTime() > weather.getLatestRequestTime() + 60 * 60 * 1000);

        // A place the weather service knows nothing of.
        place(51.5, -0.12);
        pull(main);
        waitUntil("location failed", () -> header.findViewById(R.id.no_network_layout).isShown()
                && string(R.string.tip_location_fail).equals(text(header, R.id.tv_no_network)));
        assertFalse(header.findViewById(R.id.weather_layout).isShown());

        // No network, then the network back at a place the service knows (at the unknown one, the
        // weather the network's return shows would give way to "location failed" again at once).
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) header.findViewById(R.id.swipeLayout);
        network(false);
        waitUntil("no network", () -> string(R.string.tip_network_unavailable)
                .equals(text(header, R.id.tv_no_network)) && !swipe.isEnabled());
        place(22.54, 114.06);
        network(true);
        waitUntil("the network back", () -> header.findViewById(R.id.weather_layout).isShown()
                && swipe.isEnabled());

        // Without a place, the region the user chose gives the weather.
        boolean[] saved = new boolean[1];
        ServerApi.getInstance().setUserRegion(2, 202, 20201).subscribe(x -> { }, e -> { }, () -> saved[0] = true);
        waitUntil("the region saved", () -> saved[0]);
        shadowOf(locations()).setLastKnownLocation(LocationManager.GPS_PROVIDER, null);
        shadowOf(locations()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locations()).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        MainActivity again = AppRunner.restart(main);
        View restarted = home(again);
        waitUntil("the user's region", () -> "Nanshan".equals(UserSession.getInstance().getUser().getDistrict()));
        pull(again);
        waitUntil("the region's weather", () -> kept() != null && "Nanshan".equals(kept().getDistrict())
                && kept().getTemperature().equals(text(restarted, R.id.tv_temp)));
    }
}
