/*
 * Keeps the app in the foreground and pauses voice alarms while a phone call rings or is active.
 * onCreate enters the foreground with a blank notification on channel "-1001", starts
 * JobHandleService on Lollipop and later to schedule its restart job, and registers a call-state
 * listener. onDestroy removes that listener and stops JobHandleService. CloudInnerService is
 * started from startForegroundNotification, takes the foreground with the same id and channel,
 * then stops itself at once.
 */
package com.elnomex.seats.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.elnomex.seats.ble.AlarmShowManager;
import com.elnomex.seats.ble.AudioPlayer;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.app.AppConfig;

//应用的前台服务，实现通话接听和挂断时的语音播报控制
public class ForegroundService extends Service {
    private final static String TAG = ForegroundService.class.getSimpleName();
    private TelephonyManager telephonyManager;

    @Override
    public void onCreate() {
        super.onCreate();
        LogUtils.logDebug(TAG, "Service create...");
        startForegroundNotification();
        // JobService and JobScheduler exist only from Lollipop, so older devices get no restart
        // job.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Intent jobServiceIntent = new Intent(this, JobHandleService.class);
            startService(jobServiceIntent);
        }
        // The listener stays registered until onDestroy passes LISTEN_NONE.
        telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
        //监听通话状态变化
        telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shares AppConfig.alarmBellEnabled with the alarm code; on idle, AlarmShowManager is asked to
     * refresh the bell with null arguments.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            if (state == TelephonyManager.CALL_STATE_RINGING) {
                //电话或者视频通话响铃时暂停语音告警
                AppConfig.alarmBellEnabled = false;
                AudioPlayer.getInstance().pause();
            } else if (state == TelephonyManager.CALL_STATE_OFFHOOK) {
                //电话或者视频通话接通时暂停语音告警
                AppConfig.alarmBellEnabled = false;
                AudioPlayer.getInstance().pause();
            } else if (state == TelephonyManager.CALL_STATE_IDLE){
                //通话结束时恢复告警语音播报
                AppConfig.alarmBellEnabled = true;
                AlarmShowManager.getInstance().updateBell(null, null);
            }
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after its process is killed.
        return Service.START_STICKY;
    }


    private void startForegroundNotification() {

        NotificationManager mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification;
        // Without a NotificationManager, CloudInnerService is not started and startForeground is
        // not called.
        if (mNotificationManager == null) {
            LogUtils.logWarning(TAG, "startForeground notificationManager null");
            return;
        }
        // 26及以上版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id is the text "-1001", matching the notification id below;
            // CloudInnerService creates the same channel.
            NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(-1001), "示例服务", NotificationManager.IMPORTANCE_DEFAULT);
            mNotificationManager.createNotificationChannel(notificationChannel);
            notification = new Notification.Builder(this, String.valueOf(-1001)).build();
        } else {
            // Below O a blank Notification is used.
            notification = new Notification();
        }
        // CloudInnerService posts a notification with the same id -1001 and then stops itself.
        startService(new Intent(this, CloudInnerService.class));
        startForeground(-1001, notification);
    }

    @Override
    public void onDestroy() {
        LogUtils.logError(TAG, "onDestroy");
        if (telephonyManager != null) {
            // Prevents call-state callbacks from reaching a destroyed service.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
        super.onDestroy();

        Intent jobServiceIntent = new Intent(this, JobHandleService.class);
        stopService(jobServiceIntent);

    }

    /**
     * Each start takes the foreground with id -1001 when a NotificationManager is available, then
     * calls stopSelf, so it does not stay running.
     */
    public static class CloudInnerService extends Service {
        @Override
        public void onCreate() {
            LogUtils.logError(TAG, "InnerService -> onCreate");
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            LogUtils.logError(TAG, "InnerService -> onStartCommand");

            final NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            Notification notification;
            if (mNotificationManager == null) {
                LogUtils.logWarning("GrayInnerService", "onStartCommand notificationManager null");
            } else {
                // 26及以上版本
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    NotificationChannel notificationChannel = new NotificationChannel(String.valueOf(-1001), "示例服务", NotificationManager.IMPORTANCE_DEFAULT);
                    mNotificationManager.createNotificationChannel(notificationChannel);
                    notification = new Notification.Builder(this, String.valueOf(-1001)).build();
                } else {
                    notification = new Notification();
                }
                startForeground(-1001, notification);
            }
            // Reached whether or not startForeground ran.
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            // Binding is refused; this service is only started via startService.
            throw new UnsupportedOperationException("Not yet implemented");
        }

        @Override
        public void onDestroy() {
            LogUtils.logError(TAG, "InnerService -> onDestroy");
            super.onDestroy();
        }
    }
}
