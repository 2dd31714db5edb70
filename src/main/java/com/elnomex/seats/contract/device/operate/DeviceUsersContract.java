package com.elnomex.seats.contract.device.operate;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.User;

import java.util.List;
import com.elnomex.seats.eventbus.UserRelatedEvent;

/**
 * Pairs the users screen's View with a Presenter typed to that View.
 */
public interface DeviceUsersContract {
    interface View extends BaseView {
        void showUsersLoading();

        void showUserList(List<User> users);

        void showUserInvite(String inviteCode);

        void hideUsersLoading();

        void showUserError(String message);

        /**
         * Removal and addition report only the user id, not a refreshed list.
         */
        void showUserRemoved(String userId);

        void showUserAdded(String userId);

        void showUserRole(String role);

        void showUserNotice(String notice);
    }

    interface Presenter extends BasePresenter<View> {
        void loadUsers(String deviceId);
        void transferHost(String deviceId, String userId);
        void removeUser(String deviceId, String userId);
        void onUserRelatedEvent(UserRelatedEvent event);
    }
}
