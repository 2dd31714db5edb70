/*
 * Sends device data gathered over the BLE link to the server, and keeps attribute data for a later
 * retry when an upload fails. reportOnlineStatus sends online and offline changes.
 * reportAttributes filters readings against their last values and, for attributes with a type 1
 * description entry, against a per-attribute diff threshold; it records new last values on the
 * Device and, on failure, stores common readings and alarm batches through DataManager.
 * resendPendingData later reads those stores back for every known device and posts them through
 * uploadData, which deletes them after a type 1 upload completes; it also sends snapshots for
 * connected devices and a pending forgot alarm for the others. sendAlarmConfig refreshes the
 * product catalog zip when its server checksum differs before alarm config is sent, and
 * fetchDeviceDesc copies a server description's attributes onto devices of the same model. Server
 * errors with code 10006 are passed on as an AUTH_ERROR_CODE event on the EventBus.
 */
package com.elnomex.seats.ble;

import android.text.TextUtils;

import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.model.bean.AlarmShowBean;
import com.elnomex.seats.model.bean.AppBaseInfoBean;
import com.elnomex.seats.model.bean.Attribute;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.model.http.DownloadListener;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and no fields besides the log tag; each call starts its own request and
 * disposes that request's subscription itself when it ends.
 */
public class DeviceDataReporter {
    private static final String TAG = DeviceDataReporter.class.getSimpleName();

    /**
     * Sends the device's online flag and the given status string. Only when status is null and the
     * online flag is 0 are the seconds the device was on and its offline time filled in; in every
     * other case both go out as 0. The outcome is only logged, so nothing is retried.
     */
    public static void reportOnlineStatus(Device device, String status) {
        if (!UserSession.getInstance().isSessionActive()) {
            return;
        }
        long onlineSeconds = 0;
        long offlineTimeMs = 0;
        if (status == null && device.getOnline() == 0) {
            //如果是离线状态，需要上报开/关机时间
            if (0 != device.getOnlineTime()) {
                // An online time set 90,000 ms ago gives 90.
                // An online time of 0 leaves it at 0.
                onlineSeconds = (System.currentTimeMillis() - device.getOnlineTime()) / 1000;
            }
            // The offline time is sent as stored on the device, in milliseconds, without
            // conversion.
            offlineTimeMs = device.getOfflineTime();
        }

        // The one-element array lets the anonymous subscriber reach its own Disposable, which only
        // exists after subscribeWith returns; a final local variable could not be assigned that
        // late.
        final Disposable[] mDeviceOnlineDisposable = new Disposable[1];
        // The request runs on the io scheduler and the callbacks run on the Android main thread.
        mDeviceOnlineDisposable[0] = ServerApi.getInstance().reportDeviceStatus(device.getDeviceId(), device.getModelId(), device.getOnline(),
                status, onlineSeconds, offlineTimeMs).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<NoDataBean>() {
                    @Override
                    public void onNext(NoDataBean response) {

                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtils.logWarning(TAG, "======online数据上传失败." + device.getOnline() + " " + status);
                        if (t instanceof ApiException) {
                            ApiException ex = (ApiException) t;
                            LogUtils.logError(TAG, "sendDeviceOnlineInfo, error code:" + ex.getCode());
                            // Nothing else in this class reacts to code 10006; the event is left
                            // to whoever listens on the EventBus.
                            if (ex.getCode() == 10006) {
                                EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
                            }
                        }
                        if (mDeviceOnlineDisposable[0] != null && !mDeviceOnlineDisposable[0].isDisposed()) {
                            mDeviceOnlineDisposable[0].dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.logWarning(TAG, "======online数据上传成功." + device.getOnline() + " " + status);
                        if (mDeviceOnlineDisposable[0] != null && !mDeviceOnlineDisposable[0].isDisposed()) {
                            mDeviceOnlineDisposable[0].dispose();
                        }
                    }
                });
    }

