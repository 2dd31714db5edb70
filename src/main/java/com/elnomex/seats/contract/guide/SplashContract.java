/*
 * Declares the splash screen's presenter and the view callbacks it can drive. These cover a bitmap
 * to display, privacy info or its error message, a runtime permission result, and a general
 * throwable error.
 */
package com.elnomex.seats.contract.guide;

import android.graphics.Bitmap;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.UserPrivacyInfoBean;
import com.tbruyelle.rxpermissions2.Permission;

public interface SplashContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void showBitmap(Bitmap bitmap);
        void showPrivacyInfo(UserPrivacyInfoBean userPrivacyInfoBean);
        /**
         * Permission is the RxPermissions result type, which carries the permission name and
         * whether it was granted.
         */
        void showPermissionResult(Permission permission);
        void showPrivacyInfoError(String message);
        void showError(Throwable throwable);
    }
}
