/*
 * Binds a feedback presenter to a view that receives the submit outcome as a success flag and
 * message.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface FeedbackContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showSubmitResult(boolean success, String message);
    }
}
