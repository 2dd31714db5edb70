/*
 * Push receiver that turns notifications into app actions. When a notification arrives,
 * parseNotification builds a Message from the extras JSON and stores non-kickoff messages that
 * have a uid. A kickoff message is cached and posted as KICK_OFF, and a device notice for the
 * signed-in user is posted as a bind, unbind or transfer event. When a notification is opened, the
 * message is looked up by its push id and either the main screen or the message detail screen
 * opens, with a sticky NOTIFY_MSG_OPEN event posted for screens that subscribe later. The other
 * callbacks log or do nothing.
 */
package com.elnomex.seats.receiver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.model.bean.KickoffMsgBean;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.ui.main.MainActivity;
import com.elnomex.seats.ui.message.MessageDetailActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class JPushCustomMsgReceiver extends JPushMessageReceiver {
    private final static String TAG = JPushCustomMsgReceiver.class.getSimpleName();

    @Override
    public void onRegister(Context context, String s) {
        LogUtils.logWarning(TAG, "[onRegister] " + s);
    }

    @Override
    public void onConnected(Context context, boolean b) {
        LogUtils.logWarning(TAG, "[onConnected] " + b);
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LogUtils.logWarning(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {

    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage message) {
        LogUtils.logWarning(TAG, "[onNotifyMessageArrived] " + message);
        Message messageBean = parseNotification(message);
        if (messageBean != null) {
            // A kickoff message is written to the cache as JSON under "kickoffMsg" before the
            // event is posted, so the notice is kept beyond this one event.
            if ("categoryKICKOFF".equals(messageBean.getCategory())) {
                KickoffMsgBean bean = new KickoffMsgBean();
                bean.setNotificationId(messageBean.getNotificationId());
                try {
                    // The receive time is parsed as a long from the message's text. A missing or
                    // non-numeric value falls back to the current time; for example, "abc" throws
                    // NumberFormatException and the time becomes now.
                    long recvTime = Long.parseLong(messageBean.getRecvTime());
                    bean.setReceiveTime(recvTime);
                } catch (Exception e) {
                    bean.setReceiveTime(System.currentTimeMillis());
                }
                CacheManager.getInstance().putValue("kickoffMsg", (Object) bean.toJsonString());
                EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.KICK_OFF, bean));
            } else if ("categoryDevice".equals(messageBean.getCategory())
                    && "typeNofity".equals(messageBean.getType())) {
                // Device notices are acted on only when their uid equals the signed-in user's
                // openId. subType 1, 2 and 3 map to DEVICE_BIND, DEVICE_UNBIND and
                // DEVICE_TRANSFER, and any other subType is ignored.
                if (messageBean.getUid() != null && messageBean.getUid().equals(UserSession.getInstance().getUser().getOpenId())) {
                    if (2 == messageBean.getSubType()) {
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.DEVICE_UNBIND, messageBean));
                    } else if (3 == messageBean.getSubType()) {
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.DEVICE_TRANSFER, messageBean));
                    } else if (1 == messageBean.getSubType()){
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.DEVICE_BIND, messageBean));
                    }
                }
            }
        }
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage message) {
        LogUtils.logWarning(TAG, "[onNotifyMessageOpened] " + message);
        String thirdMsgId = message.msgId;
        LogUtils.logError(TAG, "thirdMsgId : " + thirdMsgId);
        // The arrival handler may already have saved this message, so it is looked up by the push
        // message id first. Falling back to parseNotification only when nothing is found avoids a
        // second saveMessage call for a stored message.
        Message messageBean = DataManager.getInstance().getMessageByThirdId(thirdMsgId);
        if (messageBean == null) {
            messageBean = parseNotification(message);
        }
        if (messageBean != null) {
            // Kickoff notices only bring the main screen forward, and no event is posted for them.
            if ("categoryKICKOFF".equals(messageBean.getCategory())) {
                Intent mainIntent = new Intent(SeatsApp.getInstance(), MainActivity.class);
                // FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from the
                // application context rather than from an activity. CLEAR_TOP reuses an existing
                // MainActivity by removing the activities above it.
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SeatsApp.getInstance().startActivity(mainIntent);
            } else if (!UserSession.getInstance().isSessionActive() &&
                    !CacheManager.getInstance().getBoolean("isNormalLogined", false)) {
                EventBus.getDefault().postSticky(new UserRelatedEvent(UserRelatedEvent.MessageId.NOTIFY_MSG_OPEN, null));
                Intent mainIntent = new Intent(SeatsApp.getInstance(), MainActivity.class);
                mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                SeatsApp.getInstance().startActivity(mainIntent);
            } else {
                // The event is posted sticky so that a subscriber registering after the screen
                // starts still receives it. In the foreground the detail screen opens with the
                // message under "msgInfo"; in the background the main screen opens instead.
                EventBus.getDefault().postSticky(new UserRelatedEvent(UserRelatedEvent.MessageId.NOTIFY_MSG_OPEN, messageBean));
                if (SeatsApp.getInstance().isInForeground()) {
                    Intent intent = new Intent(SeatsApp.getInstance(), MessageDetailActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("msgInfo", messageBean);
                    intent.putExtras(bundle);
                    SeatsApp.getInstance().startActivity(intent);
                } else {
                    Intent mainIntent = new Intent(SeatsApp.getInstance(), MainActivity.class);
                    mainIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    SeatsApp.getInstance().startActivity(mainIntent);
                }
            }
        } else {
            LogUtils.logError(TAG, "message null");
        }
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage message) {
        LogUtils.logWarning(TAG, "[onNotifyMessageDismiss] " + message);
    }

    @Override
    public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.logWarning(TAG, "[onTagOperatorResult] " + jPushMessage);
    }

    @Override
    public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.logWarning(TAG, "[onCheckTagOperatorResult] " + jPushMessage);
    }

    @Override
    public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.logWarning(TAG, "[onAliasOperatorResult] " + jPushMessage);
    }

    @Override
    public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
        LogUtils.logWarning(TAG, "[onMobileNumberOperatorResult] " + jPushMessage);
    }

    /**
     * Returns null when the extras are null, cannot be parsed, or Message.createMessage returns
     * null. Exceptions are logged, not thrown.
     */
    private Message parseNotification(NotificationMessage msg) {
        Message result = null;
        String dataStr = msg.notificationExtras;
        try {
            if (dataStr != null) {
                // All backslashes are removed first, so escaped quotes inside nested JSON become
                // plain quotes.
                dataStr = dataStr.replaceAll("\\\\","");
                JSONObject jsonObject;
                try {
                    jsonObject = new JSONObject(dataStr);
                } catch (Exception e) {
                    // If that text is still not valid JSON, the quotes wrapping embedded objects
                    // are dropped; for example, {"data":"{"uid":"u1"}"} becomes
                    // {"data":{"uid":"u1"}}. A second failure goes to the outer catch, and the
                    // method returns null.
                    dataStr = dataStr.replace("\"{", "{");
                    dataStr = dataStr.replace("}\"", "}");
                    jsonObject = new JSONObject(dataStr);
                }
                result = Message.createMessage(jsonObject, msg.notificationTitle, msg.notificationContent);
                if (result != null) {
                    String thirdMsgId = msg.msgId;
                    int notificationId = msg.notificationId;
                    LogUtils.logError(TAG, "createMessage thirdMsgId ,notificationId:" + thirdMsgId + "," + notificationId);
                    result.setThirdId(thirdMsgId);
                    result.setNotificationId(notificationId);
                    // Kickoff messages keep the fields createMessage set and are never saved. For
                    // "typeNofity" messages the notification's title and content replace those
                    // fields, while "feedbackRsp" messages take only the title.
                    if (!"categoryKICKOFF".equals(result.getCategory())) {
                        if ("typeNofity".equals(result.getType())) {
                            String title = msg.notificationTitle;
                            String content = msg.notificationContent;
                            LogUtils.logError(TAG, "createMessage title , content:" + title + "," + content);
                            result.setTitle(title);
                            result.setContent(content);
                        } else if ("feedbackRsp".equals(result.getType())) {
                            result.setTitle(msg.notificationTitle);
                        }
                        // Only messages with a non-empty uid are saved, and their id is then set
                        // to the value saveMessage returns, converted to a string.
                        if (!TextUtils.isEmpty(result.getUid())) {
                            long msgId = DataManager.getInstance().saveMessage(result);
                            result.setId(String.valueOf(msgId));
                        }
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG, "createMessage : " + e.getMessage());
        }
        return result;
    }

}
