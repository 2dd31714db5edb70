/*
 * Defines the main screen's view callbacks. They cover a new version and APK download failure or
 * install, permission results and errors, notices and opening their detail, a mask guide that can
 * be started, cancelled or quit, and toggling whether the tabs are clickable.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.Message;
import com.tbruyelle.rxpermissions2.Permission;

public interface MainContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showNewVersion();
        void showApkDownloadFailed();
        void cancelMaskGuide();
        void startMaskGuide();
        void showNotice(Message notice);
        void showPermissionResult(Permission permission);
        /**
         * Takes the APK's file path together with a boolean flag named requestPermission.
         */
        void installApk(boolean requestPermission, String apkPath);
        void showPermissionError(Throwable throwable);
        void quitMaskGuide();

        void openMessageDetail(Message notice);

        void updateTabsClickable(boolean update);
    }
}
