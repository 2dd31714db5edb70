/*
 * Binds a help presenter to a view that gets the load outcome as a flag and message and can be
 * told to reload.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface HelpFragmentContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showHelpResult(boolean success, String message);
        void reloadHelp();
    }
}
