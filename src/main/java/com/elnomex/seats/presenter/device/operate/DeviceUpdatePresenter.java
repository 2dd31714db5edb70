/*
 * Downloads firmware modules and relays BLE upgrade messages to the firmware upgrade screen.
 * downloadModule first requests the file bean, then on a computation thread writes the file into
 * the app's module directory with FileUtils.downloadFile. A DownloadListener reports the finished
 * path or the failure text to the view. Errors from the request itself arrive on the main thread
 * and report the moduleKey. The EventBus handler runs on the main thread and forwards
 * found-device, status and 7100B start messages.
 */
package com.elnomex.seats.presenter.device.operate;

import android.bluetooth.BluetoothDevice;

import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.operate.DeviceUpdateContract;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.http.DownloadListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Description:操作界面：固件升级
 */
public class DeviceUpdatePresenter extends RxPresenter<DeviceUpdateContract.View> implements DeviceUpdateContract.Presenter {
    private static final String logTag= DeviceUpdatePresenter.class.getSimpleName();

    /**
     * moduleKey is final because the anonymous callbacks capture it. It also replaces the bean's
     * file name before the download starts.
     */
    @Override
    public void downloadModule(String downloadUrl, final String moduleKey) {
        // Order matters here: the first observeOn moves the doOnNext file write onto a computation
        // thread, and the later observeOn(mainThread) moves only the subscriber callbacks back.
        addSubscribe(ServerApi.getInstance().downloadFileById(downloadUrl)
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(DownloadFileResultBean o) throws Exception {
                        downloadPackage(o);
                    }
                    public void downloadPackage(DownloadFileResultBean downloadFileResultBean) {
                        // The package goes under the "module" directory from getOrCreateDir. The
                        // bean's own file name is replaced by moduleKey, so moduleKey "A1_1.2"
                        // gives the name "A1_1.2".
                        String localPackageParent=FileUtils.getOrCreateDir(SeatsApp.getInstance(),"module").getAbsolutePath();
                        downloadFileResultBean.setFileName(moduleKey);

                        // The false flag is passed straight to FileUtils.downloadFile, where its
                        // meaning is decided.
                        FileUtils.downloadFile(downloadFileResultBean,localPackageParent,false,new DownloadListener() {
                            @Override
                            public void onStart(String fileName) {
                                LogUtils.logDebug(logTag,"开始下载："+fileName);
                            }

                            @Override
                            public void onProgress(int currentLength) {
                            }

                            @Override
                            public void onFinish(String localPath) {
                                LogUtils.logDebug(logTag,"文件"+localPath+"下载成功");
                                mView.onModuleDownloaded(localPath);
                            }

                            @Override
                            public void onFailure(String errorInfo) {
                                LogUtils.logDebug(logTag,"文件下载失败："+errorInfo);
                               // A failed file write reaches onModuleDownloadFailed with the text
                               // from FileUtils, while a failed request reaches
                               // onModuleRequestFailed below with moduleKey, so the view can tell
                               // the two apart.
                               mView.onModuleDownloadFailed(errorInfo);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>(){
                    @Override
                    public void onError(Throwable e) {
                        // The base handler runs first, then the view learns which module's request
                        // failed.
                        super.onError(e);
                        mView.onModuleRequestFailed(moduleKey);
                    }
                }));

    }
    @Override
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleMessageEvent(BleMessageEvent event) {
         // UPGRADE_SEARCH carries an id string in arg1 and a BluetoothDevice in arg2.
         // UPGRADE_STATUS carries the device id, and UPGRADE_7100B_START carries a MAC string. Any
         // other id is ignored.
         switch (event.getId()){
             case UPGRADE_SEARCH:
                 mView.onUpgradeDeviceFound((String)event.getArg1(),(BluetoothDevice)event.getArg2());
                 break;
             case UPGRADE_STATUS:
                 String deviceId=(String)event.getArg1();
                 mView.onUpgradeStatusChanged(deviceId);
                 break;
             case UPGRADE_7100B_START://回调本机升级界面
                 String mac=(String)event.getArg1();
                 mView.on7100bUpgradeStarted(mac);
                 break;
             default:
                 break;
         }
    }
}
