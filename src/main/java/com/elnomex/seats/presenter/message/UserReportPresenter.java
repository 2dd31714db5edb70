/*
 * Presenter that runs HTTP requests for the report screen and returns their results to it as JSON
 * text. A DeviceNativeEvent with id HTTP_REQ carries a ShareInfo whose fields are reused as
 * request parts: getUrl() holds the method, getContent() the address, getTitle() a flag echoed
 * back, getImageUrl() the POST parameters as JSON, and getEnabled() the sign flag. requestGet or
 * requestPost sends the request, and handleResponse or sendConnectError wraps the outcome as
 * {"flag","url","data"} for showReportMessage. Other events push share JSON to showReportData or
 * toggle the report control.
 */
package com.elnomex.seats.presenter.message;

import android.text.TextUtils;

import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.message.UserReportContract;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.CommonEvent;
import com.elnomex.seats.eventbus.DeviceNativeEvent;
import com.elnomex.seats.eventbus.ShareInfo;
import com.elnomex.seats.ui.message.UserReportActivity;

import io.reactivex.subscribers.DisposableSubscriber;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Response;

public class UserReportPresenter extends RxPresenter<UserReportContract.View> implements UserReportContract.Presenter {

    private final static String TAG = UserReportPresenter.class.getSimpleName();

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceNativeEvent(DeviceNativeEvent event) {
        if (event.getId() == DeviceNativeEvent.MessageId.HTTP_REQ) {
            // This only logs when the report activity is current. The request below is sent
            // whatever activity is current.
            if (SeatsApp.currentActivity instanceof UserReportActivity) {
                LogUtils.logError(TAG, "in UserReportActivity HTTP_REQ");
            }
            final ShareInfo shareInfo = (ShareInfo) event.getPayload();
            if (shareInfo != null) {
                String method = shareInfo.getUrl();
                // The method match ignores case, so "get" and "Post" both work. Any other value,
                // or a null ShareInfo, sends nothing and gives the view no reply.
                if ("GET".equalsIgnoreCase(method)) {
                    requestGet(shareInfo);
                } else if ("POST".equalsIgnoreCase(method)) {
                    requestPost(shareInfo);
                }
            }
        } else if (event.getId() == DeviceNativeEvent.MessageId.THIRD_SHARE) {
            JSONObject jsonObj = (JSONObject) event.getPayload();
            if (jsonObj != null) {
                LogUtils.logError(TAG, "THIRD_SHARE : " + jsonObj.toString());
                mView.showReportData(jsonObj);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent event) {
        LogUtils.logError(TAG, "AppRelatedEvent event:" + event.getId());
        if (event.getId() == AppRelatedEvent.MessageId.THIRD_SHARE_RESULT) {
            // The payload must be a non-null Boolean, because the cast unboxes it.
            boolean isEnable = (boolean) event.getPayload();
            mView.setReportEnabled(isEnable);
        }
    }

    private void requestGet(final ShareInfo shareInfo) {
        // The enabled flag travels to getRawRequest as the string "true" when it is set.
        final String reqSign = shareInfo.getEnabled() ? "true" : "";

        addSubscribe(ServerApi.getInstance().getRawRequest(reqSign, shareInfo.getContent())
                .subscribeWith(new DisposableSubscriber<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResponse(shareInfo, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
                        // A transport failure still produces a reply with the same flag and url,
                        // so a failed GET is answered in the same shape as a successful one.
                        sendConnectError(shareInfo.getTitle(), shareInfo.getContent());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * A null body, or any exception such as a body that is not a JSON object, is answered with the
     * connection-error reply.
     */
    private void handleResponse(ShareInfo shareInfo, Response<ResponseBody> response) {
        try {
            if (response.body() != null) {
                // For flag "a" and url "b" with a body of {"code":0}, the text sent is
                // {"flag":"a","url":"b","data":{"code":0}}.
                JSONObject retObj = new JSONObject();
                retObj.put("flag", shareInfo.getTitle());
                retObj.put("url", shareInfo.getContent());
                JSONObject responseObj = new JSONObject(response.body().string());
                retObj.put("data", responseObj);
                mView.showReportMessage(retObj.toString());

                // The full reply is shown before this check, so the view gets it even for this
                // code. optInt yields 0 when "code" is absent, so such bodies post no
                // AUTH_ERROR_CODE event.
                if (responseObj.optInt("code") == 10006) {
                    // 登录异常
                    EventBus.getDefault().post(new CommonEvent(CommonEvent.MessageId.AUTH_ERROR_CODE));
                }
            } else {
                sendConnectError(shareInfo.getTitle(), shareInfo.getContent());
            }
        } catch (Exception e) {
            e.printStackTrace();
            sendConnectError(shareInfo.getTitle(), shareInfo.getContent());
        }
    }

    private void requestPost(final ShareInfo shareInfo) {
        final String reqSign = shareInfo.getEnabled() ? "true" : "";
        String postParams = shareInfo.getImageUrl();
        // Every value becomes a string through optString, so params {"page":2,"q":"x"} are sent as
        // page="2" and q="x". Empty or missing params send an empty map.
        Map<String, Object> paramsMap = new HashMap<>(6);
        if (!TextUtils.isEmpty(postParams)) {
            try {
                JSONObject paramsObj = new JSONObject(postParams);
                Iterator<String> iterator = paramsObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    paramsMap.put(key, paramsObj.optString(key));
                }
            } catch (Exception e) {
                LogUtils.logWarning(TAG, "doHttpReqPost:" + e.getMessage());
                // Malformed params stop here: no request is sent and, unlike network failures, no
                // reply reaches the view.
                return;
            }
        }
        addSubscribe(ServerApi.getInstance()
                .postRawRequest(reqSign, shareInfo.getContent(), paramsMap)
                .subscribeWith(new DisposableSubscriber<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> response) {
                        handleResponse(shareInfo, response);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
                        // Same failure handling as requestGet: the view receives a code -1 reply
                        // carrying this request's flag and url.
                        sendConnectError(shareInfo.getTitle(), shareInfo.getContent());
                    }

                    @Override
                    public void onComplete() {

                    }
                }));
    }

    /**
     * Builds the same reply shape as handleResponse, with data set to code -1 and the
     * tip_server_unconnect text as msg. This lets the view treat transport failures like a server
     * reply.
     */
    private void sendConnectError(String flag, String url) {
        try {
            JSONObject retObj = new JSONObject();
            retObj.put("flag", flag);
            retObj.put("url", url);
            JSONObject responseObj = new JSONObject("{\"code\":-1,\"msg\":\""
                    + SeatsApp.getInstance().getString(R.string.tip_server_unconnect) + "\"}");
            retObj.put("data", responseObj);
            mView.showReportMessage(retObj.toString());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
