package com.elnomex.seats.ble;

import android.text.TextUtils;

import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.model.bean.AlarmExistInfo;
import com.elnomex.seats.model.bean.AlarmLanSetInfo;
import com.elnomex.seats.model.bean.AppBaseInfoBean;
import com.elnomex.seats.model.bean.AppInformationBean;
import com.elnomex.seats.model.bean.BabyInfoBean;
import com.elnomex.seats.model.bean.CityInfoBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DistrictInfoBean;
import com.elnomex.seats.model.bean.DeviceControlledData;
import com.elnomex.seats.model.bean.DeviceH5Resource;
import com.elnomex.seats.model.bean.DeviceRelation;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.bean.EmergentContactBean;
import com.elnomex.seats.model.bean.LoginResultBean;
import com.elnomex.seats.model.bean.ModelMd5List;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.OfficialMsgDetailBean;
import com.elnomex.seats.model.bean.ProvinceInfoBean;
import com.elnomex.seats.model.bean.QuestionnaireLink;
import com.elnomex.seats.model.bean.ServerRefreshTokenBean;
import com.elnomex.seats.model.bean.StringBean;
import com.elnomex.seats.model.bean.ThirdAuthInfo;
import com.elnomex.seats.model.bean.ThirdLoginResultBean;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.bean.UserPrivacyInfoBean;
import com.elnomex.seats.model.http.CommonHttpResponse;
import com.elnomex.seats.util.AppUtils;
import com.elnomex.seats.util.RxUtils;

import io.reactivex.Flowable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

/**
 * Client of the cloud server. The base address is read once, from ServerApi.baseUrl, when
 * the instance is first created. Every method returns a Flowable that subscribes on io and
 * delivers on the main thread.
 */
public class ServerApi {

    /**
     * Marker header of the H5 proxy calls: "true" asks for the session headers, anything else
     * leaves them out. The interceptor removes it before the request is sent.
     */
    private static final String HEADER_SESSION_AUTH = "Session-Auth";

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    /**
     * The one setting for the server's address. Set it before the first getInstance(); it has no
     * other dependency, so it can be set before the application starts.
     */
    public static String baseUrl = "http://api.example:10001/";

    private static volatile ServerApi instance = null;

    private final HttpUrl serverUrl;
    private final Service service;

    /**
     * The wire protocol. Conventions (a server stand-in must follow them):
     * <ul>
     * <li>Base address: ServerApi.baseUrl, which must end with "/". Paths below are relative
     * to it.</li>
     * <li>Every request to the server's own host carries the header {@code locale} ("zh_CN" or
     * "en_US", from SeatsApp.getLocaleTag()). Messages, the catalog and the error-code file are
     * picked by it.</li>
     * <li>Session: when the current user has them, requests to the server's own host carry the
     * headers {@code openId} and {@code openKey} (from the login result). The H5 proxy calls are
     * the exception: they carry them, to whatever host, only when their auth is "true".</li>
     * <li>Calls with arguments are POST, form-encoded ({@code @Field}); a null argument is left
     * out. Calls without arguments that only read are GET. The few calls that hand over an object,
     * a JSONObject, a JSONArray or a list send a JSON body instead (noted per call).</li>
     * <li>Passwords never travel in plain text: every password field is the lowercase 32-hex MD5
     * of the password (AppUtils.md5). The server keeps that value (hashed again as it likes) and
     * gives it back as User.password from v1/user/info.</li>
     * <li>Replies of the JSON calls are the envelope {"code": int, "msg": string, "data": T} with
     * HTTP 200, also for business errors. Code 0 = success ("data" may be absent when there is
     * nothing to return); 10006 = session expired; 10060, 10011 or 10008 = account not
     * registered. "msg" is shown to the user as is, in the request's locale.</li>
     * <li>File downloads are GET. The body is the file, with Content-Length; for non-image
     * files Content-Disposition names the file ({@code attachment; filename="2.zip"}), because the
     * app saves it under that name. A file that cannot be served gives HTTP 404.</li>
     * <li>Weather calls return the raw weather JSON (no envelope):
     * {"showapi_res_body":{"now":{"temperature","weather","sd","weather_pic",
     * "aqiDetail":{"pm2_5","quality"}}}}.</li>
     * </ul>
     * SMS code types (field {@code type} of v1/user/code/send and v1/user/code/verify): 1 register,
     * 2 login, 3 reset password, 4 change phone. Verifying a code does not use it up; the call
     * that acts on it (register, login, password reset, phone change) does.
     */
    interface Service {

        // ---- account ----

        /** type 1: secret = password MD5; type 2: secret = SMS code of type 2. Data: LoginResultBean. */
        @FormUrlEncoded
        @POST("v1/user/login")
        Flowable<CommonHttpResponse<LoginResultBean>> login(@Field("type") int type,
                                                            @Field("account") String account,
                                                            @Field("secret") String secret);

        @FormUrlEncoded
        @POST("v1/user/code/send")
        Flowable<CommonHttpResponse<NoDataBean>> sendVerifyCode(@Field("type") int type,
                                                                @Field("phone") String phone);

