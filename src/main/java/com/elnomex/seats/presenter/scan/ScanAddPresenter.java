/*
 * Presenter that asks for runtime permissions through RxPermissions and forwards each result or
 * error to the view, registering every subscription with addSubscribe.
 */
package com.elnomex.seats.presenter.scan;

import android.Manifest;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.scan.ScanAddContract;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

public class ScanAddPresenter extends RxPresenter<ScanAddContract.View> implements ScanAddContract.Presenter {

    private final static String TAG = ScanAddPresenter.class.getSimpleName();

    /**
     * requestEach emits one Permission per requested name. The view therefore gets a single
     * onPermissionGranted call for CAMERA, whether the permission was granted or denied. A stream
     * error goes to onPermissionError.
     */
    public void requestCamera(RxPermissions rxPermissions) {
        Disposable disposable = rxPermissions.requestEach(Manifest.permission.CAMERA)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        mView.onPermissionGranted(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.onPermissionError(throwable);
                    }
                });
        addSubscribe(disposable);
    }

    /**
     * requestEachCombined merges both storage permissions into one Permission, which counts as
     * granted only if both are. That result, granted or not, is passed to onPermissionDenied, and
     * a stream error goes to onPermissionFailure.
     */
    public void requestStorage(RxPermissions rxPermissions) {
        Disposable disposable = rxPermissions.requestEachCombined(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        mView.onPermissionDenied(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.onPermissionFailure(throwable);
                    }
                });
        addSubscribe(disposable);
    }
}
