package com.elnomex.seats.contract.login;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface BindPhoneContract {

    /**
     * The presenter adds nothing to the base; the view adds progress and message callbacks.
     */
    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showProgress();
        void hideProgress();
        void showToast(String message);
        void showErrorMessage(String message);
    }
}
