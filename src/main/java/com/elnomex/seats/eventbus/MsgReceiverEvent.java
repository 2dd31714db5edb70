/*
 * Event-bus message for added or deleted messages and unread-status changes; the payload is stored
 * but has no getter, so receivers can read only the id.
 */
package com.elnomex.seats.eventbus;

public class MsgReceiverEvent {
    private MessageId id;
    private Object payload;

    public MsgReceiverEvent(MessageId id) {
        this.id = id;
    }

    public MsgReceiverEvent(MessageId id, Object payload) {
        this.id = id;
        this.payload = payload;
    }

    public MessageId getId() {
        return id;
    }

    public enum MessageId{
        ADD_MESSAGE,
        MESSAGE_UNREAD_STATUS_CHANGED,
        DELETE_MESSAGE,
    }
}
