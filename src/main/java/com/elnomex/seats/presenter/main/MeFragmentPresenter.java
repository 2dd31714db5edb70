package com.elnomex.seats.presenter.main;

import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.contract.main.MeFragmentContract;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.bean.AppBaseInfoBean;
import com.elnomex.seats.model.bean.AppLatestVersionBean;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.ErrorUtils;

import java.util.concurrent.Callable;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Me tab: unread-message badge, version check, and header refresh on user events.
 */
public class MeFragmentPresenter extends RxPresenter<MeFragmentContract.View>
        implements MeFragmentContract.Presenter {
    private static final String TAG = MeFragmentPresenter.class.getSimpleName();

    /**
     * Counts the unread messages of the signed-in user off the main thread.
     */
    public void loadUnreadMsgCount() {
        addSubscribe(Single.fromCallable(new Callable<Integer>() {
            @Override
            public Integer call() throws Exception {
                return DataManager.getInstance().countUnreadMessages(null, null,
                        UserSession.getInstance().getUser().getOpenId());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Integer>() {
                    @Override
                    public void accept(Integer count) throws Exception {
                        mView.showUnreadCount(count);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mView.showUnreadCount(0);
                    }
                }));
    }

    /**
     * Asks the server for the latest app version, as MainPresenter does at start.
     */
    public void checkAppVersion() {
        addSubscribe(ServerApi.getInstance().getAppBaseInfo("2")
                .subscribeWith(new CommonHttpSubscriber<AppBaseInfoBean>(mView) {
                    @Override
                    public void onNext(AppBaseInfoBean baseInfoBean) {
                        AppLatestVersionBean latestVersionBean = new AppLatestVersionBean();
                        latestVersionBean.setVersion(baseInfoBean.getVersion());
                        latestVersionBean.setVersionCode(baseInfoBean.getVersionCode());
                        latestVersionBean.setForce(baseInfoBean.getForce());
                        latestVersionBean.setNote(baseInfoBean.getNote());
                        latestVersionBean.setUrl(baseInfoBean.getUrl());
                        latestVersionBean.setVersionMd5(baseInfoBean.getVersionMd5());
                        mView.showLatestVersion(latestVersionBean);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        mView.showToast(ErrorUtils.getErrorMessage(e, TAG));
                    }
                }));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        switch (event.getId()) {
            case LOGIN_SUCCESS:
            case LOGOUT:
                mView.showProgress();
                loadUnreadMsgCount();
                break;
            case GET_USER_INFO_SUCCESS:
            case UPDATE_AVATAR_SUCCESS:
            case UPDATE_NICK_SUCCESS:
                mView.showProgress();
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceiverEvent(MsgReceiverEvent event) {
        loadUnreadMsgCount();
    }

    /**
     * A new version found at start shows up in the version row.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent event) {
        if (event.getId() == AppRelatedEvent.MessageId.APP_FOUND_NEW_VERSION) {
            mView.refreshVersionInfo();
        }
    }
}
