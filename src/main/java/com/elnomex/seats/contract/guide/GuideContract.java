/*
 * Ties a guide presenter to its view type, and neither interface adds anything to its base.
 */
package com.elnomex.seats.contract.guide;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface GuideContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {
    }
}
