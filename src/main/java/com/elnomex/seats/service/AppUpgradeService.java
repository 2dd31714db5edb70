/*
 * Downloads the APK at the latest version's URL to the path from AppUpgradeManager, runs in the
 * foreground with progress in notification 101, and reports the outcome over EventBus.
 * onStartCommand hands a DownloadTask to the file executor, which calls downloadFile on that
 * worker thread and then sends what 0 (success) or 1 (failure) to handler. The downloading flag is
 * shared by all of them: it blocks a second start during a transfer, and on failure it tells the
 * handler whether the server had answered yet.
 */
package com.elnomex.seats.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;

import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.ThreadManager;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.AppRelatedEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.greenrobot.eventbus.EventBus;

//应用升级后台服务
public class AppUpgradeService extends Service {
    private NotificationManager notificationManager;
    /**
     * Used only on Android O and later, while compatNotificationBuilder is used below O; every
     * later update chooses the builder by the same SDK check, so only the one built in onCreate is
     * touched.
     */
    private Notification.Builder notificationBuilder;
    private NotificationCompat.Builder compatNotificationBuilder;
    private String downloadUrl;
    /**
     * Set true by downloadFile only after the response code check passes, and cleared by
     * onDownloadSuccess or by the failure branch of handler.
     */
    private boolean downloading = false;
    private String apkPath;
    private String appLabel;

