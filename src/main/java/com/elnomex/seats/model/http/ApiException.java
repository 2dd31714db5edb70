package com.elnomex.seats.model.http;

/**
 * A failed server call: the envelope's code and msg, or a local code such as -1 when the server
 * could not be reached. Unchecked, so it can travel through Flowable.error.
 */
public class ApiException extends RuntimeException {

    private int code;
    private String errMsg;

    public ApiException(String errMsg, int code) {
        super(errMsg);
        this.errMsg = errMsg;
        this.code = code;
    }

    public int getCode() {
        return code;
    }

    public String getErrMsg() {
        return errMsg;
    }

    /**
     * Also changes what getMessage returns.
     */
    public void setErrMsg(String errMsg) {
        this.errMsg = errMsg;
    }

    @Override
    public String getMessage() {
        return errMsg;
    }
}
