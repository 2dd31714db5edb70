/*
 * Presenter that refreshes the message list when the event bus reports a change to messages.
 */
package com.elnomex.seats.presenter.message;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.message.MessageListContract;
import com.elnomex.seats.eventbus.MsgReceiverEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MessageListPresenter extends RxPresenter<MessageListContract.View> implements MessageListContract.Presenter {

    private final static String TAG = MessageListPresenter.class.getSimpleName();

    /**
     * Runs on the main thread while this object is registered with EventBus. Only ADD_MESSAGE and
     * MESSAGE_UNREAD_STATUS_CHANGED trigger showList, and every other id is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceiverEvent(MsgReceiverEvent event) {
        if (event.getId() == MsgReceiverEvent.MessageId.ADD_MESSAGE
                || event.getId() == MsgReceiverEvent.MessageId.MESSAGE_UNREAD_STATUS_CHANGED) {
            mView.showList();
        }
    }
}
