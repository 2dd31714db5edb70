package cn.jpush.android.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;

// Stand-in for JPush's JPushMessageReceiver. No push service connects anywhere; a push is delivered by
// sending a broadcast to the receiver, which builds the message from the intent extras and calls:
//   action "cn.jpush.android.intent.NOTIFICATION_RECEIVED" -> onNotifyMessageArrived(NotificationMessage)
//   action "cn.jpush.android.intent.NOTIFICATION_OPENED"   -> onNotifyMessageOpened(NotificationMessage)
// Extras (JPush's own key names):
//   "cn.jpush.android.MSG_ID"                  String  msgId
//   "cn.jpush.android.NOTIFICATION_ID"         int     notificationId
//   "cn.jpush.android.NOTIFICATION_CONTENT_TITLE" String notificationTitle
//   "cn.jpush.android.ALERT"                   String  notificationContent
//   "cn.jpush.android.EXTRA"                   String  JSON extras: notificationExtras
// The other callbacks are never called here; subclasses override them as with the real SDK.
public abstract class JPushMessageReceiver extends BroadcastReceiver {
    private static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    private static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    private static final String EXTRA_MSG_ID = "cn.jpush.android.MSG_ID";
    private static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    private static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    private static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
    private static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (ACTION_NOTIFICATION_RECEIVED.equals(action)) {
            onNotifyMessageArrived(context, notificationFrom(intent));
        } else if (ACTION_NOTIFICATION_OPENED.equals(action)) {
            onNotifyMessageOpened(context, notificationFrom(intent));
        }
    }

    private static NotificationMessage notificationFrom(Intent intent) {
        NotificationMessage message = new NotificationMessage();
        message.msgId = intent.getStringExtra(EXTRA_MSG_ID);
        message.notificationId = intent.getIntExtra(EXTRA_NOTIFICATION_ID, 0);
        message.notificationTitle = intent.getStringExtra(EXTRA_NOTIFICATION_TITLE);
        message.notificationContent = intent.getStringExtra(EXTRA_ALERT);
        message.notificationExtras = intent.getStringExtra(EXTRA_EXTRA);
        return message;
    }

    public void onRegister(Context context, String registrationId) {
    }

    public void onConnected(Context context, boolean isConnected) {
    }

    public void onCommandResult(Context context, CmdMessage cmdMessage) {
    }

    public void onMessage(Context context, CustomMessage customMessage) {
    }

    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
    }

    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
    }

    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
    }

    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
    }
}
