package com.elnomex.seats.contract.findpwd;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface FindPwdContract {
    interface View extends BaseView {
        void onAccountChecked();

        void finishPage();

        /**
         * The result carries a numeric code with the message; errors come as text only.
         */
        void showFindResult(int code, String message);

        void showCodeError(String message);

        void showCodeSent();
    }

    interface Presenter extends BasePresenter<View> {
        void checkAccount(String account);
        void sendValCode(String account);
    }
}
