/*
 * Pairs a message-list view, whose only callback takes no data, with a presenter typed to that
 * view.
 */
package com.elnomex.seats.contract.message;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface MessageListContract {

    interface View extends BaseView {

        void showList();
    }

    interface Presenter extends BasePresenter<View> {


    }
}
