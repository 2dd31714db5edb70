package com.elnomex.seats;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.database.DataManager;

import org.json.JSONObject;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.robolectric.Shadows.shadowOf;

/**
 * The push service's part: a push shows its notification and tells the app's receiver, with the
 * intent the JPush stand-in's receiver base documents; a tap on the notification tells it again.
 */
public final class Push {
    private static final Map<String, Bundle> delivered = new HashMap<>();
    private static int nextId = 1;
    private static long lastTime;

    private Push() {
    }

    /** The logged-in user's openId: pushes for the user carry it. */
    public static String me() {
        return UserSession.getInstance().getUser().getOpenId();
    }

    /** The user's stored messages, newest first (thirty at most). */
    public static List<Message> mine() {
        return DataManager.getInstance().getMessages(0, 30, me(), null, null);
    }

    /** The payload's data object from key, value pairs. */
    public static Map<String, Object> data(Object... pairs) {
        Map<String, Object> data = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            data.put((String) pairs[i], pairs[i + 1]);
        }
        return data;
    }

    /**
     * A push of cmd with data arrives and its notification (title, alert) shows; the server's
     * extrasParam comes as a JSON string, as the push service carries it. Gives the push's msgId.
     */
    public static String arrive(String title, String alert, String cmd, Map<String, Object> data) {
        int id = nextId++;
        // Each push at least a millisecond after the one before, so their order is known.
        lastTime = Math.max(lastTime + 1, System.currentTimeMillis());
        Map<String, Object> param = data("cmd", cmd, "ts", String.valueOf(lastTime), "data", new JSONObject(data));
        Bundle extras = new Bundle();
        extras.putString("cn.jpush.android.MSG_ID", "jp" + id);
        extras.putInt("cn.jpush.android.NOTIFICATION_ID", id);
        extras.putString("cn.jpush.android.NOTIFICATION_CONTENT_TITLE", title);
        extras.putString("cn.jpush.android.ALERT", alert);
        extras.putString("cn.jpush.android.EXTRA",
                new JSONObject(Collections.singletonMap("extrasParam", new JSONObject(param).toString())).toString());
        delivered.put("jp" + id, extras);
        manager().notify(id, new Notification.Builder(AppRunner.app(), "push")
                .setContentTitle(title).setContentText(alert).build());
        send("cn.jpush.android.intent.NOTIFICATION_RECEIVED", extras);
        return "jp" + id;
    }

    /** The user taps the notification of that push. */
    public static void open(String msgId) {
        manager().cancel(delivered.get(msgId).getInt("cn.jpush.android.NOTIFICATION_ID"));
        send("cn.jpush.android.intent.NOTIFICATION_OPENED", delivered.get(msgId));
    }

    /** Whether the notification of that push still shows. */
    public static boolean showing(String msgId) {
        return shadowOf(manager()).getNotification(delivered.get(msgId).getInt("cn.jpush.android.NOTIFICATION_ID")) != null;
    }

    private static NotificationManager manager() {
        return (NotificationManager) AppRunner.app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static void send(String action, Bundle extras) {
        Intent intent = new Intent(action).setPackage(AppRunner.app().getPackageName()).putExtras(extras);
        AppRunner.app().sendBroadcast(intent);
        AppRunner.idleClick();
    }
}
