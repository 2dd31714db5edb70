/*
 * ACRA factory for the crash report sender: each create call logs and returns a new
 * CrashLogSender, which reads the current static SMTP host and port in its constructor.
 */
package com.elnomex.seats.crash;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;

import org.acra.config.ACRAConfiguration;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderFactory;

public class AcraEmailSenderFactory implements ReportSenderFactory {

    @Override
    @NonNull
    public ReportSender create(@NonNull Context context, @NonNull ACRAConfiguration config) {
        Log.d("AcraEmailSenderFactory", "create");
        return new CrashLogSender();
    }
}
