/*
 * Pairs a report view that shows a message, receives report data as a JSON object and turns
 * reporting on or off, with its presenter.
 */
package com.elnomex.seats.contract.message;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

import org.json.JSONObject;

public interface UserReportContract {

    interface View extends BaseView {

        void showReportMessage(String message);
        void showReportData(JSONObject object);
        void setReportEnabled(boolean enabled);
    }

    interface Presenter extends BasePresenter<View> {


    }
}
