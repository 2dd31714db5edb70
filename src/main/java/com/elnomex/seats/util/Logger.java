/*
 * Appends timestamped lines to a per-day, per-process text file in the app's logs directory. The
 * static initializer runs on first use, deleting files not dated within the last seven days and
 * creating today's file; every level method funnels into the synchronized writeLog, which switches
 * to a new file when the date changes, and formatLine builds each line.
 */
package com.elnomex.seats.util;

import android.app.ActivityManager;
import android.content.Context;
import android.util.Log;

import com.elnomex.seats.app.SeatsApp;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Calendar;
import java.util.Iterator;

/**
 * 打印日志的debug类 Logger.
 */
public class Logger {
    private static final String tag = LogUtils.class.getSimpleName();
    /**
     * Nothing in this class sets this to false, so the initializer and every write go ahead; the
     * level methods still check it on each call.
     */
    private static boolean enabled = true;
    private static String processName;
    /**
     * The current target file; writeLog replaces it when its name no longer contains today's date.
     */
    private static File logFile;

    static {
        if (enabled) {
            // 删除旧日志文件，只保留最近一周的日志
            cleanOldLogs();
            // Runs when Logger is first used, so SeatsApp.getInstance() must already be set; a
            // null context makes getProcessName return an empty string.
            processName = getProcessName(SeatsApp.getInstance());
            String filePath = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "logs").getAbsolutePath()
                    + File.separator;

            // 根据当前日期来确定要写入Log文件名
            String date = AppUtils.formatDate(System.currentTimeMillis(), "yyyyMMdd");

            // The name joins "log", the yyyyMMdd date and the process-name suffix, so a main
            // process and a process named like "app:remote" write separate files on the same day.
            String logFileName = "log" + date + processName + ".txt";
            logFile = new File(filePath + logFileName);

            if (!logFile.exists()) {
                Log.i(tag, "Create log file:" + logFileName);
                try {
                    logFile.createNewFile();
                } catch (IOException e) {
                    Log.e(tag, e.getMessage());
                }
            }
        }
    }

    public static void cleanOldLogs() {
        // 删除旧日志文件，只保留最近一周的日志
        File logFoler = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "logs");
        File[] oldlogFiles = logFoler.listFiles();
        String[] sevenDays = new String[7];

        // 生成最近七天的日期字符串
        long currentTime = System.currentTimeMillis();
        for (int i = 0; i < sevenDays.length; i++) {
            // The product is int arithmetic; its largest value, at i = 6, is 518,400,000, below
            // the int limit, so today and the six days before it are covered without overflow.
            sevenDays[i] = AppUtils.formatDate(currentTime - i * 24 * 60 * 60 * 1000, "yyyyMMdd");
        }

        // Any file here whose name contains none of the seven date strings is deleted, not only
        // files whose names start with "log".
        for (File aOldlogFiles : oldlogFiles) {
            // 跳过目录
            if (aOldlogFiles.isDirectory()) {
                continue;
            }
            String fileName = aOldlogFiles.getName();
            boolean isf = false;
            for (String aSevenDays : sevenDays) {
                // 保留文件名含最近七天日期的文件
                if (fileName.contains(aSevenDays)) {
                    isf = true;
                    break;
                }
            }
            if (!isf) {
                Log.i(tag, "删除的log文件名称为：" + aOldlogFiles.getName() + "----" + aOldlogFiles.delete());
            }
        }
    }

    /**
     * All four levels take the same path: the message goes only to the file, with no level marker
     * and no Logcat output, and writeToFile=false drops it.
     */
    public static void info(String tag, String msg) {
        info(tag, msg, true);
    }

    public static void info(String tag, String msg, boolean writeToFile) {
        if (enabled && writeToFile) {
            writeLog(tag, msg);
        }
    }

    public static void debug(String tag, String msg) {
        debug(tag, msg, true);
    }

    public static void debug(String tag, String msg, boolean writeToFile) {
        if (enabled && writeToFile) {
            writeLog(tag, msg);
        }
    }

    public static void error(String tag, String msg) {
        error(tag, msg, true);
    }

    public static void error(String tag, String msg, boolean writeToFile) {
        if (enabled && writeToFile) {
            writeLog(tag, msg);
        }
    }

    public static void warn(String tag, String msg) {
        warn(tag, msg, true);
    }

    public static void warn(String tag, String msg, boolean writeToFile) {
        if (enabled && writeToFile) {
            writeLog(tag, msg);
        }
    }

    /**
     * Synchronized on the class, so concurrent callers cannot interleave the date check, the swap
     * of logFile and the append.
     */
    private static synchronized void writeLog(String tag, String msg) {
        String filePath = null;
        String fileName = null;
        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        String logMsg = formatLine(tag, msg);
        try {
            // If the file vanished while the app runs, the directory and the same file name are
            // recreated, with no date check in this branch.
            if (!logFile.exists()) {
                filePath = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "logs").getAbsolutePath();
                File path = new File(filePath);
                if (!path.exists()) {
                    Log.d(Logger.tag, "Create log path:logs");
                    path.mkdirs();
                }
                logFile.createNewFile();

            }
            else {
                // 日期变化时重新创建log文件
                int month = cal.get(Calendar.MONTH) + 1;
                int day = cal.get(Calendar.DATE);

                // Zero-pads month and day, so month 3 and day 7 add 0307 after the year, matching
                // the yyyyMMdd names made by the initializer.
                sb.append(cal.get(Calendar.YEAR)).append(month < 10 ? "0" + month : month).append(day < 10 ? "0" + day : day);
                if (processName == null) {
                    processName = getProcessName(SeatsApp.getInstance());
                }

                fileName = "log" + sb.toString() + processName + ".txt";
                if (!logFile.getName().contains(sb.toString())) {
                    Log.d(Logger.tag, "Create log:" + fileName);

                    logFile = new File(FileUtils.getOrCreateDir(SeatsApp.getInstance(), "logs").getAbsolutePath() + File.separator + fileName);
                    logFile.createNewFile();
                }
            }
            // Each call opens the file, seeks to its current length and writes there, so lines are
            // appended, and the finally closes the handle even when the write fails.
            RandomAccessFile randomFile = new RandomAccessFile(logFile, "rw");
            try {
                long fileL = logFile.length();
                randomFile.seek(fileL);
                randomFile.write(logMsg.getBytes());
            } finally {
                randomFile.close();
            }
        } catch (Exception e) {
            // A failed write is reported only to Logcat and that line is lost.
            Log.i(Logger.tag, logFile.toString());
            Log.e(Logger.tag, "Error on writeLogToSD. Error msg:" + e.getMessage());
        }
    }

    private static String getProcessName(Context cxt) {
        if (cxt != null) {
            int pid = android.os.Process.myPid();
            ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
            Iterator<ActivityManager.RunningAppProcessInfo> iterator = am.getRunningAppProcesses().iterator();
            while (iterator.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = iterator.next();
                if (procInfo.pid == pid) {
                    // 取进程名中最后一个":"之后的部分
                    int strLen = procInfo.processName.split(":").length;
                    // For example "app:push" yields "push", and a name without a colon yields the
                    // whole name.
                    return procInfo.processName.split(":")[strLen - 1];
                }
            }
        }
        else {
            Log.e(tag, "no context when init log");
        }
        // Returned when the context is null or no running process matches this pid, which leaves
        // the file name with no process suffix.
        return "";
    }

    private static String formatLine(String tag, String msg) {
        StringBuilder sb = new StringBuilder();
        Calendar cal = Calendar.getInstance();
        String line = "";

        StringBuilder temp = new StringBuilder();
        // Month, day, hour and milliseconds are not padded while minutes and seconds are: hour 9,
        // minute 5, second 3 and 7 ms print as 9:05:03.7.
        temp.append(cal.get(Calendar.YEAR)).append("-").append(cal.get(Calendar.MONTH) + 1).append("-").append(cal.get(Calendar.DATE)).append(" ").append(cal.get(Calendar.HOUR_OF_DAY)).append(":").append(cal.get(Calendar.MINUTE) < 10 ? "0" + cal.get(Calendar.MINUTE) : cal.get(Calendar.MINUTE)).append(":").append(cal.get(Calendar.SECOND) < 10 ? "0" + cal
                .get(Calendar.SECOND) : cal.get(Calendar.SECOND)).append(".").append(cal.get(Calendar.MILLISECOND));

        // msg为空时只写入时间和Tag
        if (msg != null) {
            line = sb.append(temp).append(" ").append(tag).append(" ").append(msg).append("\r\n").toString();
        }
        else {
            line = sb.append(temp).append(" ").append(tag).append("\r\n").toString();
        }

        return line;
    }
}
