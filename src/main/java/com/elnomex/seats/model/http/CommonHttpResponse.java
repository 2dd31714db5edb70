package com.elnomex.seats.model.http;

import com.google.gson.annotations.SerializedName;

/**
 * Envelope of every server reply: {"code": int, "msg": string, "data": T}. Code 0 means success.
 */
public class CommonHttpResponse<T> {

    private int code;
    @SerializedName("msg")
    private String message;
    private T data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public T getData() {
        return data;
    }
}
