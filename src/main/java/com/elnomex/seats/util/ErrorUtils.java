/*
 * Turns a failure into a message for the user. The default is a fixed server-unreachable string;
 * an ApiException instead supplies its own message, and its code and message are also logged under
 * the caller's tag.
 */
package com.elnomex.seats.util;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.http.ApiException;

public class ErrorUtils {
    private static final String TAG = ErrorUtils.class.getSimpleName();

    public static String getErrorMessage(Throwable error, String tag) {
        String msg = SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
        if (error instanceof ApiException) {
            ApiException e = (ApiException) error;
            LogUtils.logError(tag, "fail, code,message:" + e.getCode() + "," + e.getErrMsg());
            msg = e.getErrMsg();
        }
        return msg;
    }
}
