/*
 * Pairs a message-detail view, which renders one detail bean or an error text, with a presenter
 * typed to that view.
 */
package com.elnomex.seats.contract.message;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.OfficialMsgDetailBean;

public interface MessageDetailContract {

    interface View extends BaseView {

        void showDetail(OfficialMsgDetailBean data);

        void showError(String message);
    }

    interface Presenter extends BasePresenter<View> {


    }
}
