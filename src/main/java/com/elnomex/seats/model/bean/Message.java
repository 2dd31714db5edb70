/*
 * Turns push-notification JSON into Serializable Message objects and carries their fields through
 * plain getters and setters. createMessage reads "extrasParam", takes its "cmd" and "data", and
 * hands off to one private builder per command. A missing extrasParam or data is logged and yields
 * null, and an unknown cmd yields null silently. Most builders set a category and type pair, copy
 * chosen data keys, stamp a receive time that falls back to the current epoch milliseconds, and
 * mark the message unread with "0". The builders that use string resources or UserSession need the
 * application instance, and the feedback builder also needs a current user.
 */
package com.elnomex.seats.model.bean;

import android.text.TextUtils;

import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;

import java.io.Serializable;

import org.json.JSONObject;

public class Message implements Serializable{
    /**
     * The serial version is pinned at 1L, so serialized messages stay readable only while later
     * field changes remain compatible.
     */
    private static final long serialVersionUID = 1L;
    private static final String TAG = Message.class.getSimpleName();

    private String id;
    private String thirdId;
    private String title;
    private String category;
    private String description;
    private String recvTime;
    private String uid;
    /**
     * Kept as text: isRead() treats only exactly "1" as read, so null, "0" or any other string
     * counts as unread.
     */
    private String isRead;
    private String deviceId;
    private String deviceName;
    private String content;
    private String nick;
    private String type;
    private String officialId;
    /**
     * Starts false, and none of the builders in this class change it.
     */
    private boolean isOffline = false;
    private String url;
    /**
     * Meaning depends on type. For official messages 1 selects officialId and any other value
     * selects url. Notify maps bind/unbind/transfer to 1/2/3, report uses 3 or 4, and otherwise it
     * stays 0.
     */
    private int subType;
    /**
     * None of the builders assign it, so it stays 0 unless setNotificationId is called.
     */
    private int notificationId;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getThirdId() {
        return thirdId;
    }

