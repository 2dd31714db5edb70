package com.elnomex.seats.model.bean;

/**
 * Full text of an official message; content is HTML shown in a WebView.
 */
public class OfficialMsgDetailBean {
    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public String getContent() {
        return content;
    }
}
