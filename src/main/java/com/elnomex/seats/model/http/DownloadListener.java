package com.elnomex.seats.model.http;

/**
 * Progress of FileUtils.downloadFile: onStart, then onProgress, then onFinish or onFailure. Each
 * callback runs on the thread that calls downloadFile.
 */
public interface DownloadListener {

    void onStart(String fileName);

    /**
     * @param percent 0 to 100
     */
    void onProgress(int percent);

    void onFinish(String fileName);

    void onFailure(String fileName);
}
