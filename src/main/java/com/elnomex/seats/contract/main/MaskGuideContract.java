/*
 * Binds a guide presenter to a view whose single extra callback dismisses the guide.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface MaskGuideContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void dismissGuide();
    }
}
