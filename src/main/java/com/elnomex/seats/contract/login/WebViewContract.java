/*
 * Binds a web page presenter to a view whose only extra callback asks it to reload the page.
 */
package com.elnomex.seats.contract.login;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface WebViewContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void reloadPage();
    }
}
