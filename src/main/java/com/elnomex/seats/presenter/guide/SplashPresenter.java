/*
 * Drives the splash screen by requesting storage and phone-state permissions, fetching the
 * start-page image and loading privacy info, and reports each outcome to the view.
 * downloadStartPage returns whatever image is already cached under the fixed name adImg right away
 * while the network request keeps running. The download step runs on the computation scheduler and
 * records success or failure on the result bean. The main-thread subscriber then reads that flag
 * and, on success, decodes the file again for showBitmap. Every request is registered through
 * addSubscribe.
 */
package com.elnomex.seats.presenter.guide;

import android.Manifest;
import android.graphics.Bitmap;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.guide.SplashContract;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.bean.UserPrivacyInfoBean;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.model.http.DownloadListener;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;

public class SplashPresenter extends RxPresenter<SplashContract.View> implements SplashContract.Presenter {
    private static final String TAG = SplashPresenter.class.getSimpleName();

    /**
     * requestEachCombined from RxPermissions emits one Permission that merges the three requests,
     * granted only when all three are granted, so the view gets a single result rather than one
     * per permission.
     */
    public void requestStoragePermissions(RxPermissions rxPermissions) {
        addSubscribe(rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.READ_PHONE_STATE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) {
                        showPermissionResult(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) {
                        showPermissionError(throwable);
                    }
                }));
    }

    private void showPermissionResult(Permission permission) {
        mView.showPermissionResult(permission);
    }

    private void showPermissionError(Throwable e) {
        mView.showError(e);
    }

    /**
     * The returned bitmap is read from the cache as soon as the request is started, not when it
     * finishes. It therefore shows the image saved on an earlier run, or whatever decodeBitmap
     * yields when no file exists yet. A newer image arrives later through showBitmap.
     */
    public Bitmap downloadStartPage() {
        //在这个方法里，要去下载广告页面的图片，需要将图片名称设定成为无日期时间内容的
        addSubscribe(ServerApi.getInstance().downloadStartPage()
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(final DownloadFileResultBean downloadFileResultBean) {
                        downloadImage(downloadFileResultBean);
                    }

                    private void downloadImage(final DownloadFileResultBean downloadFileResultBean) {
                        File filesDir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");
                        // The name is fixed so each download replaces the same file, and
                        // readCachedStartPage can find it under that name.
                        downloadFileResultBean.setFileName("adImg");
                        FileUtils.downloadFile(downloadFileResultBean, filesDir.getAbsolutePath(), true, new DownloadListener() {

                            @Override
                            public void onStart(String fileUrl) {
                                LogUtils.logDebug(TAG, "开始下载：" + fileUrl);
                            }

                            @Override
                            public void onProgress(int progress) {

                            }

                            @Override
                            public void onFinish(String path) {
                                LogUtils.logDebug(TAG, "启动页图片下载成功");
                                // The flag set here is the one handleStartPageResult reads on the
                                // main thread to decide whether to show the new image.
                                downloadFileResultBean.setSaveSuccess(true);
                            }

                            @Override
                            public void onFailure(String errMsg) {
                                LogUtils.logDebug(TAG, "启动页图片下载失败");
                                downloadFileResultBean.setSaveSuccess(false);
                            }
                        });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object downloadFileResultBean) {
                        handleStartPageResult((DownloadFileResultBean) downloadFileResultBean);
                    }

                    private void handleStartPageResult(DownloadFileResultBean downloadFileResultBean) {
                        if (downloadFileResultBean.isSaveSuccess()) {
                            LogUtils.logError(TAG, "getStartPage Success");
                            // Decodes the saved file instead of using anything from the bean, so
                            // the image shown is the one now on disk.
                            mView.showBitmap(readCachedStartPage());
                        } else {
                            LogUtils.logError(TAG, "getStartPage fail");
                        }
                    }

                    // Overrides the error handling of CommonHttpSubscriber. Only an ApiException
                    // is logged here, any other error is dropped without a log, and the view is
                    // not told in either case.
                    @Override
                    public void onError(Throwable e) {
                        if (e instanceof ApiException) {
                            LogUtils.logError(TAG, "getStartPage fail, code,message:" + ((ApiException) e).getCode() + "," + ((ApiException) e).getErrMsg());
                        }
                    }
                }));

        return readCachedStartPage();
    }

    /**
     * The directory and the file name must match the ones used when saving in downloadStartPage,
     * or this reads a different file.
     */
    private Bitmap readCachedStartPage() {
        File dir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");
        File imageFie = new File(dir.getAbsolutePath() + File.separator + "adImg");
        return FileUtils.decodeBitmap(imageFie);
    }

    /**
     * The view gets the bean on success, or the text ErrorUtils builds from the error. No
     * observeOn is applied here, so the thread that calls the view depends on what ServerApi
     * returns.
     */
    public void getUserPrivacyInfo() {
        addSubscribe(ServerApi.getInstance().getPrivacyInfo()
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object privacyInfo) {
                        handlePrivacyInfo((UserPrivacyInfoBean) privacyInfo);
                    }

                    private void handlePrivacyInfo(UserPrivacyInfoBean infoBean) {
                        mView.showPrivacyInfo(infoBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        mView.showPrivacyInfoError(ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }
}
