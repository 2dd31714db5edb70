/*
 * Takes ACRA crash reports, writes each one to a timestamped file under the app's logs directory
 * and then mails it. A sender's MailConfig is filled once in the constructor from the static SMTP
 * host and port plus fixed account fields. For each report, send only sets the subject and body
 * before passing the config to MailSender. I/O errors while writing and any exception while
 * mailing are caught and printed rather than passed back to ACRA.
 */
package com.elnomex.seats.crash;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.support.annotation.NonNull;
import android.util.Log;

import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.util.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

public class CrashLogSender implements ReportSender {
    private static final String TAG = CrashLogSender.class.getSimpleName();

    /**
     * The one setting for the SMTP server's address, read by each new sender. The port is kept
     * as a string because it goes into Properties as text.
     */
    public static String smtpHost = "smtp.163.com";
    public static String smtpPort = "25";

    /**
     * One config per sender instance, filled by configureMail; each send call reuses it and
     * overwrites the subject and body.
     */
    private MailConfig mailConfig = new MailConfig();

    /**
     * Host and port are copied at construction, so changing smtpHost or smtpPort later affects
     * only senders created afterwards.
     */
    public CrashLogSender() {
        configureMail();
    }

    @Override
    public void send(@NonNull Context context, @NonNull CrashReportData errorContent)
            throws ReportSenderException {
        // toJSON is built only for this debug line; the file and the mail both use toString.
        Log.d("AcraEmailSender", "send: " + errorContent.toJSON());
        // The file is written before mailing, so the report is kept on disk even when the mail
        // step fails, because that step's errors are caught.
        saveLog(errorContent.toString());
        try {
            // The subject is a fixed text and the body is the full report string.
            mailConfig.setSubject("示例项目错误日志");
            mailConfig.setBody(errorContent.toString());
            sendMail(mailConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    private void saveLog(String logs) {
        FileOutputStream fos = null;
        try {
            // The directory is resolved with the application instance, not with the context passed
            // to send.
            File target = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "logs");
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);
            Date curDate = new Date(System.currentTimeMillis());//获取当前时间
            String time = formatter.format(curDate);
            // The name is crash_ followed by the 14-digit yyyyMMddHHmmss time, so two reports in
            // the same second get the same name and the second stream replaces the first file.
            String logName = "crash_" + time +".log";
            // Opening the stream creates or truncates the file before the space check, so if the
            // check below fails the file stays empty.
            fos = new FileOutputStream(target.getAbsolutePath() + File.separator + logName);
            // only write when external storage has room for the log
            if (getAvailableStorage() > logs.getBytes().length) {
                // getBytes uses the platform default charset, which is the same encoding whose
                // length was checked above.
                fos.write(logs.getBytes());
            }
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Returns the free bytes on primary external storage as block size times available blocks, or
     * 0 when that storage is not mounted, which makes saveLog skip the write. Example: 4096-byte
     * blocks with 2500 available give 10,240,000 bytes.
     */
    private long getAvailableStorage() {
        long availableSize = 0;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {

            StatFs stat = new StatFs(Environment.getExternalStorageDirectory().toString());
            stat.restat(Environment.getExternalStorageDirectory().toString());
            long blockSize;
            long availableBlocks;
            // API 18 and later provide the long getters, and older levels only have the int ones;
            // those int values are widened into long variables before the multiply.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                blockSize = stat.getBlockSizeLong();
                availableBlocks = stat.getAvailableBlocksLong();

            } else {
                blockSize = stat.getBlockSize();

                availableBlocks = stat.getAvailableBlocks();
            }
            availableSize = blockSize * availableBlocks;

        }
        return availableSize;
    }

    /**
     * Sets the host, the port, the authentication flag and the account fields; with authentication
     * on, MailSender builds an SmtpAuthenticator from the username and password set here.
     */
    private void configureMail() {
        mailConfig.setHost(smtpHost);
        mailConfig.setPort(smtpPort);

        mailConfig.setAuth(true);

        mailConfig.setUsername("crash-reports@mail.example");
        mailConfig.setPassword("YOUR_MAIL_PASSWORD");
        mailConfig.setFrom("crash-reports@mail.example");
        mailConfig.setRecipient("crash-reports@mail.example");

    }

    //send email
    private void sendMail(MailConfig config) {
        try {
            MailSender sender = new MailSender();
            sender.send(config);
        } catch (Exception e) {
            Log.e(TAG, "Exception");
        }
    }
}
