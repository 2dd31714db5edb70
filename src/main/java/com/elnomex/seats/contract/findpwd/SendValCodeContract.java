/*
 * Sending a code, counting down and verifying a code are three separate Presenter requests.
 * verifyValCode adds an int type to the account and code.
 */
package com.elnomex.seats.contract.findpwd;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface SendValCodeContract {
    interface View extends BaseView {
        void showCodeSent();

        void showCountdownFinished();

        void showCodeResult(boolean result, String message);

        void showCodeError(String message);

        void showCodeHint(String hint);

        void finishPage();
    }

    interface Presenter extends BasePresenter<View> {
        void sendValCode(String account);
        /**
         * Takes durationSeconds as an int; the View declares showCountdownFinished for the end.
         */
        void startCountdown(int durationSeconds);
        void verifyValCode(int type, String account, String code);
    }
}
