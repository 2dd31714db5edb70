/*
 * Binds a presenter to a view that receives one password-change outcome as a success flag and
 * message.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface ChangePwdContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showChangePwdResult(boolean success, String message);
    }
}
