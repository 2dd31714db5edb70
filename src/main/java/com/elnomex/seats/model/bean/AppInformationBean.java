package com.elnomex.seats.model.bean;

/**
 * One news entry: its picture (fileUrl, downloaded to savedFilePath), title and the page it links
 * to.
 */
public class AppInformationBean {
    private String id;
    private String title;
    private String fileUrl;
    private String linkUrl;
    /**
     * Local path of the downloaded picture; not sent by the server.
     */
    private String savedFilePath;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getSavedFilePath() {
        return savedFilePath;
    }

    public void setSavedFilePath(String savedFilePath) {
        this.savedFilePath = savedFilePath;
    }
}