    /**
     * Decides for each reading whether it is sent, then uploads every kept reading in one request
     * with the given type. A reading is kept when its value differs from its last value, and when
     * the device description has a type 1 entry for its aid, only if the change also reaches that
     * entry's diff threshold. A failure in one reading is caught and drops only that reading.
     */
    public static void reportAttributes(Device device, int type, ArrayList<Attribute> attributes) {
        if (!UserSession.getInstance().isSessionActive()) {
            return;
        }
        JSONArray reportAttributes = new JSONArray();
        JSONArray alarmAttributes = new JSONArray();
        ArrayList<Attribute> commonAttributes = new ArrayList<Attribute>();
        for (int j = 0; j < attributes.size(); j++) {
            try {
                JSONObject attribute = null;
                Attribute tempData = attributes.get(j);

                // index ends as the position of the first description entry with the same aid and
                // type 1; -1 means no threshold check applies to this reading.
                int index = -1;
                if (device.getAttrs() != null) {
                    for (int k = 0; k < device.getAttrs().size(); k++) {
                        if (device.getAttrs().get(k).getAid() == tempData.getAid()) {
                            if (1 == device.getAttrs().get(k).getType()) {
                                index = k;
                                break;
                            }
                        }
                    }
                }
                if (index == -1) {
                    // A value equal to its last value is skipped. A null value throws here, is
                    // caught by the generic handler below, and drops only this reading.
                    if (!tempData.getValue().equals(tempData.getLastValue())) {
                        attribute = new JSONObject();
                        attribute.put("aid", tempData.getAid());
                        attribute.put("value", tempData.getValue());
                        attribute.put("ts", tempData.getTs());
                        attribute.put("alarm", tempData.getAlarm());
                        if (attribute != null) {
                            reportAttributes.put(attribute);
                            // Alarm readings are kept as JSON for storage as one batch on failure;
                            // all other readings are kept as Attribute objects so they can be
                            // stored one by one.
                            if (tempData.isAlarmAid()) {
                                alarmAttributes.put(attribute);
                            } else {
                                commonAttributes.add(tempData);
                            }
                        }


                        // The device's last status for this aid changes as soon as the reading is
                        // queued, before the upload result is known.
                        device.setLastStatus("" + tempData.getAid(), tempData.getValue());

                    } else {
                        LogUtils.logWarning(TAG, "数据相同1=====aid:" + tempData.getAid() + ",value:" + tempData.getValue());
                    }

                } else {
                    if (!tempData.getValue().equals(tempData.getLastValue())) {
                        attribute = new JSONObject();
                        attribute.put("aid", tempData.getAid());
                        attribute.put("value", tempData.getValue());
                        attribute.put("ts", tempData.getTs());
                        attribute.put("alarm", tempData.getAlarm());

                        // A value that is not a number throws NumberFormatException, which the
                        // generic handler catches, dropping this reading.
                        double value = Double.valueOf(tempData.getValue());

                        if (!TextUtils.isEmpty(tempData.getLastValue())) {


                            double lastValue = Double.valueOf(tempData.getLastValue());

                            // Subtracting through BigDecimal built from Double.toString avoids
                            // binary rounding: 0.3 minus 0.1 gives 0.2 here, while plain double
                            // subtraction gives 0.19999999999999998.
                            BigDecimal big1 = new BigDecimal(Double.toString(value));
                            BigDecimal big2 = new BigDecimal(Double.toString(lastValue));
                            Double diff = big1.subtract(big2).doubleValue();

                            // Example: value 25.4, last value 25.0, threshold 0.5 gives a
                            // difference of 0.4, below 0.5, so the reading is not sent and the
                            // last status stays as it was. A difference of exactly 0.5 is sent.
                            if (Math.abs(diff) < device.getAttrs().get(index).getDiff()) {
                                attribute = null;
                                LogUtils.logWarning(TAG, "数据变化不大=====aid:" + tempData.getAid() + ",value:" + value + ",lastValue:" + lastValue
                                        + ",getDiff:" + device.getAttrs().get(index).getDiff());
                            } else {
                                //数据有变化，存储数据
                                LogUtils.logWarning(TAG, "========写入的数据为2：" + tempData.getAid() + "----" + tempData.getValue());
                                device.setLastStatus("" + tempData.getAid(), tempData.getValue());

                            }
                            LogUtils.logWarning(TAG, "=======比较大小:" + Math.abs(diff) + "-------" + device.getAttrs().get(index).getDiff());
                        } else {
                            //无上次数据，存储数据
                            LogUtils.logWarning(TAG, "========写入的数据为1：" + tempData.getAid() + "----" + tempData.getValue());
                            device.setLastStatus("" + tempData.getAid(), tempData.getValue());
                        }
                        if (attribute != null) {
                            reportAttributes.put(attribute);
                            if (tempData.isAlarmAid()) {
                                alarmAttributes.put(attribute);
                            } else {
                                commonAttributes.add(tempData);
                            }
                        }
                    } else {
                        LogUtils.logWarning(TAG, "数据相同2=====aid:" + tempData.getAid() + ",value:" + tempData.getValue());
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        // When every reading was filtered out, no request is made.
        if (reportAttributes.length() > 0) {
            LogUtils.logWarning(TAG, "=====真实上报给平台的数据：" + reportAttributes.toString());
            final Disposable[] mDeviceDataDisposable = new Disposable[1];
            mDeviceDataDisposable[0] = ServerApi.getInstance().uploadDeviceData(device.getDeviceId(),
                    device.getModelId(), type, reportAttributes).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                    subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<NoDataBean>() {
                        @Override
                        public void onNext(NoDataBean response) {
                        }

                        @Override
                        public void onError(Throwable t) {
                            LogUtils.logWarning(TAG, "======data数据上传失败");
                            // On failure each common reading is stored under its aid with its
                            // timestamp as a string, while alarm readings are stored together as
                            // one JSON array string that resendPendingData parses back.
                            for (int i = 0; i < commonAttributes.size(); i++) {
                                DataManager.getInstance().updateCommonData(UserSession.getInstance().getUser().getOpenId(),
                                        device.getDeviceId(), device.getModelId(), commonAttributes.get(i).getAid(),
                                        commonAttributes.get(i).getValue(), "" + commonAttributes.get(i).getTs());
                            }
                            if (alarmAttributes.length() > 0) {

                                DataManager.getInstance().insertAlarmData(UserSession.getInstance().getUser().getOpenId(),
                                        device.getDeviceId(), device.getModelId(), alarmAttributes.toString());

                            }
                            if (t instanceof ApiException) {
                                ApiException ex = (ApiException) t;
                                LogUtils.logError(TAG, "sendDeviceDataInfo, error code:" + ex.getCode());
                                if (ex.getCode() == 10006) {
                                    EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
                                }
                            }
                            if (mDeviceDataDisposable[0] != null && !mDeviceDataDisposable[0].isDisposed()) {
                                mDeviceDataDisposable[0].dispose();
                            }
                            // If the failed batch held the protocol's forgot aid, its value is
                            // parsed as an int and left on the device as a pending forgot status,
                            // which resendPendingData sends again. A value that is not an integer
                            // throws NumberFormatException here.
                            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                            if (protocol != null) {
                                int forgotAid = protocol.getForgot_aid();
                                if (forgotAid != 0) {
                                    for (int i = 0; i < reportAttributes.length(); i++) {
                                        JSONObject attribute = reportAttributes.optJSONObject(i);
                                        if (forgotAid == attribute.optInt("aid", 0)) {
                                            String value = attribute.optString("value");
                                            int status = Integer.valueOf(value);
                                            device.setForgotAidStatus(status);
                                            break;
                                        }
                                    }
                                }
                            }
                        }

                        @Override
                        public void onComplete() {
                            LogUtils.logWarning(TAG, "======data数据上传成功1" + reportAttributes.toString());
                            if (mDeviceDataDisposable[0] != null && !mDeviceDataDisposable[0].isDisposed()) {
                                mDeviceDataDisposable[0].dispose();
                            }
                            // On success a batch that held the forgot aid sets the status to -1,
                            // the value resendPendingData reads as nothing pending.
                            Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
                            if (protocol != null) {
                                int forgotAid = protocol.getForgot_aid();
                                if (forgotAid != 0) {
                                    for (int i = 0; i < reportAttributes.length(); i++) {
                                        JSONObject attribute = reportAttributes.optJSONObject(i);
                                        if (forgotAid == attribute.optInt("aid", 0)) {
                                            device.setForgotAidStatus(-1);
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    });
        }
    }


    /**
     * Retries for every known device in turn. Stored common and alarm data go first in one type 1
     * upload. A connected device then gets a type 0 snapshot of the current values behind its
     * alarm show entries, and a device that is not connected gets its pending forgot alarm sent
     * instead.
     */
    public static void resendPendingData() {
        if (!UserSession.getInstance().isSessionActive()) {
            return;
        }
        List<Device> mDevices = DeviceManager.getInstance().getDevices();
        // Holding the lock on DeviceManager's list keeps it steady during the loop, but only
        // against other code that also synchronizes on that list.
        synchronized (mDevices) {
            for (int i = 0; i < mDevices.size(); i++) {
                //先发送其他状态数据
                String deviceId = mDevices.get(i).getDeviceId();
                String modelId = mDevices.get(i).getModelId();
                ArrayList<Attribute> commonAttributes = DataManager.getInstance().
                        getCommonAttributes(UserSession.getInstance().getUser().getOpenId(), deviceId, modelId);
                JSONArray reportAttributes = new JSONArray();
                if (commonAttributes.size() > 0) {
                    for (int j = 0; j < commonAttributes.size(); j++) {
                        JSONObject attribute = new JSONObject();
                        try {
                            attribute.put("aid", commonAttributes.get(j).getAid());
                            attribute.put("value", commonAttributes.get(j).getValue());
                            attribute.put("ts", commonAttributes.get(j).getTs());
                            attribute.put("alarm", commonAttributes.get(j).getAlarm());
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // Setting attribute to null keeps a half-filled object out of the
                            // batch.
                            attribute = null;
                        }
                        if (attribute != null) {
                            reportAttributes.put(attribute);
                        }
                    }
                }
                ArrayList<Attribute> alarmAttributes = DataManager.getInstance().
                        getAlarmAttributes(UserSession.getInstance().getUser().getOpenId(), deviceId, modelId);
                if (alarmAttributes.size() > 0) {
                    for (int j = 0; j < alarmAttributes.size(); j++) {
                        try {
                            // Each stored alarm row holds a whole JSON array batch written by
                            // reportAttributes; its objects are flattened into the same batch as
                            // the common data. A row that does not parse is skipped.
                            JSONArray eachAlarmAttributes = new JSONArray(alarmAttributes.get(j).getValue());
                            for (int k = 0; k < eachAlarmAttributes.length(); k++) {
                                reportAttributes.put(eachAlarmAttributes.getJSONObject(k));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (reportAttributes.length() > 0) {
                    LogUtils.logWarning(TAG, "sendDeviceDataInfoAgain网络恢复再次发送,续传========" + reportAttributes.toString());
                    // Type 1 marks the batch as stored data; only a completed type 1 upload clears
                    // the stores.
                    uploadData(deviceId, modelId, 1, reportAttributes);
                }
                if (mDevices.get(i).getConnectStatus() == Device.ConnectStatus.CONNECTED) {
                    //再发送快照数据
                    ArrayList<AlarmShowBean> ats = AlarmShowManager.getInstance().getShowBeans(deviceId);
                    // A connected device with no alarm show entries gets no snapshot.
                    if (ats == null) {
                        continue;
                    }
                    synchronized (ats) {
                        JSONArray snapshotAttributes = new JSONArray();
                        for (int j = 0; j < ats.size(); j++) {
                            JSONObject attribute = null;
                            try {
                                attribute = new JSONObject();
                                int aid = ats.get(j).getConfig().getDeviceValueId();
                                attribute.put("aid", aid);
                                // The current value comes from the device's status JSON, keyed by
                                // the aid as a string; an entry with no value is skipped by the
                                // continue inside the try.
                                String value = mDevices.get(i).getStatus().optString("" + aid);
                                if (TextUtils.isEmpty(value)) {
                                    continue;
                                }
                                attribute.put("value", value);
                                attribute.put("ts", System.currentTimeMillis());
                                // The alarm flag is 1 when the alarm show entry is enabled and 0
                                // otherwise.
                                attribute.put("alarm", ats.get(j).isEnable() ? 1 : 0);
                            } catch (JSONException e) {
                                e.printStackTrace();
                                attribute = null;
                            }
                            if (attribute != null) {
                                snapshotAttributes.put(attribute);
                            }
                        }
                        if (snapshotAttributes.length() > 0) {
                            LogUtils.logWarning(TAG, "sendDeviceDataInfoAgain网络恢复再次发送，快照=========" + snapshotAttributes.toString());
                            uploadData(deviceId, modelId, 0, snapshotAttributes);
                        }
                    }
                } else {
                    // Any status other than -1 is a pending forgot alarm; it is sent as a string
                    // value with the alarm flag set to 1.
                    if (mDevices.get(i).getForgotAidStatus() != -1) {
                        Protocol protocol = BleDataHandler.getInstance().getProtocol(mDevices.get(i).getMac());
                        if (protocol != null) {
                            int forgotAid = protocol.getForgot_aid();
                            if (forgotAid != 0) {
                                try {
                                    JSONArray reportAttributes2 = new JSONArray();
                                    JSONObject attribute = new JSONObject();
                                    attribute.put("aid", forgotAid);
                                    attribute.put("value", "" + mDevices.get(i).getForgotAidStatus());
                                    attribute.put("ts", System.currentTimeMillis());
                                    attribute.put("alarm", 1);
                                    reportAttributes2.put(attribute);
                                    LogUtils.logWarning(TAG, "sendDeviceDataInfoAgain网络恢复再次发送，遗忘告警=========" + reportAttributes2.toString());
                                    // The status is cleared as soon as the upload is started; a
                                    // failed upload puts it back.
                                    int forgotStatus = mDevices.get(i).getForgotAidStatus();
                                    mDevices.get(i).setForgotAidStatus(-1);
                                    uploadData(deviceId, modelId, 0, reportAttributes2, mDevices.get(i), forgotStatus);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    } else {
                        // The log line is written only for devices that have been connected
                        // before.
                        if (mDevices.get(i).isHasConnected()) {
                            LogUtils.logWarning(TAG, "sendDeviceDataInfoAgain不需要发送遗忘告警");
                        }
                    }
                }
            }
        }
    }

    /**
     * Used for snapshot and stored-data uploads, where no forgot status needs restoring on
     * failure.
     */
    public static void uploadData(String deviceId, String modelId, int type, JSONArray data) {
        uploadData(deviceId, modelId, type, data, null, -1);
    }

    /**
     * A failed upload gives forgotDevice back its pending forgot alarm status, unless a newer one
     * was set meanwhile.
     */
    private static void uploadData(String deviceId, String modelId, int type, JSONArray data,
                                   final Device forgotDevice, final int forgotStatus) {

        // No request is made without an active session, so a forgot status that the caller already
        // cleared to -1 is not restored in that case.
        if (!UserSession.getInstance().isSessionActive()) {
            return;
        }
        final Disposable[] mDeviceDataDisposable = new Disposable[1];
        mDeviceDataDisposable[0] = ServerApi.getInstance().uploadDeviceData(deviceId,
                modelId, type, data).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).
                subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<NoDataBean>() {
                    @Override
                    public void onNext(NoDataBean response) {
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtils.logWarning(TAG, "======again数据上传失败");
                        if (forgotDevice != null && forgotDevice.getForgotAidStatus() == -1) {
                            forgotDevice.setForgotAidStatus(forgotStatus);
                        }
                        if (t instanceof ApiException) {
                            ApiException ex = (ApiException) t;
                            LogUtils.logError(TAG, "sendDeviceDataInfoAgain, error code:" + ex.getCode());
                            if (ex.getCode() == 10006) {
                                EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
                            }
                        }
                        if (mDeviceDataDisposable[0] != null && !mDeviceDataDisposable[0].isDisposed()) {
                            mDeviceDataDisposable[0].dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.logWarning(TAG, "======again数据上传成功");
                        // Only a completed type 1 upload deletes the stored common and alarm rows
                        // for this device; type 0 snapshot and forgot alarm uploads leave the
                        // stores as they are.
                        if (type == 1) {
                            DataManager.getInstance().deleteCommonData(UserSession.getInstance().getUser().getOpenId(),
                                    deviceId, modelId);
                            DataManager.getInstance().deleteAlarmData(UserSession.getInstance().getUser().getOpenId(),
                                    deviceId, modelId);
                        }
                        if (mDeviceDataDisposable[0] != null && !mDeviceDataDisposable[0].isDisposed()) {
                            mDeviceDataDisposable[0].dispose();
                        }
                    }
                });
    }

    /**
     * Asks the server for app base info with the argument "2" on the computation scheduler, and
     * passes each response to checkCatalogMd5 on the main thread. No session check is made here.
     */
    public static void sendAlarmConfig(final Device device) {
        final Disposable[] mAppBaseInfoDisposable = new Disposable[1];
        mAppBaseInfoDisposable[0] = ServerApi.getInstance()
                .getAppBaseInfo("2")
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<AppBaseInfoBean>() {
                    @Override
                    public void onNext(AppBaseInfoBean response) {
                        checkCatalogMd5(response, device);
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtils.logWarning(TAG, "======mAppBaseInfoDisposable失败");
                        if (t instanceof ApiException) {
                            ApiException ex = (ApiException) t;
                            LogUtils.logError(TAG, "sendAlarmConfigToDevice, error code:" + ex.getCode());
                            if (ex.getCode() == 10006) {
                                EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
                            }
                        }
                        if (mAppBaseInfoDisposable[0] != null && !mAppBaseInfoDisposable[0].isDisposed()) {
                            mAppBaseInfoDisposable[0].dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.logWarning(TAG, "======mAppBaseInfoDisposable成功");
                        if (mAppBaseInfoDisposable[0] != null && !mAppBaseInfoDisposable[0].isDisposed()) {
                            mAppBaseInfoDisposable[0].dispose();
                        }
                    }
                });
    }

    /**
     * Does nothing when the server gives no checksum. Otherwise it compares the server checksum
     * with the MD5 of the local catalog zip found in the catalog directory: on a match the system
     * alarm config is sent at once, and on a mismatch the catalog is downloaded first.
     */
    private static void checkCatalogMd5(AppBaseInfoBean bean, Device device) {
        if (bean.getCatalogMd5() != null) {
            String catalogDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog").getAbsolutePath();
            File catalogFile = FileUtils.findImageFile(catalogDir, ProductCatalog.getInstance().getZipName());
            String md5 = AppUtils.fileMd5(catalogFile);
            if (bean.getCatalogMd5().equals(md5)) {
                LogUtils.logDebug(TAG, "本地产品分类包文件已经是最新版本.");
                DeviceAlarmManager.getInstance().sendSystemAlarmConfig(device, true);
            } else {
                LogUtils.logDebug(TAG, "产品分类文件有更新，需要下载.");
                downloadCatalog(device);
            }
        }
    }

    private static void downloadCatalog(final Device device) {
        final Disposable[] mDownloadDisposable = new Disposable[1];
        // The downloaded file is written in doOnNext, which runs on the computation scheduler
        // because observeOn comes before it; the subscriber itself runs on the main thread.
        mDownloadDisposable[0] = ServerApi.getInstance().downloadDefaultFile()
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(DownloadFileResultBean result) throws Exception {
                        downloadLayerFile(result);

                    }

                    private void downloadLayerFile(DownloadFileResultBean bean) {
                        FileUtils.downloadFile(bean, FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog").getAbsolutePath(),
                                true, new DownloadListener() {
                                    @Override
                                    public void onStart(String fileName) {
                                        LogUtils.logDebug(TAG, "开始下载：" + fileName);
                                    }

                                    @Override
                                    public void onProgress(int currentLength) {
                                    }

                                    @Override
                                    public void onFinish(String localPath) {
                                        LogUtils.logDebug(TAG, "层级文件" + localPath + "下载成功，准备解压...");
                                        if (ProductCatalog.getInstance().unzipCatalog()) {
                                            DeviceAlarmManager.getInstance().sendSystemAlarmConfig(device, true);
                                        }
                                    }

                                    @Override
                                    public void onFailure(String msg) {
                                        LogUtils.logDebug(TAG, "层级文件下载失败：" + msg);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                    @Override
                    public void onNext(DownloadFileResultBean bean) {
                        onDownloadDone(bean);

                    }



                    @Override
                    public void onError(Throwable t) {
                        LogUtils.logDebug(TAG, "层级文件下载失败2");
                        if (mDownloadDisposable[0] != null && !mDownloadDisposable[0].isDisposed()) {
                            mDownloadDisposable[0].dispose();
                        }
                    }

                    // Only disposes the subscription; the catalog is handled in the download
                    // listener above.
                    public void onDownloadDone(DownloadFileResultBean bean) {
                        if (mDownloadDisposable[0] != null && !mDownloadDisposable[0].isDisposed()) {
                            mDownloadDisposable[0].dispose();
                        }
                    }
                });
    }

    /**
     * Fetches the device's description from the server and sets its attribute list on this device
     * and on every device with the same model id. These attributes hold the diff thresholds that
     * reportAttributes uses. When sendToDevice is true, the sampling frequency is then sent to the
     * device over BLE.
     */
    public static void fetchDeviceDesc(final Device device, final boolean sendToDevice) {
        final Disposable[] mDeviceDescDisposable = new Disposable[1];
        mDeviceDescDisposable[0] = ServerApi.getInstance().getDevice(device.getDeviceId())
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new io.reactivex.subscribers.DisposableSubscriber<Device>() {
                    @Override
                    public void onNext(Device response) {
                        applyDeviceDesc(response);
                    }

                    public void applyDeviceDesc(Device response) {
                        // The attributes are set before sendSamplingFrequency runs, so the
                        // sampling frequency is sent with the new description in place.
                        device.setAttrs(response.getAttrs());
                        if (sendToDevice) {
                            BleDataHandler.getInstance().sendSamplingFrequency(device);
                        }
                        // Devices of the same model share one description, so each gets the
                        // attribute list from the same response.
                        List<Device> devices = DeviceManager.getInstance().getDevicesByModelId(device.getModelId());
                        for (int i = 0; i < devices.size(); i++) {
                            devices.get(i).setAttrs(response.getAttrs());
                        }
                    }

                    @Override
                    public void onError(Throwable t) {
                        LogUtils.logWarning(TAG, "======获取设备描述失败");
                        if (t instanceof ApiException) {
                            ApiException ex = (ApiException) t;
                            LogUtils.logError(TAG, "getDeviceDesc, error code:" + ex.getCode());
                            if (ex.getCode() == 10006) {
                                EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
                            }
                        }
                        if (mDeviceDescDisposable[0] != null && !mDeviceDescDisposable[0].isDisposed()) {
                            mDeviceDescDisposable[0].dispose();
                        }
                    }

                    @Override
                    public void onComplete() {
                        LogUtils.logWarning(TAG, "======获取设备描述成功");
                        if (mDeviceDescDisposable[0] != null && !mDeviceDescDisposable[0].isDisposed()) {
                            mDeviceDescDisposable[0].dispose();
                        }
                    }
                });
    }


}
