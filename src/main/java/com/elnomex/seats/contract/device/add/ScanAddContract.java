package com.elnomex.seats.contract.device.add;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.tbruyelle.rxpermissions2.Permission;

/**
 * Pairs the scan screen's View with a Presenter typed to that View.
 */
public interface ScanAddContract {
    interface View extends BaseView {
        void showScanStart();

        void showScanCode(String message);

        void showScanHint(String message);

        /**
         * The scanned code and the name of its baby travel together.
         */
        void showScanResult(String code, String babyName);

        void showScanError(Throwable throwable);

        /**
         * Camera and scan permissions have separate callbacks, each taking the rxpermissions2
         * result.
         */
        void showCameraPermission(Permission permission);

        void showScanPermission(Permission permission);

        void showScanFailure(Throwable throwable);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
