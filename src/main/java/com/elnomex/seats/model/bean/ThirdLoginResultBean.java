/*
 * Holds a third-party login result: expiry, the bind flag, the platform-side open id and the app's
 * own openId/openKey pair.
 */
package com.elnomex.seats.model.bean;

import com.google.gson.annotations.SerializedName;

public class ThirdLoginResultBean {

    private long expiredAt;
    private int needBind;
    /**
     * Gson reads this field from "wechat" or, as an alternate, "qq", and writes it back out under
     * "wechat".
     */
    @SerializedName(value = "wechat", alternate = "qq")
    private String thirdOpenId;
    private String openKey;
    private String openId;

    public String getOpenKey() {
        return openKey;
    }

    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }

    public String getThirdOpenId() {
        return thirdOpenId;
    }

    public void setThirdOpenId(String thirdOpenId) {
        this.thirdOpenId = thirdOpenId;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public int getNeedBind() {
        return needBind;
    }
    /**是否需要绑定手机号*/
    public boolean needBindPhone(){
        // Only exactly 1 means a phone must be bound. 0 or any other value means it need not be.
        return needBind == 1;
    }

    public String getOpenId() {
        return openId;
    }

    public void setNeedBind(int needBind) {
        this.needBind = needBind;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    @Override
    public String toString() {
        // Leaves out openKey and expiredAt.
        return "openId:" + openId + ",needBind:" + needBind + ",thirdOpenId:" + thirdOpenId;
    }
}
