/*
 * Defines the view callbacks for a phone change. These cover password verification, a phone-exists
 * check, code sending with its countdown, status and error, and the final change result.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface ChangePhoneContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showPhoneExists();
        void showCodeSent();
        void showCodeError(String message);
        void showCountdown(String message);
        void showChangePhoneResult(boolean success, String message);
        void showVerifyPasswordResult(boolean success, String message);

        /**
         * The status is a bare int beside a message, and its values are not defined here.
         */
        void showCodeStatus(int status, String message);

        void showCountdownFinished();
    }
}
