/*
 * Holds app-wide settings as static fields: service identifiers, runtime state such as the current
 * device and questionnaire link, and the auto-connect and alarm-bell toggles.
 */
package com.elnomex.seats.app;

import com.elnomex.seats.R;
import com.elnomex.seats.model.bean.Device;

/**
 * Application config.
 */
public class AppConfig {
    public static String downloadPageUrl = "http://downloads.example:10001/v1/downloadApp/page";
    public static String wxAppId = "YOUR_WECHAT_APP_ID";
    public static String qqAppId = "YOUR_QQ_APP_ID";
    /**
     * These read resources during class initialization, so AppConfig must not be touched before
     * SeatsApp.onCreate has set the instance.
     */
    public static final int phoneNumLength = SeatsApp.getInstance().getResources().getInteger(R.integer.phone_num_len);
    public static final int validationCodeMaxLength = SeatsApp.getInstance().getResources().getInteger(R.integer.max_len_validation_code);
    public static Device currentDevice = null;
    public static String questionnaireUrl = null;

    public static boolean autoConnectEnabled = true;
    public static boolean alarmBellEnabled = true;
}
