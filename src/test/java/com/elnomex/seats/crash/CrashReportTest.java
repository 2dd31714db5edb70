package com.elnomex.seats.crash;

import android.app.job.JobInfo;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Environment;
import android.os.Process;

import com.elnomex.seats.AppRunner;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.util.FileUtils;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import org.acra.file.ReportLocator;
import org.acra.sender.SenderService;
import org.acra.util.ProcessFinisher;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowJobScheduler;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * An uncaught exception goes through ACRA to CrashLogSender, which keeps the log under the app's
 * files and mails it to the SMTP server the setting names (GreenMail on 127.0.0.1 here).
 * ACRA hands the report to its SenderService through the job scheduler; the test plays the
 * system that runs the queued work, and the end of the process that ACRA asks for.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {CrashReportTest.JobQueue.class, CrashReportTest.ProcessEnd.class},
        instrumentedPackages = "org.acra.util")
public class CrashReportTest {
    private static final String ACCOUNT = "crash-reports@mail.example";

    private GreenMail mail;

    @After
    public void tearDown() {
        if (mail != null) {
            mail.stop();
        }
    }

    @Test
    public void crashIsLoggedAndMailedThenKeptWhenTheMailServerIsDown() throws Exception {
        // A phone with its external storage mounted and room on it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_SMTP));
        mail.start();
        mail.setUser(ACCOUNT, ACCOUNT, "YOUR_MAIL_PASSWORD");
        CrashLogSender.smtpHost = "127.0.0.1";
        CrashLogSender.smtpPort = String.valueOf(mail.getSmtp().getPort());
        MainActivity main = AppRunner.startApp();

        crash(new IllegalStateException("seat state lost"));
        AppRunner.waitUntil("the app to end", () -> ShadowProcess.wasKilled(Process.myPid()));
        assertTrue(main.isFinishing());
        runQueuedSenders();

        assertTrue(mail.waitForIncomingEmail(5000, 1));
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("\u793a\u4f8b\u9879\u76ee\u9519\u8bef\u65e5\u5fd7", message.getSubject());
        assertEquals(ACCOUNT, message.getFrom()[0].toString());
        assertEquals(ACCOUNT, message.getAllRecipients()[0].toString());
        String body = GreenMailUtil.getBody(message);
        assertTrue(body, body.contains("java.lang.IllegalStateException: seat state lost"));
        List<String> logs = crashLogs();
        assertEquals(1, logs.size());
        assertTrue(logs.get(0).contains("java.lang.IllegalStateException: seat state lost"));
        assertEquals(0, new ReportLocator(AppRunner.app()).getApprovedReports().length);

        // The mail server is gone: the log is still kept, and ACRA counts the report as sent.
        mail.stop();
        ShadowProcess.clearKilledProcesses();
        crash(new NullPointerException("no seat"));
        AppRunner.waitUntil("the app to end", () -> ShadowProcess.wasKilled(Process.myPid()));
        runQueuedSenders();
        logs = crashLogs();
        assertEquals(2, logs.size());
        assertTrue(logs.get(1).contains("java.lang.NullPointerException: no seat"));
        assertEquals(0, new ReportLocator(AppRunner.app()).getApprovedReports().length);
    }

    /** The exception reaches no handler of its thread, so the default one (ACRA's) takes it. */
    private static void crash(RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(() -> {
            throw e;
        });
        thread.start();
        thread.join();
    }

    /** The system runs the work queued for ACRA's SenderService (a JobIntentService). */
    private static void runQueuedSenders() throws Exception {
        assertTrue("no queued work", !JobQueue.work.isEmpty());
        Method onHandleWork = SenderService.class.getDeclaredMethod("onHandleWork", Intent.class);
        onHandleWork.setAccessible(true);
        for (JobWorkItem item : JobQueue.work) {
            SenderService service = Robolectric.setupService(SenderService.class);
            onHandleWork.invoke(service, item.getIntent());
            service.onDestroy();
        }
        JobQueue.work.clear();
    }

    /** The crash logs, oldest first. */
    private static List<String> crashLogs() throws Exception {
        File[] files = FileUtils.getOrCreateDir(AppRunner.app(), "logs").listFiles((dir, name) -> name.startsWith("crash_"));
        Arrays.sort(files);
        List<String> texts = new ArrayList<>();
        for (File file : files) {
            texts.add(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
        }
        return texts;
    }

    /** Robolectric's job scheduler, keeping the work given with each job as the system does. */
    @Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
    public static class JobQueue extends ShadowJobScheduler.ShadowJobSchedulerImpl {
        static final List<JobWorkItem> work = new ArrayList<>();

        @Override
        @Implementation
        public int enqueue(JobInfo job, JobWorkItem item) {
            work.add(item);
            return super.enqueue(job, item);
        }
    }

    /** A test's JVM cannot end: the process is only marked killed. */
    @Implements(ProcessFinisher.class)
    public static class ProcessEnd {
        @Implementation
        protected void killProcessAndExit() {
            Process.killProcess(Process.myPid());
        }
    }
}
