/*
 * Defines the profile fragment's view callbacks for showing progress, toasts, an unread count as
 * an int, and the latest app version. The view can also be asked to refresh the version info.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.AppLatestVersionBean;

public interface MeFragmentContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showProgress();
        void refreshVersionInfo();
        void showToast(String message);

        void showUnreadCount(int unreadCount);

        void showLatestVersion(AppLatestVersionBean appLatestVersionBean);
    }
}
