/*
 * Carries the single expiredAt value from a token refresh, which stays 0 until set.
 */
package com.elnomex.seats.model.bean;

public class ServerRefreshTokenBean {
    private long expiredAt;

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public long getExpiredAt() {
        return expiredAt;
    }
}
