/*
 * Defines the view callbacks for third-party account links. These cover bind and unbind outcomes
 * as flag plus message, the loaded ThirdAuthInfo or its load error, and a general error message.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.ThirdAuthInfo;

public interface ThirdAuthInfoContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showUnbindResult(boolean success, String message);
        void showBindResult(boolean success, String message);
        void showAuthInfo(ThirdAuthInfo authInfo);
        void showAuthInfoError(String message);
        void showErrorMessage(String message);
    }
}
