package com.elnomex.seats.model.bean;

/**
 * One line of the voice dialogue: what the user said, or the assistant's answer.
 */
public class VoiceBean {
    private String content;
    private boolean isAnswer;

    public VoiceBean(String content, boolean isAnswer) {
        this.content = content;
        this.isAnswer = isAnswer;
    }

    public String getContent() {
        return content;
    }

    public boolean isAnswer() {
        return isAnswer;
    }
}
