/*
 * The Presenter loads users, transfers the host role and removes a user, each keyed by device id,
 * and handles user-related events. Each of these three requests has its own success callback and
 * its own error callback on the View.
 */
package com.elnomex.seats.contract.device.operate;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.User;

import java.util.List;
import com.elnomex.seats.eventbus.UserRelatedEvent;

public interface DeviceUsersContract {
    interface View extends BaseView {
        void onHostTransferred();

        void showUserList(List<User> users);

        void onDeviceUnbound(String deviceId);

        void onUserRemoved();

        void showUserError(String message);

        void showTransferHostError(String message);

        void onDeviceTransferred(String deviceId);

        void showRemoveUserError(String message);

        void onDeviceBound(String deviceId);
    }

    interface Presenter extends BasePresenter<View> {
        void loadUsers(String deviceId);
        /**
         * The userId names the target user; the outcome comes through onHostTransferred or
         * showTransferHostError.
         */
        void transferHost(String deviceId, String userId);
        void removeUser(String deviceId, String userId);
        void onUserRelatedEvent(UserRelatedEvent event);
    }
}
