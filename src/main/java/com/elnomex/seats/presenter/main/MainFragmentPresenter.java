/*
 * Drives the main screen after login. It handles login, loads the user's devices, profile and
 * news, and fetches weather from location fixes. It downloads weather, avatar, news, icon and
 * catalog files, and turns EventBus events from the BLE, alarm, network and user layers into view
 * updates and calls on shared singletons. Each ServerApi call is registered through addSubscribe
 * so the RxPresenter base can dispose it. File downloads write on the computation scheduler and
 * then observe on the main thread. A LOGIN_SUCCESS event resets the per-account state, requests
 * devices, user info and news, and starts an hourly location/weather timer and a 30-minute token
 * timer; login failure, logout and destroy stop both timers again. The fields firstLoad,
 * weatherUpdateFlag, uploadFlag and locationPermissionGranted link the location callback, the
 * device-list handler and BLE scanning.
 */
package com.elnomex.seats.presenter.main;

import android.Manifest;
import android.bluetooth.BluetoothDevice;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.elnomex.seats.ble.AlarmShowManager;
import com.elnomex.seats.ble.AppUpgradeManager;
import com.elnomex.seats.ble.BleManager;
import com.elnomex.seats.ble.DeviceAlarmManager;
import com.elnomex.seats.ble.H5ResourceManager;
import com.elnomex.seats.ble.ServerApi;
import com.elnomex.seats.ble.ThreadManager;
import com.elnomex.seats.ble.VoiceManager;
import com.elnomex.seats.ble.DeviceDataReporter;
import com.elnomex.seats.ble.DeviceManager;
import com.elnomex.seats.ble.BleDataHandler;
import com.elnomex.seats.ble.UserSession;
import com.elnomex.seats.ble.LocationManager2;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.subscriber.CommonHttpSubscriber;
import com.elnomex.seats.util.FileUtils;
import com.elnomex.seats.util.ErrorUtils;
import com.elnomex.seats.util.LogUtils;
import com.elnomex.seats.util.NetworkUtils;
import com.elnomex.seats.R;
import com.elnomex.seats.app.AppConfig;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.base.RxPresenter;
import com.elnomex.seats.contract.main.MainFragmentContract;
import com.elnomex.seats.eventbus.AlarmMessageEvent;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.eventbus.DeviceResourceEvent;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.eventbus.NetConnectChangeEvent;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.eventbus.UserRelatedEvent;
import com.elnomex.seats.model.database.DataManager;
import com.elnomex.seats.model.http.DownloadListener;
import com.elnomex.seats.model.prefs.CacheManager;
import com.elnomex.seats.model.bean.AlarmLanSetInfo;
import com.elnomex.seats.model.bean.AppInformationBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DownloadFileResultBean;
import com.elnomex.seats.model.bean.LocationBean;
import com.elnomex.seats.model.bean.LoginResultBean;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.NoDataBean;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.model.bean.ServerRefreshTokenBean;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.bean.WeatherInfoBean;
import com.elnomex.seats.model.http.ApiException;
import com.google.gson.Gson;
import com.tbruyelle.rxpermissions2.Permission;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.observers.DisposableSingleObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.subscribers.DisposableSubscriber;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import retrofit2.Response;

public class MainFragmentPresenter extends RxPresenter<MainFragmentContract.View> implements MainFragmentContract.Presenter {

    private static final String TAG = MainFragmentPresenter.class.getSimpleName();

    /**
     * 天气缓存一个小时
     */
    private final int WEATHER_CACHE_TIME = 1000 * 60 * 60;

    /**
     * 第一次登录或切换账号后layout加载
     */
    private boolean firstLoad = true;

    /**
     * Hourly interval created by startHourlyRefresh. It is disposed and set to null on LOGIN_FAIL,
     * LOGOUT and destroy, and disposed before being replaced on the next login.
     */
    private Disposable weatherTimer;
    /**
     * Thirty-minute interval created by startTokenRefresh, with the same disposal points as
     * weatherTimer.
     */
    private Disposable tokenTimer;

    /**
     * 定位结果返回后是否加载天气
     */
    private boolean weatherUpdateFlag = false;
    /**
     * 定位结果返回后是否上传用户位置
     */
    private boolean uploadFlag = false;
    /**
     * Resolved once in the constructor. downloadResourcePic empties this directory before writing
     * each new news image into it and stores the resulting path on the news bean.
     */
    private final String savePath;
    /**
     * Kept in a field so that destroy can remove the same instance that startLocation and the
     * hourly tick register with LocationManager2.
     */
    private LocationManager2.LocationCallback locationListener = new LocationManager2.LocationCallback() {
        @Override
        public void onLocationReceived(LocationBean location) {
            LogUtils.logError(TAG, "onGetLocationSuccess :" + location.toString());
            // Every fix reaches AppUpgradeManager before any flag is checked, so it holds the
            // latest location even when no weather load or upload is pending.
            AppUpgradeManager.getInstance().setLocation(location);
            if (uploadFlag) {
                uploadFlag = false;
                // Longitude goes first, then latitude, matching the uploadUserLocation(lon, lat)
                // signature.
                uploadUserLocation(String.valueOf(location.getLongitude()), String.valueOf(location.getLatitude()));
            }
            // Type 0 selects the coordinate lookup, and area is null because only the type 1 path
            // uses it. Here latitude is passed before longitude, matching loadWeather's (lat, lon)
            // order. If weatherUpdateFlag is already false, the call does nothing.
            loadWeather(0,location.getDistrict(),null,String.valueOf(location.getLatitude()),String.valueOf(location.getLongitude()));
        }

        @Override
        public void onLocationFailed() {
            LogUtils.logError(TAG, "get location fail ,locationPermissionGranted: " + locationPermissionGranted);
            // Without a fix, weather falls back to the address saved on the user profile, and only
            // when all three parts are non-empty. The area is the three parts joined with no
            // separator, while the district alone is the cache key. For example, province P, city
            // C and district D give area PCD and cache district D.
            if (UserSession.getInstance().isSessionActive()) {
                String mProvince = UserSession.getInstance().getUser().getProvinceName();
                String mCity = UserSession.getInstance().getUser().getCityName();
                String mArea = UserSession.getInstance().getUser().getDistrict();
                if (!TextUtils.isEmpty(mProvince) && !TextUtils.isEmpty(mCity) && !TextUtils.isEmpty(mArea)) {
                    loadWeather(1,mArea,mProvince + mCity + mArea,null,null);
                }
            }
            // Cleared here as well, because when the profile address is incomplete loadWeather is
            // never called to clear it. Without this, the next hourly tick would see a pending
            // update and never start a new location request.
            weatherUpdateFlag = false;
            if (uploadFlag) {
                uploadFlag = false;
                // The hourly upload still reaches the server on failure, with empty strings in
                // place of both coordinates.
                uploadUserLocation("", "");
            }
        }
    };
    private boolean locationPermissionGranted;

