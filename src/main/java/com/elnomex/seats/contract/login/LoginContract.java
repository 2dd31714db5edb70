/*
 * Defines the login screen's presenter and view. The view's callbacks cover login success, sending
 * a verification code with a countdown, third-party login results, and closing the page or
 * clearing the password field.
 */
package com.elnomex.seats.contract.login;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.ThirdLoginResultBean;

public interface LoginContract {

    interface Presenter extends BasePresenter<View> {
    }

    /**
     * Login and third-party login errors have their own callbacks, apart from the general error
     * message.
     */
    interface View extends BaseView {

        void showLoginSuccess();
        void showCodeSent();
        void showLoginError(String message);
        void showErrorMessage(String message);
        void showThirdLoginError(String message);
        /**
         * The countdown arrives as a ready-made string, so the view shows it as given rather than
         * formatting a number itself.
         */
        void showCountdown(String message);
        /**
         * Third-party login hands back a whole result bean rather than the success flag used by
         * the plain login path.
         */
        void showThirdLoginResult(ThirdLoginResultBean resultBean);
        void finishPage();
        void clearPassword();
        void showCountdownFinished();
    }
}
