/*
 * Request body carrying an OS id and a cid string, each with a plain getter and setter.
 */
package com.elnomex.seats.model.bean;

public class AppBaseInfoRequestBean {
    private String osId;
    private String cid;

    public String getOsId() {
        return osId;
    }

    public void setOsId(String osId) {
        this.osId = osId;
    }

    public String getCid() {
        return cid;
    }

    public void setCid(String cid) {
        this.cid = cid;
    }
}
