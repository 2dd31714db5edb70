/*
 * Declares the contract of the main device screen. The Presenter takes requests such as deleting,
 * saving or resetting a device, loading users, baby info, versions, unread counts and alarm
 * settings, and downloading files; nine of its methods take event-bus events. Answers reach the
 * View through its on..., show... and open... callbacks. Most failures arrive on show...Error
 * methods, while showAlarmExist and showLanAlarmSetInfo fold the error message into a second
 * argument.
 */
package com.elnomex.seats.contract.device.operate;

import android.bluetooth.BluetoothDevice;

import com.elnomex.seats.base.BasePresenter;
import com.elnomex.seats.base.BaseView;
import com.elnomex.seats.model.bean.AlarmExistInfo;
import com.elnomex.seats.model.bean.AlarmLanSetInfo;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceAlarmConfig;
import com.elnomex.seats.model.bean.DeviceVersion;
import com.elnomex.seats.model.bean.User;
import com.tbruyelle.rxpermissions2.Permission;

import java.util.List;

import org.json.JSONObject;
import com.elnomex.seats.eventbus.AlarmMessageEvent;
import com.elnomex.seats.eventbus.AppRelatedEvent;
import com.elnomex.seats.eventbus.BleMessageEvent;
import com.elnomex.seats.model.bean.DeviceH5Resource;
import com.elnomex.seats.eventbus.DeviceNativeEvent;
import com.elnomex.seats.eventbus.DeviceResourceEvent;
import com.elnomex.seats.eventbus.MsgReceiverEvent;
import com.elnomex.seats.eventbus.NetConnectChangeEvent;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.tbruyelle.rxpermissions2.RxPermissions;
import com.elnomex.seats.eventbus.UserRelatedEvent;

public interface DeviceContract {
    interface View extends BaseView {
        void onDeviceDeleted();

        void closeDevicePage();

        void onBluetoothSwitched(boolean on);

        void openAboutDevice(String aboutData);

        /**
         * Keyed by an int alarm id, unlike onCloseAlarmDialog, which takes a device id.
         */
        void onDismissAlarmDialog(int alarmId);

        void onMessagesChanged();

        void onDeleteDeviceRequested(String deviceId);

        /**
         * On failure the info is null and the error message comes as the second argument.
         */
        void showAlarmExist(AlarmExistInfo alarmExistInfo, String errorMsg);

        void onLanAlarmSetSaved(AlarmLanSetInfo alarmLanSetInfo);

        void onDeviceVersionChanged(String deviceId);

        void onThirdShare(JSONObject shareJson);

        /**
         * showBabyDetail and showBabyInfoError take plain Object, so caller and View must agree on
         * the runtime type.
         */
        void showBabyDetail(Object object);

        /**
         * Carries the device id with the message, so a failed clear can be tied to one device.
         */
        void showClearAlarmError(String deviceId, String message);

        void onScanStopped();

        void showDeviceVersion(DeviceVersion deviceVersion);

        void onDeviceListLoaded();

        void openMessageList(String deviceId);

        void onResourceDownloaded(String modelId, boolean success);

        void onAlarmConfigReset(String deviceId);

        /**
         * Same info bean as onLanAlarmSetSaved; on failure the info is null and the error message
         * comes as the second argument.
         */
        void showLanAlarmSetInfo(AlarmLanSetInfo info, String errorMsg);

        void onDeviceUsersLoaded(List<User> users);

        void openModifyName(String deviceId);

        void onUpgradeStatusChanged(String deviceId);

        void onClearAlarmRequested(String request);

        void onBabyInfoDeleted(String deviceId);

        void onHttpReqResult(String result);

        void onPostData(JSONObject dataJson);

        void onDeviceUnbound(String deviceId);

        void onDeviceReset(String deviceId);

        /**
         * Takes a MAC address rather than a device id.
         */
        void onHardwareVersionRead(String mac);

        void showDeviceUsersError(String msg);

        void onAlarmConfigRequested(String request);

        void onModuleDownloaded(String localPath);

        void showUnreadMsgCount(int count);

