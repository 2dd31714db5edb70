/*
 * Pairs a scan-add view with its presenter; the view receives the outcome of a runtime permission
 * request through four callbacks.
 */
package com.elnomex.seats.contract.scan;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.tbruyelle.rxpermissions2.Permission;

public interface ScanAddContract {

    interface View extends BaseView {


        /**
         * Granted and denied callbacks receive the RxPermissions Permission result, while the two
         * Throwable callbacks receive the error instead.
         */
        void onPermissionGranted(Permission permission);

        void onPermissionError(Throwable throwable);

        void onPermissionDenied(Permission permission);

        void onPermissionFailure(Throwable throwable);
    }

    interface Presenter extends BasePresenter<View> {


    }
}
