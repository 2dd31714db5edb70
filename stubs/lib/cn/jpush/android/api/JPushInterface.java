package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;

// Stand-in for JPush's JPushInterface. Push delivery is not connected anywhere: init and setDebugMode do
// nothing; clearing notifications hands on to the platform NotificationManager.
public class JPushInterface {

    public static void setDebugMode(boolean debug) {
    }

    public static void init(Context context) {
    }

    public static void clearNotificationById(Context context, int notificationId) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(notificationId);
    }

    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
