/*
 * Keeps a device model's H5 bundle on disk in step with the server. It stores modelId_version.zip
 * under the app's deviceH5 directory and unpacks it into a folder named after modelId.
 * checkResource removes older zips for the model and then picks one of three steps: use the folder
 * as it is, unpack again, or download. Download, unpack and status changes are chained: a finished
 * download calls unZipRes, and every status change to NORMAL or DISABLE posts a
 * DeviceResourceEvent. The status field blocks a second download while one is running. Work can
 * happen on the caller's thread, the cache executor or an Rx computation thread.
 */
package com.elnomex.seats.model.bean;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.ThreadManager;
import com.elnomex.seats.model.http.DownloadListener;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.ZipUtils;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.eventbus.AlarmMessageEvent;
import com.elnomex.seats.eventbus.DeviceResourceEvent;

import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;
import java.util.zip.ZipFile;

import org.greenrobot.eventbus.EventBus;

/**
 * 设备控制ui
 *
 */

public class DeviceH5Resource {
    private static final String TAG = DeviceH5Resource.class.getSimpleName();
    private String modelId;
    private String version;
    private String savePath;
    private String zipFilePath;
    private String folder;
    /**
     * Starts at DISABLE and is not set to NORMAL until a check or an unpack succeeds.
     */
    private Status status = Status.DISABLE;
    private int percent = 0;
    /**
     * Holds the download subscription returned by subscribeWith, so its onNext can dispose it.
     */
    private Disposable mDisposable;

    public enum Status {
        DISABLE, NORMAL, DOWNLOADING
    }

    /**
     * zipFilePath is computed here and again in setVersion. The unpack folder holds
     * only modelId, so every version unpacks to the same place.
     */
    public DeviceH5Resource(String modelId, String version) {
        this.modelId = modelId;
        this.version = version;
        // Every instance shares this deviceH5 directory, so zips of all models sit side by side in
        // it.
        savePath = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5").getAbsolutePath();
        zipFilePath = savePath + File.separator + getZipFileName();

        //解压目录
        folder = savePath + File.separator + modelId;
    }

    public String getModelId() {
        return modelId;
    }

    /**
     * For example, modelId "A1" and version "2" give "A1_2.zip". Downloads and old-zip cleanup
     * both depend on this name.
     */
    public String getZipFileName() {
        return modelId + "_" + version + ".zip";
    }

    public Status getStatus() {
        return status;
    }

