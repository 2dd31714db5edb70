package com.elnomex.seats.ble;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.elnomex.seats.R;

import org.junit.Test;

import standin.seat.Seat;
import standin.seat.SeatProfile;

import static com.elnomex.seats.AppRunner.waitUntil;
import static com.elnomex.seats.app.TestSeatsApp.server;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * The forgotten-child alarm (the seat's signal and link with a child in it, per config.txt), its bell
 * and a call, the alarms from thresholds, and the default alarm config a seat gets when it connects.
 */
public class ForgottenChildTest extends SeatRunner {
    /** The forgotten-child alarm's attribute (config.txt's forgot_aid). */
    private static final int FORGOT = 120;

    @Test
    public void aChildLeftInTheSeatRingsTheBellAndAlarmsUntilTheyMeetAgain() {
        server.addAccount("13500000003", PASSWORD);
        String a = "KID00000000001";
        Seat seat = seat("13500000003", a, "AA:BB:CC:32:00:01", "nbgdck", TI).powerOn();
        seat.set(SeatProfile.AID_SEATED, 1);
        main = loggedIn("13500000003");
        startServices();
        waitUntil("A", () -> connected(a) && "1".equals(lastValue(a, SeatProfile.AID_SEATED)));
        // The seat gets its default alarm config: the temperature alarm switched on.
        waitUntil("the config", () -> !seat.writes(SeatProfile.TEMP_ALARM).isEmpty());
        assertArrayEquals(new byte[]{1}, seat.writes(SeatProfile.TEMP_ALARM).get(0));

        // The parent walks away: the signal stays below -85 dBm; the bell, the card and the server alarm.
        seat.setRssi(-90);
        pass(6);
        waitUntil("the alarm", () -> alarming(a));
        assertEquals(R.raw.guide, bell());
        // A call: the bell is quiet while it lasts.
        TelephonyManager telephony = (TelephonyManager) main.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        assertEquals(0, bell());
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        assertEquals(R.raw.guide, bell());
        // Back within -70 dBm: over.
        seat.setRssi(-60);
        pass(6);
        waitUntil("the end", () -> quiet(a));
        assertEquals(0, bell());
        // Away again; the child is taken out: over too.
        seat.setRssi(-90);
        pass(6);
        waitUntil("the alarm", () -> alarming(a));
        seat.set(SeatProfile.AID_SEATED, 0);
        waitUntil("the end", () -> quiet(a));
        assertEquals(0, bell());

        // The seat goes out of reach with the child in it: the alarm at once; together again, it ends.
        seat.setRssi(-60);
        seat.set(SeatProfile.AID_SEATED, 1);
        pass(6);
        seat.powerOff();
        waitUntil("the alarm", () -> alarming(a));
        assertEquals(R.raw.guide, bell());
        seat.powerOn();
        waitUntil("the end", () -> connected(a) && !device(a).isAlarmStatus());
        assertEquals(0, bell());
        pass(6);
        waitUntil("cleared", () -> !server.raisedAlarms(a).contains(FORGOT));
        // Without the child the seat goes quietly.
        seat.set(SeatProfile.AID_SEATED, 0);
        pass(1);
        seat.powerOff();
        waitUntil("A off", () -> !connected(a));
        pass(2);
        assertFalse(device(a).isAlarmStatus());
        assertEquals(0, bell());

        // Above its limit (35 degrees) the temperature alarms, with the other bell, until it cools.
        seat.powerOn();
        waitUntil("A", () -> connected(a));
        seat.set(SeatProfile.AID_TEMPERATURE, 362);
        waitUntil("too warm", () -> server.raisedAlarms(a).contains(SeatProfile.AID_TEMPERATURE) && bell() == R.raw.ding);
        seat.set(SeatProfile.AID_TEMPERATURE, 250);
        waitUntil("cool", () -> !server.raisedAlarms(a).contains(SeatProfile.AID_TEMPERATURE) && bell() == 0);
        // With its battery flat the seat cannot watch the child: it goes without an alarm.
        seat.set(SeatProfile.AID_SEATED, 1);
        seat.set(SeatProfile.AID_BATTERY, 0);
        pass(6);
        seat.powerOff();
        waitUntil("A off", () -> !connected(a));
        pass(2);
        assertFalse(device(a).isAlarmStatus());
    }

    /** The forgotten-child alarm is on: the phone, the seat's card and the server say so; or none does. */
    private boolean alarming(String did) {
        return device(did).isAlarmStatus() && card(main, did).findViewById(R.id.alarm_layout).isShown()
                && server.raisedAlarms(did).contains(FORGOT);
    }

    private boolean quiet(String did) {
        return !device(did).isAlarmStatus() && !card(main, did).findViewById(R.id.alarm_layout).isShown()
                && !server.raisedAlarms(did).contains(FORGOT);
    }
}
