/*
 * Holds the app's version details from a base-info response: version name and code, forced-upgrade
 * flag, release note, download link, three MD5 strings and a user-privacy version. Every field is
 * a plain getter and setter pair with no checks.
 */
package com.elnomex.seats.model.bean;

public class AppBaseInfoBean {
    private String version; //当前版本名称
    /**
     * Unlike AppLatestVersionBean there is no boolean helper here, so callers compare this int
     * themselves.
     */
    private int force; //forceNO-0, forceYES-1(强制)
    /**
     * Kept as a String defaulting to "0", so a numeric comparison needs parsing first.
     */
    private String versionCode = "0";
    private String note;  //升级说明
    private String url;  //下载地址
    private String versionMd5;
    private String errorMd5;
    private String catalogMd5;
    /**
     * Also a String that defaults to "0" until a value is set.
     */
    private String versionUserPrivacy = "0";

    public void setVersion(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }

    public int getForce() {
        return force;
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

    public String getErrorMd5() {
        return errorMd5;
    }

    public void setErrorMd5(String errorMd5) {
        this.errorMd5 = errorMd5;
    }

    public String getCatalogMd5() {
        return catalogMd5;
    }

    public void setCatalogMd5(String catalogMd5) {
        this.catalogMd5 = catalogMd5;
    }

    public String getVersionUserPrivacy() {
        return versionUserPrivacy;
    }

    public void setVersionUserPrivacy(String versionUserPrivacy) {
        this.versionUserPrivacy = versionUserPrivacy;
    }
}
