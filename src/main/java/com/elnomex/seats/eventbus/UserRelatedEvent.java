/*
 * Event-bus message for account and profile changes: login, user info, profile edits, phone
 * change, logout, password reset, baby info and emergent entries, and device bind, unbind or
 * transfer.
 */
package com.elnomex.seats.eventbus;

public class UserRelatedEvent {
    private MessageId id;
    private Object payload;

    /**
     * Ids posted with this constructor carry a null payload, so receivers must not expect data for
     * them.
     */
    public UserRelatedEvent(MessageId id) {
        this.id = id;
    }

    public UserRelatedEvent(MessageId id, Object payload) {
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
        LOGIN_SUCCESS,
        LOGIN_FAIL,
        GET_USER_INFO_SUCCESS,
        GET_USER_INFO_FAIL,

        UPDATE_AVATAR_SUCCESS,
        UPDATE_NICK_SUCCESS,
        UPDATE_SURNAME_SUCCESS,
        UPDATE_REGION_SUCCESS,
        CHANGE_PHONE_SUCCESS,
        LOGOUT,
        RESET_PWD_SUCCESS,
        MODIFY_BABY_INFO_SUCCESS,
        MODIFY_EMERGENT_SUCCESS,
        ADD_EMERGENT_SUCCESS,
        DELETE_EMERGENT_SUCCESS,
        DEVICE_TRANSFER,
        DEVICE_UNBIND,
        DEVICE_BIND,

        NOTIFY_MSG_OPEN,

        DELETE_BABY_INFO_SUCCESS,
    }
}
