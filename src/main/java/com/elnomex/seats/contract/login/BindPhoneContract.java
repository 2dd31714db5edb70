package com.elnomex.seats.contract.login;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface BindPhoneContract {

    /**
     * The presenter adds nothing to the base; the view adds bind and login result callbacks.
     */
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showBindSuccess();
        void showLoginSuccess();
        void showBindError(String message);
        void showLoginError(String message);
    }
}
