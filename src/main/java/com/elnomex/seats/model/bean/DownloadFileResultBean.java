package com.elnomex.seats.model.bean;

import java.io.InputStream;

/**
 * A download as RxUtils hands it on: the file name, the size and the unread body stream. Whoever
 * consumes the bean must read and close the stream. saveSuccess records the outcome of writing it.
 */
public class DownloadFileResultBean {
    private String fileName;
    private long fileSize;
    private InputStream inputStream;
    private boolean saveSuccess;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public boolean isSaveSuccess() {
        return saveSuccess;
    }

    public void setSaveSuccess(boolean saveSuccess) {
        this.saveSuccess = saveSuccess;
    }
}