        @FormUrlEncoded
        @POST("v1/user/code/verify")
        Flowable<CommonHttpResponse<NoDataBean>> verifyCode(@Field("type") int type,
                                                            @Field("phone") String phone,
                                                            @Field("code") String code);

        /** Code 0 when the phone has an account, 10060 when it has none. */
        @FormUrlEncoded
        @POST("v1/user/exists")
        Flowable<CommonHttpResponse<NoDataBean>> checkAccount(@Field("phone") String phone);

        /** Creates the account (SMS code type 1) and links a third-party id when one is given. */
        @FormUrlEncoded
        @POST("v1/user/register")
        Flowable<CommonHttpResponse<NoDataBean>> register(@Field("phone") String phone,
                                                          @Field("password") String password,
                                                          @Field("code") String code,
                                                          @Field("wechatOpenId") String wechatOpenId,
                                                          @Field("qqOpenId") String qqOpenId,
                                                          @Field("lon") String lon,
                                                          @Field("lat") String lat);

        /** Data: ThirdLoginResultBean; needBind 1 (and no session) when no account has this id. */
        @FormUrlEncoded
        @POST("v1/user/login/wechat")
        Flowable<CommonHttpResponse<ThirdLoginResultBean>> loginWithWeChat(@Field("code") String code);

        @FormUrlEncoded
        @POST("v1/user/login/qq")
        Flowable<CommonHttpResponse<ThirdLoginResultBean>> loginWithQq(@Field("accessToken") String accessToken,
                                                                       @Field("openId") String openId);

        /** Links a third-party id to the existing account phone + password. */
        @FormUrlEncoded
        @POST("v1/user/third/bind-phone")
        Flowable<CommonHttpResponse<NoDataBean>> bindPhone(@Field("phone") String phone,
                                                           @Field("password") String password,
                                                           @Field("wechatOpenId") String wechatOpenId,
                                                           @Field("qqOpenId") String qqOpenId);

        /** Links a third-party id to the current user. */
        @FormUrlEncoded
        @POST("v1/user/third/bind")
        Flowable<CommonHttpResponse<NoDataBean>> bindThird(@Field("wechatOpenId") String wechatOpenId,
                                                           @Field("qqOpenId") String qqOpenId);

        /** type "wechat" or "qq". */
        @FormUrlEncoded
        @POST("v1/user/third/unbind")
        Flowable<CommonHttpResponse<NoDataBean>> unbindThird(@Field("type") String type,
                                                             @Field("openId") String openId);

        @GET("v1/user/third/info")
        Flowable<CommonHttpResponse<ThirdAuthInfo>> getThirdAuthInfo();

        /** SMS code type 3. */
        @FormUrlEncoded
        @POST("v1/user/password/reset")
        Flowable<CommonHttpResponse<NoDataBean>> resetPassword(@Field("phone") String phone,
                                                               @Field("password") String password,
                                                               @Field("code") String code);

        @FormUrlEncoded
        @POST("v1/user/password/change")
        Flowable<CommonHttpResponse<NoDataBean>> changePassword(@Field("oldPassword") String oldPassword,
                                                                @Field("password") String password);

        /** Checks the current user's password. */
        @FormUrlEncoded
        @POST("v1/user/password/verify")
        Flowable<CommonHttpResponse<NoDataBean>> verifyPassword(@Field("password") String password);

        /** SMS code type 4, sent to the new phone. */
        @FormUrlEncoded
        @POST("v1/user/phone/change")
        Flowable<CommonHttpResponse<NoDataBean>> changePhone(@Field("phone") String phone,
                                                             @Field("code") String code);

        /** Data: User; password is the MD5 form that v1/user/login takes. */
        @GET("v1/user/info")
        Flowable<CommonHttpResponse<User>> getUserInfo();

        /** Extends the session of the headers. Data: ServerRefreshTokenBean. */
        @POST("v1/user/token/refresh")
        Flowable<CommonHttpResponse<ServerRefreshTokenBean>> refreshToken();