        void openBabyInfo(String deviceId);

        void onAlarmConfigResult(String result);

        void onThirdShareResult(boolean success);

        void showDeleteError(String errorMsg);

        void openDeviceUsers(String deviceId);

        void onUpgradeRequested(String deviceId);

        /**
         * Pairs a device id with an int signal reading.
         */
        void showRssi(String deviceId, int rssi);

        void onModuleDownloadFailed(String errorInfo);

        /**
         * Passes the app's Device bean together with an Android BluetoothDevice.
         */
        void onDeviceFound(Device device, BluetoothDevice bluetoothDevice);

        void onPermissionResult(Permission permission);

        void onCloseAlarmDialog(String deviceId);

        void onH5QueryDevice(String deviceId);

        void onDeviceTransferred(String deviceId);

        void showVersionError(String message);

        void onConnectStatus(JSONObject statusJson);

        /**
         * Unlike the String-message errors elsewhere, this takes an int code beside the Object
         * message.
         */
        void showBabyInfoError(int code, Object message);

        void onAlarmCleared(String deviceId);

        void showResetError(String message);

        void onNetworkChanged(boolean available);

        void openShareDevice(String deviceId);

        /**
         * Hands back the AlarmLanSetInfo along with the message; onLanAlarmSetSaved takes the same
         * bean on success.
         */
        void showSaveLanAlarmSetError(AlarmLanSetInfo info, String message);

        void onPermissionError(Throwable throwable);

        /**
         * isIcon picks the status icon (true) or the dialog (false); show picks show (true) or
         * remove (false).
         */
        void showAlarmConfig(String deviceId, DeviceAlarmConfig alarmConfig, boolean isIcon,
                             boolean show);
    }

    interface Presenter extends BasePresenter<View> {
        /**
         * Besides the device and user ids, takes an heirId.
         */
        void deleteDevice(String deviceId, String heirId, String userId);
        void getDeviceUsers(String deviceId);
        /**
         * The only Presenter method here that returns a value, a DeviceH5Resource looked up by
         * model id, instead of answering through the View.
         */
        DeviceH5Resource getH5Resource(String modelId);
        void saveDevice(Device device);
        void loadBabyInfo(String deviceId);
        void onDeviceNativeEvent(DeviceNativeEvent nativeEvent);
        /**
         * The caller supplies the RxPermissions instance; the View's onPermissionResult and
         * onPermissionError take the rxpermissions2 outcome types.
         */
        void requestLocationPermission(RxPermissions rxPermissions);
        void updateAlarmConfig(String deviceId, JSONObject alarmInfo);
        /**
         * Takes the whole Device, whereas resetDevice and most other requests take only its id.
         */
        void getDeviceVersion(Device device);
        /**
         * Keyed by a receiver string rather than a device id; showUnreadMsgCount takes the count
         * as an int.
         */
        void getUnreadMsgCount(String receiver);
        void downloadFile(String fileId, String fileName);
        void resetDevice(String deviceId);
        void clearDeviceAlarm(String deviceId, String alarmStr);
        /**
         * Both alarm lookups take a dvid alongside the device id; getLanAlarmSetInfo adds an int
         * type.
         */
        void getAlarmExistInfo(String deviceId, String dvid);
        void getLanAlarmSetInfo(String deviceId, String dvid, int type);
        /**
         * Takes the whole AlarmLanSetInfo bean, the type that onLanAlarmSetSaved and
         * showSaveLanAlarmSetError both hand back.
         */
        void saveLanAlarmSet(AlarmLanSetInfo info);
        void onBleMessageEvent(BleMessageEvent event);
        void onDeviceResourceEvent(DeviceResourceEvent event);
        void onAlarmConfigEvent(AlarmMessageEvent event);
        void onMsgReceiverEvent(MsgReceiverEvent event);
        void onUserRelatedEvent(UserRelatedEvent userEvent);
        void onOperateDeviceMessageEvent(OperateDeviceEvent event);
        void onNetConnectChangeEvent(NetConnectChangeEvent event);
        void onAppRelatedEvent(AppRelatedEvent event);
    }
}
