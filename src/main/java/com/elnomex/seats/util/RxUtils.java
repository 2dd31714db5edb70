/*
 * Reactive helpers for network calls. One transformer moves work to the IO scheduler and results
 * to the Android main thread. Another unwraps the app's response envelope, emitting the data when
 * the code is 0 and an ApiException otherwise. A third turns a raw download response into a
 * DownloadFileResultBean or an ApiException. createObservable is the shared single-item source for
 * both transformers, and buildDownloadBean supplies the download path.
 */
package com.elnomex.seats.util;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.http.ApiException;
import com.elnomex.seats.model.http.CommonHttpResponse;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;

import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.ResponseBody;

import org.json.JSONObject;
import org.reactivestreams.Publisher;

import retrofit2.Response;

public class RxUtils {

    public static <T> FlowableTransformer<T,T> ioToMainTransformer() {
        return new FlowableTransformer<T,T>(){
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                return upstream.subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }

    public static <T> FlowableTransformer<CommonHttpResponse<T>, T> apiResultTransformer() {

        return new FlowableTransformer<CommonHttpResponse<T>, T>(){
            @Override
            public Publisher<T> apply(Flowable<CommonHttpResponse<T>> upstream) {
                return upstream.flatMap(new Function<CommonHttpResponse<T>,Publisher<T>>() {
                    @Override
                    public Publisher<T> apply(CommonHttpResponse<T> responseBean) throws Exception {
                        // A zero code means success and the data is emitted. Null data completes
                        // the stream with no item, because createObservable skips nulls.
                        return (responseBean.getCode() == 0) ? createObservable(responseBean.getData()) :
                                Flowable.<T>error(new ApiException(responseBean.getMessage(), responseBean.getCode()));
                    }
                });
            }
        };
    }

    public static FlowableTransformer<Response<ResponseBody>, DownloadFileResultBean> downloadFileTransformer() {

        return new FlowableTransformer<Response<ResponseBody>, DownloadFileResultBean>(){
            @Override
            public Publisher<DownloadFileResultBean> apply(Flowable<Response<ResponseBody>> upstream) {
                return upstream.flatMap(new Function<Response<ResponseBody>,Publisher<DownloadFileResultBean>>() {
                    @Override
                    public Publisher<DownloadFileResultBean> apply(Response<ResponseBody> response) throws Exception {
                        DownloadFileResultBean fileResultBean = buildDownloadBean(response);
                        Flowable<DownloadFileResultBean> observable;
                        // buildDownloadBean never returns null, so success is decided by whether a
                        // body stream was attached, that is, whether response.body() was present.
                        if (null != fileResultBean && null != fileResultBean.getInputStream()) {
                            observable = createObservable(fileResultBean);
                        } else {
                            // On failure, the error body is parsed as JSON and its "msg" and
                            // "code" fields become the ApiException. If parsing fails or there is
                            // no error body, the flow falls through to a generic "server
                            // unconnect" error with code -1.
                            ResponseBody responseBody = response.errorBody();
                            if (null != responseBody) {
                                try {
                                    String jsonResult = responseBody.string();
                                    JSONObject jsonObject = new JSONObject(jsonResult);
                                    LogUtils.logWarning("RxUtil", "request url:" +  response.raw().request().url().toString()+ " error:code");
                                    observable = Flowable.error(new ApiException(jsonObject.optString("msg"), jsonObject.optInt("code")));
                                    return observable;
                                } catch (Exception e) {
                                    LogUtils.logWarning("RxUtil", "responseBody error:" + e.getMessage());
                                }
                            } else {
                                LogUtils.logWarning("RxUtil", "responseBody null");
                            }
                            observable = Flowable.error(new ApiException(SeatsApp.getInstance().getString(R.string.tip_server_unconnect), -1));
                        }
                        return observable;
                    }
                });
            }
        };
    }

    /**
     * Emits the value once if it is non-null, then completes; a failure inside emission is
     * forwarded as onError. BUFFER is the backpressure strategy.
     */
    public static <T> Flowable<T> createObservable(final T o) {
        return Flowable.create(new FlowableOnSubscribe<T>() {
            @Override
            public void subscribe(FlowableEmitter<T> emitter) throws Exception {
                try {
                    if (null != o) {
                        emitter.onNext(o);
                    }
                    emitter.onComplete();
                } catch (Exception e) {
                    emitter.onError(e);
                }
            }
        }, BackpressureStrategy.BUFFER);
    }

    private static DownloadFileResultBean buildDownloadBean(Response<ResponseBody> response) {
        DownloadFileResultBean bean = new DownloadFileResultBean();
        ResponseBody responseBody = response.body();
        Headers headers = response.headers();
        if(null != responseBody) {
            // OkHttp reports -1 for an unknown length, so the stored size becomes 0 in that case;
            // for a known length of 100 it becomes 101.
            long fileSize = responseBody.contentLength() + 1;
            MediaType mediaType = responseBody.contentType();
            String contentType = null != mediaType ? mediaType.toString() : "";
            String dispositionHeader = headers.get("Content-Disposition");

            // The default name is the URL's path plus any query string, as returned by
            // URL.getFile().
            String fileName = response.raw().request().url().url().getFile();
            LogUtils.logDebug("","dispositionHeader=" + dispositionHeader);
            // Content-Disposition overrides the name only for non-image content. The value after
            // the last '=' is used with surrounding quotes removed; for example, attachment;
            // filename="a.zip" gives a.zip.
            if(!contentType.contains("image") && (null != dispositionHeader && dispositionHeader.toLowerCase().contains("filename"))) {
                fileName = dispositionHeader.substring(dispositionHeader.lastIndexOf('=') + 1).trim();
                if(fileName.startsWith("\"") && fileName.endsWith("\"")) {
                    fileName = fileName.substring(1, fileName.length() - 1);
                }
            }
            bean.setFileName(fileName);
            bean.setFileSize(fileSize);
            // The body stream is handed over unread, and the subscriber must consume and close it.
            bean.setInputStream(responseBody.byteStream());
        }
        return bean;
    }
}
