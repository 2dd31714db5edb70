/*
 * Holds the single app-wide state for an in-app upgrade: the latest published version, flags
 * shared with other components, and the folder where the downloaded APK is stored.
 * isNewVersionAvailable compares the installed version code with the published one.
 * showUpgradeDialog asks the user to update and, on confirm, starts AppUpgradeService with the
 * download URL. getApkPath turns that URL into the local file path under the upgrade folder. The
 * app information list and location are only stored and returned here.
 */
package com.elnomex.seats.ble;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.bean.AppInformationBean;
import com.elnomex.seats.model.bean.AppLatestVersionBean;
import com.elnomex.seats.model.bean.LocationBean;
import com.elnomex.seats.service.AppUpgradeService;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.WidgetFactory;
import com.elnomex.seats.widget.CloudDialog;

import java.io.File;
import java.util.List;

public class AppUpgradeManager {

    private static final String tag = AppUpgradeManager.class.getSimpleName();

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * manager to other threads.
     */
    private static volatile AppUpgradeManager instance = null;
    /**
     * Resolved once in the constructor from the application's "appUpgrade" folder; getApkPath
     * appends the file name to it.
     */
    private final String apkDirectory;

    /**
     * Starts as an empty bean, and this class has no setter for it, so callers fill in the object
     * that getLatestVersion returns.
     */
    private AppLatestVersionBean latestVersion = new AppLatestVersionBean();
    private List<AppInformationBean> appInformationList;
    private LocationBean location;
    /**
     * upgradeInProgress and dismissable are plain flags: no method here reads them, so their
     * meaning comes from the callers that set them.
     */
    private boolean upgradeInProgress;
    private CloudDialog upgradeDialog;
    private boolean dismissable = true;

