/*
 * Holds a kick-off notice and turns it into JSON and back. toJsonString writes the keys
 * notificationId and receiveTime, and createMsg reads those same keys. Both methods log and return
 * null instead of throwing.
 */
package com.elnomex.seats.model.bean;

import android.text.TextUtils;

import com.elnomex.seats.util.LogUtils;

import org.json.JSONObject;

/**
 * 被踢下线消息通用对象
 *
 */

public class KickoffMsgBean {

    private int notificationId;
    private long receiveTime;

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public long getReceiveTime() {
        return receiveTime;
    }

    public void setReceiveTime(long receiveTime) {
        this.receiveTime = receiveTime;
    }

    /**
     * Returns null if building the JSON throws; otherwise gives a string such as
     * {"notificationId":3,"receiveTime":1000}.
     */
    public String toJsonString() {
        String jsonStr = null;
        try {
            JSONObject object = new JSONObject();
            object.put("notificationId", notificationId);
            object.put("receiveTime", receiveTime);
            jsonStr = object.toString();
        } catch (Exception e) {
            LogUtils.logError("KickoffMsgBean", "toJsonString error:" + e.getMessage());
        }
        return jsonStr;
    }

    /**
     * Returns null for null or empty input, malformed JSON, or a missing or non-numeric key, since
     * getInt and getLong throw in those cases.
     */
    public static KickoffMsgBean createMsg(String jsonStr) {
        KickoffMsgBean msgBean = null;
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject object = new JSONObject(jsonStr);
                KickoffMsgBean parsedBean = new KickoffMsgBean();
                parsedBean.setNotificationId(object.getInt("notificationId"));
                parsedBean.setReceiveTime(object.getLong("receiveTime"));
                // Assigned only after both fields parse, so a half-filled bean is never returned.
                msgBean = parsedBean;
            } catch (Exception e) {
                LogUtils.logError("KickoffMsgBean", "createMsg error:" + e.getMessage());
            }
        }
        return msgBean;
    }
}
