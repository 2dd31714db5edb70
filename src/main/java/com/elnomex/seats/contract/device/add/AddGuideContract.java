/*
 * Pairs a View that receives a loaded model id or a model error message with a Presenter that adds
 * no methods.
 */
package com.elnomex.seats.contract.device.add;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface AddGuideContract {
    interface View extends BaseView {
        void onModelLoaded(String modelId);

        void showModelError(String message);
    }

    interface Presenter extends BasePresenter<View> {
    }
}
