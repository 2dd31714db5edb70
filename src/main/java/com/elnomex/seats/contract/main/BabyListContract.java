/*
 * Binds a list presenter to a view that shows progress, toast messages and a list of BabyInfoBean
 * entries.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.BabyInfoBean;

import java.util.List;

public interface BabyListContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
        void showProgress();
        void showToast(String message);

        void showBabyList(List<BabyInfoBean> babyList);
    }
}
