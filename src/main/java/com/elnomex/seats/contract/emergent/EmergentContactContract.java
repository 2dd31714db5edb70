/*
 * loadContacts is answered by showContactList or showContactError. addContact takes the same
 * mobile, name and messageSent arguments as addEmergent, and showContactResult carries a success
 * flag with a message.
 */
package com.elnomex.seats.contract.emergent;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.EmergentContactBean;

import java.util.List;

public interface EmergentContactContract {
    interface View extends BaseView {
        void showContactList(List<EmergentContactBean> contacts);

        void showContactError(String message);

        void showContactResult(boolean successful, String message);
    }

    interface Presenter extends BasePresenter<View> {
        void loadContacts();
        void addContact(String contactMobile, String contactName, boolean messageSent);
    }
}
