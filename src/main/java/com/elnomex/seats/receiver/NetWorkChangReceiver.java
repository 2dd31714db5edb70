/*
 * Broadcast receiver that only logs connectivity changes read from the EXTRA_NETWORK_INFO extra.
 * It posts no events and changes no state.
 */
package com.elnomex.seats.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnomex.seats.util.LogUtils;

public class NetWorkChangReceiver extends BroadcastReceiver {
    private final static String TAG = NetWorkChangReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(intent.getAction())) {
            NetworkInfo info = intent.getParcelableExtra(ConnectivityManager.EXTRA_NETWORK_INFO);
            if (info != null) {
                // A connected and available network is logged only for the Wi-Fi or mobile types.
                // Any state other than connected-and-available is logged as a disconnect, whatever
                // the type.
                if (NetworkInfo.State.CONNECTED == info.getState() && info.isAvailable()) {
                    if ((info.getType() == ConnectivityManager.TYPE_WIFI) || info.getType() == ConnectivityManager.TYPE_MOBILE) {
                        LogUtils.logWarning(TAG, getNetworkTypeName(info.getType()) + "====连上");
                    }
                } else {
                    LogUtils.logWarning(TAG, getNetworkTypeName(info.getType()) + "====断开");
                }
            }
        }
    }

    /**
     * Maps only TYPE_MOBILE and TYPE_WIFI to a label. Any other type yields an empty string, so
     * its log line starts with the separator.
     */
    private String getNetworkTypeName(int type) {
        String name = "";
        if (type == ConnectivityManager.TYPE_MOBILE) {
            name = "手机流量数据";
        } else if (type == ConnectivityManager.TYPE_WIFI) {
            name = "WIFI网络";
        }
        return name;
    }
}