    /**
     * Created without a Looper while the service is constructed, so messages from DownloadTask run
     * on that thread rather than on the executor thread.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        @SuppressLint("HandlerLeak")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    onDownloadSuccess();
                    break;
                case 1:
                    // False here means the failure came before the transfer, such as a 404 or a
                    // connect error; the server tip appears only when NetworkUtils.checkNetwork
                    // returns true.
                    if (!downloading) {
                        if (NetworkUtils.checkNetwork(AppUpgradeService.this, true)) {
                            AppUtils.showMessageRes(R.string.tip_server_unconnect);
                        }
                    } else {
                        // A failure during the transfer is shown to the user only for a forced
                        // upgrade; otherwise only the event below reports it.
                        if (AppUpgradeManager.getInstance().getLatestVersion().isForceUpgrade()) {
                            AppUtils.showMessageRes(R.string.tip_app_download_fail);
                        }
                    }
                    EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.APP_VERSION_DOWNLOAD_FAIL));
                    // Cleared after the event, so a later onStartCommand can start a new download.
                    downloading = false;
                    break;
                default:
                    // Any other what value stops the service.
                    stopSelf();
                    break;
            }
        }
    };


    @Override
    public void onCreate() {
        super.onCreate();
        PackageInfo packageInfo;
        try {
            packageInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
            // If the lookup fails, appLabel stays null and the title strings are formatted with
            // null.
            appLabel = getPackageManager().getApplicationLabel(packageInfo.applicationInfo).toString();
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel("101", getString(R.string.notify_channel_name_upgrade), NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
            notificationBuilder = new Notification.Builder(SeatsApp.getInstance(), "101");
            notificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)
                    .setOnlyAlertOnce(true)
                    .setProgress(0, 0, true)
                    .setContentTitle(getString(R.string.app_download_update, appLabel))
                    .setContentText(getString(R.string.app_download_update, appLabel));
            notification = notificationBuilder.build();
        } else {
            compatNotificationBuilder = new NotificationCompat.Builder(this);
            compatNotificationBuilder.setSmallIcon(R.mipmap.ic_launcher)
                    .setAutoCancel(false)
                    .setProgress(0, 0, true)
                    .setContentTitle(getString(R.string.app_download_update, appLabel))
                    .setContentText(getString(R.string.app_download_update, appLabel));
            notification = compatNotificationBuilder.build();
        }
        // Every progress and failure update reuses id 101, replacing this notification instead of
        // adding one.
        startForeground(101, notification);
    }


    @Override
    public int onStartCommand(Intent beanIntent, int flags, int startId) {
        if (!downloading) {
            downloadUrl = AppUpgradeManager.getInstance().getLatestVersion().getUrl();
            apkPath = AppUpgradeManager.getInstance().getApkPath();
            LogUtils.logDebug("AppUpgradeService", "url:" + downloadUrl);

            // Only URLs containing ".apk" are accepted; otherwise a message is shown and no
            // download starts.
            if (downloadUrl != null && downloadUrl.contains(".apk")) {
                ThreadManager.getFileExecutor().execute(new DownloadTask());
            } else {
                AppUtils.showMessageRes(R.string.illegal_app_addr);
            }
        }
        // If the process is killed, the system does not recreate the service on its own.
        return START_NOT_STICKY;
    }

    private class DownloadTask implements Runnable {
        @Override
        public void run() {
            try {
                // The value is the byte count written, not the Content-Length header; 3,145,728
                // bytes logs 3072.
                long fileSize = downloadFile(downloadUrl);
                LogUtils.logDebug("AppUpgradeService", "" + fileSize / 1024);
                // An empty body (zero bytes) counts as failure.
                if (fileSize > 0) {
                    Message msg = handler.obtainMessage();
                    msg.what = 0;
                    handler.sendMessage(msg);
                    notificationManager.cancel(101);
                } else {
                    Message msg = handler.obtainMessage();
                    msg.what = 1;
                    handler.sendMessage(msg);
                }
            } catch (Exception e) {
                // Only when the server had answered does the notification change to a failure
                // text; a tap starts this service again once (FLAG_ONE_SHOT), and onStartCommand
                // re-reads the URL from AppUpgradeManager.
                if (downloading) {
                    Intent intent = new Intent(AppUpgradeService.this, AppUpgradeService.class);
                    intent.putExtra("update_url", downloadUrl);
                    PendingIntent pendingIntent = PendingIntent.getService(AppUpgradeService.this, 0, intent, PendingIntent.FLAG_ONE_SHOT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notificationBuilder.setContentText(getString(R.string.app_download_fail)).setContentIntent(pendingIntent).setProgress(0, 0, true).setAutoCancel(true);
                        notificationManager.notify(101, notificationBuilder.build());
                    } else {
                        compatNotificationBuilder.setContentText(getString(R.string.app_download_fail)).setContentIntent(pendingIntent).setProgress(0, 0, true).setAutoCancel(true);
                        notificationManager.notify(101, compatNotificationBuilder.build());
                    }

                }
                // Failure is reported to handler whether or not the notification changed.
                Message msg = handler.obtainMessage();
                msg.what = 1;
                handler.sendMessage(msg);
                e.printStackTrace();
            }
        }
    }

    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private long downloadFile(String updateUrl) throws Exception {
        long fileSize = 0;
        long downloadedSize = 0;
        URL myURL = new URL(updateUrl);
        InputStream is = null;
        OutputStream os = null;
        HttpURLConnection connect = null;
        try {
            connect = (HttpURLConnection) myURL.openConnection();
            // 600,000 ms (ten minutes) to connect, 20,000 ms between reads.
            connect.setConnectTimeout(1000 * 60 * 10);
            connect.setReadTimeout(1000 * 20);
            // getContentLength returns -1 when no length is sent, which keeps progress at 0 below.
            fileSize = connect.getContentLength();
            // Thrown before downloading is set, so handler treats a 404 as a failure before the
            // transfer.
            if (connect.getResponseCode() == 404)
                throw new Exception("fail!");
            downloading = true;
            is = connect.getInputStream();
            File file = new File(apkPath);
            if (!file.exists()) {
                file.createNewFile();
            }
            // Append false truncates a file left by an earlier attempt.
            os = new FileOutputStream(file, false);
            byte buffer[] = new byte[1024 * 2];
            int readsize = 0;
            int lastProgress = 0;
            while ((readsize = is.read(buffer)) > 0) {
                os.write(buffer, 0, readsize);
                downloadedSize += readsize;
                Notification notification;
                // 400,000 of 10,000,000 bytes gives 4; the double divisor keeps the fraction until
                // the cast.
                int progress = fileSize > 0 ? (int) (100 * downloadedSize / (fileSize * 1.0)) : 0;
                if (lastProgress == progress) {
                    continue;
                }
                lastProgress = progress;
                // Only multiples of 4 update the notification; a read that jumps from 3 to 5 shows
                // nothing for that step.
                if (progress % 4 == 0) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        notification = notificationBuilder.setProgress(100, progress, false).setContentText(getString(R.string.app_download_progress, progress)).build();
                    } else {
                        notification = compatNotificationBuilder.setProgress(100, progress, false).setContentText(getString(R.string.app_download_progress, progress)).build();
                    }
                    // Marks the progress notification ongoing so it cannot be swiped away
                    // mid-download.
                    notification.flags |= Notification.FLAG_ONGOING_EVENT;
                    notificationManager.notify(101, notification);
                }
            }
        } finally {
            // Runs on success and on every exception, before the result or error reaches
            // DownloadTask.
            if (connect != null) {
                connect.disconnect();
            }
            if (is != null) {
                is.close();
            }
            if (os != null)
                os.close();
        }
        return downloadedSize;
    }


    private void onDownloadSuccess() {
        downloading = false;
        EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.APP_VERSION_DOWNLOAD_SUCCESS));
        // Stopping the service also removes its foreground notification.
        stopSelf();
    }

}
