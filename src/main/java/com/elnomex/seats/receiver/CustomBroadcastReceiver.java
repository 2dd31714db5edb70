/*
 * Broadcast receiver that turns connectivity broadcasts into NetConnectChangeEvent posts, and
 * registers the app with WeChat again when WeChat sends its refresh action. On a connectivity
 * change it checks the current state through NetworkUtils rather than reading the broadcast's
 * extras.
 */
package com.elnomex.seats.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.elnomex.seats.ble.DeviceDataReporter;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.NetConnectChangeEvent;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;

public class CustomBroadcastReceiver extends BroadcastReceiver {
    private final static String TAG = CustomBroadcastReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // A broadcast without an action is dropped before any comparison, so the equals calls
        // below never run on null.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            onNetworkChanged();
        }else if(action.equals("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP")) {
            // 将该app注册到微信
            WXAPIFactory.createWXAPI(context, null).registerApp(AppConfig.wxAppId);
        }
    }

    /**
     * When connected, pending device data is resent first and NETWORK_AVAILABLE is posted,
     * followed by exactly one of WIFI_CONNECTED or WIFI_DISCONNECTED. Subscribers therefore see
     * two events; for example, a mobile-only connection gives NETWORK_AVAILABLE and then
     * WIFI_DISCONNECTED. When not connected, only NETWORK_UNAVAILABLE is posted.
     */
    private void onNetworkChanged() {
        if (NetworkUtils.isNetworkConnected(SeatsApp.getInstance())) {
            LogUtils.logWarning(TAG, "======网络恢复");
            DeviceDataReporter.resendPendingData();
            EventBus.getDefault().post(new NetConnectChangeEvent(NetConnectChangeEvent.MessageId.NETWORK_AVAILABLE));
            if (NetworkUtils.isWifiConnected(SeatsApp.getInstance())) {
                EventBus.getDefault().post(new NetConnectChangeEvent(NetConnectChangeEvent.MessageId.WIFI_CONNECTED));
            } else {
                EventBus.getDefault().post(new NetConnectChangeEvent(NetConnectChangeEvent.MessageId.WIFI_DISCONNECTED));
            }
        } else {
            EventBus.getDefault().post(new NetConnectChangeEvent(NetConnectChangeEvent.MessageId.NETWORK_UNAVAILABLE));
        }
    }
}