    public void setThirdId(String thirdId) {
        this.thirdId = thirdId;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(int notificationId) {
        this.notificationId = notificationId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Looks the text up through the SeatsApp singleton's resources, so the application must be
     * initialised. An unknown id makes Resources throw NotFoundException.
     */
    public void setTitle(int stringId){
        this.title = SeatsApp.getInstance().getResources().getString(stringId);
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getContent() {
        return content;
    }
    public void setContent(String content) {
        this.content = content;
    }
    /**
     * Uses the same resource lookup as setTitle(int), but stores the text into content.
     */
    public void setContent(int stringId){
        this.content = SeatsApp.getInstance().getResources().getString(stringId);
    }
    public String getRecvTime() {
        return recvTime;
    }

    public void setRecvTime(String recvTime) {
        this.recvTime = recvTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIsRead() {
        return isRead;
    }

    public boolean isRead(){
        return "1".equals(this.isRead);
    }

    public void setIsRead(String isRead) {
        this.isRead = isRead;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSubType() {
        return subType;
    }

    public void setSubType(int subType) {
        this.subType = subType;
    }

    public String getOfficialId() {
        return officialId;
    }

    public void setOfficialId(String officialId) {
        this.officialId = officialId;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isOffline() {
        return isOffline;
    }

    public void setOffline(boolean offline) {
        isOffline = offline;
    }

    /** Builds a message from a push payload according to its "cmd"; returns null if it cannot be parsed. */
    public static Message createMessage(JSONObject jsonObject, String appName, String deviceName){
        Message message = null;
        if(jsonObject != null){
            // optJSONObject gives null both when the key is absent and when it is not an object,
            // and both lead to the logged null case.
            JSONObject extra = jsonObject.optJSONObject("extrasParam");
            if(extra == null){
                LogUtils.logError(TAG,"createMessage extrasParam null");
            }else{
                // A missing cmd reads as "", which matches no branch below and leaves message
                // null.
                String cmd = extra.optString("cmd");
                JSONObject data = extra.optJSONObject("data");
                if(data == null){
                    LogUtils.logError(TAG,"createMessage data null");
                }else{
                    // ts comes from extrasParam, not data, and only the message, alarm, notify and
                    // report builders receive it. The feedback and kickoff builders read "ts" from
                    // data instead.
                    String timestamp = extra.optString("ts");
                    // Example: cmd "alarm" with ts "12345" yields a categoryDevice/typeAlarm
                    // message whose recvTime is "12345" and whose deviceName is the caller's
                    // argument.
                    if("message".equals(cmd)){
                        message = createOfficialMsg(data, timestamp);
                    }else if("alarm".equals(cmd)){
                        message = createAlarmMsg(data,deviceName, timestamp);
                    }else if("notify".equals(cmd)){
                        message = createNotifyMsg(data, timestamp);
                    }else if("feedback".equals(cmd)){
                        message = createFeedbackRspMsg(data);
                    }else if("kickoff".equals(cmd)){
                        message = createKickoffMsg(data);
                    }else if("report".equals(cmd)){
                        message = createReportMsg(appName,deviceName,data,timestamp);
                    }
                }
            }

        }
        // Null here means null input, missing extrasParam or data, or an unrecognised cmd, so
        // callers must check for it.
        return message;
    }
    private static Message createOfficialMsg(JSONObject data, String timestamp){
        Message message = new Message();
        message.setCategory("categoryOfficial");
        message.setType("typeOfficial");
        // A missing "type" defaults to 1, which stores the official id. Any other value, for
        // example 2, stores url instead and leaves officialId null.
        message.setSubType(data.optInt("type",1));
        if(message.getSubType() == 1){
            message.setOfficialId(data.optString("id"));
        }else{
            message.setUrl(data.optString("url"));
        }
        message.setTitle(data.optString("title"));
        message.setDescription(data.optString("note"));
        // An empty or missing ts falls back to the current time as a decimal string. A non-empty
        // ts is kept verbatim, and unlike the feedback and kickoff builders it is not checked for
        // being numeric.
        message.setRecvTime(TextUtils.isEmpty(timestamp) ? String.valueOf(System.currentTimeMillis()) : timestamp);
        message.setUid(data.optString("uid"));
        message.setIsRead("0");
        return message;
    }

    private static Message createAlarmMsg(JSONObject data, String deviceName, String timestamp){
        Message message = new Message();
        message.setCategory("categoryDevice");
        message.setType("typeAlarm");
        message.setDeviceId(data.optString("did"));
        message.setContent(data.optString("content"));
        message.setTitle(data.optString("title"));
        message.setUid(data.optString("uid"));
        message.setRecvTime(TextUtils.isEmpty(timestamp) ? String.valueOf(System.currentTimeMillis()) : timestamp);
        message.setIsRead("0");
        // The device name comes from the caller's argument, because this payload only supplies the
        // device id "did".
        message.setDeviceName(deviceName);
        return message;
    }
    private static Message createNotifyMsg(JSONObject data, String timestamp){
        Message message = new Message();
        message.setCategory("categoryDevice");
        // Stored with exactly this spelling, so any code that compares type must use the same
        // literal.
        message.setType("typeNofity");
        // Maps bind→1, unbind→2 and transfer→3. Any other or missing value leaves subType at its
        // default 0.
        String type = data.optString("type");
        if("bind".equals(type)){
            message.setSubType(1);
        }else if("unbind".equals(type)){
            message.setSubType(2);
        }else if("transfer".equals(type)){
            message.setSubType(3);
        }
        message.setDeviceId(data.optString("did"));
        message.setNick(data.optString("nick"));
        // The uid is read from the "to" key, not "uid".
        message.setUid(data.optString("to"));
        message.setRecvTime(TextUtils.isEmpty(timestamp) ? String.valueOf(System.currentTimeMillis()) : timestamp);
        message.setIsRead("0");
        // Unlike the alarm builder, the device name is read from the payload's "dname".
        message.setDeviceName(data.optString("dname"));
        return message;
    }
    private static Message createFeedbackRspMsg(JSONObject data){
        Message message = new Message();
        // A missing type defaults to 1, giving an official feedback with no device id. Any other
        // value makes it a device feedback identified by "did", or by "deviceId" when "did" is
        // empty.
        if(1 == data.optInt("type",1))
            message.setCategory("categoryOfficial");
        else{
            message.setCategory("categoryDevice");
            String did = data.optString("did");
            message.setDeviceId(TextUtils.isEmpty(did) ? data.optString("deviceId") : did);
        }
        message.setType("feedbackRsp");
        String timeStamp = data.optString("ts");
        if(TextUtils.isEmpty(timeStamp))
            timeStamp = String.valueOf(System.currentTimeMillis());
        else{
            // fall back to the current time if ts is not numeric
            try {
                // The parsed value is discarded, since the call only tests the text. For example
                // "12345" is kept, while "12:00" throws and is replaced by the current time.
                Long.parseLong(timeStamp);
            }catch (Exception e){
                timeStamp = String.valueOf(System.currentTimeMillis());
            }
        }
        message.setRecvTime(timeStamp);
        message.setContent(data.optString("content"));
        // The same "content" text fills both content and description.
        message.setDescription(data.optString("content"));
        message.setTitle(R.string.feedbak_resp);
        // Requires UserSession to hold a user at this point. The report builder, by contrast,
        // checks isSessionActive first.
        message.setUid(UserSession.getInstance().getUser().getOpenId());
        message.setIsRead("0");
        return message;
    }
    private static Message createKickoffMsg(JSONObject data){
        Message message = new Message();
        // Only category and recvTime are set, so type, uid and isRead stay null and isRead()
        // reports false.
        message.setCategory("categoryKICKOFF");
        // Applies the same numeric ts check as the feedback builder, again reading from data.
        String timeStamp = data.optString("ts");
        if(TextUtils.isEmpty(timeStamp))
            timeStamp = String.valueOf(System.currentTimeMillis());
        else{
            // fall back to the current time if ts is not numeric
            try {
                Long.parseLong(timeStamp);
            }catch (Exception e){
                timeStamp = String.valueOf(System.currentTimeMillis());
            }
        }
        message.setRecvTime(timeStamp);
        return message;
    }
    private static Message createReportMsg(String appName, String deviceName, JSONObject data ,String timestamp){
        Message message = new Message();
        message.setCategory("categoryOfficial");
        message.setType("typeOfficial");
        // A missing type defaults to 1 and gives subType 4. Only an explicit 0 gives 3.
        if(0 == data.optInt("type",1)){
            message.setSubType(3);
        }else{
            message.setSubType(4);
        }
        message.setContent(SeatsApp.getInstance().getString(R.string.click_see));
        // Empty strings are stored here rather than null, so getters return "" for both fields.
        message.setOfficialId("");
        message.setUrl("");
        String title = data.optString("title");
        // An empty title falls back to appName and an empty note to deviceName. For example, data
        // {} with appName "A" and deviceName "B" gives title "A" and description "B".
        if(TextUtils.isEmpty(title))
            title = appName;
        String note = data.optString("note");
        if(TextUtils.isEmpty(note))
            note = deviceName;
        message.setTitle(title);
        message.setDescription(note);
        message.setRecvTime(TextUtils.isEmpty(timestamp) ? String.valueOf(System.currentTimeMillis()) : timestamp);
        // With an active session the uid is the logged-in user's open id. Otherwise it is the
        // payload's "uid", or "" when that is absent.
        message.setUid(UserSession.getInstance().isSessionActive() ? UserSession.getInstance().getUser().getOpenId() : data.optString("uid"));
        message.setIsRead("0");
        return message;
    }
}
