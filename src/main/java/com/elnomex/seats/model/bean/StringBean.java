package com.elnomex.seats.model.bean;

/**
 * A reply whose data is a single string, such as a device's model id or a share code.
 */
public class StringBean {
    private String content;

    public String getContent() {
        return content;
    }
}
