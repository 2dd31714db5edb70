/*
 * Defines the detail view's callbacks for delete, save and add outcomes, each given as a success
 * flag with a message, plus showing the detail or its error.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface BabyDetailContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showDeleteResult(boolean success, String message);
        void showSaveResult(boolean success, String message);
        void showAddResult(boolean success, String message);
        /**
         * Detail and error data are typed as Object, so the view must cast them to whatever type
         * the presenter actually sends.
         */
        void showBabyDetail(Object babyDetail);
        void showBabyDetailError(int code, Object data);
        void showToast(String message);
    }
}
