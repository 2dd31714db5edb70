/*
 * Presenter base that holds its view between attachView and detachView and collects RxJava
 * subscriptions for disposal in bulk. It also registers on EventBus so that common events reach
 * the view on the main thread.
 */
package com.elnomex.seats.base;

import com.elnomex.seats.eventbus.CommonEvent;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Reactive Presenter. Manage the events from "View" using EventBus mechanism.
 */
public class RxPresenter<T extends BaseView> implements BasePresenter<T> {

    protected T mView;
    protected CompositeDisposable mCompositeDisposable;

    protected void unSubscribe() {
        if (mCompositeDisposable != null) {
            // clear disposes the subscriptions but keeps the container usable for later
            // addSubscribe calls.
            mCompositeDisposable.clear();
        }
    }

    protected void addSubscribe(Disposable subscription) {
        if (mCompositeDisposable == null) {
            mCompositeDisposable = new CompositeDisposable();
        }
        mCompositeDisposable.add(subscription);
    }

    @Override
    public void attachView(T view) {
        mView = view;
        // EventBus throws on registering the same presenter twice, so attachView must be paired
        // with detachView.
        EventBus.getDefault().register(this);
    }

    @Override
    public void detachView() {
        mView = null;
        unSubscribe();
        destroy();
        EventBus.getDefault().unregister(this);
    }

    public void destroy() { }

    // Forwards common events to the attached view on the main thread.
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCommonEvent(CommonEvent event) {
        mView.handleCommonEvent(event);
    }
}
