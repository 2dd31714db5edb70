/*
 * Defines the largest view contract here, for the main fragment. It covers network availability,
 * the district and weather, app info and notices, and permission results. It also covers the
 * device list with per-device alarm, reset, icon, upgrade and connection callbacks, device users,
 * and login, order, edit and delete outcomes. Most device callbacks identify the device by its id
 * string.
 */
package com.elnomex.seats.contract.main;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.AppInformationBean;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.Message;
import com.elnomex.seats.model.bean.User;
import com.elnomex.seats.model.bean.WeatherInfoBean;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

public interface MainFragmentContract {

    interface Presenter extends BasePresenter<View> {
    }

    interface View extends BaseView {

        void showNetworkUnavailable();
        void showNetworkAvailable();
        void showDistrict(String district);
        /**
         * Device-scoped callbacks from here on take a deviceId string, so the view must find the
         * matching device itself.
         */
        void showAlarmStatus(String deviceId);
        void onDeviceReset(String deviceId);
        void showDeviceIconError(String deviceId);
        void showResetError(String message);
        void showDeviceIconDownloaded(String deviceId);
        void showPermissionError(Throwable throwable);
        void showLoggedOut();
        void refreshDevices();
        void showPermissionResult(Permission permission);

        void showAppInfo(AppInformationBean appInformationBean);
        void showNotice(Message notice);

        void showWeather(WeatherInfoBean weatherInfoBean);
        void showUpgradeStatus(String deviceId);

        /**
         * Connection status is keyed by a MAC address string rather than a device id.
         */
        void showConnectStatus(String mac);

        /**
         * Receives a whole list of Device objects, unlike the single-device callbacks above.
         */
        void clearDeviceAlarms(List<Device> devices);
        void showDeviceUsersError(String message);
        void showWeatherPicResult(boolean success);
        void showAppInfoListResult(boolean success, String message);

        /**
         * Passes the Device along with its users, so the view knows which device the list belongs
         * to.
         */
        void showDeviceUsers(List<User> userList, Device device);

        void showDeviceListResult(boolean success, String message);

        void showLoginResult(boolean success, String message);
        void showOrderResult(boolean success, String message);
        /**
         * The edit outcome carries the device id and an sn string instead of a message.
         */
        void showEditResult(boolean success, String deviceId,String sn);

        void showDeleteResult(boolean success, String message);
    }
}