    /**
     * Resolves and creates the appInfo directory once. Because savePath is final, every news image
     * download in this presenter uses this directory.
     */
    public MainFragmentPresenter() {
        savePath = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "appInfo").getAbsolutePath();
    }

    /**
     * Shows weather for district only when weatherUpdateFlag is set, and clears the flag first so
     * later calls in the same cycle do nothing. Type 0 fetches by lat/lon and type 1 by area; any
     * other type only shows the district. The cache is used only when it names the same district
     * and its age is between 0 and 3,600,000 ms. For example, an entry stamped at 10:00 is reused
     * at 10:40 and refetched at 11:05. district must not be null because equals is called on it.
     */
    private void loadWeather(int type,String district,String area,String lat,String lon) {
        //从缓存中取出天气情况
        if (weatherUpdateFlag) {
            weatherUpdateFlag = false;
            String weatherJson = CacheManager.getInstance().getString("weatherInfo", null);
            if (weatherJson != null) {
                Gson gson = new Gson();
                WeatherInfoBean weatherInfoBean = gson.fromJson(weatherJson, WeatherInfoBean.class);
                if (weatherInfoBean != null) {
                    String weatherDistrict = weatherInfoBean.getDistrict();
                    long oldRequestTime = weatherInfoBean.getLatestRequestTime();
                    //区域相同且更新时间不超过一小时才使用缓存
                    if (district.equals(weatherDistrict)) {
                        long currentTime = System.currentTimeMillis();
                        long duration = currentTime - oldRequestTime;
                        // Requiring a non-negative age rejects entries stamped later than the
                        // current clock, for example after the device time was set back. Those are
                        // refetched instead of being trusted for up to an hour.
                        if (duration <= WEATHER_CACHE_TIME && duration >= 0) {
                            LogUtils.logError(TAG, "use cache weather data");
                            if (mView != null) {
                                mView.showDistrict(district);
                                mView.showWeather(weatherInfoBean);
                            }
                            return;
                        }
                    }
                }
            }
            // On a cache miss, a stale cache or no cache at all, the district name is shown at
            // once and the weather fills in when the request returns.
            if (mView != null) {
                mView.showDistrict(district);
            }
            if (0 == type){
                fetchWeatherByLocation(lat, lon,district);
            }else if (1 == type) {
                fetchWeatherByDistrict(area, district);
            }
        }
    }

    /**
     * Logs in with phone and password. On success the session user gets the returned openId,
     * openKey and expiry, and LOGIN_SUCCESS is posted; onUserRelatedEvent turns that into the full
     * post-login load. On failure the session is marked inactive and LOGIN_FAIL is posted, which
     * stops both refresh timers.
     */
    public void login(String phone, String password) {
        addSubscribe(ServerApi.getInstance().login(1, phone, password, false)
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object object) {
                        handleLoginResult((LoginResultBean) object);
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        if (throwable instanceof ApiException) {
                            ApiException apiException = (ApiException) throwable;
                            apiException.getErrMsg();
                            LogUtils.logError(TAG, "login fail, code,message:" + apiException.getCode() + "," + apiException.getErrMsg());
                        } else {
                            LogUtils.logError(TAG, "login fail, message:" + throwable.getMessage());
                            SeatsApp.getInstance().getString(R.string.tip_server_unconnect);
                        }
                        // An inactive session makes getLatestMessage produce no message and keeps
                        // onLocationFailed from using the profile address.
                        UserSession.getInstance().setSessionActive(false);
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_FAIL));
                    }
                }));
    }

    /**
     * The session is activated only after openId, openKey and expiry are stored, so LOGIN_SUCCESS
     * listeners and the requests that follow see a complete user.
     */
    private void handleLoginResult(LoginResultBean result) {
        UserSession.getInstance().getUser().setOpenId(result.getOpenId());
        UserSession.getInstance().getUser().setOpenKey(result.getOpenKey());
        UserSession.getInstance().getUser().setExpiredAt(result.getExpiredAt());
        UserSession.getInstance().setSessionActive(true);
        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.LOGIN_SUCCESS));
    }

    /**
     * Pass-through to DeviceManager. The icon download callbacks use it to map a downloaded file
     * name back to the devices that use that icon.
     */
    public List<Device> getDevices() {
        return DeviceManager.getInstance().getDevices();
    }

    /**
     * requestEachCombined folds the answers for all given permissions into one Permission whose
     * name joins their names. That is why handlePermission tests the name with contains rather
     * than equals, and why the view receives a single combined result.
     */
    public void requestPermissions(RxPermissions rxPermissions, String... permissions) {
        addSubscribe(rxPermissions
                .requestEachCombined(permissions)
                .subscribe(new Consumer<Permission>() {
                    @Override
                    public void accept(Permission permission) throws Exception {
                        handlePermission(permission);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        handlePermissionError(throwable);
                    }
                }));
    }

    /**
     * Arms weatherUpdateFlag before starting so that the first fix or failure loads weather.
     * uploadFlag is left alone, so this path never uploads the position; only the hourly tick
     * does.
     */
    public void startLocation() {
        weatherUpdateFlag = true;
        LocationManager2.getInstance().addCallback(locationListener);
        LocationManager2.getInstance().startLocation();
    }

    /**
     * Acts only when location is among the requested permissions. Once the first device list has
     * loaded and at least one device exists, a BLE scan starts. Before that, the first-load setup
     * in requestDeviceList starts the scan itself if locationPermissionGranted is already true.
     * Location is restarted whether or not the permission was granted.
     */
    private void handlePermission(Permission permission) {
        if (permission.name != null && permission.name.contains(Manifest.permission.ACCESS_FINE_LOCATION)) {
            if (!firstLoad
                    && !DeviceManager.getInstance().getDevices().isEmpty()) {
                BleManager.getInstance().startScan(false);
            }
            LocationManager2.getInstance().restartLocation();
            // Recorded after the scan decision above. The first-load background task reads this
            // flag to decide whether to start scanning.
            locationPermissionGranted = permission.granted;
        }
        mView.showPermissionResult(permission);
    }

    private void handlePermissionError(Throwable throwable) {
        mView.showPermissionError(throwable);
    }

    /**
     * Requests current weather for a coordinate pair. The parsed result is cached under
     * weatherInfo together with the given district and the current time, which is what loadWeather
     * later compares against. Network errors and parse errors both show null weather.
     */
    private void fetchWeatherByLocation(String lat, String lon, final String district) {
        addSubscribe(ServerApi.getInstance()
                .getWeatherByLocation(lat,lon)
                .subscribeWith(new DisposableSubscriber<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        handleWeatherResponse(responseBodyResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
                        if (mView != null) {
                            mView.showWeather(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleWeatherResponse(Response<ResponseBody> responseBodyResponse) {

                        try {
                            // A null body skips both caching and the view update, so the view
                            // keeps whatever it showed before.
                            if (responseBodyResponse.body() != null) {

                                WeatherInfoBean weatherInfoBean = new WeatherInfoBean();
                                // string() reads the whole body and closes it, so the body is read
                                // only this once. A malformed document throws into the catch below
                                // and results in null weather.
                                JSONObject rootObj = new JSONObject(responseBodyResponse.body().string());
                                JSONObject resObj = rootObj.optJSONObject("showapi_res_body");
                                // If the expected objects are missing, an empty WeatherInfoBean is
                                // still shown, but nothing is cached and no picture is downloaded.
                                if (resObj != null) {
                                    JSONObject weatherObj = resObj.optJSONObject("now");
                                    if (weatherObj != null) {
                                        weatherInfoBean.setTemperature(weatherObj.optString("temperature"));
                                        weatherInfoBean.setWeather(weatherObj.optString("weather"));
                                        weatherInfoBean.setSd(weatherObj.optString("sd"));
                                        weatherInfoBean.setWeatherPicUrl(weatherObj.optString("weather_pic"));
                                        JSONObject qualityObj = weatherObj.optJSONObject("aqiDetail");
                                        if (qualityObj != null) {
                                            weatherInfoBean.setPm25(qualityObj.optString("pm2_5"));
                                            weatherInfoBean.setQuality(qualityObj.optString("quality"));
                                        }
                                        weatherInfoBean.setDistrict(district);
                                        weatherInfoBean.setLatestRequestTime(System.currentTimeMillis());

                                        // The cache is written before the picture download starts,
                                        // so a loadWeather call within the next hour reuses this
                                        // data even if the picture fails.
                                        CacheManager.getInstance().putValue("weatherInfo", new Gson().toJson(weatherInfoBean));
                                        // The weather_pic value is used as the file id for the
                                        // picture download.
                                        downloadWeatherPic(weatherInfoBean.getWeatherPicUrl());
                                    }
                                }

                                if (mView != null) {
                                    mView.showWeather(weatherInfoBean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mView != null) {
                                mView.showWeather(null);
                            }
                        }
                    }
                }));
    }

    /**
     * Uses the same parsing and caching as fetchWeatherByLocation, but the request is keyed by the
     * concatenated area string. The two response handlers are identical, so a change to one
     * usually belongs in the other.
     */
    private void fetchWeatherByDistrict(String area, final String district) {
        addSubscribe(ServerApi.getInstance()
                .getWeatherByArea(area)
                .subscribeWith(new DisposableSubscriber<Response<ResponseBody>>() {
                    @Override
                    public void onNext(Response<ResponseBody> responseBodyResponse) {
                        handleWeatherResponse(responseBodyResponse);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWarning(TAG, "onError:" + e.getMessage());
                        if (mView != null) {
                            mView.showWeather(null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleWeatherResponse(Response<ResponseBody> responseBodyResponse) {

                        try {
                            if (responseBodyResponse.body() != null) {
                                WeatherInfoBean weatherInfoBean = new WeatherInfoBean();
                                JSONObject rootObj = new JSONObject(responseBodyResponse.body().string());
                                JSONObject resObj = rootObj.optJSONObject("showapi_res_body");
                                if (resObj != null) {
                                    JSONObject weatherObj = resObj.optJSONObject("now");
                                    if (weatherObj != null) {
                                        weatherInfoBean.setTemperature(weatherObj.optString("temperature"));
                                        weatherInfoBean.setWeather(weatherObj.optString("weather"));
                                        weatherInfoBean.setSd(weatherObj.optString("sd"));
                                        weatherInfoBean.setWeatherPicUrl(weatherObj.optString("weather_pic"));
                                        JSONObject qualityObj = weatherObj.optJSONObject("aqiDetail");
                                        if (qualityObj != null) {
                                            weatherInfoBean.setPm25(qualityObj.optString("pm2_5"));
                                            weatherInfoBean.setQuality(qualityObj.optString("quality"));
                                        }
                                        weatherInfoBean.setDistrict(district);
                                        weatherInfoBean.setLatestRequestTime(System.currentTimeMillis());

                                        CacheManager.getInstance().putValue("weatherInfo", new Gson().toJson(weatherInfoBean));
                                        downloadWeatherPic(weatherInfoBean.getWeatherPicUrl());
                                    }
                                }
                                if (mView != null) {
                                    mView.showWeather(weatherInfoBean);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            if (mView != null) {
                                mView.showWeather(null);
                            }
                        }
                    }
                }));
    }

    /**
     * Looks up file fileId, then writes it on the computation scheduler into the image directory
     * under the fixed name weatherPic. The view hears true or false from the DownloadListener, and
     * false again if the request stream itself errors.
     */
    public void downloadWeatherPic(String fileId) {
        addSubscribe(ServerApi.getInstance()
                .downloadFileById(fileId)
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(DownloadFileResultBean downloadFileResultBean) throws Exception {
                        saveWeatherPic(downloadFileResultBean);
                    }

                    private void saveWeatherPic(DownloadFileResultBean downloadFileResultBean) {
                        File dir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");
                        // A fixed name means each new weather picture lands on the same file,
                        // which the view can load from a known path after
                        // showWeatherPicResult(true).
                        downloadFileResultBean.setFileName("weatherPic");
                        FileUtils.downloadFile(downloadFileResultBean, dir.getAbsolutePath(), true, new DownloadListener() {
                            @Override
                            public void onStart(String fileName) {
                                LogUtils.logDebug(TAG, "开始下载天气图片：" + fileName);
                            }

                            @Override
                            public void onProgress(int currentProgress) {

                            }

                            @Override
                            public void onFinish(String fileName) {
                                LogUtils.logDebug(TAG, "天气图片下载成功: " + fileName);
                                if (mView != null) {
                                    mView.showWeatherPicResult(true);
                                }
                            }

                            @Override
                            public void onFailure(String fileName) {
                                LogUtils.logDebug(TAG, "天气图片下载失败: " + fileName);
                                if (mView != null) {
                                    mView.showWeatherPicResult(false);
                                }
                            }
                        });
                    }
                }).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logDebug(TAG, "天气图片下载失败2");
                        if (mView != null) {
                            mView.showWeatherPicResult(false);
                        }
                    }
                }));

    }

    /**
     * Runs after login. It merges the server profile into the session user, downloads or removes
     * the avatar, posts GET_USER_INFO_SUCCESS and caches the phone, the password and a
     * normal-login flag in CacheManager.
     */
    private void getUserInfo() {
        addSubscribe(ServerApi.getInstance().getUserInfo()
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object o) {
                        handleUserInfo((User) o);
                    }

                    private void handleUserInfo(User user) {
                        //更新用户信息
                        UserSession.getInstance().getUser().update(user);
                        //用户头像下载并保存
                        downloadAvatar(user.getAvatar());
                        EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.GET_USER_INFO_SUCCESS));
                        // These three cache entries are written only after a successful profile
                        // fetch. A failed fetch leaves the values from the previous login in
                        // place.
                        CacheManager.getInstance().putValue("loginPhone", user.getTelephone());
                        CacheManager.getInstance().putValue("loginPwd", user.getPassword());
                        CacheManager.getInstance().putValue("isNormalLogined", Boolean.valueOf(true));
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // The base subscriber's error handling runs first; the extra logging here
                        // covers only ApiException.
                        super.onError(throwable);
                        if (throwable instanceof ApiException) {
                            ApiException e = (ApiException) throwable;
                            LogUtils.logError(TAG, "get user info fail, code,message:" + e.getCode() + "," + e.getErrMsg());
                        }
                    }
                })
        );
    }

    /**
     * An empty or null id means the profile has no avatar, so the stored image/avatarImage file is
     * deleted and an older picture does not stay on disk. Otherwise the file is downloaded under
     * that fixed name, and UPDATE_AVATAR_SUCCESS is posted once it is written so listeners can
     * reload it.
     */
    public void downloadAvatar(String fileId) {
        if (TextUtils.isEmpty(fileId)) {
            File file = new File(FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image").getAbsolutePath() + File.separator + "avatarImage");
            if (file.exists()) {
                file.delete();
            }
        } else {
            addSubscribe(ServerApi
                    .getInstance()
                    .downloadFileById(fileId)
                    .observeOn(Schedulers.computation())
                    .doOnNext(new Consumer<DownloadFileResultBean>() {
                        @Override
                        public void accept(DownloadFileResultBean downloadFileResultBean) throws Exception {
                            saveAvatar(downloadFileResultBean);
                        }

                        private void saveAvatar(DownloadFileResultBean downloadFileResultBean) {
                            File dir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "image");
                            downloadFileResultBean.setFileName("avatarImage");
                            FileUtils.downloadFile(downloadFileResultBean, dir.getAbsolutePath(), true, new DownloadListener() {
                                @Override
                                public void onStart(String fileName) {
                                    LogUtils.logDebug(TAG, "开始下载用户头像：" + fileName);
                                }

                                @Override
                                public void onProgress(int currentProgress) {

                                }

                                @Override
                                public void onFinish(String fileName) {
                                    LogUtils.logDebug(TAG, "用户头像下载成功: " + fileName);
                                    EventBus.getDefault().post(new UserRelatedEvent(UserRelatedEvent.MessageId.UPDATE_AVATAR_SUCCESS));
                                }

                                @Override
                                public void onFailure(String fileName) {
                                    LogUtils.logDebug(TAG, "用户头像下载失败: " + fileName);
                                }
                            });
                        }
                    })
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                        @Override
                        public void onError(Throwable e) {
                            LogUtils.logDebug(TAG, "用户头像下载失败2");
                        }
                    }));
        }
    }

    /**
     * Loads the news list, stores it in AppUpgradeManager and reports success to the view. The
     * first item's image is downloaded again only when its file url differs from the first item
     * stored before.
     */
    public void requestAppInfo() {

        addSubscribe(ServerApi
                .getInstance()
                .getAppInformation(1)
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object o) {
                        handleAppInfoList((List<AppInformationBean>) o);
                    }

                    /**
                     * 处理资讯列表，第一条资讯图片有变化时重新下载
                     */
                    private void handleAppInfoList(List<AppInformationBean> appInformationBeans) {
                        // The old url has to be read before setAppInformationList replaces the
                        // list. For example, old first url u1 and new u1 means no download; new u2
                        // means a download; no old list, as after the reset on login or logout,
                        // also means a download.
                        String oldPicUrl = null;
                        List<AppInformationBean> oldBeans = AppUpgradeManager.getInstance().getAppInformationList();
                        if (oldBeans != null && !oldBeans.isEmpty()) {
                            oldPicUrl = oldBeans.get(0).getFileUrl();
                        }
                        LogUtils.logError(TAG, "get info list old picUrl : "+oldPicUrl);
                        AppUpgradeManager.getInstance().setAppInformationList(appInformationBeans);
                        if (mView != null) {
                            mView.showAppInfoListResult(true, null);
                        }
                        // An empty new list skips the download, which also keeps get(0) from being
                        // called on it.
                        if (!appInformationBeans.isEmpty()
                                && (oldPicUrl == null || !oldPicUrl.equals(appInformationBeans.get(0).getFileUrl()))) {
                            downloadResourcePic(AppUpgradeManager.getInstance().getAppInformationList().get(0));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (mView != null) {
                            mView.showAppInfoListResult(false, ErrorUtils.getErrorMessage(e, TAG));
                        }
                    }
                }));
    }

    /**
     * Downloads the image for one news item into savePath after emptying that directory. On
     * success it records the saved path on the bean and shows the bean; on a listener failure it
     * shows null.
     */
    private void downloadResourcePic(final AppInformationBean bean) {
        addSubscribe(ServerApi.getInstance()
                .downloadFileById(bean.getFileUrl())
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(DownloadFileResultBean downloadFileResultBean) throws Exception {
                        saveResourcePic(downloadFileResultBean);
                    }

                    private void saveResourcePic(DownloadFileResultBean downloadFileResultBean) {
                        // The directory is emptied before every news image download, so an image
                        // replaced on the server does not sit next to the new one.
                        FileUtils.deleteDirContents(savePath);
                        String fileName = downloadFileResultBean.getFileName();
                        if (!TextUtils.isEmpty(fileName)) {
                            // Drops any directory part from the server file name so the file lands
                            // directly in savePath. For example, a/b/pic.png becomes pic.png; a
                            // name without a separator is kept as it is.
                            int lastIndex = fileName.lastIndexOf(File.separator);
                            if (lastIndex != -1) {
                                fileName = fileName.substring(lastIndex + 1, fileName.length());
                            }
                        }
                        downloadFileResultBean.setFileName(fileName);
                        FileUtils.downloadFile(downloadFileResultBean, savePath, false, new DownloadListener() {
                            @Override
                            public void onStart(String fileName) {
                                LogUtils.logDebug(TAG, "开始下载资讯图片：" + fileName);
                            }

                            @Override
                            public void onProgress(int currentProgress) {

                            }

                            @Override
                            public void onFinish(String fileName) {
                                LogUtils.logDebug(TAG, "资讯图片下载成功1");
                                // The full path is built from savePath and the name reported by
                                // the listener, and the view reads it from the bean.
                                bean.setSavedFilePath(savePath + File.separator + fileName);
                                if (mView != null) {
                                    mView.showAppInfo(bean);
                                }
                            }

                            @Override
                            public void onFailure(String fileName) {
                                LogUtils.logDebug(TAG, "资讯图片下载失败1");
                                if (mView != null) {
                                    mView.showAppInfo(null);
                                }
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber() {
                    @Override
                    public void onNext(Object o) {
                        logResourceResult((DownloadFileResultBean) o);
                    }

                    private void logResourceResult(DownloadFileResultBean downloadFileResultBean) {
                        LogUtils.logDebug(TAG, "资讯图片下载成功2");
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logWarning(TAG, "资讯图片下载失败2: " + e.getMessage());
                    }
                }));
    }

    /**
     * Fetches the user's devices into DeviceManager. On the first load after login it flags cached
     * upgrade failures and then runs a one-time background setup. Later loads post
     * OperateDeviceEvent LIST and only refresh H5 resources, voice configs and icons. Either way,
     * the catalog is downloaded while AppUpgradeManager does not report it as dismissable.
     */
    public void requestDeviceList() {
        addSubscribe(ServerApi.getInstance()
                .getDevices()
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object o) {
                        handleDeviceList((List<Device>) o);
                    }

                    private void handleDeviceList(List<Device> devices) {
                        DeviceManager.getInstance().setDevices(devices);
                        //处理升级状态
                        if (firstLoad) {
                            // Runs before refreshDevices so the view's first draw already shows
                            // FAIL for devices flagged in the cache. Later loads skip it.
                            dealUpgradeStatus(devices);
                        }
                        if (mView != null) {
                            mView.refreshDevices();
                        }
                        if (firstLoad) {
                            //第一次登录获取设备表
                            firstLoad = false;
                            // The setup runs on the cached executor: H5 resource registration and
                            // MD5 check, latest message, local database update, voice configs,
                            // icon downloads, per-device descriptions, alarm config and bell
                            // switch, and finally the BLE scan.
                            ThreadManager.getCacheExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    H5ResourceManager.getInstance().addDevices(devices);
                                    H5ResourceManager.getInstance().checkAllResourceMd5();
                                    getLatestMessage();//更新最新消息
                                    DataManager.getInstance().updateDevices(devices, UserSession.getInstance().getUser().getOpenId());
                                    VoiceManager.getInstance().syncDeviceConfigs();
                                    //下载料包图标
                                    downloadDeviceIcons(devices);
                                    // Network state is read once for the whole loop. Device
                                    // descriptions are fetched only while online and only for
                                    // devices without attrs, while alarm config and bell-switch
                                    // sync run for every device.
                                    boolean onLine = NetworkUtils.isNetworkConnected(SeatsApp.getInstance());
                                    for (Device device : devices) {
                                        if (onLine) {
                                            if (device.getAttrs() == null) {
                                                DeviceDataReporter.fetchDeviceDesc(device, false);
                                            }
                                        }
                                        DeviceAlarmManager.getInstance().fillAlarmConfig(device);
                                        syncBellSwitch(device);
                                    }
                                    LogUtils.logWarning(TAG, "requestDeviceList locationPermissionGranted : "+ locationPermissionGranted);
                                    // Scans only if handlePermission has already recorded a
                                    // granted location permission. Otherwise the scan can still
                                    // start later from handlePermission, which scans once
                                    // firstLoad is false and devices exist.
                                    if (locationPermissionGranted) {
                                        BleManager.getInstance().startScan(false);
                                    }
                                }
                            });

                        } else {
                            //通知更新设备列表
                            EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.LIST, true));
                            ThreadManager.getCacheExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    LogUtils.logWarning(TAG, "======解压的h5，更新数据列表");
                                    H5ResourceManager.getInstance().checkDevicesResource(devices);
                                    VoiceManager.getInstance().syncDeviceConfigs();
                                    downloadDeviceIcons(devices);
                                }
                            });
                        }
                        // downloadCatalog sets dismissable to true only after a successful
                        // download and unzip, so the catalog is requested on each list load until
                        // one download succeeds.
                        if (!AppUpgradeManager.getInstance().isDismissable()) {
                            downloadCatalog();
                        }
                        if (mView != null) {
                            mView.showDeviceListResult(true, null);
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        super.onError(throwable);
                        LogUtils.logError(TAG, "requestDeviceList fail");
                        if (throwable instanceof ApiException) {
                            ApiException e = (ApiException) throwable;
                            LogUtils.logError(TAG, "requestDeviceList fail, code,message:" + e.getCode() + "," + e.getErrMsg());
                        }
                        // Falls back to the devices saved locally for this openId, but only on the
                        // first load and only when memory holds no devices. firstLoad stays true,
                        // so the next successful response still runs the one-time setup.
                        if (firstLoad && DeviceManager.getInstance().getDevices().isEmpty()) {
                            List<Device> devices = DataManager.getInstance().getDevices(UserSession.getInstance().getUser().getOpenId());
                            DeviceManager.getInstance().setDevices(devices);
                            if (mView != null) {
                                mView.refreshDevices();
                            }
                        }
                        if (mView != null) {
                            mView.showDeviceListResult(false, null);
                        }
                        // LIST with false tells other listeners that the refresh failed, mirroring
                        // the true event posted on later successful loads.
                        EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.LIST, false));
                    }
                }));
    }

    /**
     * Downloads the catalog file into the catalog directory. On success it marks the catalog
     * dismissable, unzips it and posts DOWNLOAD_CATALOG true. On a listener failure or a stream
     * error it clears the mark and posts false, so the next device-list load tries again.
     */
    private void downloadCatalog() {
        //下载目录到指定目录
        addSubscribe(ServerApi.getInstance()
                .downloadDefaultFile()
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(DownloadFileResultBean downloadFileResultBean) throws Exception {
                        saveCatalog(downloadFileResultBean);
                    }

                    private void saveCatalog(DownloadFileResultBean downloadFileResultBean) {
                        File dir = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "catalog");
                        FileUtils.downloadFile(downloadFileResultBean, dir.getAbsolutePath(), true, new DownloadListener() {
                            @Override
                            public void onStart(String fileName) {
                                LogUtils.logDebug(TAG, "开始下载：" + fileName);
                            }

                            @Override
                            public void onProgress(int currentProgress) {

                            }

                            @Override
                            public void onFinish(String fileName) {
                                LogUtils.logDebug(TAG, "层级文件" + fileName + "下载成功，准备解压...");
                                AppUpgradeManager.getInstance().setDismissable(true);
                                // The unzip is started before the success event is posted;
                                // onAppRelatedEvent reacts to that event by redrawing the device
                                // list.
                                ProductCatalog.getInstance().unzipCatalog();
                                EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.DOWNLOAD_CATALOG, true));
                            }

                            @Override
                            public void onFailure(String fileName) {
                                AppUpgradeManager.getInstance().setDismissable(false);
                                LogUtils.logDebug(TAG, "层级文件下载失败：" + fileName);
                                EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.DOWNLOAD_CATALOG, false));
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                    @Override
                    public void onError(Throwable e) {
                        AppUpgradeManager.getInstance().setDismissable(false);
                        LogUtils.logDebug(TAG, "层级文件下载失败2");
                        EventBus.getDefault().post(new AppRelatedEvent(AppRelatedEvent.MessageId.DOWNLOAD_CATALOG, false));
                    }
                }));
    }

    /**
     * Reads the newest stored message for the active user on the io scheduler and shows it on the
     * main thread. Called from the first-load setup and whenever a message is added or deleted.
     */
    public void getLatestMessage() {
        addSubscribe(Single.create(new SingleOnSubscribe<Message>() {
            @Override
            public void subscribe(SingleEmitter<Message> emitter) throws Exception {
                Message message = null;
                if (UserSession.getInstance().isSessionActive()) {
                    List<Message> list = DataManager.getInstance().getMessages(0, 1, UserSession.getInstance().getUser().getOpenId(), null, null);
                    // Only the first element is kept, and the list is cleared afterwards.
                    if (!list.isEmpty()) {
                        message = list.get(0);
                    }
                    list.clear();
                }
                // With no session or no stored message, the value here is null. RxJava 2 turns a
                // null passed to onSuccess into an error, and onError also shows null, so the view
                // receives null either way.
                emitter.onSuccess(message);
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new DisposableSingleObserver() {
                    @Override
                    public void onSuccess(Object o) {
                        handleLatestMessage((Message) o);
                    }

                    private void handleLatestMessage(Message message) {
                        if (mView != null) {
                            mView.showNotice(message);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logError(TAG, "getLatestMessage err:" + e.getMessage());
                        if (mView != null) {
                            mView.showNotice(null);
                        }
                    }
                }));
    }

    /**
     * Sends the new device order. On completion the list is reloaded from the server so that
     * DeviceManager follows the saved order, and then success is reported; errors go to the view
     * with a readable message.
     */
    public void updateDeviceOrder(JSONObject body) {
        addSubscribe(ServerApi.getInstance()
                .updateDeviceOrder(body)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {

                    @Override
                    public void onComplete() {
                        requestDeviceList();
                        if (mView != null) {
                            mView.showOrderResult(true, null);
                        }

                    }
                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String errorMessage = ErrorUtils.getErrorMessage(e, TAG);
                        if (mView != null) {
                            mView.showOrderResult(false, errorMessage);
                        }
                    }
                }));
    }



    /**
     * Removes the user from the device on the server. On success it disconnects the device over
     * BLE if it is still known, drops its alarms and posts DELETE; onOperateDeviceMessageEvent
     * handles DELETE by reloading the device list.
     */
    public void deleteDevice(final String deviceId, String heirId, String userId) {
        addSubscribe(ServerApi.getInstance()
                .removeDeviceUser(deviceId, heirId, userId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        // The lookup runs before the DELETE event triggers the reload, so the
                        // device and its MAC are still in memory.
                        Device device = DeviceManager.getInstance().getDeviceById(deviceId);
                        if (device != null) {
                            BleManager.getInstance().disconnect(device.getMac());
                        }
                        AlarmShowManager.getInstance().removeDevice(deviceId);
                        EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.DELETE));
                        mView.showDeleteResult(true, null);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String errorMessage = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showDeleteResult(false, errorMessage);
                    }
                }));
    }

    /**
     * Fetches the users attached to the device and hands the list to the view together with the
     * same device object, so the view knows which row they belong to.
     */
    public void loadDeviceUsers(final Device device) {
        addSubscribe(ServerApi.getInstance()
                .getFamilyMembers(device.getDeviceId())
                .subscribeWith(new CommonHttpSubscriber(mView) {
                    @Override
                    public void onNext(Object o) {
                        handleDeviceUsers((List<User>) o);
                    }

                    private void handleDeviceUsers(List<User> users) {
                        mView.showDeviceUsers(users, device);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String errorMessage = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showDeviceUsersError(errorMessage);
                    }
                }));
    }

    /**
     * Asks the server to reset the device and reports the id to the view on completion. This
     * method changes no local state.
     */
    public void resetDevice(final String deviceId) {
        addSubscribe(ServerApi.getInstance()
                .resetDevice(deviceId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        mView.onDeviceReset(deviceId);
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String errorMessage = ErrorUtils.getErrorMessage(e, TAG);
                        mView.showResetError(errorMessage);
                    }
                }));
    }

    /**
     * Clears one alarm on the server. The outcome is only logged and nothing local changes.
     */
    public void clearDeviceAlarm(String deviceId, String alarmId) {
        addSubscribe(ServerApi.getInstance()
                .clearAlarm(deviceId, alarmId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        LogUtils.logError(TAG, "clearDeviceAlarm onComplete");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        String errorMessage = ErrorUtils.getErrorMessage(e, TAG);
                        LogUtils.logError(TAG, "clearDeviceAlarm onError : " + errorMessage);
                    }
                }));
    }

    /**
     * Downloads a device's icon into deviceIcon under fileName, the extension-stripped last url
     * segment chosen by downloadDeviceIcons. Completion and failure are reported for every device
     * whose url yields the same stripped name, because devices that share an icon get a single
     * download.
     */
    public void downloadDeviceIcon(final Device device, final String fileName) {
        addSubscribe(ServerApi.getInstance()
                .downloadFileById(device.getFileUrl())
                .observeOn(Schedulers.computation())
                .doOnNext(new Consumer<DownloadFileResultBean>() {
                    @Override
                    public void accept(DownloadFileResultBean downloadFileResultBean) throws Exception {
                        saveDeviceIcon(downloadFileResultBean);
                    }

                    private void saveDeviceIcon(DownloadFileResultBean downloadFileResultBean) {
                        String absolutePath = FileUtils.getOrCreateDir(SeatsApp.getInstance(), "deviceIcon").getAbsolutePath();
                        downloadFileResultBean.setFileName(fileName);
                        FileUtils.downloadFile(downloadFileResultBean, absolutePath, false, new DownloadListener() {
                            @Override
                            public void onStart(String fileName) {
                                LogUtils.logDebug(TAG, "开始下载物料图标：" + fileName);
                            }

                            @Override
                            public void onProgress(int currentProgress) {

                            }

                            @Override
                            public void onFinish(String fileName) {
                                LogUtils.logDebug(TAG, "物料图标" + fileName + "下载成功");
                                List<Device> devices = getDevices();
                                String deviceFileName = null;
                                for (Device device1 : devices) {
                                    String deviceUrl = device1.getFileUrl();
                                    // The same derivation as the caller uses: the text after the
                                    // last slash of the url, then stripImageExtension. A url
                                    // ending /icons/seat.png gives seat.png before stripping.
                                    deviceFileName = FileUtils.stripImageExtension(deviceUrl != null ? deviceUrl.substring(deviceUrl.lastIndexOf("/") + 1) : null);
                                    // The comparison ignores case. A device with a null url gets a
                                    // null name and never matches.
                                    if (fileName != null && fileName.equalsIgnoreCase(deviceFileName)) {
                                        mView.showDeviceIconDownloaded(device1.getDeviceId());
                                    }
                                }
                            }


                            @Override
                            public void onFailure(String fileName) {
                                LogUtils.logDebug(TAG, "物料图标下载失败：" + fileName);
                                List<Device> devices = getDevices();
                                String deviceFileName = null;
                                for (Device d : devices) {
                                    String fileUrl = d.getFileUrl();
                                    deviceFileName = FileUtils.stripImageExtension(fileUrl != null ? fileUrl.substring(fileUrl.lastIndexOf("/") + 1) : null);

                                    if (fileName != null && fileName.equalsIgnoreCase(deviceFileName)) {
                                        mView.showDeviceIconError(d.getDeviceId());
                                    }
                                }
                            }
                        });

                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new CommonHttpSubscriber<DownloadFileResultBean>() {
                    @Override
                    public void onError(Throwable throwable) {
                        // Stream errors are mapped to devices through the same name comparison,
                        // using the fileName captured from the outer call.
                        LogUtils.logError(TAG, "downLoadFile" + throwable.getMessage());
                        List<Device> devices = getDevices();
                        String deviceFileName = null;
                        for (Device d : devices) {
                            String fileUrl = d.getFileUrl();
                            deviceFileName = FileUtils.stripImageExtension(fileUrl != null ? fileUrl.substring(fileUrl.lastIndexOf("/") + 1) : null);

                            if (fileName != null && fileName.equalsIgnoreCase(deviceFileName)) {
                                mView.showDeviceIconError(d.getDeviceId());
                            }
                        }
                    }
                }));
    }

    /**
     * 开始每小时刷新
     */
    private void startHourlyRefresh() {

        // Any running timer is disposed first, so repeated logins do not leave several hourly
        // timers running.
        if (weatherTimer != null && !weatherTimer.isDisposed()) {
            weatherTimer.dispose();
        }
        // An initial delay of 0 fires one tick immediately and then one every hour. Ticks are
        // delivered on the main thread, where the location callback also reads these flags.
        weatherTimer = Observable.interval(0, 1, TimeUnit.HOURS)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Every tick asks for an upload. A location request starts only when no
                        // weather update is pending, so an unanswered earlier request is not
                        // duplicated and its result will carry the upload.
                        uploadFlag = true;
                        if (!weatherUpdateFlag) {
                            weatherUpdateFlag = true;
                            LocationManager2.getInstance().addCallback(locationListener);
                            LocationManager2.getInstance().startLocation();
                        }
                    }
                });
    }

    /**
     * 开始刷新token
     */
    private void startTokenRefresh() {

        if (tokenTimer != null && !tokenTimer.isDisposed()) {
            tokenTimer.dispose();
        }
        // The first refresh comes 30 minutes after start, then one every 30 minutes, with no
        // immediate tick.
        tokenTimer = Observable.interval(30, 30, TimeUnit.MINUTES)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        refreshToken();
                    }
                });
    }
    /**
     * Sends longitude and latitude as strings. The hourly failure path passes two empty strings.
     * The result is only logged.
     */
    public void uploadUserLocation(String lon, String lat) {
        addSubscribe(ServerApi.getInstance()
                .updateLocation(lon,lat)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        LogUtils.logError(TAG, "上传用户位置信息成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logError(TAG, "上传用户位置信息失败："+e.getMessage());
                    }
                }));
    }

    /**
     * Called only from tokenTimer ticks. Apart from the base subscriber's error handling, the
     * outcome is only logged.
     */
    private void refreshToken() {
        addSubscribe(ServerApi.getInstance()
                .refreshToken()
                .subscribeWith(new CommonHttpSubscriber<ServerRefreshTokenBean>(mView) {
                    @Override
                    public void onComplete() {
                        LogUtils.logError(TAG, "刷新token成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logError(TAG, "刷新token失败："+e.getMessage());
                    }
                }));
    }

    /**
     * Reports a click on the news item newsId. The outcome is only logged and nothing local
     * changes.
     */
    public void reportNewsClick(int newsId) {
        addSubscribe(ServerApi.getInstance()
                .reportClick(0, newsId)
                .subscribeWith(new CommonHttpSubscriber<NoDataBean>(mView) {
                    @Override
                    public void onComplete() {
                        LogUtils.logError(TAG, "上报点击资讯成功");
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                        LogUtils.logError(TAG, "上报点击资讯失败："+e.getMessage());
                    }
                }));
    }

    /**
     * Starts at most one download per distinct icon file name within one call; later devices with
     * the same name are only flagged as downloading. A download starts when the url is not null
     * and no bitmap for that name loads from disk.
     */
    private void downloadDeviceIcons(List<Device> devices) {
        List<String> downloads = new ArrayList<>();
        String deviceFileName = null;
        Bitmap deviceBitmap = null;
        for (Device device : devices) {
            String deviceUrl = device.getFileUrl();
            deviceFileName = null;
            if (deviceUrl != null) {
                deviceFileName = deviceUrl.substring(deviceUrl.lastIndexOf("/") + 1);
            }
            boolean isDownloading = false;
            // Checks only the names started in this call. The list is local, so a download still
            // running from an earlier call is not seen here.
            for (String str : downloads) {
                if (str.equals(deviceFileName)) {
                    isDownloading = true;
                }
            }
            if (isDownloading) {
                device.setMaterialPicDownloading(true);
            } else {
                if (deviceFileName != null) {
                    deviceBitmap = FileUtils.loadDeviceIconBitmap(deviceFileName);
                }

                //下载图标
                if (deviceUrl != null && deviceBitmap == null) {
                    downloads.add(deviceFileName);
                    device.setMaterialPicDownloading(true);
                    // The name with its extension is recorded and used for the disk check, while
                    // the extension-stripped name becomes the saved file name and the key the
                    // callbacks match on.
                    downloadDeviceIcon(device, FileUtils.stripImageExtension(deviceFileName));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetConnectChangeEvent(NetConnectChangeEvent event) {
        // Only the two known ids reach the view; other ids are ignored.
        if (event.getId() == NetConnectChangeEvent.MessageId.NETWORK_AVAILABLE) {
            if (mView != null) {
                mView.showNetworkAvailable();
            }
        } else if (event.getId() == NetConnectChangeEvent.MessageId.NETWORK_UNAVAILABLE) {
            if (mView != null) {
                mView.showNetworkUnavailable();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserRelatedEvent(UserRelatedEvent event) {
        LogUtils.logError(TAG, "UserRelatedEvent event:" + event.getId() + "," + event.getPayload());
        // LOGIN_SUCCESS clears everything tied to the previous account before loading the new one.
        // firstLoad returns to true, the news list is cleared so requestAppInfo downloads the
        // first image again, and all BLE links, alarms and in-memory devices are dropped. The
        // three requests run concurrently, and the timers start last.
        if (event.getId() == UserRelatedEvent.MessageId.LOGIN_SUCCESS) {
            //登录成功
            firstLoad = true;
            //用户登录或切换账号需要消除appinfo缓存
            AppUpgradeManager.getInstance().setAppInformationList(null);
            // Set here too, so that any poster of LOGIN_SUCCESS leaves the session active.
            UserSession.getInstance().setSessionActive(true);
            //断开所有的蓝牙连接
            BleManager.getInstance().disconnectAll();
            //清除报警列表
            AlarmShowManager.getInstance().clearAll();
            //清空内存中的设备
            DeviceManager.getInstance().clearDevices();
            // Lets the FIND_DEVICE handler connect scanned devices that were connected before.
            AppConfig.autoConnectEnabled = true;
            requestDeviceList();
            getUserInfo();
            requestAppInfo();
            mView.showLoginResult(true, null);
            startHourlyRefresh();
            startTokenRefresh();
        } else if (event.getId() == UserRelatedEvent.MessageId.LOGIN_FAIL) {
            //登录失败
            mView.showLoginResult(false, null);
            //关闭定时检查
            if (weatherTimer != null && !weatherTimer.isDisposed()) {
                weatherTimer.dispose();
                weatherTimer = null;
            }
            if (tokenTimer != null && !tokenTimer.isDisposed()) {
                tokenTimer.dispose();
                tokenTimer = null;
            }
        } else if (event.getId() == UserRelatedEvent.MessageId.LOGOUT) {
            // Logout clears the news list and stops both timers. Unlike LOGIN_FAIL, it reports
            // showLoggedOut instead of a login result.
            AppUpgradeManager.getInstance().setAppInformationList(null);
            mView.showLoggedOut();
            //关闭定时检查
            if (weatherTimer != null && !weatherTimer.isDisposed()) {
                weatherTimer.dispose();
                weatherTimer = null;
            }
            if (tokenTimer != null && !tokenTimer.isDisposed()) {
                tokenTimer.dispose();
                tokenTimer = null;
            }
        } else if (event.getId() == UserRelatedEvent.MessageId.DEVICE_UNBIND) {
            // The payload is a Message carrying the unbound device id. The device is disconnected
            // and its alarms removed before the list is fetched again, because after the fetch it
            // may no longer be found. The list is requested even when the payload is null.
            Message message = (Message) event.getPayload();
            if (message != null) {
                String deviceId = message.getDeviceId();
                Device device = DeviceManager.getInstance().getDeviceById(deviceId);
                if (device != null) {
                    BleManager.getInstance().disconnect(device.getMac());
                }

                //移除报警列表元素
                AlarmShowManager.getInstance().removeDevice(deviceId);
            }
            requestDeviceList();
        } else if (event.getId() == UserRelatedEvent.MessageId.DEVICE_TRANSFER) {
            Message message = (Message) event.getPayload();
            if (message != null) {
                Device device = DeviceManager.getInstance().getDeviceById(message.getDeviceId());
                if (device != null) {
                    // Only the in-memory device is changed, its host set to 1; nothing is fetched
                    // again.
                    device.setHost(1);
                }

            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAppRelatedEvent(AppRelatedEvent event) {
        if (event.getId() == AppRelatedEvent.MessageId.DOWNLOAD_CATALOG) {
            LogUtils.logError(TAG, "AppRelatedEvent event:" + event.getId() + "," + event.getPayload());
            boolean success = (boolean) event.getPayload();
            // On success the view redraws the devices so it picks up the catalog just unzipped by
            // downloadCatalog. A failure changes nothing here.
            if (success) {
                mView.refreshDevices();
            }
        }
    }

    /**
     * 未读消息更新
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgReceiverEvent(MsgReceiverEvent event) {
        // Both adding and deleting can change which message is newest, so the notice is reloaded
        // in either case.
        if (event.getId() == MsgReceiverEvent.MessageId.ADD_MESSAGE || event.getId() == MsgReceiverEvent.MessageId.DELETE_MESSAGE) {
            getLatestMessage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBleMessageEvent(BleMessageEvent event) {
        switch (event.getId()) {
            case ALARM_STATUS://收到报警
                // arg1 is a String that is passed straight to the view.
                mView.showAlarmStatus((String) event.getArg1());
                break;

            case CLEAR_SERVER_ALARM:
                // arg1 carries the list of devices whose alarms the view should clear.
                List<Device> devices = (List<Device>) event.getArg1();

                mView.clearDeviceAlarms(devices);
                break;
            case FIND_DEVICE: {
                Device scanDevice = (Device) event.getArg1();
                BluetoothDevice remoteDevice = (BluetoothDevice) event.getArg2();
                // Auto-connect applies only to scan results with no BluetoothDevice attached whose
                // MAC matches a known device that has connected before, and only while
                // autoConnectEnabled is set. This call passes false for both flags, while
                // connectDevicesByModel passes true first.
                if (remoteDevice == null && scanDevice != null && scanDevice.getMac() != null) {
                    Device device = DeviceManager.getInstance().getDeviceByMac(scanDevice.getMac());
                    if (device != null && device.isHasConnected() && AppConfig.autoConnectEnabled) {
                        BleManager.getInstance().connect(device.getMac(),false, false);
                    }
                }
                break;
            }
            case CONNECT_STATUS: {
                JSONObject connectStatusObj = (JSONObject) event.getArg1();
                mView.showConnectStatus(connectStatusObj.optString("to"));
                // The to field holds the MAC. The online flag is read only when present, so a
                // status without it only updates the view.
                String mac = connectStatusObj.optString("to");
                if (connectStatusObj.has("online")) {
                    boolean online = connectStatusObj.optBoolean("online");
                    final Device device = DeviceManager.getInstance().getDeviceByMac(mac);
                    if (online && device != null) {
                        // 设备连接成功，延迟300ms后下发报警配置
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                DeviceAlarmManager.getInstance().sendSystemAlarmConfig(device, false);
                            }
                        }, 300);
                    }
                }
                break;
            }
            // Status changes and progress updates both refresh the row of the device given in
            // arg1.
            case UPGRADE_STATUS:
            case UPGRADE_PROGRESS:

                String deviceId = (String) event.getArg1();
                mView.showUpgradeStatus(deviceId);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOperateDeviceMessageEvent(OperateDeviceEvent event) {
        switch (event.getId()) {
            // Adding and deleting a device both reload the full list from the server rather than
            // editing it locally.
            case ADD:
                requestDeviceList();
                break;
            case DELETE:
                requestDeviceList();
                break;
            case EDIT:
                // EDIT reports success with the payload string and does not reload the list.
                mView.showEditResult(true, (String) event.getPayload(), null);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeviceResourceEvent(DeviceResourceEvent event) {
        // The payload is read as a model id before the switch, whatever the event id.
        String modelId = (String) event.getPayload();
        switch (event.getId()) {
            case DOWNLOAD_FINISH:
                // Once resources for a model finish downloading, devices of that model that are
                // not connected get connected.
                connectDevicesByModel(modelId);
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAlarmConfigEvent(AlarmMessageEvent event) {
        switch (event.getId()) {
            case UPDATE_BELL_SWITCH:
                LogUtils.logError(TAG, "onAlarmConfigEvent UPDATE_BELL_SWITCH");
                // The payload is the model id whose bell switch setting changed.
                refreshBellSwitch(((String) event.getPayload()));
                break;

            default:
                break;
        }
    }

    /**
     * Runs syncBellSwitch again for every device of modelId. Each device's getModelId must not be
     * null, since equals is called on it.
     */
    private void refreshBellSwitch(String modelId) {
        List<Device> devices = getDevices();
        for (Device device : devices) {
            if (device.getModelId().equals(modelId)) {
                syncBellSwitch(device);
            }
        }
    }

    /**
     * 某一类料包下载完成，连接指定类型设备
     *
     * @param modelId 料包Id
     */
    private void connectDevicesByModel(String modelId) {
        // Only devices in NOT_CONNECT are touched; devices in any other connection status are left
        // alone.
        List<Device> devices = DeviceManager.getInstance().getDevices();
        for (Device device : devices) {
            if (device.getModelId().equals(modelId) && device.getConnectStatus() == Device.ConnectStatus.NOT_CONNECT) {
                BleManager.getInstance().connect(device.getMac(),true, false);
            }
        }
    }

    /**
     * 处理升级状态
     */
    private void dealUpgradeStatus(List<Device> deviceList) {

        // The cache holds a JSON object keyed by device id, and a true value marks that device
        // FAIL. For example, {d1: true, d2: false} flags only d1; missing ids default to false. An
        // empty entry does nothing, and a parse error is logged with the list left as it is.
        try {
            String json = CacheManager.getInstance().getString("deviceUpgradeStatus", "");
            if (!TextUtils.isEmpty(json)) {
                JSONObject obj = new JSONObject(json);
                for (Device device : deviceList) {
                    if (obj.optBoolean(device.getDeviceId(), false)) {
                        device.setUpgradeStatus(Device.UpgradeStatus.FAIL);
                    }
                }
            }
        } catch (Exception e) {
            LogUtils.logError(TAG,"dealDeviceLatestUpgradeStatus error : "+e.getMessage());
        }
    }

    /**
     * 从服务器同步 自定义报警铃声开关
     */
    private void syncBellSwitch(final Device device) {
        // 获取设备协议
        Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
        // Needs the BLE protocol for the device's MAC; without one, only a warning is logged. A
        // custom_bell_switch value of -1 also skips the request. Otherwise the switch value is
        // sent as a string, and on success it is passed back as an int together with the server's
        // enable flag to AlarmShowManager.
        if (protocol != null) {
            if (protocol.getCustom_bell_switch() != -1) {
                // 从服务器获取铃声开关设置
                addSubscribe(ServerApi.getInstance()
                        .getAlarmLanSet(device.getDeviceId(), String.valueOf(protocol.getCustom_bell_switch()), 2)
                        .subscribeWith(new CommonHttpSubscriber(mView) {
                            @Override
                            public void onNext(Object o) {
                                handleAlarmLanSet((AlarmLanSetInfo) o);
                            }

                            private void handleAlarmLanSet(AlarmLanSetInfo info) {
                                AlarmShowManager.getInstance().setBellEnable2(device, Integer.valueOf(String.valueOf(protocol.getCustom_bell_switch())).intValue(), info.isEnable());
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                super.onError(throwable);
                                LogUtils.logError(TAG, "getAlarmLanSet : " + device.getDeviceId() + "," + throwable.getMessage());
                            }
                        })
                );
            }
        } else {
            LogUtils.logWarning(TAG, "protocol null : " + device.getDeviceId());
        }
    }

    /**
     * super.destroy handles the subscriptions added through addSubscribe. The two timers were not
     * added that way, so they are disposed here, and the listener is removed so LocationManager2
     * no longer calls into this presenter.
     */
    @Override
    public void destroy() {
        super.destroy();
        if (weatherTimer != null && !weatherTimer.isDisposed()) {
            weatherTimer.dispose();
            weatherTimer = null;
        }
        if (tokenTimer != null && !tokenTimer.isDisposed()) {
            tokenTimer.dispose();
            tokenTimer = null;
        }
        LocationManager2.getInstance().removeCallback(locationListener);
    }
}