    /**
     * Changes and posts under this object's lock. NORMAL posts DOWNLOAD_FINISH, DISABLE posts
     * DOWNLOAD_FAIL, and DOWNLOADING posts nothing.
     */
    public void setStatus(Status status) {
        synchronized (this) {
            this.status = status;
            if (status == Status.NORMAL) {
                EventBus.getDefault().post(new DeviceResourceEvent(DeviceResourceEvent.MessageId.DOWNLOAD_FINISH, modelId));
            } else if (status == Status.DISABLE) {
                EventBus.getDefault().post(new DeviceResourceEvent(DeviceResourceEvent.MessageId.DOWNLOAD_FAIL, modelId));
            }
        }
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public String getVersion() {
        return version;
    }

    /**
     * folder is not recomputed. Set the version before checkResource so that cleanup keeps the new
     * zip and deletes the others.
     */
    public void setVersion(String version) {
        this.version = version;
        zipFilePath = savePath + File.separator + getZipFileName();
    }

    /**
     * Does blocking file work on the calling thread; use checkResourceInThread to run it off the
     * caller. Cleanup runs first, so only the current version's zip can remain.
     */
    public void checkResource() {
        LogUtils.logError(TAG, "checkResource thread name:" + Thread.currentThread().getName());
        deleteOldVersionZip();

        File zipFile = new File(zipFilePath);
        if (!zipFile.exists()) {
            downloadDeviceZip();
        } else {
            //检查zip的所有子文件和folder一样多
            boolean needDown = false;
            ZipFile origin = null;
            try {
                origin = new ZipFile(zipFile);
                long originCount = origin.size();
                File folderFile = new File(folder);
                // Adds one to the folder count before comparing. For example, a zip with 10
                // entries and a folder count of 9 gives 10 <= 10, so the folder is taken as
                // complete; with a count of 8 it is unpacked again.
                long folderCount = FileUtils.countFiles(folderFile, true) + 1;

                if (originCount <= folderCount) {
                    //文件已完整解压，无需处理
                    setStatus(Status.NORMAL);
                    return;
                }
            } catch (Exception e) {
                //如果zip文件损坏了，就删除重新下载
                LogUtils.logWarning(TAG, "zip文件已损坏，或不是zip文件:" + getZipFileName());
                zipFile.delete();
                needDown = true;
            } finally {
                if (origin != null) {
                    try {
                        origin.close();
                    } catch (IOException e) {
                        LogUtils.logError(TAG, e.getMessage());
                    }
                }
            }
            // Reached when the zip opened but holds more entries than the folder, so it is
            // unpacked again from the zip already on disk.
            if (!needDown) {
                unZipRes();
            } else {
                downloadDeviceZip();
            }
        }
    }

    /**
     * Runs the same check on ThreadManager's cache executor and returns at once; results arrive
     * only as status events.
     */
    public void checkResourceInThread() {
        ThreadManager.getCacheExecutor().execute(new Runnable() {
            @Override
            public void run() {
                checkResource();
            }
        });
    }

    /**
     * A missing checksum for the file, or one that differs from the given md5 (including a null
     * argument), starts a download. A match falls through to the normal check.
     */
    public void compareMd5(String md5) {
        File file = new File(zipFilePath);
        String fileMd5 = AppUtils.fileMd5(file);
        if (fileMd5 != null && fileMd5.equals(md5)) {
            LogUtils.logError(TAG, "compareMd5 checkResource");
            checkResource();
        } else {
            LogUtils.logWarning(TAG, "设备[" + folder + "]的配置信息有有变动，需要重新下载！" + fileMd5 + "   " + md5);
            downloadDeviceZip();
        }
    }

    private void deleteOldVersionZip() {
        //清理旧版的压缩文件
        File[] fileList = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceH5").listFiles();
        // File.listFiles returns null when the path is not a readable directory; in that case
        // nothing is cleaned.
        if (fileList == null) {
            return;
        }
        // Directories, including the unpacked folder, are skipped. Only files whose path starts
        // with savePath/modelId_, other than the current zip name, are deleted.
        for (File item : fileList) {
            if (!item.isFile()) {
                continue;
            }

            // With folder ".../deviceH5/A1" and current zip "A1_2.zip", the file "A1_1.zip"
            // matches this prefix and is deleted, while the folder itself and "A1_bak" are
            // directories and are skipped.
            if (!item.getPath().startsWith(folder + "_")) {
                continue;
            }

            if (item.getName().equals(getZipFileName())) {
                continue;
            }

            LogUtils.logDebug(TAG, "delete old version zip:" + item.getName());
            item.delete();
        }
    }

    public void unZipRes() {
        LogUtils.logError(TAG, "unZipRes thread name:" + Thread.currentThread().getName());
        File file = new File(zipFilePath);
        if (!file.exists()) {
            LogUtils.logWarning(TAG, getZipFileName() + "不存在！");
            setStatus(Status.DISABLE);
        } else {
            LogUtils.logWarning(TAG, "zipName:" + getZipFileName());
            if (!getZipFileName().contains("_")) {
                setStatus(Status.DISABLE);
            } else {
                try {
                    File folderFile = new File(folder);
                    // If the folder already exists, the new content is unpacked beside it first,
                    // so a failed unpack throws before the old folder is deleted and leaves it in
                    // place.
                    if (folderFile.exists()) {
                        //新解压到新目录
                        ZipUtils.unzipFile(zipFilePath, folder + "_bak");

                        LogUtils.logDebug(TAG, "解压完成。" + getZipFileName());

                        //删除原目录
                        FileUtils.deleteFileOrDir(folder);
                        LogUtils.logDebug(TAG, "删除原文件。");
                        //移动新目录到原目录
                        FileUtils.renameFile(folder + "_bak", folder);

                        LogUtils.logDebug(TAG, "移动文件。");
                    } else {
                        long start = System.currentTimeMillis();
                        ZipUtils.unzipFile(zipFilePath, folder);
                        long end = System.currentTimeMillis();
                        LogUtils.logDebug(TAG, "设备[" + getZipFileName() + "]配置压缩包解压完成！用时：" + (end - start) + "ms");
                    }
                    // This rewrites the absolute script path to one relative to the folder, after a
                    // first unpack as after a replaced folder.
                    String html = FileUtils.readTextFile(folder, "index.html");
                    if (html != null) {
                        html = html.replace("/js/machtalk_ws_sdk.js", "js/machtalk_ws_sdk.js");
                        FileUtils.writeTextFile(folder + File.separator + "index.html", html);
                    }
                    setStatus(Status.NORMAL);


                    // Posted only after a successful unpack and the NORMAL status event.
                    EventBus.getDefault().post(new AlarmMessageEvent(AlarmMessageEvent.MessageId.UPDATE_BELL_SWITCH, modelId));


                } catch (Exception e) {

                    LogUtils.logWarning(TAG, "设备[" + getZipFileName() + "]的配置压缩包解压失败！" + e.getMessage());
                    setStatus(Status.DISABLE);
                }
            }
        }

    }

    /**
     * Does nothing while a download is running. Status changes to DOWNLOADING before the request,
     * so a second call made in the meantime is ignored.
     */
    public void downloadDeviceZip() {
        LogUtils.logError(TAG, "downloadDeviceZip thread name,status:" + Thread.currentThread().getName() + "," + status);
        if (Status.DOWNLOADING != status) {
            setStatus(Status.DOWNLOADING);
            mDisposable = ServerApi.getInstance()
                    .downloadH5Bundle(modelId)
                    .observeOn(Schedulers.computation())
                    .doOnNext(new Consumer<DownloadFileResultBean>() {
                        @Override
                        public void accept(final DownloadFileResultBean bean) {
                            // Names the saved file after the current version, so the zip lands at
                            // zipFilePath where unZipRes looks for it.
                            bean.setFileName(getZipFileName());
                            FileUtils.downloadFile(bean, savePath, true, new DownloadListener() {

                                @Override
                                public void onStart(String url) {
                                    LogUtils.logDebug(TAG, "开始下载：" + url);
                                }

                                // Progress is ignored and percent is not updated by this download.
                                @Override
                                public void onProgress(int progress) {

                                }

                                @Override
                                public void onFinish(String path) {
                                    LogUtils.logDebug(TAG, "设备资源文件" + path + "下载成功，准备解压...");
                                    // A successful download goes straight to unpacking; unZipRes
                                    // then sets the final status.
                                    unZipRes();
                                }

                                @Override
                                public void onFailure(String msg) {
                                    LogUtils.logDebug(TAG, "下载失败：" + msg);
                                    // Moving to DISABLE also clears the DOWNLOADING guard, so a
                                    // later call can try again.
                                    setStatus(Status.DISABLE);
                                }
                            });
                        }
                    })
                    .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                        @Override
                        public void onNext(DownloadFileResultBean bean) {
                            LogUtils.logDebug(TAG, "downloadDeviceH5Resource accept");
                            // subscribeWith returns this same subscriber, so once mDisposable is
                            // assigned the check matches and the stream is disposed after its
                            // first item.
                            if (mDisposable == this && !mDisposable.isDisposed()) {
                                mDisposable.dispose();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            LogUtils.logDebug(TAG, "下载失败2");
                            setStatus(Status.DISABLE);
                        }
                    });
        }
    }

    /**
     * 重写equals
     */
    @Override
    public boolean equals(Object compareObj) {
        if (compareObj == this) {
            return true;
        }

        if (compareObj instanceof DeviceH5Resource) {
            DeviceH5Resource resource = (DeviceH5Resource) compareObj;
            // 对方modelId为空时视为相同
            if (resource.getModelId() != null) {
                if (!resource.getModelId().equals(modelId)) {
                    return false;
                }
            }
        } else {
            return false;
        }

        return true;
    }

    /**
     * 重写hashCode
     */
    @Override
    public int hashCode() {
        // Uses modelId only; for example, a null modelId gives 31 * 17 + 0 = 527.
        int result = 17;
        result = 31 * result + (modelId == null ? 0 : modelId.hashCode());
        return result;
    }
}
