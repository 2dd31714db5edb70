/*
 * Application entry point that decides per process how much to start. A ':remote' process stops
 * right after storing the singleton, and a ':pushcore' process stops after push init. The main
 * process goes on to set up logging, an RxJava fallback error handler, Bluetooth, activity
 * tracking, and a background batch of SDK, image-loader and error-code setup. Crash reporting and
 * multidex are set up earlier, in attachBaseContext. An activity-start counter posts foreground
 * and background events on EventBus, and getInstance exposes the singleton that AppConfig reads.
 */
package com.elnomex.seats.app;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.os.Bundle;
import android.support.multidex.MultiDex;

import cn.jpush.android.api.JPushInterface;

import com.clj.fastble.BleManager;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.ble.ThreadManager;
import com.elnomex.seats.errorcode.ErrorCodeManager;
import com.elnomex.seats.util.ImageLoaderInitializer;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.crash.AcraEmailSenderFactory;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.smtt.sdk.QbSdk;

import io.reactivex.exceptions.UndeliverableException;
import io.reactivex.functions.Consumer;
import io.reactivex.plugins.RxJavaPlugins;

import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ReportField;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.greenrobot.eventbus.EventBus;

/**
 * Core application class.
 */
@ReportsCrashes(
        customReportContent = {ReportField.APP_VERSION_CODE, ReportField.APP_VERSION_NAME, ReportField.ANDROID_VERSION,
                ReportField.PHONE_MODEL, ReportField.CUSTOM_DATA, ReportField.STACK_TRACE, ReportField.LOGCAT},
        mode = ReportingInteractionMode.TOAST,
        reportSenderFactoryClasses = {AcraEmailSenderFactory.class},
        resToastText = R.string.app_error_exit)
public class SeatsApp extends Application {

    // Assigned first thing in onCreate in every process, so it is null only before onCreate runs.
    private static SeatsApp instance;
    public static boolean maskGuideShowing = false;
    public static int guideStep = 0;
    /**
     * 当前的应用程序的蓝牙对象
     */
    public BluetoothAdapter bluetoothAdapter;
    /** 记录启动的 activity 的数目，当为 0 时，app 就不在前台了*/
    private int startedActivityCount = 0;
    // Set by BaseActivity in onCreate and onResume, so it holds the most recently created or
    // resumed activity.
    public static Context currentActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // A null process name is treated as the main process and goes through the full setup.
        String currentprocessName = AppUtils.getProcessName(this);
        if (currentprocessName != null&& currentprocessName.contains(":remote")){ // 守护进程
            return;
        }

        //极光推送
        {
            JPushInterface.setDebugMode(false);
            JPushInterface.init(this);
            if (currentprocessName != null&& currentprocessName.contains(":pushcore")){ // 守护进程
                return;
            }
        }

        LogUtils.init(this);
        // 解决 Android P 反射的问题
        disableHiddenApiWarning();

        // 防止 Rxjava2 异常时的 crash
        RxJavaPlugins.setErrorHandler(new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                // RxJava wraps errors it could not deliver, so the cause is what gets sorted
                // below. IO and interrupt errors are dropped. Null-pointer, illegal-argument and
                // illegal-state errors go to the current thread's uncaught-exception handler, and
                // anything else is only logged.
                if (e instanceof UndeliverableException) {
                    e = e.getCause();
                }
                if ((e instanceof IOException) || (e instanceof InterruptedException)) {
                    return;
                } else if ((e instanceof NullPointerException) || (e instanceof IllegalArgumentException)) {
                    // Passing these to the uncaught-exception handler treats them like an uncaught
                    // crash instead of swallowing them.
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                } else if (e instanceof IllegalStateException) {
                    Thread.currentThread().getUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), e);
                } else {
                    LogUtils.logError("SeatsApp", "Undeliverable exception : " + e.getMessage());
                }
            }
        });
        //获取手机的蓝牙管理器
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        //蓝牙的初始化
        BleManager.getInstance().init(this);

        // The callbacks below keep startedActivityCount, which isInForeground reads.
        registerActivityLifecycleCallbacks(activityLifecycleCallbacks);

        // Runs on a pooled thread so these inits stay off onCreate's path; code that needs WeChat,
        // X5, image loading or error codes right at startup may find them not ready yet.
        ThreadManager.getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                IWXAPI api = WXAPIFactory.createWXAPI(instance, null);
                api.registerApp(AppConfig.wxAppId);

                //X5 浏览器内核预加载
                QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {

                    @Override
                    public void onViewInitFinished(boolean b) {
                        LogUtils.logWarning("SeatsApp", "QbSdk onViewInitFinished " + b);
                    }

                    @Override
                    public void onCoreInitFinished() {

                    }
                };
                QbSdk.initX5Environment(instance, cb);

                //Configure image loader
                ImageLoaderInitializer.initImageLoader(instance);
                // load error code
                ErrorCodeManager.getInstance().loadErrorCodes();

                ProductCatalog.getInstance().setCatalogId("2");
            }
        });
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs before onCreate, so the crash reporter set up by the ReportsCrashes annotation
        // covers everything onCreate does.
        ACRA.init(this);
        // Enable multiple dex files
        MultiDex.install(this);
    }

    // Returns null until onCreate has run; AppConfig reads it during its static initialization.
    public static synchronized SeatsApp getInstance() {
        return instance;
    }

    // Any Chinese language variant maps to zh_CN and everything else to en_US; for example a
    // default locale of zh_TW gives zh_CN, and fr_FR gives en_US.
    public String getLocaleTag() {
        return Locale.getDefault().getLanguage().equals(new Locale("zh").getLanguage()) ? "zh_CN" : "en_US";
    }

    public boolean isInForeground() {
        return startedActivityCount > 0;
    }

    // Counts started but not yet stopped activities. Android starts the next activity before
    // stopping the previous one, so moving between screens keeps the count above zero, and only
    // the steps from 0 to 1 and from 1 to 0 post events.
    Application.ActivityLifecycleCallbacks activityLifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {
            // Example: the first activity starting takes the count from 0 to 1 and posts
            // APP_TO_FOREGROUND once.
            if (startedActivityCount == 0) {
                LogUtils.logDebug("SeatsApp", "app\u56de\u5230\u524d\u53f0");
                EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.APP_TO_FOREGROUND));
            }
            startedActivityCount++;
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override

        public void onActivityStopped(Activity activity) {
            // Example: pressing Home with one visible activity drops the count from 1 to 0 and
            // posts APP_TO_BACKGROUND.
            startedActivityCount--;
            if (startedActivityCount == 0) {
                LogUtils.logDebug("SeatsApp", "app\u56de\u5230\u540e\u53f0");
                EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.APP_TO_BACKGROUND));
            }
        }

        @Override
        //Save Activity State
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    // Two independent reflection steps. The first looks up a private PackageParser$Package
    // constructor and makes it accessible. The second sets the private boolean
    // mHiddenApiWarningShown to true on the current ActivityThread. Each try block fails on its
    // own, with the error printed and ignored.
    private void disableHiddenApiWarning() {
        try {
            Class<?> clazz = Class.forName("android.content.pm.PackageParser$Package");

            Constructor<?> c = clazz.getDeclaredConstructor(String.class);
            c.setAccessible(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            Class cls = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = cls.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = cls.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
