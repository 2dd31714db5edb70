package com.elnomex.seats.contract.device.add;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.tbruyelle.rxpermissions2.Permission;

/**
 * Pairs the scan screen's View with a Presenter typed to that View.
 */
public interface ScanAddContract {
    interface View extends BaseView {
        void onShareAccepted();

        void showAcceptShareError(String message);

        void showBabyInfoError(String message);

        /**
         * The scanned code and the name of its baby travel together.
         */
        void onBabyInfoLoaded(String code, String babyName);

        void onCameraPermissionError(Throwable throwable);

        /**
         * Camera and storage permissions have separate callbacks, each taking the rxpermissions2
         * result.
         */
        void onStoragePermissionResult(Permission permission);

        void onCameraPermissionResult(Permission permission);

        void onStoragePermissionError(Throwable throwable);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
