package com.elnomex.seats.model.bean;

/**
 * Session returned by a login: the user's openId, the session key and when it expires.
 */
public class LoginResultBean {
    private String openId;
    private String openKey;
    private long expiredAt;

    public String getOpenId() {
        return openId;
    }

    public String getOpenKey() {
        return openKey;
    }

    public long getExpiredAt() {
        return expiredAt;
    }
}
