/*
 * Wraps a Baidu LocationClient behind a shared instance and hands each fix to registered
 * LocationCallback objects. startLocation starts the client or asks a running one for a new
 * result. The listener then either ignores the result, reports failure to every callback while
 * keeping them registered, or stores the fix in lastLocation, delivers it to every callback,
 * unregisters them all and stops the client. A callback is thus one-shot for success but sees
 * every failure until a fix arrives.
 */
package com.elnomex.seats.ble;

import android.os.Build;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.elnomex.seats.app.SeatsApp;
import com.elnomex.seats.model.bean.LocationBean;
import com.elnomex.seats.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationManager2 {
    private static final String TAG = LocationManager2.class.getSimpleName();

    private LocationClient client;

    private LocationClientOption locationOption;

    /**
     * Guards starting and stopping the client; callbacks use the separate callbackLock, and the
     * listener leaves that block before calling stopLocation, so it never holds both.
     */
    private Object lock = new Object();

    /**
     * Created once and then updated in place on each fix, so a reference returned earlier reflects
     * later fixes too.
     */
    private LocationBean lastLocation;
    private static volatile LocationManager2 instance = null;

    private List<LocationCallback> callbacks;
    private final byte[] callbackLock;

    private LocationManager2() {
        callbacks = new ArrayList<>();
        callbackLock = new byte[0];
        client = new LocationClient(SeatsApp.getInstance());
        client.setLocOption(getLocationOption());
        client.registerLocationListener(locationListener);
    }

    public static LocationManager2 getInstance() {
        if (instance == null) {
            synchronized (UserSession.class) {
                if (instance == null) {
                    instance = new LocationManager2();
                }
            }
        }
        return instance;
    }

    public void addCallback(LocationCallback callback) {
        synchronized (callbackLock) {
            callbacks.add(callback);
        }
    }

    public void removeCallback(LocationCallback callback) {
        synchronized (callbackLock) {
            callbacks.remove(callback);
        }
    }

    /**
     * 获取百度定位SDK默认参数设置
     */
    public LocationClientOption getLocationOption() {
        if (locationOption == null) {
            locationOption = new LocationClientOption();
            locationOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
            locationOption.setCoorType("bd09ll");
            locationOption.setScanSpan(3000);
            locationOption.setIsNeedAddress(true);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setNeedDeviceDirect(false);
            locationOption.setLocationNotify(false);
            locationOption.setIgnoreKillProcess(true);
            locationOption.setIsNeedLocationDescribe(true);
            locationOption.setIsNeedLocationPoiList(true);
            locationOption.SetIgnoreCacheException(false);
        }
        return locationOption;
    }

    /**
     * 开启百度定位SDK
     */
    public void startLocation() {
        // Calling again while running does not restart the client but triggers requestLocation, so
        // repeated calls each yield another result for the listener.
        synchronized (lock) {
            if (client != null && !client.isStarted()) {
                client.start();
            } else if (client != null && client.isStarted()) {
                client.requestLocation();
            }
        }
    }

    /**
     * 停止定位
     */
    public void stopLocation() {
        synchronized (lock) {
            if (client != null && client.isStarted()) {
                client.stop();
            }
        }
    }

    /**
     * 重新启动定位,仅在android系统7.0及以上
     */
    public void restartLocation() {
        // Only on API level 24 or higher; below that the call does nothing. It takes no lock,
        // unlike startLocation and stopLocation.
        if (Build.VERSION.SDK_INT >= 24) {
            if (client != null) {
                client.restart();
            }
        }
    }

    /**
     * 当调用了开启百度定位SDK后 收到定位结果就会回调这个方法
     */
    private BDAbstractLocationListener locationListener = new BDAbstractLocationListener() {
        @Override
        public void onReceiveLocation(BDLocation bdLocation) {
            if (bdLocation != null) {
                LogUtils.logError(TAG, "onReceiveLocation getLocType : " + bdLocation.getLocType());
                //百度定位错误（167）时忽略
                if (bdLocation.getLocType() == 167) {
                    return;
                }
                //百度定位失败
                if (bdLocation.getLatitude() == Double.MIN_VALUE || bdLocation.getLongitude() == Double.MIN_VALUE) {
                    synchronized (callbackLock) {
                        // Iterating a copy lets a callback add or remove itself from inside the
                        // call, because the monitor is reentrant for the same thread and the real
                        // list is not being iterated.
                        for (LocationCallback callback : new ArrayList<>(callbacks)) {
                            callback.onLocationFailed();
                        }
                    }
                    return;
                }
                //百度定位成功
                LogUtils.logError(TAG, "province,city,district,cityCode,adCode:" + bdLocation.getProvince() +
                        "," + bdLocation.getCity() + "," + bdLocation.getDistrict() + "," + bdLocation.getCityCode() + "," + bdLocation.getAdCode());
                if (lastLocation == null) {
                    lastLocation = new LocationBean();
                }
                lastLocation.setLatitude(bdLocation.getLatitude());
                lastLocation.setLongitude(bdLocation.getLongitude());
                lastLocation.setProvince(bdLocation.getProvince());
                lastLocation.setCity(bdLocation.getCity());
                lastLocation.setDistrict(bdLocation.getDistrict());
                //定位到结果后停止定位
                synchronized (callbackLock) {
                    // The list is cleared before notifying, so a callback that registers again
                    // from inside onLocationReceived stays registered for the next fix.
                    List<LocationCallback> received = new ArrayList<>(callbacks);
                    callbacks.clear();
                    for (LocationCallback callback : received) {
                        callback.onLocationReceived(lastLocation);
                    }
                }
                // Runs after callbackLock is released; the client stays stopped until
                // startLocation is called again.
                stopLocation();
            }
        }
    };

    public LocationBean getLastLocation() {
        return lastLocation;
    }

    public interface LocationCallback {
        void onLocationReceived(LocationBean locationBean);

        void onLocationFailed();
    }
}
