/*
 * Event-bus message for device add, delete, edit, list, reset and unzip operations, with an
 * optional payload that the one-argument constructor leaves null.
 */
package com.elnomex.seats.eventbus;

public class OperateDeviceEvent {
    private MessageId id;
    private Object payload;

    public OperateDeviceEvent(MessageId id) {
        this.id = id;
    }

    public OperateDeviceEvent(MessageId id, Object payload) {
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
        ADD,
        DELETE,
        EDIT,
        LIST,
        RESET,
        UNZIP,
    }
}
