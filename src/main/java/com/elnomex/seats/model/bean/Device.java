/*
 * Models one bound device: identity and binding fields, plus the live connection, status, battery,
 * alarm and firmware-upgrade state kept while the app talks to it. Values the device reports are
 * collected key by key in a JSONObject, and getAllStatus bundles them with the alarm configuration
 * as JSON. clearStatus resets the per-connection values. updateData carries runtime state from
 * another instance onto this one and has DeviceAlarmManager fill the alarm configuration again.
 */
package com.elnomex.seats.model.bean;

import com.elnomex.seats.ble.DeviceAlarmManager;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class Device {

    /**
     * The fields from uuid down to id change only through their setters; neither updateData nor
     * clearStatus touches them.
     */
    private String uuid;
    private String brandName;
    private int orderNo;
    private int productId;
    private String shareFrom;
    private String modelId;
    private String deviceVer;
    private String deviceId;
    private String deviceName;
    private String resVer;
    private String productName;
    private String mac;
    private String modelName;
    private String uid;
    private String bindTime;
    private int brandId;
    private int host;
    private int online;
    private int babyConfig;
    private int id;
    /**
     * May be null; getAllStatus then writes an empty string for it, and updateData clears it
     * before DeviceAlarmManager fills it again.
     */
    private List<DeviceAlarmConfig> alarmConfig;
    private List<DeviceAlarmInfo> alarmInfo;
    private List<Attribute> attrs;
    /**
     * Read by is7100B; a null value makes that check false.
     */
    private String hardwareModelInfo;

    private DeviceVersion version;
    /**
     * A new device starts as NOT_CONNECT until setConnectStatus changes it.
     */
    private ConnectStatus connectStatus = ConnectStatus.NOT_CONNECT;
    /**
     * Holds the current connection's values as one string per key; clearStatus replaces it with a
     * fresh object.
     */
    private JSONObject status = new JSONObject();
    private JSONObject lastStatus = new JSONObject();

    /**
     * Both times start at 0; updateData copies onlineTime but not offlineTime.
     */
    private long onlineTime = 0;
    private long offlineTime = 0;
    /**
     * Starts at 100, the same value clearStatus restores, while batteryLimit goes back to 0.
     */
    private int batteryValue = 100;//电量
    private int batteryLimit = 0;//电池最低电压值
    /**
     * clearStatus sets this to null; updateData copies it from the source device.
     */
    private DeviceAlarmConfig lastDialogAlarmConfig;//上次弹窗的警报记录

    /**
     * Copied by updateData and not reset by clearStatus.
     */
    private UpgradeStatus upgradeStatus = UpgradeStatus.NOT;

    /**
     * Both flags are copied by updateData and left alone by clearStatus.
     */
    private boolean isDownloading;//是否正在下载
    private boolean isUpgrading;//是否正在升级

    /**
     * Signal strength readings; getRssiValues hands out this same list, and after updateData it is
     * shared with the source device.
     */
    private ArrayList<Integer> rssiValues = new ArrayList<>();

    private boolean hasConnected = true;//该设备是否有与手机进行连接

    /**
     * Starts at -1 and is not reset by clearStatus.
     */
    private int forgotAidStatus = -1;
    /**
     * Starts false; only setAlarmStatus and updateData change it.
     */
    private boolean alarmStatus = false;//警报状态

    /**
     * Stays at -1 until a block is counted; clearStatus puts it back to -1.
     */
    private long countBlockNum = -1; //统计升级成功包的块号
    /**
     * Starts at 0, but clearStatus sets it to -1, so after a clear it reads -1, not 0.
     */
    private int percent = 0;

    private String fileUrl;
    private boolean isMaterialPicDownloading = false; //材料包是否在下载中
    /**
     * This buffer, its index, lastBlockNum and upgradeTransferFinish are touched neither by
     * clearStatus nor by updateData.
     */
    private byte[] upgradeDataBuffer; //单次回调的升级数据
    private int currentUpgradeBufIndex = 0; //当前传到哪个包
    private long lastBlockNum = 0; //当前传完的块号
    private boolean upgradeTransferFinish; //升级包传送完成

    /**
     * Builds {"as": status, "alarm_config": text}, where the alarm list is a Gson JSON string, not
     * a nested array, and is "" when the list is null. A JSONException drops the partial work and
     * returns an empty object.
     */
    public JSONObject getAllStatus() {
        JSONObject all = new JSONObject();
        try {
            String alarmConfigJs = "";
            Gson gson = new Gson();
            if (alarmConfig != null) {
                alarmConfigJs = gson.toJson(alarmConfig);
            }
            all.put("as", this.status)
                    .put("alarm_config", alarmConfigJs);
        } catch (JSONException e) {
            all = new JSONObject();
            e.printStackTrace();
        }
        return all;
    }

    /**
     * Returns the live object, not a copy; after clearStatus it is a different instance from any
     * returned earlier.
     */
    public JSONObject getStatus() {
        return status;
    }

    /**
     * Stores value under key and replaces any earlier value; a JSONException is printed and the
     * value is dropped.
     */
    public void setStatus(String key, String value) {
        try {
            status.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public JSONObject getLastStatus() {
        return lastStatus;
    }

    //上一次与设备的连接中设备上传的值缓存
    public void setLastStatus(String key, String value) {
        // Follows the same rules as setStatus, but writes to lastStatus, which updateData does not
        // carry over.
        try {
            lastStatus.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    //清理status缓存
    public void clearStatus() {
        // Both objects are replaced, not emptied, so anything still holding the old references
        // keeps the old values.
        synchronized (status) {
            status = new JSONObject();
        }
        synchronized (lastStatus) {
            lastStatus = new JSONObject();
        }
        // The battery reset goes with dropping the RSSI readings and the last dialog alarm;
        // connection status, upgrade flags and the transfer buffer stay as they are.
        batteryValue = 100;
        batteryLimit = 0;
        synchronized (rssiValues) {
            rssiValues.clear();
        }
        lastDialogAlarmConfig = null;

        // countBlockNum goes back to its starting -1, but percent becomes -1, not its starting 0.
        countBlockNum = -1;
        percent = -1;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getBrandName() {
        return brandName;
    }

    public void setBrandName(String brandName) {
        this.brandName = brandName;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public int getProductId() {
        return productId;
    }

    public void setProductId(int productId) {
        this.productId = productId;
    }

    public String getShareFrom() {
        return shareFrom;
    }

    public void setShareFrom(String shareFrom) {
        this.shareFrom = shareFrom;
    }

    public String getModelId() {
        return modelId;
    }

    public void setModelId(String modelId) {
        this.modelId = modelId;
    }

    public String getDeviceVer() {
        return deviceVer;
    }

    public void setDeviceVer(String deviceVer) {
        this.deviceVer = deviceVer;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getResVer() {
        return resVer;
    }

    public void setResVer(String resVer) {
        this.resVer = resVer;
    }

    public String getProductName() {
        return productName;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
        this.modelName = modelName;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBindTime() {
        return bindTime;
    }

    public void setBindTime(String bindTime) {
        this.bindTime = bindTime;
    }

    public int getBrandId() {
        return brandId;
    }

    public void setBrandId(int brandId) {
        this.brandId = brandId;
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }

    public int getOnline() {
        return online;
    }

    public void setOnline(int online) {
        this.online = online;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getBabyConfig() {
        return babyConfig;
    }

    public void setBabyConfig(int babyConfig) {
        this.babyConfig = babyConfig;
    }

    public List<DeviceAlarmInfo> getAlarmInfo() {
        return alarmInfo;
    }

    public void setAlarmInfo(List<DeviceAlarmInfo> alarmInfo) {
        this.alarmInfo = alarmInfo;
    }

    public ConnectStatus getConnectStatus() {
        return connectStatus;
    }

    public void setConnectStatus(ConnectStatus connectStatus) {
        this.connectStatus = connectStatus;
    }

    public DeviceVersion getVersion() {
        return version;
    }

    public void setVersion(DeviceVersion version) {
        this.version = version;
    }

    public long getOnlineTime() {
        return onlineTime;
    }

    public void setOnlineTime(long onlineTime) {
        this.onlineTime = onlineTime;
    }

    public long getOfflineTime() {
        return offlineTime;
    }

    public void setOfflineTime(long offlineTime) {
        this.offlineTime = offlineTime;
    }

    public List<DeviceAlarmConfig> getAlarmConfig() {
        return alarmConfig;
    }

    public void setAlarmConfig(List<DeviceAlarmConfig> alarmConfig) {
        this.alarmConfig = alarmConfig;
    }

    public int getBatteryValue() {
        return batteryValue;
    }

    public void setBatteryValue(int batteryValue) {
        this.batteryValue = batteryValue;
    }

    public int getBatteryLimit() {
        return batteryLimit;
    }

    public void setBatteryLimit(int batteryLimit) {
        this.batteryLimit = batteryLimit;
    }

    public boolean isDownloading() {
        return isDownloading;
    }

    public void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    public boolean isUpgrading() {
        return isUpgrading;
    }

    public void setUpgrading(boolean upgrading) {
        isUpgrading = upgrading;
    }

    public DeviceAlarmConfig getLastDialogAlarmConfig() {
        return lastDialogAlarmConfig;
    }

    public void setLastDialogAlarmConfig(DeviceAlarmConfig lastDialogAlarmConfig) {
        this.lastDialogAlarmConfig = lastDialogAlarmConfig;
    }

    public List<Attribute> getAttrs() {
        return attrs;
    }

    public void setAttrs(List<Attribute> attrs) {
        this.attrs = attrs;
    }

    public UpgradeStatus getUpgradeStatus() {
        return upgradeStatus;
    }

    public void setUpgradeStatus(UpgradeStatus upgradeStatus) {
        this.upgradeStatus = upgradeStatus;
    }

    /**
     * Returns the live list, not a copy; clearStatus locks on this list while it clears it.
     */
    public ArrayList<Integer> getRssiValues() {
        return rssiValues;
    }

    public boolean isHasConnected() {
        return hasConnected;
    }

    public void setHasConnected(boolean hasConnected) {
        this.hasConnected = hasConnected;
    }

    public int getForgotAidStatus() {
        return forgotAidStatus;
    }

    public void setForgotAidStatus(int forgotAidStatus) {
        this.forgotAidStatus = forgotAidStatus;
    }

    public boolean isAlarmStatus() {
        return alarmStatus;
    }

    public void setAlarmStatus(boolean alarmStatus) {
        this.alarmStatus = alarmStatus;
    }

    public long getCountBlockNum() {
        return countBlockNum;
    }

    public void setCountBlockNum(long countBlockNum) {
        this.countBlockNum = countBlockNum;
    }

    public int getPercent() {
        return percent;
    }

    public void setPercent(int percent) {
        this.percent = percent;
    }

    public void setFileUrl(String fileUrl) {
        this.fileUrl = fileUrl;
    }

    public String getFileUrl() {
        return fileUrl;
    }

    public boolean isMaterialPicDownloading() {
        return isMaterialPicDownloading;
    }

    public void setMaterialPicDownloading(boolean materialPicDownloading) {
        isMaterialPicDownloading = materialPicDownloading;
    }

    public void setHardwareModelInfo(String hardwareModelInfo) {
        this.hardwareModelInfo = hardwareModelInfo;
    }

    public String getHardwareModelInfo() {
        return this.hardwareModelInfo;
    }

    /***
     * 是否是TG7100B
     */
    public boolean is7100B() {
        // Case-insensitive substring test on hardwareModelInfo: "tg7100b-xx" gives true, and a
        // null model gives false.
        return (getHardwareModelInfo() != null ? getHardwareModelInfo().toUpperCase().contains("TG7100B") : false);
    }

    public byte[] getUpgradeDataBuffer() {
        return upgradeDataBuffer;
    }

    public void setUpgradeDataBuffer(byte[] upgradeDataBuffer) {
        this.upgradeDataBuffer = upgradeDataBuffer;
    }

    public int getCurrentUpgradeBufIndex() {
        return currentUpgradeBufIndex;
    }

    public void setCurrentUpgradeBufIndex(int currentUpgradeBufIndex) {
        this.currentUpgradeBufIndex = currentUpgradeBufIndex;
    }

    public void setLastBlockNum(long lastBlockNum) {
        this.lastBlockNum = lastBlockNum;
    }

    public long getLastBlockNum() {
        return lastBlockNum;
    }

    public boolean isUpgradeTransferFinish() {
        return upgradeTransferFinish;
    }

    public void setUpgradeTransferFinish(boolean upgradeTransferFinish) {
        this.upgradeTransferFinish = upgradeTransferFinish;
    }

    @Override
    public String toString() {
        // Leaves out lastStatus, alarmConfig, attrs, the battery values and all upgrade fields;
        // status prints as its JSON text.
        return "Device{" +
                "uuid='" + uuid + '\'' +
                ", brandName='" + brandName + '\'' +
                ", orderNo=" + orderNo +
                ", productId=" + productId +
                ", shareFrom='" + shareFrom + '\'' +
                ", modelId='" + modelId + '\'' +
                ", deviceVer=" + deviceVer +
                ", deviceId='" + deviceId + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", resVer=" + resVer +
                ", productName='" + productName + '\'' +
                ", mac='" + mac + '\'' +
                ", modelName='" + modelName + '\'' +
                ", uid='" + uid + '\'' +
                ", bindTime='" + bindTime + '\'' +
                ", brandId=" + brandId +
                ", host=" + host +
                ", online=" + online +
                ", babyConfig=" + babyConfig +
                ", id=" + id +
                ", alarmInfo=" + alarmInfo +
                ", connectStatus=" + connectStatus +
                ", status=" + status +
                ", fileUrl=" + fileUrl +
                ", hardwareModelInfo=" + hardwareModelInfo +
                '}';
    }

    /**
     * Copies runtime state from device onto this instance and keeps this one's identity and
     * binding fields; device must not be null. status, attrs and rssiValues end up as the same
     * objects as device's, not copies, so later changes through either are shared. lastStatus,
     * offlineTime, fileUrl, the material download flag and the upgrade buffer fields keep their
     * values.
     */
    public void updateData(Device device) {
        connectStatus = device.connectStatus;
        status = device.status;
        version = device.version;
        onlineTime = device.onlineTime;
        batteryValue = device.batteryValue;
        batteryLimit = device.batteryLimit;
        isDownloading = device.isDownloading;
        isUpgrading = device.isUpgrading;
        lastDialogAlarmConfig = device.lastDialogAlarmConfig;
        attrs = device.attrs;
        // Cleared first so the config comes from DeviceAlarmManager for this device, not from
        // device's list.
        alarmConfig = null;
        DeviceAlarmManager.getInstance().fillAlarmConfig(this);
        upgradeStatus = device.upgradeStatus;
        rssiValues = device.rssiValues;
        hasConnected = device.hasConnected;
        forgotAidStatus = device.forgotAidStatus;
        alarmStatus = device.alarmStatus;
        countBlockNum = device.countBlockNum;
        hardwareModelInfo = device.hardwareModelInfo;
        percent = device.percent;
    }

    /**
     * NOT is the starting value of upgradeStatus.
     */
    public enum UpgradeStatus {
        NOT, READY, UPGRADING, FAIL
    }

    public enum ConnectStatus {
        //未连接, 正在连接, 已连接
        NOT_CONNECT, CONNECTING, CONNECTED
    }
}