        /** Records the locale header as the user's language. */
        @POST("v1/user/locale/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateLocale();

        @FormUrlEncoded
        @POST("v1/user/location/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateLocation(@Field("lon") String lon,
                                                                @Field("lat") String lat);

        /** name = "nickname" or "surname". */
        @FormUrlEncoded
        @POST("v1/user/name/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateUserName(@Field("name") String name,
                                                                @Field("value") String value);

        /** image = the JPEG in Base64; the user's avatar becomes the id of the stored file. */
        @FormUrlEncoded
        @POST("v1/user/avatar/upload")
        Flowable<CommonHttpResponse<NoDataBean>> uploadAvatar(@Field("name") String name,
                                                              @Field("image") String image);

        @FormUrlEncoded
        @POST("v1/user/region/update")
        Flowable<CommonHttpResponse<NoDataBean>> setUserRegion(@Field("provinceId") int provinceId,
                                                               @Field("cityId") int cityId,
                                                               @Field("districtId") int districtId);

        /** Ends the session of the headers. */
        @POST("v1/user/logout")
        Flowable<CommonHttpResponse<NoDataBean>> logout();

        /** Deletes the account of the headers. */
        @POST("v1/user/cancel")
        Flowable<CommonHttpResponse<NoDataBean>> cancelAccount();

        @GET("v1/region/provinces")
        Flowable<CommonHttpResponse<List<ProvinceInfoBean>>> getProvinces();

        @FormUrlEncoded
        @POST("v1/region/cities")
        Flowable<CommonHttpResponse<List<CityInfoBean>>> getCities(@Field("provinceId") int provinceId);

        @FormUrlEncoded
        @POST("v1/region/districts")
        Flowable<CommonHttpResponse<List<DistrictInfoBean>>> getDistricts(@Field("provinceId") int provinceId,
                                                                          @Field("cityId") int cityId);

        // ---- app ----

        @GET("v1/app/privacy")
        Flowable<CommonHttpResponse<UserPrivacyInfoBean>> getPrivacyInfo();

        /** cid = catalog id ("2"); the MD5s in the reply are those of the locale's files. */
        @FormUrlEncoded
        @POST("v1/app/info")
        Flowable<CommonHttpResponse<AppBaseInfoBean>> getAppBaseInfo(@Field("cid") String cid);

        /** News list. */
        @FormUrlEncoded
        @POST("v1/app/news")
        Flowable<CommonHttpResponse<List<AppInformationBean>>> getAppInformation(@Field("type") int type);

        @GET("v1/app/questionnaire")
        Flowable<CommonHttpResponse<QuestionnaireLink>> getQuestionnaireLink();

        /** A click on a news item (type 0) or an official message (type 1). */
        @FormUrlEncoded
        @POST("v1/stat/click")
        Flowable<CommonHttpResponse<NoDataBean>> reportClick(@Field("type") int type,
                                                             @Field("id") int id);

        /** type 1 = about the app (modelId, did absent), 2 = about a device. */
        @FormUrlEncoded
        @POST("v1/feedback/submit")
        Flowable<CommonHttpResponse<NoDataBean>> submitFeedback(@Field("type") int type,
                                                                @Field("modelId") String modelId,
                                                                @Field("did") String did,
                                                                @Field("content") String content);

        @FormUrlEncoded
        @POST("v1/message/detail")
        Flowable<CommonHttpResponse<OfficialMsgDetailBean>> getOfficialMsgDetail(@Field("id") String id);

        /** Raw weather JSON. */
        @FormUrlEncoded
        @POST("v1/weather/location")
        Flowable<Response<ResponseBody>> getWeatherByLocation(@Field("lat") String lat,
                                                              @Field("lon") String lon);

        /** Raw weather JSON. */
        @FormUrlEncoded
        @POST("v1/weather/area")
        Flowable<Response<ResponseBody>> getWeatherByArea(@Field("area") String area);

        // ---- files ----

        /** The start-page image. */
        @Streaming
        @GET("v1/app/startpage")
        Flowable<Response<ResponseBody>> downloadStartPage();

        /** The catalog zip of the catalog id: "2.zip", or "2_en.zip" for en_US. */
        @Streaming
        @GET("v1/file/default")
        Flowable<Response<ResponseBody>> downloadDefaultFile(@Query("cid") String cid);

        /** The error-code table of the locale: "errorcodes_zh_CN.properties" or "errorcodes_en_US.properties". */
        @Streaming
        @GET("v1/file/errorcodes")
        Flowable<Response<ResponseBody>> downloadErrorCodeFile();

        /** A stored file by id: avatar, news picture, device icon, firmware. */
        @Streaming
        @GET("v1/file/download")
        Flowable<Response<ResponseBody>> downloadFileById(@Query("id") String id);

        @Streaming
        @GET
        Flowable<Response<ResponseBody>> downloadFileByUrl(@Url String url);

        /** The H5 bundle zip of a seat model. */
        @Streaming
        @GET("v1/model/h5")
        Flowable<Response<ResponseBody>> downloadH5Bundle(@Query("modelId") String modelId);

        /** JSON body {"models":[modelId, ...]}; data ModelMd5List {"models":[md5, ...]}, same order. */
        @POST("v1/model/md5")
        Flowable<CommonHttpResponse<ModelMd5List>> checkModelMd5(@Body Map<String, List<String>> body);

        // ---- H5 proxy ----

        /*
         * A page's own request: a full URL, or a path resolved against the base address. The report
         * pages (html/monthReport/index.html, html/yearReport/index.html) ask, with the session, for
         * GET v1/report/month?year=&month= and POST v1/report/year (year); data {year, month (the
         * monthly one), seats [{did, name, onlineHours}], messages, feedback}: the user's seats, the
         * official messages sent and the user's feedback in that time.
         */
        @GET
        Flowable<Response<ResponseBody>> proxyGet(@Header(HEADER_SESSION_AUTH) String auth,
                                                  @Url String url);

        @FormUrlEncoded
        @POST
        Flowable<Response<ResponseBody>> proxyPost(@Header(HEADER_SESSION_AUTH) String auth,
                                                   @Url String url,
                                                   @FieldMap Map<String, Object> fields);

        // ---- devices ----

        /** The current user's devices. */
        @GET("v1/device/list")
        Flowable<CommonHttpResponse<List<Device>>> getDevices();

        /** Data: Device with attrs. */
        @FormUrlEncoded
        @POST("v1/device/detail")
        Flowable<CommonHttpResponse<Device>> getDevice(@Field("did") String did);

        /** Data: StringBean, content = the device's model id. */
        @FormUrlEncoded
        @POST("v1/device/model")
        Flowable<CommonHttpResponse<StringBean>> getDeviceModel(@Field("did") String did);

        /** Data: the devices known under this MAC, status 0 free / 1 bound (nickname = binder). */
        @FormUrlEncoded
        @POST("v1/device/relations")
        Flowable<CommonHttpResponse<List<DeviceRelation>>> getDeviceRelations(@Field("mac") String mac);

        /** Checks that did and mac belong together and the device can be bound. */
        @FormUrlEncoded
        @POST("v1/device/verify")
        Flowable<CommonHttpResponse<NoDataBean>> verifyDevice(@Field("did") String did,
                                                              @Field("mac") String mac);

        /** Binds the device to the current user, who becomes host when nobody else has it. */
        @FormUrlEncoded
        @POST("v1/device/bind")
        Flowable<CommonHttpResponse<NoDataBean>> bindDevice(@Field("did") String did,
                                                            @Field("mac") String mac,
                                                            @Field("modelId") String modelId);

        /**
         * Removes userId from the device, the current user when userId is absent. When the host
         * leaves, heirId becomes host; a host leaving alone unbinds the device for good.
         */
        @FormUrlEncoded
        @POST("v1/device/user/remove")
        Flowable<CommonHttpResponse<NoDataBean>> removeDeviceUser(@Field("did") String did,
                                                                  @Field("heirId") String heirId,
                                                                  @Field("userId") String userId);

        /** The host role moves to userId; the current user stays as a member. */
        @FormUrlEncoded
        @POST("v1/device/host/transfer")
        Flowable<CommonHttpResponse<NoDataBean>> transferHost(@Field("did") String did,
                                                              @Field("userId") String userId);

        /** Clears the user's settings of the device (alarm configs, bell settings). */
        @FormUrlEncoded
        @POST("v1/device/reset")
        Flowable<CommonHttpResponse<NoDataBean>> resetDevice(@Field("did") String did);

        @FormUrlEncoded
        @POST("v1/device/users")
        Flowable<CommonHttpResponse<List<User>>> getDeviceUsers(@Field("did") String did);

        @FormUrlEncoded
        @POST("v1/device/name/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateDeviceName(@Field("did") String did,
                                                                  @Field("name") String name);

        /** JSON body {"<did>": orderNo, ...}: the order of the device list. */
        @POST("v1/device/order/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateDeviceOrder(@Body RequestBody body);

        /** chip "TG7100B" or "". Data: DeviceVersion. */
        @FormUrlEncoded
        @POST("v1/device/version")
        Flowable<CommonHttpResponse<DeviceVersion>> getDeviceVersion(@Field("did") String did,
                                                                     @Field("chip") String chip);

        /** The online state; version when the seat reported it; run times after going offline. */
        @FormUrlEncoded
        @POST("v1/device/status/report")
        Flowable<CommonHttpResponse<NoDataBean>> reportDeviceStatus(@Field("did") String did,
                                                                    @Field("modelId") String modelId,
                                                                    @Field("online") int online,
                                                                    @Field("version") String version,
                                                                    @Field("onlineSeconds") long onlineSeconds,
                                                                    @Field("offlineTime") long offlineTime);

        /**
         * JSON body {"did","modelId","type","data":[{"aid","value","ts","alarm"}, ...]}; type 0 =
         * snapshot or alarm, 1 = resend of cached data.
         */
        @POST("v1/device/data/upload")
        Flowable<CommonHttpResponse<NoDataBean>> uploadDeviceData(@Body RequestBody body);

        /** JSON body: DeviceControlledData, a setting written to the seat and confirmed by it. */
        @POST("v1/device/control/report")
        Flowable<CommonHttpResponse<NoDataBean>> reportControl(@Body DeviceControlledData data);

        /** JSON body {"did", "alarmInfo": DeviceAlarmInfo}, merged by deviceValueId into Device.alarmInfo. */
        @POST("v1/device/alarm/config/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateAlarmConfig(@Body RequestBody body);

        @FormUrlEncoded
        @POST("v1/device/alarm/clear")
        Flowable<CommonHttpResponse<NoDataBean>> clearAlarm(@Field("did") String did,
                                                            @Field("aid") String aid);

        /** Data: AlarmExistInfo, exist 1 while the alarm is raised on the server. */
        @FormUrlEncoded
        @POST("v1/device/alarm/exist")
        Flowable<CommonHttpResponse<AlarmExistInfo>> getAlarmExist(@Field("did") String did,
                                                                   @Field("dvid") String dvid);

        /** Data: AlarmLanSetInfo (type 2 = custom bell switch). */
        @FormUrlEncoded
        @POST("v1/device/alarm/setting")
        Flowable<CommonHttpResponse<AlarmLanSetInfo>> getAlarmSetting(@Field("did") String did,
                                                                      @Field("dvid") String dvid,
                                                                      @Field("type") int type);

        /** JSON body: AlarmLanSetInfo. */
        @POST("v1/device/alarm/setting/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateAlarmSetting(@Body AlarmLanSetInfo info);

        // ---- sharing ----

        /** Data: StringBean, content = a 32-character share code of the device. */
        @FormUrlEncoded
        @POST("v1/device/share/code")
        Flowable<CommonHttpResponse<StringBean>> getShareCode(@Field("did") String did);

        /** Data: BabyInfoBean of the shared device (babyName may be absent). */
        @FormUrlEncoded
        @POST("v1/device/share/info")
        Flowable<CommonHttpResponse<BabyInfoBean>> getShareInfo(@Field("code") String code);

        /** Adds the current user to the shared device as a member. */
        @FormUrlEncoded
        @POST("v1/device/share/accept")
        Flowable<CommonHttpResponse<NoDataBean>> acceptShare(@Field("code") String code);

        // ---- babies ----

        @GET("v1/baby/list")
        Flowable<CommonHttpResponse<List<BabyInfoBean>>> getBabyList();

        /** The baby of a device. */
        @FormUrlEncoded
        @POST("v1/baby/detail")
        Flowable<CommonHttpResponse<BabyInfoBean>> getBabyDetail(@Field("did") String did);

        /** Adds the baby of a device. sex, weight, height: -1 when not given. */
        @FormUrlEncoded
        @POST("v1/baby/add")
        Flowable<CommonHttpResponse<NoDataBean>> addBaby(@Field("did") String did,
                                                         @Field("babyName") String babyName,
                                                         @Field("birthday") String birthday,
                                                         @Field("sex") int sex,
                                                         @Field("weight") int weight,
                                                         @Field("height") int height);

        /** JSON body: BabyInfoBean, matched by id. */
        @POST("v1/baby/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateBaby(@Body BabyInfoBean baby);

        @FormUrlEncoded
        @POST("v1/baby/delete")
        Flowable<CommonHttpResponse<NoDataBean>> deleteBaby(@Field("id") String id);

        // ---- emergency contacts ----

        @GET("v1/contact/list")
        Flowable<CommonHttpResponse<List<EmergentContactBean>>> getContacts();

        /** enable = also send an SMS on alarm. */
        @FormUrlEncoded
        @POST("v1/contact/add")
        Flowable<CommonHttpResponse<NoDataBean>> addContact(@Field("name") String name,
                                                            @Field("telephone") String telephone,
                                                            @Field("enable") boolean enable);

        @FormUrlEncoded
        @POST("v1/contact/update")
        Flowable<CommonHttpResponse<NoDataBean>> updateContact(@Field("id") String id,
                                                               @Field("name") String name,
                                                               @Field("telephone") String telephone,
                                                               @Field("enable") boolean enable);

        @FormUrlEncoded
        @POST("v1/contact/delete")
        Flowable<CommonHttpResponse<NoDataBean>> deleteContact(@Field("id") String id);
    }

    private ServerApi() {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(new SessionInterceptor())
                .build();
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
        serverUrl = retrofit.baseUrl();
        service = retrofit.create(Service.class);
    }

    public static ServerApi getInstance() {
        if (instance == null) {
            synchronized (ServerApi.class) {
                if (instance == null) {
                    instance = new ServerApi();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the locale and session headers described on Service.
     */
    private final class SessionInterceptor implements Interceptor {
        @Override
        public okhttp3.Response intercept(Chain chain) throws IOException {
            Request request = chain.request();
            HttpUrl url = request.url();
            boolean ownServer = url.host().equals(serverUrl.host()) && url.port() == serverUrl.port();
            String auth = request.header(HEADER_SESSION_AUTH);
            boolean withSession = auth != null ? "true".equals(auth) : ownServer;

            Request.Builder builder = request.newBuilder().removeHeader(HEADER_SESSION_AUTH);
            if (ownServer) {
                builder.header("locale", SeatsApp.getInstance().getLocaleTag());
            }
            User user = UserSession.getInstance().getUser();
            if (withSession && !TextUtils.isEmpty(user.getOpenId()) && !TextUtils.isEmpty(user.getOpenKey())) {
                builder.header("openId", user.getOpenId());
                builder.header("openKey", user.getOpenKey());
            }
            return chain.proceed(builder.build());
        }
    }

    // ---- result kinds ----

    /** Kind A: the envelope's data, or ApiException for a code other than 0. */
    private static <T> Flowable<T> result(Flowable<CommonHttpResponse<T>> call) {
        return call.compose(RxUtils.<T>apiResultTransformer())
                .compose(RxUtils.<T>ioToMainTransformer());
    }

    /** Kind D: a file to save. */
    private static Flowable<DownloadFileResultBean> download(Flowable<Response<ResponseBody>> call) {
        return call.compose(RxUtils.downloadFileTransformer())
                .compose(RxUtils.<DownloadFileResultBean>ioToMainTransformer());
    }

    /** Kind R: the raw response. */
    private static Flowable<Response<ResponseBody>> raw(Flowable<Response<ResponseBody>> call) {
        return call.compose(RxUtils.<Response<ResponseBody>>ioToMainTransformer());
    }

    private static String hashPassword(String password) {
        return AppUtils.md5(password, 32);
    }

    private static RequestBody jsonBody(JSONObject json) {
        return RequestBody.create(JSON, json.toString());
    }

    // ---- account ----

    /**
     * type 1 = phone and password, 2 = phone and SMS code. With hashSecret the secret is a plain
     * password and is sent as its MD5; otherwise it is sent as given (an MD5 or a code).
     */
    public Flowable<LoginResultBean> login(int type, String account, String secret, boolean hashSecret) {
        return result(service.login(type, account, hashSecret ? hashPassword(secret) : secret));
    }

    public Flowable<NoDataBean> sendVerifyCode(int type, String phone) {
        return result(service.sendVerifyCode(type, phone));
    }

    public Flowable<NoDataBean> verifyValcode(int type, String phone, String code) {
        return result(service.verifyCode(type, phone, code));
    }

    /**
     * Asks whether the phone has an account: completes when it has, fails with
     * 10060 when it has not.
     */
    public Flowable<NoDataBean> checkAccount(String phone) {
        return result(service.checkAccount(phone));
    }

    public Flowable<NoDataBean> register(String phone, String password, String code, String wechatOpenId,
                                         String qqOpenId, String lon, String lat) {
        return result(service.register(phone, hashPassword(password), code, wechatOpenId, qqOpenId, lon, lat));
    }

    public Flowable<ThirdLoginResultBean> loginWithWeChat(String code) {
        return result(service.loginWithWeChat(code));
    }

    public Flowable<ThirdLoginResultBean> loginWithQq(String accessToken, String openId) {
        return result(service.loginWithQq(accessToken, openId));
    }

    /**
     * Links a WeChat or QQ id (the other is null) to the account of phone and password.
     */
    public Flowable<NoDataBean> bindThirdParty(String phone, String password, String wechatOpenId, String qqOpenId) {
        return result(service.bindPhone(phone, hashPassword(password), wechatOpenId, qqOpenId));
    }

    /**
     * The test screen's form: binds the device did with the given MAC, as the other bindDevice does
     * without a model id.
     */
    public Flowable<NoDataBean> bindDevice(String did, String mac) {
        return bindDevice(did, mac, null);
    }

    /**
     * Links a WeChat or QQ id (the other is null) to the current user.
     */
    public Flowable<NoDataBean> bindThirdParty(String wechatOpenId, String qqOpenId) {
        return result(service.bindThird(wechatOpenId, qqOpenId));
    }

    /**
     * Unlinks the current user's third-party id; type is "wechat" or "qq".
     */
    public Flowable<NoDataBean> unbindThirdParty(String type, String openId) {
        return result(service.unbindThird(type, openId));
    }

    public Flowable<ThirdAuthInfo> getThirdAuthInfo() {
        return result(service.getThirdAuthInfo());
    }

    public Flowable<NoDataBean> resetPassword(String phone, String password, String code) {
        return result(service.resetPassword(phone, hashPassword(password), code));
    }

    public Flowable<NoDataBean> changePassword(String oldPassword, String newPassword) {
        return result(service.changePassword(hashPassword(oldPassword), hashPassword(newPassword)));
    }

    /**
     * Checks the current user's password before a phone change.
     */
    public Flowable<NoDataBean> verifyPassword(String password) {
        return result(service.verifyPassword(hashPassword(password)));
    }

    public Flowable<NoDataBean> changeTelephone(String phone, String code) {
        return result(service.changePhone(phone, code));
    }

    public Flowable<User> getUserInfo() {
        return result(service.getUserInfo());
    }

    public Flowable<ServerRefreshTokenBean> refreshToken() {
        return result(service.refreshToken());
    }

    /**
     * Tells the server the app's locale changed (the locale header carries it).
     */
    public Flowable<NoDataBean> updateLocale() {
        return result(service.updateLocale());
    }

    public Flowable<NoDataBean> updateLocation(String lon, String lat) {
        return result(service.updateLocation(lon, lat));
    }

    /** type 0 = nickname, 1 = surname, as ModifyNickNameActivity's nickActivityType. */
    public Flowable<NoDataBean> updateUserName(int type, String value) {
        return result(service.updateUserName(type == 0 ? "nickname" : "surname", value));
    }

    public Flowable<NoDataBean> uploadAvatar(String name, String base64Image) {
        return result(service.uploadAvatar(name, base64Image));
    }

    public Flowable<NoDataBean> setUserRegion(int provinceId, int cityId, int districtId) {
        return result(service.setUserRegion(provinceId, cityId, districtId));
    }

    public Flowable<NoDataBean> logout() {
        return result(service.logout());
    }

    public Flowable<NoDataBean> cancelAccount() {
        return result(service.cancelAccount());
    }

    public Flowable<List<ProvinceInfoBean>> getProvinces() {
        return result(service.getProvinces());
    }

    public Flowable<List<CityInfoBean>> getCities(int provinceId) {
        return result(service.getCities(provinceId));
    }

    public Flowable<List<DistrictInfoBean>> getDistricts(int provinceId, int cityId) {
        return result(service.getDistricts(provinceId, cityId));
    }

    // ---- app ----

    public Flowable<UserPrivacyInfoBean> getPrivacyInfo() {
        return result(service.getPrivacyInfo());
    }

    public Flowable<AppBaseInfoBean> getAppBaseInfo(String catalogId) {
        return result(service.getAppBaseInfo(catalogId));
    }

    public Flowable<List<AppInformationBean>> getAppInformation(int type) {
        return result(service.getAppInformation(type));
    }

    public Flowable<QuestionnaireLink> getQuestionnaireLink() {
        return result(service.getQuestionnaireLink());
    }

    /**
     * Reports a click: type 0 = news item, 1 = official message.
     */
    public Flowable<NoDataBean> reportClick(int type, int id) {
        return result(service.reportClick(type, id));
    }

    /**
     * type 1 = about the app, 2 = about the device (modelId, did).
     */
    public Flowable<NoDataBean> submitFeedback(int type, String modelId, String did, String content) {
        return result(service.submitFeedback(type, modelId, did, content));
    }

    public Flowable<OfficialMsgDetailBean> getOfficialMsgDetail(String msgId) {
        return result(service.getOfficialMsgDetail(msgId));
    }

    public Flowable<Response<ResponseBody>> getWeatherByLocation(String lat, String lon) {
        return raw(service.getWeatherByLocation(lat, lon));
    }

    public Flowable<Response<ResponseBody>> getWeatherByArea(String area) {
        return raw(service.getWeatherByArea(area));
    }

    // ---- files ----

    /**
     * The start-page image.
     */
    public Flowable<DownloadFileResultBean> downloadStartPage() {
        return download(service.downloadStartPage());
    }

    /**
     * The catalog zip of ProductCatalog's catalog id (see Service).
     */
    public Flowable<DownloadFileResultBean> downloadDefaultFile() {
        return download(service.downloadDefaultFile(ProductCatalog.getInstance().catalogId));
    }

    public Flowable<DownloadFileResultBean> downloadErrorCodeFile() {
        return download(service.downloadErrorCodeFile());
    }

    /**
     * idOrUrl is a stored file's id or a full http(s) URL.
     */
    public Flowable<DownloadFileResultBean> downloadFileById(String idOrUrl) {
        if (idOrUrl != null && (idOrUrl.startsWith("http://") || idOrUrl.startsWith("https://"))) {
            return download(service.downloadFileByUrl(idOrUrl));
        }
        return download(service.downloadFileById(idOrUrl));
    }

    /**
     * The H5 bundle zip of a seat model.
     */
    public Flowable<DownloadFileResultBean> downloadH5Bundle(String modelId) {
        return download(service.downloadH5Bundle(modelId));
    }

    /**
     * The server's bundle MD5 of each resource's model, in the list's order.
     */
    public Flowable<ModelMd5List> checkModelMd5(List<DeviceH5Resource> resources) {
        List<String> models = new ArrayList<>(resources.size());
        for (DeviceH5Resource resource : resources) {
            models.add(resource.getModelId());
        }
        Map<String, List<String>> body = new HashMap<>(1);
        body.put("models", models);
        return result(service.checkModelMd5(body));
    }

    // ---- H5 proxy ----

    /**
     * GET for an H5 page; the session headers go along only when auth is "true".
     */
    public Flowable<Response<ResponseBody>> getRawRequest(String auth, String url) {
        return raw(service.proxyGet(String.valueOf("true".equals(auth)), url));
    }

    /**
     * Form POST for an H5 page; the session headers go along only when auth is "true".
     */
    public Flowable<Response<ResponseBody>> postRawRequest(String auth, String url, Map<String, Object> fields) {
        return raw(service.proxyPost(String.valueOf("true".equals(auth)), url, fields));
    }

    // ---- devices ----

    public Flowable<List<Device>> getDevices() {
        return result(service.getDevices());
    }

    public Flowable<Device> getDevice(String did) {
        return result(service.getDevice(did));
    }

    /**
     * The model id of a device id, in StringBean.content.
     */
    public Flowable<StringBean> getDeviceModel(String did) {
        return result(service.getDeviceModel(did));
    }

    public Flowable<List<DeviceRelation>> getDeviceRelations(String mac) {
        return result(service.getDeviceRelations(mac));
    }

    /**
     * Checks that the device can be bound with this MAC.
     */
    public Flowable<NoDataBean> verifyDevice(String did, String mac) {
        return result(service.verifyDevice(did, mac));
    }

    /**
     * Binds the device; modelId may be null.
     */
    public Flowable<NoDataBean> bindDevice(String did, String mac, String modelId) {
        return result(service.bindDevice(did, mac, modelId));
    }

    /**
     * Removes userId from the device, or the current user when userId is null; heirId (may be
     * null) becomes host when the host leaves.
     */
    public Flowable<NoDataBean> removeDeviceUser(String did, String heirId, String userId) {
        return result(service.removeDeviceUser(did, heirId, userId));
    }

    /**
     * Hands the host role of the device to userId.
     */
    public Flowable<NoDataBean> transferHost(String did, String userId) {
        return result(service.transferHost(did, userId));
    }

    /**
     * Clears the current user's settings of the device.
     */
    public Flowable<NoDataBean> resetDevice(String did) {
        return result(service.resetDevice(did));
    }

    public Flowable<List<User>> getFamilyMembers(String did) {
        return result(service.getDeviceUsers(did));
    }

    public Flowable<NoDataBean> updateDeviceName(String did, String name) {
        return result(service.updateDeviceName(did, name));
    }

    /**
     * Uploads the order of the device list, {did: orderNo}.
     */
    public Flowable<NoDataBean> updateDeviceOrder(JSONObject order) {
        return result(service.updateDeviceOrder(jsonBody(order)));
    }

    public Flowable<DeviceVersion> getDeviceVersion(String did, String chip) {
        return result(service.getDeviceVersion(did, chip));
    }

    public Flowable<NoDataBean> reportDeviceStatus(String did, String modelId, int online, String version,
                                                   long onlineSeconds, long offlineTime) {
        return result(service.reportDeviceStatus(did, modelId, online, version, onlineSeconds, offlineTime));
    }

    public Flowable<NoDataBean> uploadDeviceData(String did, String modelId, int type, JSONArray data) {
        JSONObject json = new JSONObject();
        try {
            json.put("did", did);
            json.put("modelId", modelId);
            json.put("type", type);
            json.put("data", data);
        } catch (JSONException e) {
            return Flowable.error(e);
        }
        return result(service.uploadDeviceData(jsonBody(json)));
    }

    public Flowable<NoDataBean> reportControl(DeviceControlledData data) {
        return result(service.reportControl(data));
    }

    /**
     * Saves one alarm config of the device.
     */
    public Flowable<NoDataBean> updateAlarmConfig(String did, JSONObject alarmInfo) {
        JSONObject json = new JSONObject();
        try {
            json.put("did", did);
            json.put("alarmInfo", alarmInfo);
        } catch (JSONException e) {
            return Flowable.error(e);
        }
        return result(service.updateAlarmConfig(jsonBody(json)));
    }

    /**
     * Clears the alarm aid of the device on the server.
     */
    public Flowable<NoDataBean> clearAlarm(String did, String aid) {
        return result(service.clearAlarm(did, aid));
    }

    public Flowable<AlarmExistInfo> getAlarmExistInfo(String did, String dvid) {
        return result(service.getAlarmExist(did, dvid));
    }

    public Flowable<AlarmLanSetInfo> getAlarmLanSet(String did, String dvid, int type) {
        return result(service.getAlarmSetting(did, dvid, type));
    }

    public Flowable<NoDataBean> updateAlarmLanSet(AlarmLanSetInfo info) {
        return result(service.updateAlarmSetting(info));
    }

    // ---- sharing ----

    /**
     * The device's share code, in StringBean.content.
     */
    public Flowable<StringBean> getShareCode(String did) {
        return result(service.getShareCode(did));
    }

    /**
     * The baby of the device behind a share code.
     */
    public Flowable<BabyInfoBean> getShareInfo(String code) {
        return result(service.getShareInfo(code));
    }

    /**
     * Accepts a share code: the current user joins the shared device.
     */
    public Flowable<NoDataBean> acceptShare(String code) {
        return result(service.acceptShare(code));
    }

    // ---- babies ----

    public Flowable<List<BabyInfoBean>> getBabyList() {
        return result(service.getBabyList());
    }

    public Flowable<BabyInfoBean> getBabyDetail(String did) {
        return result(service.getBabyDetail(did));
    }

    public Flowable<NoDataBean> addBaby(String did, String babyName, String birthday, int sex, int weight,
                                        int height) {
        return result(service.addBaby(did, babyName, birthday, sex, weight, height));
    }

    public Flowable<NoDataBean> updateBabyInfo(BabyInfoBean baby) {
        return result(service.updateBaby(baby));
    }

    /**
     * Deletes the baby with this id.
     */
    public Flowable<NoDataBean> deleteBaby(String babyId) {
        return result(service.deleteBaby(babyId));
    }

    // ---- emergency contacts ----

    public Flowable<List<EmergentContactBean>> getEmergentContacts() {
        return result(service.getContacts());
    }

    public Flowable<NoDataBean> addEmergentContact(String name, String telephone, boolean sendSms) {
        return result(service.addContact(name, telephone, sendSms));
    }

    public Flowable<NoDataBean> updateEmergentContact(String name, String telephone, String id, boolean sendSms) {
        return result(service.updateContact(id, name, telephone, sendSms));
    }

    public Flowable<NoDataBean> deleteEmergentContact(String id) {
        return result(service.deleteContact(id));
    }
}
