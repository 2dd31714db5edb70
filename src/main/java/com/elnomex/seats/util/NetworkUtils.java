/*
 * Answers connectivity questions from ConnectivityManager's active network info: whether a network
 * is available and connected, and whether the active network is Wi-Fi. checkNetwork wraps the
 * first check and can show a string-resource message when offline.
 */
package com.elnomex.seats.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.elnomex.seats.R;

public class NetworkUtils {
    private static final String TAG = NetworkUtils.class.getSimpleName();

    public static boolean checkNetwork(Context context, boolean showToast) {
        boolean result = NetworkUtils.isNetworkConnected(context);
        // The message appears only when there is no connection and the caller asked for it; the
        // boolean is returned either way.
        if (!result && showToast) {
            AppUtils.showMessageRes(R.string.tip_network_unavailable);
        }
        return result;
    }

    /**
     * 判断是否有网络连接
     *
     * @return true:已连接, false:未连接
     */
    public static boolean isNetworkConnected(Context context) {
        // A null context or a missing service gives false rather than an exception.
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Null info means there is no default network. The network must also be available,
                // and the result is then whether it is connected.
                if (networkInfo != null && networkInfo.isAvailable()) {
                    return networkInfo.isConnected();
                }
            }
        }
        return false;
    }

    /**
     * 判断是否是wifi连接
     */
    public static boolean isWifiConnected(Context context) {
        if (context != null) {
            ConnectivityManager cm = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm != null) {
                NetworkInfo activeNetInfo = cm.getActiveNetworkInfo();
                // Checks only the network type, not isConnected, so an active Wi-Fi network still
                // in the middle of connecting counts as true.
                return activeNetInfo != null
                        && activeNetInfo.getType() == ConnectivityManager.TYPE_WIFI;
            }
        }
        return false;
    }
}
