/*
 * Loads the emergency contact list from the server, adds contacts, and reloads the list whenever
 * an add, modify or delete success event arrives on the EventBus. loadContacts passes each emitted
 * list straight to the view, and errors go to showContactError. addContact reports through
 * showContactResult but neither posts an event nor calls loadContacts, so a contact added here
 * does not trigger a reload by this presenter. The event handler ties this presenter to the
 * success events that AddEmergentPresenter posts.
 */
package com.elnomex.seats.presenter.emergent;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.emergent.EmergentContactContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.EmergentContactBean;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class EmergentContactPresenter extends RxPresenter<EmergentContactContract.View>
        implements EmergentContactContract.Presenter {

    private static final String TAG = EmergentContactPresenter.class.getSimpleName();

    @Override
    public void loadContacts() {
        addSubscribe(ServerApi.getInstance()
                .getEmergentContacts()
                .subscribeWith(new CommonHttpSubscriber<List<EmergentContactBean>>(mView){
                    @Override
                    public void onNext(List<EmergentContactBean> emergencyLinkmans) {
                        // Each emitted list is handed to the view unchanged, an empty list
                        // included.
                        showContacts(emergencyLinkmans);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // The base subscriber's onError runs first; the view then receives only
                        // the ErrorUtils message.
                        mView.showContactError(ErrorUtils.getErrorMessage(t, TAG));
                    }

                    private void showContacts(List<EmergentContactBean> emergencyLinkmans) {
                        mView.showContactList(emergencyLinkmans);
                    }
                }));
    }

    @Override
    public void addContact(String contactMobile, String contactName, boolean messageSent) {
        // Same argument order as in AddEmergentPresenter: name before mobile in the server call.
        addSubscribe(ServerApi.getInstance()
                .addEmergentContact(contactName, contactMobile, messageSent)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        mView.showContactResult(true, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mView.showContactResult(false, ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        // Every delivered event is logged, whatever its id, before the filter below.
        LogUtils.logError(TAG, "UserRelatedEvent event:" + event.getId() + "," + event.getPayload());
        // Only the three emergency-contact success ids trigger a reload. Any other id, such as
        // RESET_PWD_SUCCESS, is ignored here.
        if ((event.getId() == UserRelatedEvent.MessageId.ADD_EMERGENT_SUCCESS) ||
                (event.getId() == UserRelatedEvent.MessageId.MODIFY_EMERGENT_SUCCESS) ||
                (event.getId() == UserRelatedEvent.MessageId.DELETE_EMERGENT_SUCCESS)){
            loadContacts();
        }
    }
}
