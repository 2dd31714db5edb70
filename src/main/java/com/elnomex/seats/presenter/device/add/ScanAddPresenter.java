/*
 * Backs the scan-to-add screen. It asks for camera and storage permissions, and for a scanned
 * result string it either fetches the shared baby information or accepts the share on the server.
 * Every request is registered with addSubscribe and answers the view through paired callbacks, one
 * for results and one for errors. The scanned result is passed unchanged to both server calls.
 * loadBabyInfo also hands the result back to the view together with the name.
 */
package com.elnomex.seats.presenter.device.add;

import android.Manifest;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.device.add.ScanAddContract;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * ScanAdd界面的处理类
 */

public class ScanAddPresenter extends RxPresenter<ScanAddContract.View>
        implements ScanAddContract.Presenter {

    private static final String TAG = ScanAddPresenter.class.getSimpleName();

    /**
     * requestEach emits a Permission for the camera request, which is forwarded unchanged to
     * onCameraPermissionResult. A stream error goes to onCameraPermissionError.
     */
    public void requestCameraPermission(RxPermissions rxPermissions) {
        addSubscribe(rxPermissions
                .requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) {
                        mView.onCameraPermissionResult(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) {
                        mView.onCameraPermissionError(error);
                    }
                }));
    }

    /**
     * requestEachCombined merges the write and read storage requests into one Permission. The view
     * therefore gets a single result, which counts as granted only when both permissions are
     * granted.
     */
    public void requestStoragePermission(RxPermissions rxPermissions) {
        addSubscribe(rxPermissions
                .requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                        Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }

                    public void handlePermission(Permission permission) {
                        mView.onStoragePermissionResult(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handleError(throwable);
                    }

                    public void handleError(Throwable error) {
                        mView.onStoragePermissionError(error);
                    }
                }));
    }

    /**
     * Completion goes to onShareAccepted. Errors are shown through showAcceptShareError with a
     * message labelled by TAG.
     */
    public void submitScanResult(String result) {
        // result is the raw scanned string and is sent to acceptShare as it is.
        addSubscribe(ServerApi.getInstance()
                .acceptShare(result)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

                    @Override
                    public void onComplete() {
                        mView.onShareAccepted();
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String message = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showAcceptShareError(message);
                    }
                }));
    }

    /**
     * result is captured as final so onBabyInfoLoaded gets it back together with the name, and the
     * view can match the name to the scan.
     */
    public void loadBabyInfo(final String result) {
        addSubscribe(ServerApi.getInstance()
                .getShareInfo(result)
                .subscribeWith(new CommonHttpSubscriber<BabyInfoBean>(mView) {

                    @Override
                    public void onNext(BabyInfoBean babyInfoBean) {
                        handleBabyInfo(babyInfoBean);
                    }

                    public void handleBabyInfo(BabyInfoBean babyInfoBean) {
                        // A null bean leaves babyName null instead of throwing, so
                        // onBabyInfoLoaded still runs, with the result and a null name.
                        String babyName = null;
                        if (babyInfoBean != null) {
                            babyName = babyInfoBean.getBabyName();
                        }

                        mView.onBabyInfoLoaded(result, babyName);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String message = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showBabyInfoError(message);
                    }
                })
        );
    }
}
