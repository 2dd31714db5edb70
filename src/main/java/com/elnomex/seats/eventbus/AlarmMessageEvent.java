/*
 * Event-bus message for alarm icon, dialog and bell-switch actions, tagged with a MessageId.
 */
package com.elnomex.seats.eventbus;

import com.elnomex.seats.model.bean.DeviceAlarmConfig;

public class AlarmMessageEvent {

    private MessageId id;
    private DeviceAlarmConfig config;
    private String message;
    private Object payload;

    /**
     * Alarm form: sets the message and config and leaves the payload null.
     */
    public AlarmMessageEvent(MessageId id, String message, DeviceAlarmConfig config) {
        this.id = id;
        this.message = message;
        this.config = config;
    }

    /**
     * Generic form: sets only the payload, so getMessage and getConfig return null for events
     * built this way.
     */
    public AlarmMessageEvent(MessageId id, Object payload) {
        this.id = id;
        this.payload = payload;
    }

    public MessageId getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public DeviceAlarmConfig getConfig() {
        return config;
    }

    public Object getPayload() {
        return payload;
    }

    public enum MessageId{
        SHOW_ICON,
        SHOW_DIALOG,
        DELETE_ICON,
        DELETE_DIALOG,
        UPDATE_BELL_SWITCH,
    }
}
