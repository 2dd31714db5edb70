/*
 * Defines the registration screen's presenter and view. The view receives outcomes for a
 * phone-exists check, code sending and countdown, registration, location lookup, and a login
 * result.
 */
package com.elnomex.seats.contract.login;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.LocationBean;

public interface RegisterContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showPhoneExists();
        void showRegisterSuccess();
        void showRegisterError(String message);
        void showErrorMessage(String message);
        void showLocation(LocationBean locationBean);
        void showLoginResult(boolean success, String message);
        /**
         * The status arrives as a bare int next to the message, and this interface does not define
         * what its values mean.
         */
        void showCodeStatus(int status, String message);
        void showCountdownFinished();
        void showCodeSent();
        void showCountdown(String message);
    }
}
