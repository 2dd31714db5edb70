/*
 * A static facade over Logger that forwards each tag and message; init does nothing. logDebug
 * writes at Logger.info, logInfo at debug, logError at warn and logWarning at error.
 */
package com.elnomex.seats.util;

import android.content.Context;

public class LogUtils {

    public static void init(Context context){

    }

    public static void logDebug(String tag, String message){
        Logger.info(tag, message);
    }

    public static void logInfo(String tag, String message){
        Logger.debug(tag, message);
    }

    public static void logError(String tag, String message){
        Logger.warn(tag, message);
    }

    public static void logWarning(String tag, String message){
        Logger.error(tag, message);
    }
}
