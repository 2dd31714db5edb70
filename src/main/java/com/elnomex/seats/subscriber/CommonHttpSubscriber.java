/*
 * Base RxJava subscriber for HTTP calls that ignores values and completion and handles errors in
 * one place. An ApiException goes to handleCommonError, which posts an auth error event for code
 * 10006, while any other error is logged with the optional message given at construction.
 */
package com.elnomex.seats.subscriber;

import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.util.LogUtils;

import io.reactivex.subscribers.DisposableSubscriber;

/**
 * http请求基类，实现通用的错误处理
 */
public class CommonHttpSubscriber<T> extends DisposableSubscriber<T> {

    private BaseView mView;
    /**
     * Appears only in the log line for errors that are not ApiException; it is null unless the
     * protected constructor set it.
     */
    private String mErrorMsg;

    public CommonHttpSubscriber() {
    }

    public CommonHttpSubscriber(BaseView baseView) {
        this.mView = baseView;
    }

    protected CommonHttpSubscriber(BaseView view, String errorMsg) {
        this.mView = view;
        this.mErrorMsg = errorMsg;
    }

    @Override
    public void onNext(T t) {
    }

    @Override
    public void onComplete() {
    }


    @Override
    public void onError(Throwable e) {
        if (e instanceof ApiException) {
            ApiException apiException = (ApiException) e;
            // Only ApiException is inspected here; any other Throwable that reaches this subscriber
            // is logged below.
            LogUtils.logError("CommonHttpSubscriber", "handleCommonError, code:" + apiException.getCode());
            handleCommonError(apiException);
        } else {
            LogUtils.logError("CommonHttpSubscriber", "onError, msg:" + mErrorMsg + ", error:" + e);
        }
    }

    private void handleCommonError(ApiException apiException) {
        // Code 10006 posts AUTH_ERROR_CODE on the default EventBus and blanks the exception's
        // message; any other code is only logged by onError.
        if (apiException.getCode() == 10006) {
            //登录失效
            org.greenrobot.eventbus.EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
            apiException.setErrMsg("");
            return;
        }
    }
}
