/*
 * Describes the newest available app version. isForceUpgrade reads the force flag, update copies
 * another instance's fields into this one, and toString gives Gson JSON for logging.
 */
package com.elnomex.seats.model.bean;

import com.google.gson.Gson;

public class AppLatestVersionBean {

    private String version; //当前版本名称
    private int force; //forceNO-0, forceYES-1(强制)
    private String versionCode;
    private String note;  //升级说明
    private String url;  //下载地址
    private String versionMd5;

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public int getForce() {
        return force;
    }

    /**
     * Only a force value of exactly 1 means a forced upgrade; 0 or any other number reads as
     * optional.
     */
    public boolean isForceUpgrade() {
        return (force == 1);
    }

    public String getNote() {
        return note;
    }

    public String getUrl() {
        return url;
    }

    public String getVersionCode() {
        return versionCode;
    }

    public String getVersionMd5() {
        return versionMd5;
    }

    public void setForce(int force) {
        this.force = force;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVersionCode(String versionCode) {
        this.versionCode = versionCode;
    }

    public void setVersionMd5(String versionMd5) {
        this.versionMd5 = versionMd5;
    }

    /**
     * Overwrites all six fields from data; a null argument or this same instance returns at once
     * and leaves this object unchanged.
     */
    public void update(AppLatestVersionBean data) {
        if (this == data || data == null) {
            return;
        }

        this.version = data.getVersion();
        this.versionCode = data.getVersionCode();
        this.note = data.getNote();
        this.url = data.getUrl();
        this.force = data.getForce();
        this.versionMd5 = data.getVersionMd5();
    }

    @Override
    public String toString() {
        // Serialises every field with a new Gson instance, giving JSON such as
        // {"version":"1.2","force":1,...} with null fields left out.
        return new Gson().toJson(this);
    }
}
