/*
 * Keeps a locale-specific map from error codes to messages, read from a properties file in the app
 * directory. loadErrorCodes reads the file when it exists and otherwise downloads it. The download
 * writes the file on a computation thread, and its finish callback then loads the file into the
 * map. getMessage turns a code into text, uses the tip_server_unconnect string as a fallback, and
 * triggers a reload when the map is empty. A single instance is created lazily.
 */
package com.elnomex.seats.errorcode;

import android.text.TextUtils;

import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.http.DownloadListener;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.Properties;

public class ErrorCodeManager {
    private static final String TAG = ErrorCodeManager.class.getSimpleName();
    private static ErrorCodeManager INSTANCE = null;

    /**
     * Evaluated once when the class loads; getFileName recomputes the name on each call, so it
     * follows locale changes.
     */
    public static String fileName = "errorcodes_" + SeatsApp.getInstance().getLocaleTag() + ".properties";
    /**
     * Base directory for the downloaded file, resolved once when the class loads.
     */
    public static String fileDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), null).getAbsolutePath();

    private Properties errorCodes = new Properties();
    /**
     * Non-null while a download is pending, which stops a second request from starting; it is
     * cleared on result or error.
     */
    private Disposable downloadSubscription = null;

    private ErrorCodeManager() {

    }

    public static ErrorCodeManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new ErrorCodeManager();
        }
        return INSTANCE;
    }

    public void loadErrorCodes() {
        File file = new File(fileDir + File.separator + getFileName());
        if (file.exists()) {
            loadFromFile();
        } else {
            downloadErrorCodes();
        }

    }

    public void refresh(){
        loadErrorCodes();
    }

    public String getFileName() {
        String localeName = SeatsApp.getInstance().getLocaleTag();
        return "errorcodes_" + localeName + ".properties";
    }

    /**
     * Clears the map before loading so entries from another locale do not remain. If reading fails
     * after the clear, the map stays empty and the failure is only logged.
     */
    public void loadFromFile() {
        File file = new File(fileDir + File.separator + getFileName());
        if (file.exists()) {
            InputStream inputStream = null;
            try {
                inputStream = new FileInputStream(file);
                errorCodes.clear();
                errorCodes.load(inputStream);
            } catch (Exception e) {
                LogUtils.logWarning(TAG, e.getMessage());
            } finally {
                if (inputStream != null) {
                    try {
                        inputStream.close();
                    } catch (IOException e) {
                        LogUtils.logWarning(TAG, e.getMessage());
                    }
                }
            }
        }
    }

    /**
     * Returns null for a null or empty code, the decoded message for a known code, and the
     * fallback string otherwise.
     */
    public String getMessage(String errorCode) {
        String errorMsg = null;

        if (TextUtils.isEmpty(errorCode)) {
            errorMsg = null;
        } else {
            if (errorCodes != null) {
                Object code = errorCodes.get(errorCode);
                if (code != null) {
                    String src = (String) code;
                    try {
                        // Properties.load(InputStream) reads bytes as ISO-8859-1. Re-encoding
                        // therefore restores the original bytes, and decoding them as UTF-8
                        // recovers the text; for example, "é" read as the two chars "Ã©" becomes
                        // "é" again.
                        errorMsg = new String(src.getBytes("ISO-8859-1"), "utf-8");
                    } catch (UnsupportedEncodingException e) {
                        LogUtils.logWarning(TAG, "错误码转化为错误信息失败：" + e.getMessage());
                        errorMsg = SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
                    }
                } else {
                    // An empty map means nothing was loaded, so a reload or download is started.
                    // This call still returns the fallback even if the reload fills the map.
                    if(errorCodes.size() == 0){
                        LogUtils.logWarning(TAG, "errorsMap empty");
                        loadErrorCodes();
                    }
                    errorMsg = SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
                }
            } else {
                errorMsg = SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
            }
        }

        return errorMsg;
    }

    /**
     * The int is used as its decimal string key; for example, 1001 is looked up as "1001".
     */
    public String getMessageByCode(int errorCode) {
        return getMessage(String.valueOf(errorCode));
    }


    /**
     * Does nothing while a download is pending. The file is written inside doOnNext on a
     * computation thread, and onFinish reloads the map from disk. The main-thread subscriber then
     * disposes the subscription and clears the handle.
     */
    public void downloadErrorCodes() {
        if (downloadSubscription == null) {
            downloadSubscription = ServerApi.getInstance()
                    .downloadErrorCodeFile()
                    .observeOn(Schedulers.computation())
                    .doOnNext(new Consumer<DownloadFileResultBean>() {
                        @Override
                        public void accept(DownloadFileResultBean result) {
                            onDownloadResult(result);
                        }

                        private void onDownloadResult(final DownloadFileResultBean result) {
                            FileUtils.downloadFile(result, fileDir, true, new DownloadListener() {
                                @Override
                                public void onStart(String fileName) {
                                    LogUtils.logDebug(TAG, "开始下载：" + fileName);
                                }

                                @Override
                                public void onProgress(int currentLength) {

                                }

                                @Override
                                public void onFinish(String localPath) {
                                    LogUtils.logDebug(TAG, "错误码文件" + localPath + "下载成功");
                                    loadFromFile();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    LogUtils.logDebug(TAG, "错误码文件下载失败：" + msg);
                                }
                            });
                        }
                    }).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                        @Override
                        public void onNext(DownloadFileResultBean ret) {
                            onResultReceived(ret);
                        }

                        private void onResultReceived(DownloadFileResultBean ret) {
                            // Disposing the subscription and nulling the handle lets a later
                            // downloadErrorCodes call start a new request.
                            if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
                                downloadSubscription.dispose();
                                downloadSubscription = null;
                                LogUtils.logDebug(TAG, "getErrorCodeFile onNext done");
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.logWarning(TAG, "错误码文件下载失败: " + e.getMessage());

                            // The handle is also cleared on error, so a later refresh can retry
                            // the download.
                            if (downloadSubscription != null && !downloadSubscription.isDisposed()) {
                                downloadSubscription.dispose();
                                downloadSubscription = null;
                                LogUtils.logDebug(TAG, "getErrorCodeFile onError done");
                            }
                        }
                    });
        }
    }

}
