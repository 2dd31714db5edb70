/*
 * Event-bus message that names a device action, from the message list and sharing to alarms, HTTP
 * requests and upgrades, and carries one untyped payload.
 */
package com.elnomex.seats.eventbus;

public class DeviceNativeEvent {

    private MessageId id;
    private Object payload;

    /**
     * This is the only constructor and it always takes a payload, which may still be null;
     * receivers cast it according to the id.
     */
    public DeviceNativeEvent(MessageId id, Object payload) {
        this.id = id;
        this.payload = payload;
    }

    public MessageId getId() {
        return id;
    }

    public Object getPayload() {
        return payload;
    }

    public enum MessageId{
        TO_MESSAGE_LIST,
        CLOSE_DEVICE_DETAIL,
        SHARE_DEVICE,
        EDIT_DEVICE_NAME,
        GET_DEVICE_USERS,
        DELETE_DEVICE,
        ABOUT_DEVICE,
        BABY_INFO,
        OPT_DEVICE,
        HTTP_REQ,
        ALARM_CONFIG,
        DISMISS_ALARM_DIALOG,
        CLEAR_ALARM,
        UPGRADE_DEVICE,
        H5_QUERY_DEVICE,
        LAN_ALARM_SET,
        GET_LAN_ALARM_SET_STATUS,
        THIRD_SHARE,
    }
}