    private AppUpgradeManager() {
        apkDirectory = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "appUpgrade").getAbsolutePath();
    }

    public static AppUpgradeManager getInstance() {
        if (instance == null) {
            synchronized (AppUpgradeManager.class) {
                if (instance == null) {
                    instance = new AppUpgradeManager();
                }
            }
        }
        return instance;
    }

    public AppLatestVersionBean getLatestVersion() {
        return latestVersion;
    }

    /**
     * Builds a fresh prompt from latestVersion each time it is called; the confirm and cancel
     * callbacks act on whatever dialog the upgradeDialog field holds when they run.
     */
    public void showUpgradeDialog(Context context) {
        if (latestVersion == null) return;
        // A dialog needs a live Activity window, so an application context or a finishing Activity
        // gets no prompt at all.
        if (!(context instanceof Activity) || ((Activity) context).isFinishing()) {
            return;
        }
        // Closing the earlier prompt keeps repeated calls from stacking dialogs on screen.
        if (upgradeDialog != null && upgradeDialog.isShowing()) upgradeDialog.dismiss();
        upgradeDialog = WidgetFactory.createByType(context, 1);
        upgradeDialog.setTitle(R.string.app_upgrade_dialog_title);
        upgradeDialog.setMessage(context.getString(R.string.app_upgrade_content, latestVersion.getVersion(), latestVersion.getNote()));
        upgradeDialog.show();
        /**
         * 是否强制升级
         */
        if (latestVersion.isForceUpgrade()) {
            upgradeDialog.setCancelable(false);
            upgradeDialog.hideCancelButton();
        }
        upgradeDialog.setConfirmButton(context.getString(R.string.update), new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                // The download starts only when a network is available; otherwise the dialog stays
                // open or closes, depending on whether the upgrade is forced.
                if (NetworkUtils.checkNetwork(context, true)) {
                    upgradeDialog.setDismissOnConfirm(true);
                    Intent intent = new Intent(context, AppUpgradeService.class);
                    intent.putExtra("update_url", latestVersion.getUrl());
                    // From Android O on, a service started this way must be a foreground service,
                    // so AppUpgradeService has to call startForeground soon after it starts.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        context.startForegroundService(intent);
                    } else {
                        context.startService(intent);
                    }
                    // For a forced upgrade the field is pointed at a non-cancelable "updating"
                    // dialog, so the user cannot return to the app while the download runs.
                    if (latestVersion.isForceUpgrade()) {
                        upgradeDialog = WidgetFactory.createDefault(context);
                        upgradeDialog.setTitle("");
                        upgradeDialog.setMessage(context.getString(R.string.app_updating));
                        upgradeDialog.setCancelable(false);
                        upgradeDialog.show();
                    }
                } else {
                    // Offline, a forced upgrade keeps the prompt open so the user can only retry,
                    // while an optional one lets it close.
                    if (latestVersion.isForceUpgrade()) {
                        upgradeDialog.setDismissOnConfirm(false);
                    } else {
                        upgradeDialog.setDismissOnConfirm(true);
                    }
                }
            }
        });
        upgradeDialog.setCancelButton(context.getString(R.string.app_upgrade_update_later), new CloudDialog.DialogCallback() {
            @Override
            public void onAction() {
                upgradeDialog.dismiss();
            }
        });
    }

    /**
     * True only when the installed code is strictly lower: installed 12 with latest "13" gives
     * true, but "12" gives false. A null or non-numeric code makes Integer.valueOf throw, which is
     * logged, and the result is false.
     */
    public boolean isNewVersionAvailable() {
        if (latestVersion == null) {
            return false;
        }
        try {
            int localVersioncode = getLocalVersionCode();
            LogUtils.logError(tag, "localVersioncode,latestVersionCode:" + localVersioncode + "," + latestVersion.getVersionCode());
            if (localVersioncode < Integer.valueOf(latestVersion.getVersionCode())) {
                return true;
            }
        } catch (Exception e1) {
            LogUtils.logWarning(tag, e1.getMessage());
        }
        return false;
    }

    /**
     * 获取版本号
     */
    public int getLocalVersionCode() {
        // Stays 0 if the package lookup fails, so any positive published code then counts as
        // newer.
        int versionCode = 0;
        try {
            // 获取软件版本号，对应AndroidManifest.xml下android:versionCode
            PackageInfo info = SeatsApp.getInstance().getPackageManager().getPackageInfo(SeatsApp.getInstance().getPackageName(), 0);
            versionCode = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * 获取APP版本名
     */
    public String getLocalVersionName(Context context) {
        PackageInfo packageInfo;
        // Returns null for a null context or a failed lookup.
        String versionName = null;
        try {
            if (context != null) {
                packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
                versionName = packageInfo.versionName;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;
    }

    public void setUpgradeInProgress(boolean upgradeInProgress) {
        this.upgradeInProgress = upgradeInProgress;
    }

    public boolean isUpgradeInProgress() {
        return upgradeInProgress;
    }

    /**
     * Returns null when no URL is known; otherwise it returns a path inside apkDirectory.
     */
    public String getApkPath() {
        String apkUrl = latestVersion.getUrl();
        if (apkUrl == null) {
            return null;
        }
        // Takes the text after the last slash up to and including ".apk", so
        // ".../dl/seats-3.apk?t=1" becomes "seats-3.apk".
        String fileName = apkUrl.substring(apkUrl.lastIndexOf("/") + 1, apkUrl.indexOf(".apk") + 4);
        return apkDirectory + File.separator + fileName;
    }

    public boolean isDismissable() {
        return dismissable;
    }

    public void setDismissable(boolean dismissable) {
        this.dismissable = dismissable;
    }

    public void setAppInformationList(List<AppInformationBean> appInformationList) {
        // The earlier list object is emptied before it is replaced, so any caller still holding it
        // sees it cleared.
        if (this.appInformationList != null) {
            this.appInformationList.clear();
        }
        this.appInformationList = appInformationList;
    }

    public List<AppInformationBean> getAppInformationList() {
        return appInformationList;
    }

    public void setLocation(LocationBean location) {
        this.location = location;
    }

    public LocationBean getLocation() {
        return location;
    }
}
