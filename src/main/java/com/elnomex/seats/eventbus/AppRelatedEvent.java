/*
 * Event-bus message for app-wide changes such as a new version, foreground or background,
 * language, and the mask guide, carrying a MessageId and an optional payload.
 */
package com.elnomex.seats.eventbus;

public class AppRelatedEvent {

    private MessageId id;
    private Object payload;

    /**
     * With this constructor the payload stays null, so receivers of ids posted without data get
     * null from getPayload.
     */
    public AppRelatedEvent(MessageId id) {
        this.id = id;
    }

    public AppRelatedEvent(MessageId id, Object payload) {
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
        DOWNLOAD_CATALOG,
        APP_FOUND_NEW_VERSION,
        APP_VERSION_DOWNLOAD_SUCCESS,
        APP_VERSION_DOWNLOAD_FAIL,

        APP_TO_FOREGROUND,
        APP_TO_BACKGROUND,

        PHONE_LANGUAGE_CHANGE,

        SHOW_MASK_GUIDE,
        QUIT_MASK_GUIDE,
        THIRD_SHARE_RESULT,
        MASK_GUIDE_HAS_SHOWN,
    }
}
