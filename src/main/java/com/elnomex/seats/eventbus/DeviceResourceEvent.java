/*
 * Event-bus message reporting a download's finish, failure or percent progress, with an untyped
 * payload whose meaning depends on the id.
 */
package com.elnomex.seats.eventbus;

public class DeviceResourceEvent {
    private MessageId id;
    private Object payload;

    public DeviceResourceEvent(MessageId id, Object payload) {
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
        DOWNLOAD_FINISH,
        DOWNLOAD_FAIL,
        DOWNLOAD_PERCENT,
    }
}
