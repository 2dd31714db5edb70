/*
 * Dismisses the mask guide view when a LOGOUT user event arrives. Because the handler is sticky, a
 * logout that is still the latest sticky UserRelatedEvent also dismisses the guide when this
 * presenter registers.
 */
package com.elnomex.seats.presenter.main;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.MaskGuideContract;
import com.elnomex.seats.eventbus.UserRelatedEvent;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MaskGuidePresenter extends RxPresenter<MaskGuideContract.View> implements MaskGuideContract.Presenter {

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUserRelatedEvent(UserRelatedEvent userRelatedEvent) {
        if (userRelatedEvent.getId() == UserRelatedEvent.MessageId.LOGOUT) {
            mView.dismissGuide();
        }
    }

}
