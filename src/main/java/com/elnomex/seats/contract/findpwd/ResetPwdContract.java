/*
 * resetPwd takes the account, password and code together in one call, and is answered by
 * showResetSuccess or showResetError.
 */
package com.elnomex.seats.contract.findpwd;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface ResetPwdContract {
    interface View extends BaseView {
        void showResetSuccess();

        void showResetError(String message);
    }

    interface Presenter extends BasePresenter<View> {
        void resetPwd(String account, String password, String code);
    }
}
