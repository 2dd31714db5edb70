package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface ChangePhoneContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showProgress();
        void hideProgress();
        void showToast(String message);
        void showErrorMessage(String message);
        /**
         * The old and new numbers report their results separately.
         */
        void showOldPhoneResult(boolean success, String message);
        void showNewPhoneResult(boolean success, String message);

        /**
         * The contract does not define the values of status.
         */
        void showCodeStatus(int status, String message);

        /**
         * onPhoneChanged is a separate callback with no arguments.
         */
        void onPhoneChanged();
    }
}
