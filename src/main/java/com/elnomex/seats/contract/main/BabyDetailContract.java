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
         * Object is untyped here, so implementers must cast to whatever the presenter sends.
         */
        void showBabyDetail(Object babyDetail);
        /**
         * The contract does not check that position is in range for the view's list.
         */
        void updateItem(int position, Object item);
        void showToast(String message);
    }
}
