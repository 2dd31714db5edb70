package com.elnomex.seats.ble;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.model.bean.Attribute;
import com.elnomex.seats.model.database.DataManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static com.elnomex.seats.AppRunner.waitUntil;
import static com.elnomex.seats.app.TestSeatsApp.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Data the seat gives while the phone has no network is kept in the app's database and sent when the
 * network returns, with a forgotten-child alarm raised meanwhile.
 */
public class PendingDataTest extends SeatRunner {

    @Test
    public void uploadsThatFailWaitInTheDatabaseUntilTheNetworkReturns() {
        server.addAccount("13500000002", PASSWORD);
        String a = "NET00000000001";
        Seat seat = seat("13500000002", a, "AA:BB:CC:31:00:01", "nbgdck", TI).powerOn();
        main = loggedIn("13500000002");
        waitUntil("A's values", () -> connected(a) && "23.5".equals(lastValue(a, SeatProfile.AID_TEMPERATURE)));
        String uid = UserSession.getInstance().getUser().getOpenId();

        // Out of the network: new values are kept (the last of each attribute), an alarm's values apart.
        network(false);
        seat.set(SeatProfile.AID_TEMPERATURE, 310);
        pass(1);
        seat.set(SeatProfile.AID_BATTERY, 80);
        pass(1);
        seat.set(SeatProfile.AID_TEMPERATURE, 380);
        waitUntil("kept", () -> DataManager.getInstance().getCommonAttributes(uid, a, "nbgdck").size() == 2
                && DataManager.getInstance().getAlarmAttributes(uid, a, "nbgdck").size() == 1);
        Map<String, String> kept = new HashMap<>();
        for (Attribute attribute : DataManager.getInstance().getCommonAttributes(uid, a, "nbgdck")) {
            kept.put(attribute.getAid() + "=" + attribute.getValue(), String.valueOf(attribute.getTs()));
        }
        assertEquals(new HashSet<>(Arrays.asList("101=80", "103=31.0")), kept.keySet());
        // A child is left in the seat as it goes out of reach: the alarm waits too.
        seat.set(SeatProfile.AID_SEATED, 1);
        pass(1);
        seat.powerOff();
        waitUntil("the alarm", () -> device(a).isAlarmStatus());
        pass(1);
        int before = server.dataPoints(a).size();
        // The network returns while the server is still out of reach: the failed resend keeps the alarm waiting.
        ConnectivityManager manager = (ConnectivityManager) AppRunner.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, true));
        AppRunner.app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idleClick();
        waitUntil("the alarm kept after the failed resend", () -> device(a).getForgotAidStatus() != -1);

        network(true);
        waitUntil("all sent", () -> DataManager.getInstance().getCommonAttributes(uid, a, "nbgdck").isEmpty()
                && DataManager.getInstance().getAlarmAttributes(uid, a, "nbgdck").isEmpty()
                && server.raisedAlarms(a).equals(new HashSet<>(Arrays.asList(103, 120))));
        Map<String, String> resent = new HashMap<>();
        for (Map<String, String> point : server.dataPoints(a).subList(before, server.dataPoints(a).size())) {
            resent.put(point.get("aid") + "=" + point.get("value") + " " + point.get("type"), point.get("ts"));
        }
        assertEquals(kept.get("101=80"), resent.get("101=80 1"));
        assertEquals(kept.get("103=31.0"), resent.get("103=31.0 1"));
        assertTrue(resent.toString(), resent.containsKey("103=38.0 1") && resent.containsKey("120=1 0"));
    }
}
