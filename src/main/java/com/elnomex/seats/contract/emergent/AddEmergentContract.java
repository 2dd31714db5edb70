/*
 * Add, modify and delete requests for an emergent contact each answer through a View callback
 * taking a success flag and a message, so failures need no separate error method. Modify and
 * delete are keyed by contact id.
 */
package com.elnomex.seats.contract.emergent;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;

public interface AddEmergentContract {
    interface View extends BaseView {
        void showEmergentSaved(boolean successful, String message);

        void showEmergentUpdated(boolean successful, String message);

        void showEmergentDeleted(boolean successful, String message);
    }

    interface Presenter extends BasePresenter<View> {
        void addEmergent(String contactMobile, String contactName, boolean messageSent);
        void modifyEmergent(String contactId, String contactMobile, String contactName, boolean messageSent);
        void deleteEmergent(String contactId);
    }
}
