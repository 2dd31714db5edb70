/*
 * Event-bus message reporting a WX authorization outcome, which is success, cancel, denial or
 * failure, together with an untyped payload.
 */
package com.elnomex.seats.eventbus;

public class ThirdLoginEvent {
    private MessageId id;
    private Object payload;

    public ThirdLoginEvent(MessageId id, Object payload) {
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
        WX_AUTH_SUCCESS,
        WX_AUTH_CANCEL,
        WX_AUTH_DENIED,
        WX_AUTH_FAIL,
    }
}
