/*
 * Holds device version data: two version strings, an info text, a long ts and a download URL, with
 * plain getters and setters and no comparison or parsing.
 */
package com.elnomex.seats.model.bean;

public class DeviceVersion {
    private String ver;
    private String newVer;
    private String info;
    /**
     * Stored as given; no unit or time zone is applied here.
     */
    private long ts;
    private String downloadUrl;


    public String getVer() {
        return ver;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }

    public String getNewVer() {
        return newVer;
    }

    public void setNewVer(String newVer) {
        this.newVer = newVer;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public long getTs() {
        return ts;
    }

    public void setTs(long ts) {
        this.ts = ts;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
