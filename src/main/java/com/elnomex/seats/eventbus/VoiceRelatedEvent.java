/*
 * Event-bus message for the stages of speech synthesis and recognition, plus the permission,
 * no-voice and offline error cases, with an optional payload.
 */
package com.elnomex.seats.eventbus;

public class VoiceRelatedEvent {
    private MessageId id;
    private Object payload;

    /**
     * With only an id given, the payload is null.
     */
    public VoiceRelatedEvent(MessageId id) {
        this.id = id;
    }

    public VoiceRelatedEvent(MessageId id, Object payload) {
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
        SYNTHETISE_INIT_START,
        SYNTHETISE_INIT_SUCCESS,
        SYNTHETISE_INIT_FAIL,
        SYNTHETISE_START,
        SYNTHETISE_SUCCESS,
        SYNTHETISE_FAIL,

        RECOGNIZE_ORIGIN_WORDS,
        RECOGNIZE_NO_VOICE,

        NO_PERMISSION,
        RECOGNIZE_FAIL,
        RECOGNIZE_SUCCESS,
        RECOGNIZE_ERROR,

        OFFLINE_RECOGNIZE_ERROR,
    }
}
