package com.elnomex.seats.contract.emergent;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

/**
 * Save, update and delete each report a success flag with a message.
 */
public interface AddEmergentContract {
    interface View extends BaseView {
        void showEmergentSaved(boolean successful, String message);

        void showEmergentUpdated(boolean successful, String message);

        void showEmergentDeleted(boolean successful, String message);
    }

    interface Presenter extends BasePresenter<View> {
        void addEmergent(String contactName, String contactMobile, boolean messageSent);
        void modifyEmergent(String contactName, String contactMobile, String contactId, boolean messageSent);
        void deleteEmergent(String contactId);
    }
}
