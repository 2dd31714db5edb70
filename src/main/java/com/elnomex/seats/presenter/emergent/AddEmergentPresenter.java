/*
 * Sends add, update and delete requests for emergency contacts to the server and reports each
 * outcome back to the view. Each method builds a request through the ServerApi singleton,
 * subscribes a CommonHttpSubscriber bound to the view, and hands the subscription to addSubscribe.
 * On completion it first posts a UserRelatedEvent naming the operation on the default EventBus,
 * which EmergentContactPresenter listens for to reload its list. It then tells the view with a
 * true flag and a null message. On error it runs the base subscriber's onError and then passes
 * false with a message from ErrorUtils.
 */
package com.elnomex.seats.presenter.emergent;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.emergent.AddEmergentContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;

import org.greenrobot.eventbus.EventBus;

public class AddEmergentPresenter extends RxPresenter<AddEmergentContract.View>
        implements AddEmergentContract.Presenter {

    /**
     * Class simple name, handed to ErrorUtils.getErrorMessage with every error this presenter
     * reports.
     */
    private static final String TAG = AddEmergentPresenter.class.getSimpleName();

    @Override
    public void addEmergent(String contactMobile, String contactName, boolean messageSent) {
        // The arguments reach addEmergentContact in a different order, name before mobile, so
        // callers must keep the contract's order: mobile first, then name.
        addSubscribe(ServerApi.getInstance()
                .addEmergentContact(contactName, contactMobile, messageSent)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        // Success is judged by onComplete, since the NoDataBean result is not
                        // read. The event goes out before the view callback runs.
                        EventBus.getDefault().post(new UserRelatedEvent(
                                UserRelatedEvent.MessageId.ADD_EMERGENT_SUCCESS));
                        mView.showEmergentSaved(true, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        // super.onError runs first; the view then gets false and the message
                        // ErrorUtils derives from the throwable.
                        mView.showEmergentSaved(false, ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

    @Override
    public void modifyEmergent(String contactId, String contactMobile, String contactName, boolean messageSent) {
        // As with add, name comes before mobile in this call, and the contact id is passed third,
        // as given.
        addSubscribe(ServerApi.getInstance()
                .updateEmergentContact(contactName, contactMobile, contactId, messageSent)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post(new UserRelatedEvent(
                                UserRelatedEvent.MessageId.MODIFY_EMERGENT_SUCCESS));
                        mView.showEmergentUpdated(true, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mView.showEmergentUpdated(false, ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }

    @Override
    public void deleteEmergent(String contactId) {
        // Only the id is sent; success posts DELETE_EMERGENT_SUCCESS and then reports true to
        // showEmergentDeleted.
        addSubscribe(ServerApi.getInstance()
                .deleteEmergentContact(contactId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView){

                    @Override
                    public void onComplete() {
                        EventBus.getDefault().post(new UserRelatedEvent(
                                UserRelatedEvent.MessageId.DELETE_EMERGENT_SUCCESS));
                        mView.showEmergentDeleted(true, null);
                    }

                    @Override
                    public void onError(Throwable t) {
                        super.onError(t);
                        mView.showEmergentDeleted(false, ErrorUtils.getErrorMessage(t, TAG));
                    }
                }));
    }
}
