package com.elnomex.seats.contract.findpwd;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface FindPwdContract {
    interface View extends BaseView {
        void onAccountChecked();

        void finishPage();

        /**
         * The account check error carries a numeric code with the message; code errors come as
         * text only.
         */
        void showCheckAccountError(int code, String message);

        void showCodeError(String message);

        void showCodeSent();
    }

    interface Presenter extends BasePresenter<View> {
        void checkAccount(String account);
        void sendValCode(String account);
    }
}
