/*
 * Runs the main screen's startup and background work. It asks for four runtime permissions,
 * fetches app base info, and uses its MD5 values to either reuse or re-download the local product
 * catalog and error-code files. It then copies the server's version data into AppUpgradeManager
 * and tells the view about a newer version. EventBus handlers turn app, user and BLE events into
 * view calls or server requests. Control writes sent over BLE are cached in a list guarded by
 * cacheLock; a matching device report clears the entry and reports it, and a 30-second timer drops
 * stale entries.
 */
package com.elnomex.seats.presenter.main;

import android.Manifest;

import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.contract.main.MainContract;
import com.elnomex.seats.errorcode.ErrorCodeManager;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.AppBaseInfoBean;
import com.elnomex.seats.model.bean.AppLatestVersionBean;
import com.elnomex.seats.model.bean.Attribute;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceControlledData;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.model.bean.QuestionnaireLink;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.model.http.DownloadListener;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.BleDataHandler;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.BitmapCache;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MainPresenter extends RxPresenter<MainContract.View> implements MainContract.Presenter {

    private final static String LOG_TAG = MainPresenter.class.getSimpleName();

    /**
     * Has an empty body, so calling it changes nothing.
     */
    public void onInit() {

    }

    /**
     * requestEachCombined emits one Permission that merges the results of all four requests, so
     * the view gets a single combined result rather than one per permission. The subscription is
     * held through addSubscribe.
     */
    public void requestPermissions(RxPermissions rxPermissions) {
        addSubscribe(rxPermissions.requestEachCombined(
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION
        ).subscribe(new Consumer<Permission>() {
            @Override
            public void accept(Permission permission) throws Exception {
                onPermissionResult(permission);
            }

            void onPermissionResult(Permission permission) {
                mView.showPermissionResult(permission);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onPermissionError(throwable);
            }

            void onPermissionError(Throwable throwable) {
                mView.showPermissionError(throwable);
            }
        }));
    }

    /**
     * The questionnaire request is started right after the base info request and is not chained to
     * its result, so it runs whether base info succeeds or fails.
     */
    public void loadAppBaseInfo(String appVersion) {
        addSubscribe(ServerApi.getInstance().getAppBaseInfo(appVersion)
                .subscribeWith(new CommonHttpSubscriber<AppBaseInfoBean>(mView) {

                    @Override
                    public void onNext(AppBaseInfoBean baseInfoBean) {
                        onAppBaseInfo(baseInfoBean);
                    }

                    public void onAppBaseInfo(AppBaseInfoBean baseInfoBean){
                        checkCatalogAndErrorMd5(baseInfoBean);
                    }
                    @Override
                    public void onError(Throwable e) {
                        // The base subscriber's error handling runs first; an ApiException
                        // additionally has its code and message logged.
                        super.onError(e);
                        if (e instanceof ApiException) {
                            ApiException apiException = (ApiException) e;
                            LogUtils.logError(LOG_TAG, "get app base info fail, code,message:" + apiException.getCode() + "," + apiException.getErrMsg());
                        }
                    }
                })
        );
        loadQuestionnaire();
    }

    /**
     * Each of the two files is checked only when the server sent an MD5 for it. For the catalog, a
     * match unzips the zip already on disk and a mismatch starts downloadCatalog, which unzips
     * when the download finishes. For error codes, a mismatch calls downloadErrorCodes. The
     * version update at the end runs in every case and does not wait for either download.
     */
    private void checkCatalogAndErrorMd5(AppBaseInfoBean baseInfoBean) {
        LogUtils.logError(LOG_TAG, "receive app info errorMd5,catalogMd5:" + baseInfoBean.getErrorMd5() + "," + baseInfoBean.getCatalogMd5());
        if (baseInfoBean.getCatalogMd5() != null){
            String catalogPath = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog").getAbsolutePath();
            File filePath = FileUtils.findImageFile(catalogPath,ProductCatalog.getInstance().getZipName());
            String md5 = AppUtils.fileMd5(filePath);
            // equals is called on the server's value, so a null local MD5 simply compares unequal
            // and leads to a download.
            if (baseInfoBean.getCatalogMd5().equals(md5)){
                LogUtils.logDebug(LOG_TAG,"本地产品分类包文件已经是最新版本.");
                ProductCatalog.getInstance().unzipCatalog();
            }else{
                LogUtils.logDebug(LOG_TAG,"产品分类文件有更新，需要下载.");
                downloadCatalog();
            }
        }
        if (baseInfoBean.getErrorMd5() != null) {
            String fileDir = ErrorCodeManager.fileDir;
            File filePath = FileUtils.findImageFile(fileDir, ErrorCodeManager.getInstance().getFileName());
            String md5 = AppUtils.fileMd5(filePath);
            if (baseInfoBean.getErrorMd5().equals(md5)) {
                LogUtils.logDebug(LOG_TAG, "本地错误码文件已经是最新版本.");
            } else {
                LogUtils.logDebug(LOG_TAG, "错误码文件有更新，需要下载.");
                ErrorCodeManager.getInstance().downloadErrorCodes();
            }
        }
        updateAppVersion(baseInfoBean);
    }

    /**
     * Copies every version field from the base info onto the bean returned by AppUpgradeManager,
     * then asks the manager whether a new version is available. When it is, the event goes on the
     * bus for other listeners and the view is also told directly.
     */
    private void updateAppVersion(AppBaseInfoBean baseInfoBean) {
        AppLatestVersionBean latestVersionBean = AppUpgradeManager.getInstance().getLatestVersion();
        latestVersionBean.setVersion(baseInfoBean.getVersion());
        latestVersionBean.setVersionCode(baseInfoBean.getVersionCode());
        latestVersionBean.setForce(baseInfoBean.getForce());
        latestVersionBean.setNote(baseInfoBean.getNote());
        latestVersionBean.setUrl(baseInfoBean.getUrl());
        latestVersionBean.setVersionMd5(baseInfoBean.getVersionMd5());
        if (AppUpgradeManager.getInstance().isNewVersionAvailable()) {
            EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.APP_FOUND_NEW_VERSION));
            mView.showNewVersion();
        }
    }

    /**
     * The observeOn to the computation scheduler comes before doOnNext, so writing the file and
     * unzipping it run off the main thread. Only the subscriber's callbacks move back to the main
     * thread. Success sets the dismissable flag to true and posts DOWNLOAD_CATALOG with true;
     * listener failure and stream errors both set it to false and post it with false, so receivers
     * see one event type for either outcome.
     */
    private void downloadCatalog() {
        addSubscribe(ServerApi.getInstance().downloadDefaultFile()
                        .observeOn(Schedulers.computation())
                        .doOnNext(new Consumer<DownloadFileResultBean>() {
                            @Override
                            public void accept(DownloadFileResultBean downloadFileResultBean) throws Exception {
                                onDownloadFile(downloadFileResultBean);
                            }

                            public void onDownloadFile(DownloadFileResultBean result) {
                                String path = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog").getAbsolutePath();
                                FileUtils.downloadFile(result, path, true, new DownloadListener() {

                                    @Override
                                    public void onStart(String fileName) {
                                        LogUtils.logDebug(LOG_TAG, "开始下载：" + fileName);
                                    }

                                    @Override
                                    public void onProgress(int currentProgress) {
                                    }

                                    @Override
                                    public void onFinish(String fileName) {
                                        LogUtils.logDebug(LOG_TAG, "层级文件" + fileName + "下载成功，准备解压...");
                                        // The event is sent only after unzipCatalog returns.
                                        AppUpgradeManager.getInstance().setDismissable(true);
                                        ProductCatalog.getInstance().unzipCatalog();
                                        EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.DOWNLOAD_CATALOG, true));
                                    }

                                    @Override
                                    public void onFailure(String fileName) {
                                        AppUpgradeManager.getInstance().setDismissable(false);
                                        LogUtils.logDebug(LOG_TAG, "层级文件下载失败：" + fileName);
                                        EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.DOWNLOAD_CATALOG, false));
                                    }
                                });
                            }
                        })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                    @Override
                    public void onError(Throwable e) {
                        AppUpgradeManager.getInstance().setDismissable(false);
                        LogUtils.logDebug(LOG_TAG, "层级文件下载失败2");
                        EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.DOWNLOAD_CATALOG, false));
                    }
                }));
    }

    /**
     * Called for PHONE_LANGUAGE_CHANGE; the outcome is only logged.
     */
    private void reportLocaleChange() {
        addSubscribe(ServerApi.getInstance().updateLocale()
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>() {
                    @Override
                    public void onComplete() {
                        LogUtils.logDebug(LOG_TAG, "reportLocaleChange done");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logDebug(LOG_TAG, "reportLocaleChange error");
                    }
                })
        );
    }

    /**
     * The cache timer is not registered through addSubscribe, so it has to be disposed here or it
     * would keep ticking after the screen is gone.
     */
    @Override
    public void destroy() {
        BitmapCache.getInstance().clear();
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
    }

    /**
     * Delivered on the main thread and dispatched by message id; ids not listed here are only
     * logged.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent appRelatedEvent) {
        LogUtils.logError(LOG_TAG, "AppRelatedEvent event:" + appRelatedEvent.getId() + "," + appRelatedEvent.getPayload());
        if (appRelatedEvent.getId() == AppRelatedEvent.MessageId.APP_VERSION_DOWNLOAD_SUCCESS) {
            mView.installApk(true, AppUpgradeManager.getInstance().getApkPath());
        } else if (appRelatedEvent.getId() == AppRelatedEvent.MessageId.APP_VERSION_DOWNLOAD_FAIL) {
            mView.showApkDownloadFailed();
        } else if (appRelatedEvent.getId() == AppRelatedEvent.MessageId.APP_TO_FOREGROUND) {
            // The in-progress flag is cleared before installApk, so a second foreground event does
            // not start the install again.
            if (AppUpgradeManager.getInstance().isUpgradeInProgress()) {
                AppUpgradeManager.getInstance().setUpgradeInProgress(false);
                mView.installApk(false, AppUpgradeManager.getInstance().getApkPath());
            }
        } else if (appRelatedEvent.getId() == AppRelatedEvent.MessageId.PHONE_LANGUAGE_CHANGE) {
            reportLocaleChange();
        } else if (appRelatedEvent.getId() == AppRelatedEvent.MessageId.SHOW_MASK_GUIDE) {
            mView.startMaskGuide();
        } else if (appRelatedEvent.getId() == AppRelatedEvent.MessageId.QUIT_MASK_GUIDE) {
            mView.quitMaskGuide();
            ServerApi.getInstance().getDevices();
        }
    }

    /**
     * Because the subscription is sticky, the latest sticky UserRelatedEvent is also delivered
     * when this presenter registers, not only events posted afterwards.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserRelatedEvent(UserRelatedEvent userRelatedEvent) {
        if (userRelatedEvent.getId() == UserRelatedEvent.MessageId.DEVICE_UNBIND ||
                userRelatedEvent.getId() == UserRelatedEvent.MessageId.DEVICE_BIND ||
                userRelatedEvent.getId() == UserRelatedEvent.MessageId.DEVICE_TRANSFER) {
            mView.showNotice((Message) userRelatedEvent.getPayload());
        } else if (userRelatedEvent.getId() == UserRelatedEvent.MessageId.NOTIFY_MSG_OPEN) {
            // Removing the sticky event first keeps a later registration from opening the same
            // message detail again. The other ids are left sticky.
            EventBus.getDefault().removeStickyEvent(userRelatedEvent);
            mView.openMessageDetail((Message) userRelatedEvent.getPayload());
        } else if (userRelatedEvent.getId() == UserRelatedEvent.MessageId.LOGOUT) {
            mView.cancelMaskGuide();
        } else if (userRelatedEvent.getId() == UserRelatedEvent.MessageId.LOGIN_SUCCESS) {
            mView.updateTabsClickable(true);
        }
    }

    /**
     * ASYNC delivery runs each call on a background thread, so the two handlers can overlap each
     * other and the main-thread timer tick. That is why both take cacheLock. Ids other than the
     * two cases are ignored.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onBleMessageEvent(BleMessageEvent event) {
        switch (event.getId()) {
            case HAS_SEND_CONTROLLED_AID:
                handleControlledAidSent((JSONObject) event.getArg1());
                break;
            case POST_DATA:
                handleReceiveDeviceData((JSONObject) event.getArg1());
                break;
        }
    }

    /**
     * Zero-length array used only as a monitor. It guards controlledDataList and timerDisposable
     * across the async BLE handlers and the timer tick.
     */
    private final byte[] cacheLock = new byte[0];
    //已发送给设备、等待设备回报的可控aid
    private List<DeviceControlledData> controlledDataList = new ArrayList<>();
    /**
     * Non-null and not disposed only while entries may be pending. Code that empties the list
     * disposes it and sets it to null, so the next cached write starts a fresh timer.
     */
    private Disposable timerDisposable;

    /**
     * Caches a control write so the matching device report can be recognised later. The write is
     * ignored when the mac matches no known device or the aid is not a control attribute. Any
     * exception inside the lock is logged as a warning, and the write is then not cached.
     */
    private void handleControlledAidSent(JSONObject jsonObject) {
        if (jsonObject == null) return;
        synchronized (cacheLock) {
            try {
                String mac = jsonObject.optString("mac");
                Device device = DeviceManager.getInstance().getDeviceByMac(mac);
                if (device == null) return;

                int aid = jsonObject.optInt("aid");
                String value = jsonObject.optString("value");
                LogUtils.logError(LOG_TAG, "handleControlledAidSent : " + mac + "," + aid + "," + value);

                LogUtils.logError(LOG_TAG, "handleControlledAidSent mDeviceControlledDataList: " + controlledDataList.toString());
                // The match is on the write aid and the device. A repeated write refreshes
                // the value and timestamp instead of adding a second entry.
                for (DeviceControlledData controlledData : controlledDataList) {
                    if (aid == controlledData.getWriteAid()
                            && device.getDeviceId().equals(controlledData.getDeviceId())) {
                        controlledData.setValue(value);
                        controlledData.setCreateTime(System.currentTimeMillis());
                        return;
                    }
                }

                Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                boolean isControlled = isControlledAid(device, aid);
                LogUtils.logError(LOG_TAG, "handleControlledAidSent isControlledAid: " + isControlled);
                if (!isControlled) return;

                List<Protocol.AidWriteReadMapBean> mapBeans = protocol.getAid_write_read_map();
                LogUtils.logError(LOG_TAG, "handleControlledAidSent mapBeans: " + mapBeans);
                // dvid is the aid the device is expected to report back. The write aid is mapped
                // to its read aid through the protocol table, and the write aid itself is kept
                // when no entry maps it. For example, a write to 5 with a map entry write 5 to
                // read 6 caches dvid 6 and writeAid 5, and a later report keyed "6" clears it.
                int dvid = aid;
                for (Protocol.AidWriteReadMapBean mapBean : mapBeans) {
                    if (aid == mapBean.getWrite()) {
                        dvid = mapBean.getRead();
                        break;
                    }
                }
                // The third argument is 1 for entries created from a write here, and 0 for reports
                // that match no cached write.
                DeviceControlledData controlledData = new DeviceControlledData(device.getModelId(), device.getDeviceId(), 1, dvid, value);
                controlledData.setWriteAid(aid);
                controlledData.setCreateTime(System.currentTimeMillis());
                controlledDataList.add(controlledData);
                // The timer is started only when none is running, so a burst of writes shares one
                // timer.
                if (timerDisposable == null || timerDisposable.isDisposed()) {
                    startCacheTimer();
                }
            } catch (Exception e) {
                LogUtils.logWarning(LOG_TAG, "handleControlledAidSent err : " + e.getMessage());
            }
        }
    }

    /**
     * The device is looked up by the "to" id. Every key in "as" whose aid is a control attribute
     * of that device is reported to the server. If a cached write for the same device has that key
     * as its dvid, the cached entry is updated, removed and reported. Otherwise a new entry with 0
     * as the third argument is reported. Keys that are not control attributes are skipped.
     */
    private void handleReceiveDeviceData(JSONObject jsonObject) {
        synchronized (cacheLock) {
            if (jsonObject == null) return;

            String to = jsonObject.optString("to");
            Device device = DeviceManager.getInstance().getDeviceById(to);
            if (device == null) return;

            JSONObject asJson = jsonObject.optJSONObject("as");
            if (asJson == null) return;

            LogUtils.logError(LOG_TAG, "handleReceiveDeviceData asJson : " + asJson.toString());

            DeviceControlledData controlledData = null;
            Iterator iterator = asJson.keys();
            String aidString;
            String value;
            while (iterator.hasNext()) {
                aidString = (String) iterator.next();
                value = asJson.optString(aidString);

                boolean isControlledAid = isControlledAid(device, Integer.valueOf(aidString));
                LogUtils.logError(LOG_TAG, "handleReceiveDeviceData isControlledAid : " + aidString + "," + isControlledAid);

                if (isControlledAid) {
                    for (DeviceControlledData cachedData : controlledDataList) {
                        LogUtils.logError(LOG_TAG, "handleReceiveDeviceData controlledData : " + cachedData.getDeviceId() + "," + cachedData.getDvid());

                        if (device.getDeviceId().equals(cachedData.getDeviceId())
                                && aidString.equals(String.valueOf(cachedData.getDvid()))) {
                            controlledData = cachedData;
                            controlledData.setValue(value);
                            // The entry is removed while the for-each is iterating, and the break
                            // right after keeps the iterator from advancing over the changed list.
                            // Without it, a ConcurrentModificationException would be thrown.
                            controlledDataList.remove(controlledData);
                            if (controlledDataList.isEmpty() && timerDisposable != null && !timerDisposable.isDisposed()) {
                                timerDisposable.dispose();
                                timerDisposable = null;
                            }

                            LogUtils.logError(LOG_TAG, "handleReceiveDeviceData found cache data : " + aidString);

                            break;
                        }
                    }
                    if (controlledData == null) {
                        controlledData = new DeviceControlledData(device.getModelId(), to, 0, Integer.valueOf(aidString), value);
                    }
                    reportControlledAid(controlledData);
                    // Reset so that the next key starts with no match carried over.
                    controlledData = null;
                }
            }
        }
    }

    /**
     * 判断从机是否是可控的aid
     *
     * @return true--可控，false--不可控
     */
    private boolean isControlledAid(Device device, int aid) {
        // Only the first attribute whose aid matches decides the result, and control must equal
        // exactly 1. For example, attributes (aid 3, control 0) then (aid 3, control 1) give false
        // for aid 3. A null list or no match also gives false.
        List<Attribute> attributes = device.getAttrs();
        if (attributes != null) {
            for (Attribute attribute : attributes) {
                if (attribute.getAid() == aid) {
                    if (attribute.getControl() == 1) {
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Sends the entry to the server without waiting; the result is only logged.
     */
    private void reportControlledAid(DeviceControlledData controlledData) {
        addSubscribe(ServerApi.getInstance().reportControl(controlledData)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>() {
                    @Override
                    public void onComplete() {
                        LogUtils.logDebug(LOG_TAG, "reportControlledAid done");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logDebug(LOG_TAG, "reportControlledAid error");
                    }
                })
        );
    }

    /**
     * Ticks every 30 seconds, first after 30 seconds, on the main thread. Entries older than 60000
     * ms are dropped, so an unanswered write made at time 0 survives the ticks at 30 s and 60 s
     * (age not over 60000) and goes at about 90 s. While the network check fails, a tick removes
     * nothing, so entries wait until a tick finds the network up.
     */
    private void startCacheTimer() {
        timerDisposable = Observable.interval(30L, 30L, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        onTimerTick(aLong);
                    }

                    public void onTimerTick(Long aLong) throws Exception {
                        LogUtils.logError(LOG_TAG, "checkCacheControlledDataListTimer: ");
                        if (NetworkUtils.checkNetwork(SeatsApp.getInstance(), false)) {
                            synchronized (cacheLock) {
                                long currentTime = System.currentTimeMillis();
                                // Expired entries are collected first and removed after the loop,
                                // because removing them during the for-each would break its
                                // iteration.
                                List<DeviceControlledData> removeList = new ArrayList<>();
                                for (DeviceControlledData controlledData : controlledDataList) {
                                    if (currentTime - controlledData.getCreateTime() > 60000L) {
                                        removeList.add(controlledData);
                                        LogUtils.logError(LOG_TAG, "checkCacheControlledDataListTimer timeout: " + controlledData.toString());
                                    }
                                }
                                if (!removeList.isEmpty()) {
                                    controlledDataList.removeAll(removeList);
                                    // When the last entry goes, the timer disposes itself and
                                    // clears the field, so handleControlledAidSent starts a new
                                    // timer for the next write.
                                    if (controlledDataList.isEmpty() && timerDisposable != null && !timerDisposable.isDisposed()) {
                                        timerDisposable.dispose();
                                        timerDisposable = null;
                                    }
                                    removeList.clear();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Stores the link in the static AppConfig.questionnaireUrl. onError is empty and skips super,
     * so a failure shows nothing and leaves any previous URL unchanged.
     */
    private void loadQuestionnaire() {
        addSubscribe(ServerApi.getInstance().getQuestionnaireLink()
                .subscribeWith(new CommonHttpSubscriber<QuestionnaireLink>(mView) {
                    @Override
                    public void onNext(QuestionnaireLink link) {
                        onQuestionnaire(link);
                    }

                    public void onQuestionnaire(QuestionnaireLink link) {
                        AppConfig.questionnaireUrl = link.getUrl();
                    }

                    @Override
                    public void onError(Throwable e) {
                    }
                })
        );
    }
}
