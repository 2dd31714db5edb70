/*
 * Watchdog for ForegroundService built on JobScheduler. Each start command schedules job 8, a
 * persisted periodic job needing any network. Each time the job runs, onStartJob looks up running
 * services by class name and starts ForegroundService if it is absent, via startForegroundService
 * on Android O and later.
 */
package com.elnomex.seats.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.elnomex.seats.util.LogUtils;

import java.util.List;

@TargetApi(Build.VERSION_CODES.LOLLIPOP)
public class JobHandleService extends JobService {
    /**
     * Scheduling again with the same id replaces the earlier job 8 instead of adding another.
     */
    private int jobId = 8;

    @Override
    public boolean onStartJob(JobParameters jobParameters) {
        // 服务被杀
        if (!isForegroundServiceRunning()) {
            LogUtils.logDebug("JobHandleService", "JobHandle restart app Service");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForegroundService(new Intent(this, ForegroundService.class));
            } else {
                startService(new Intent(this, ForegroundService.class));
            }
        }
        // False tells the scheduler the work finished inside this call.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // True asks the scheduler to reschedule if the job is stopped before it finishes.
        return true;
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        scheduleJob(buildJobInfo());
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 开启定时任务
     */
    private void scheduleJob(JobInfo job) {
        LogUtils.logDebug("JobHandleService", "JobHandle Service start");
        JobScheduler scheduler = (JobScheduler) getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (scheduler != null) {
            scheduler.schedule(job);
        }
    }

    //构建Job
    private JobInfo buildJobInfo() {
        // Persisted keeps the job across reboots; the requested period is 1000 ms.
        JobInfo.Builder builder = new JobInfo.Builder(jobId, new ComponentName(this, JobHandleService.class))
                .setPersisted(true)// 设置设备重启时，执行该任务
                // 间隔多久执行一次
                .setPeriodic(1000)
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);// 网络条件
        return builder.build();
    }

    /**
     * 判断服务是否在线
     */
    private boolean isForegroundServiceRunning() {
        ActivityManager am = ((ActivityManager) getSystemService(ACTIVITY_SERVICE));

        // At most 128 running services are examined.
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(128);
        // Must equal ForegroundService's fully qualified name; renaming or moving that class
        // without updating this string makes the check always report it missing.
        String currentServiceName = "com.elnomex.seats.service.ForegroundService";
        boolean isServiceRunning = false;

        for (ActivityManager.RunningServiceInfo service : services) {
            if (currentServiceName.equals(service.service.getClassName())) {
                isServiceRunning = true;
            }
        }
        return isServiceRunning;
    }
}
