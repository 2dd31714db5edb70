package com.tencent.tauth;

// Stand-in for the QQ SDK's UiError. The app reads only the message, under its compiled-out name O00000Oo.
public class UiError {
    /** The error message. */
    public String O00000Oo;

    public UiError(String message) {
        this.O00000Oo = message;
    }
}
