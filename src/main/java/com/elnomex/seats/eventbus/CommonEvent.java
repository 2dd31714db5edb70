/*
 * Event-bus message for app-wide signals, an auth error code or a kick-off, with an optional
 * payload that is null when the one-argument constructor is used.
 */
package com.elnomex.seats.eventbus;

public class CommonEvent {
    private CommonEvent.MessageId id;
    private Object payload;

    public CommonEvent(CommonEvent.MessageId id) {
        this.id = id;
    }

    public CommonEvent(CommonEvent.MessageId id, Object payload) {
        this.id = id;
        this.payload = payload;
    }

    public CommonEvent.MessageId getId() {
        return id;
    }

    public Object getPayload() {
        return payload;
    }

    public enum MessageId{
        AUTH_ERROR_CODE,
        KICK_OFF,

    }
}
