/*
 * Checks the app's daily log files. Logging calls append lines to a file named from today's
 * yyyyMMdd date, and Logger.cleanOldLogs prunes the logs directory by age. The test compares only
 * its own tagged lines, then deletes today's file to see the next write recreate it. Finally it
 * seeds dated log and crash files on both sides of the seven-day cutoff, plus a folder and an
 * undated file, and checks that exactly the expected entries survive.
 */
package com.elnomex.seats.util;

import com.elnomex.seats.AppRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The log files: one a day under the app's files, the last seven days kept.
 */
@RunWith(RobolectricTestRunner.class)
public class LoggerTest {
    /**
     * Being long, DAY makes products such as 40 * DAY long too, so they cannot overflow int.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    @Test
    public void writesTheDaysFileAndKeepsTheLastSevenDays() throws Exception {
        File logs = FileUtils.getOrCreateDir(AppRunner.app(), "logs");
        long now = System.currentTimeMillis();
        File today = new File(logs, "log" + day(now) + "com.elnomex.seats.txt");

        LogUtils.logDebug("SeatTest", "seat connected");
        LogUtils.logError("SeatTest", "alarm sent");
        // A null message leaves just the tag, and the warn call with false must not reach the
        // file, as the expected list shows.
        Logger.info("SeatTest", null);
        Logger.warn("SeatTest", "not written", false);
        assertEquals(Arrays.asList("SeatTest seat connected", "SeatTest alarm sent", "SeatTest"), lines(today));

        // The day's file removed while the app runs is made again.
        assertTrue(today.delete());
        LogUtils.logInfo("SeatTest", "seat disconnected");
        assertEquals(Arrays.asList("SeatTest seat disconnected"), lines(today));

        // Six days back is the oldest log kept and seven the first dropped. A two-day-old crash
        // file stays and an eight-day-old one goes, while a folder survives and undated notes.txt
        // is removed.
        File[] kept = {today, file(logs, "log" + day(now - DAY) + "com.elnomex.seats.txt"),
                file(logs, "log" + day(now - 6 * DAY) + "com.elnomex.seats.txt"),
                file(logs, "crash_" + day(now - 2 * DAY) + "101500.log"), folder(logs, "old")};
        File[] dropped = {file(logs, "log" + day(now - 7 * DAY) + "com.elnomex.seats.txt"),
                file(logs, "log" + day(now - 40 * DAY) + "com.elnomex.seats.txt"),
                file(logs, "crash_" + day(now - 8 * DAY) + "101500.log"), file(logs, "notes.txt")};
        Logger.cleanOldLogs();
        for (File file : kept) {
            assertTrue(file.getName(), file.exists());
        }
        for (File file : dropped) {
            assertFalse(file.getName(), file.exists());
        }
        assertEquals(kept.length, logs.list().length);
    }

    private static String day(long time) {
        return new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH).format(new Date(time));
    }

    private static File file(File dir, String name) throws Exception {
        File file = new File(dir, name);
        assertTrue(file.createNewFile());
        return file;
    }

    private static File folder(File dir, String name) {
        File folder = new File(dir, name);
        assertTrue(folder.mkdir());
        return folder;
    }

    /** The test's lines of the file (the app's threads log too), without their date and time. */
    private static List<String> lines(File file) throws Exception {
        List<String> lines = new ArrayList<>();
        for (String line : new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).split("\r\n")) {
            // Lines are split on CRLF, and only those with a timestamp followed by this test's tag
            // count, which drops lines the app's threads log.
            if (line.matches("\\d+-\\d+-\\d+ \\d+:\\d\\d:\\d\\d\\.\\d+ SeatTest.*")) {
                lines.add(line.substring(line.indexOf("SeatTest")));
            }
        }
        return lines;
    }
}
