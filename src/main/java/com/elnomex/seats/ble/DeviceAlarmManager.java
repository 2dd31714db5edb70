/*
 * Builds and sends a BLE device's alarm settings. fillAlarmConfig merges the product catalog's
 * default alarm configs with the device's reported alarm state into the device's own list.
 * sendAlarmConfigToDevice writes one alarm entry field by field, and sendSystemAlarmConfig
 * collects every entry into one batch of bit configs plus a JSON object of values keyed by
 * attribute id. Both senders map a deviceValueId to attribute ids through the device's Protocol
 * from BleDataHandler, and stop with a log warning when the protocol, its bit config or its alarm
 * config is absent. All per-device state lives on the Device objects.
 */
package com.elnomex.seats.ble;

import com.elnomex.seats.catalog.DeviceModel;
import com.elnomex.seats.catalog.ProductCatalog;
import com.elnomex.seats.eventbus.OperateDeviceEvent;
import com.elnomex.seats.model.bean.Device;
import com.elnomex.seats.model.bean.DeviceAlarmConfig;
import com.elnomex.seats.model.bean.DeviceAlarmInfo;
import com.elnomex.seats.model.bean.Protocol;
import com.elnomex.seats.util.LogUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceAlarmManager {

    /**
     * Created lazily by getInstance; the manager keeps no state of its own.
     */
    private static DeviceAlarmManager instance = null;
    private final static String tag = DeviceAlarmManager.class.getSimpleName();

    public static DeviceAlarmManager getInstance() {
        if (instance == null) {
            synchronized (DeviceAlarmManager.class) {
                if (instance == null) {
                    instance = new DeviceAlarmManager();
                }
            }
        }
        return instance;
    }

    /**
     * 填充报警配置列表，从产品层级列表中取出默认配置，根据设备当前的报警状态生成最终配置列表
     */
    public void fillAlarmConfig(Device device) {
        // Locking on the device keeps two threads from building its list at the same time. The
        // early return means a device is filled only once, so callers must set the config to null
        // to rebuild it, as sendSystemAlarmConfig does.
        synchronized (device) {
            if (device.getAlarmConfig() != null) {
                return;
            }
            DeviceModel productTree = ProductCatalog.getInstance().findProductTree(device.getModelId());
            // With no catalog entry, the config stays null; sendSystemAlarmConfig then sends
            // nothing for this device.
            if (productTree == null) {
                LogUtils.logWarning(tag, "======层级列表里面没有此设备，modelId = " + device.getModelId());
                return;
            }
            List<DeviceAlarmConfig> mDeviceAlarmConfigList = productTree.getAlarmConfigs();
            // An empty list still marks the device as filled, so later calls return early.
            if (mDeviceAlarmConfigList == null) {
                device.setAlarmConfig(new ArrayList<>());
                return;
            }
            List<DeviceAlarmConfig> alarmConfigList = new ArrayList<>();
            for (int i = 0; i < mDeviceAlarmConfigList.size(); i++) {
                DeviceAlarmConfig source = mDeviceAlarmConfigList.get(i);
                try {
                    DeviceAlarmConfig temp;
                    // Each device gets its own copy so that the overrides below never change the
                    // catalog's shared defaults.
                    temp = (DeviceAlarmConfig) source.clone();
                    DeviceAlarmInfo info = findAlarmInfo(device.getAlarmInfo(), temp.getDeviceValueId());
                    if (info != null) {
                        // A default disabled in the catalog stays disabled: catalog enable "0"
                        // with device enable "1" gives "0", while catalog "1" with device "0"
                        // gives "0", taken from the device.
                        if (String.valueOf(0).equals(source.getEnable())) {
                            temp.setEnable(String.valueOf(0));
                        } else {
                            temp.setEnable(info.getEnable());
                        }
                        // Only non-null reported values override the defaults, so catalog max "80"
                        // survives when the device reports no max.
                        if (info.getMaxValue() != null) {
                            temp.setMaxValue(info.getMaxValue());
                        }
                        if (info.getMinValue() != null) {
                            temp.setMinValue(info.getMinValue());
                        }
                        if (info.getValue() != null) {
                            temp.setValue(info.getValue());
                        }
                    }
                    alarmConfigList.add(temp);
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, the shared catalog instance is stored instead of a copy.
                    alarmConfigList.add(source);
                    e.printStackTrace();
                }
            }
            device.setAlarmConfig(alarmConfigList);
        }
    }

    /**
     * Linear search that returns the first info whose deviceValueId matches, or null for a null
     * list or no match.
     */
    private DeviceAlarmInfo findAlarmInfo(List<DeviceAlarmInfo> mDeviceAlarmInfos, int deviceValueId) {
        if (mDeviceAlarmInfos == null) {
            return null;
        }
        for (int i = 0; i < mDeviceAlarmInfos.size(); i++) {
            if (deviceValueId == mDeviceAlarmInfos.get(i).getDeviceValueId()) {
                return mDeviceAlarmInfos.get(i);
            }
        }
        return null;
    }

    /**
     * Returns the first bean whose aid equals the given id, or null when none matches.
     */
    public Protocol.AlarmConfigBean findAlarmConfigBean(List<Protocol.AlarmConfigBean> alarmConfigBeans, int alarmConfigId) {
        for (int i = 0; i < alarmConfigBeans.size(); i++) {
            if (alarmConfigId == alarmConfigBeans.get(i).getAid()) {
                return alarmConfigBeans.get(i);
            }
        }
        return null;
    }

    /**
     * 单个发送报警配置
     */
    public void sendAlarmConfigToDevice(Device device, DeviceAlarmInfo alarmInfo) {
        // Writes one alarm entry at once, one write per mapped field.
        Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
        if (protocol == null) {
            LogUtils.logWarning(tag, "sendAlarmConfigToDevice=====没有配置协议");
            return;
        }
        if (protocol.getBit_config() == null) {
            LogUtils.logWarning(tag, "sendAlarmConfigToDevice=====没有配置属性");
            return;
        }
        if (protocol.getAlarm_config() == null) {
            LogUtils.logWarning(tag, "sendAlarmConfigToDevice=====没有配置告警");
            return;
        }
        // The alarm's deviceValueId is used as the aid when looking up its protocol mapping.
        Protocol.AlarmConfigBean alarmConfigBean = findAlarmConfigBean(protocol.getAlarm_config(), alarmInfo.getDeviceValueId());
        if (alarmConfigBean == null) return;
        // Each field of the bean holds an attribute id, and 0 means that field is not mapped. For
        // example, enable 5 and max 0 write only the enable value, to attribute 5.
        if (alarmConfigBean.getEnable() != 0) {
            BleDataHandler.getInstance().writeByAid(device.getMac(), alarmConfigBean.getEnable(), alarmInfo.getEnable());
        }
        if (alarmConfigBean.getMax() != 0) {
            BleDataHandler.getInstance().writeByAid(device.getMac(), alarmConfigBean.getMax(), alarmInfo.getMaxValue());
        }
        if (alarmConfigBean.getMin() != 0) {
            BleDataHandler.getInstance().writeByAid(device.getMac(), alarmConfigBean.getMin(), alarmInfo.getMinValue());
        }
        if (alarmConfigBean.getValue() != 0) {
            BleDataHandler.getInstance().writeByAid(device.getMac(), alarmConfigBean.getValue(), alarmInfo.getValue());
        }
    }

    /**
     * Same first-match search as findAlarmInfo, over the device's built configs.
     */
    public DeviceAlarmConfig findAlarmConfig(List<DeviceAlarmConfig> mDeviceAlarmConfigs, int deviceValueId) {
        if (mDeviceAlarmConfigs == null) {
            return null;
        }
        for (int i = 0; i < mDeviceAlarmConfigs.size(); i++) {
            if (deviceValueId == mDeviceAlarmConfigs.get(i).getDeviceValueId()) {
                return mDeviceAlarmConfigs.get(i);
            }
        }
        return null;
    }

    /**
     * Sends the device's whole alarm config list as one batch. With restorToEmpty set, it first
     * resets the alarm state and rebuilds the configs from the catalog defaults.
     */
    public void sendSystemAlarmConfig(Device device, boolean restorToEmpty) {
        if (restorToEmpty) { // 恢复出厂设置时将设备的报警配置置空并填充一次
            device.setAlarmInfo(null);
            // Every device sharing this model id is cleared and refilled, not only the one passed
            // in.
            List<Device> devices = DeviceManager.getInstance().getDevicesByModelId(device.getModelId());
            for (int i = 0; i < devices.size(); i++){
                devices.get(i).setAlarmConfig(null);
                DeviceAlarmManager.getInstance().fillAlarmConfig(devices.get(i));
            }
            // Posted after the refill, so subscribers see the rebuilt configs.
            EventBus.getDefault().post(new OperateDeviceEvent(OperateDeviceEvent.MessageId.RESET, device.getDeviceId()));
        }
        // Null when fillAlarmConfig found no catalog entry; there is then nothing to send.
        if (device.getAlarmConfig() == null) {
            return;
        }
        Protocol protocol = BleDataHandler.getInstance().getProtocol(device.getMac());
        if (protocol == null) {
            LogUtils.logWarning(tag, "sendSystemAlarmConfigToDevice=====没有配置协议");
            return;
        }
        if (protocol.getBit_config() == null) {
            LogUtils.logWarning(tag, "sendSystemAlarmConfigToDevice=====没有配置属性");
            return;
        }
        if (protocol.getAlarm_config() == null) {
            LogUtils.logWarning(tag, "sendSystemAlarmConfigToDevice=====没有配置告警");
            return;
        }
        LogUtils.logWarning(tag, "======sendSystemAlarmConfigToDevice 协议:" + new Gson().toJson(protocol.getAlarm_config()));
        // datas and jsonObject are built in step: each bit config added for an attribute id has
        // its value stored under that id as a decimal string key.
        List<Protocol.BitConfigBean> datas = new ArrayList<>();
        JSONObject jsonObject = new JSONObject();
        for (int i = 0; i < device.getAlarmConfig().size(); i++) {
            Protocol.AlarmConfigBean mAlarmConfigBean = findAlarmConfigBean(protocol.getAlarm_config(), device.getAlarmConfig().get(i).getDeviceValueId());
            if (mAlarmConfigBean != null) {
                // Enable has priority: if the enable attribute has a bit config, only the enable
                // value is sent for this entry.
                Protocol.BitConfigBean enableConfBean = BleDataHandler.getInstance().getBitConfigBeanByAid(protocol.getBit_config(), mAlarmConfigBean.getEnable());
                if (enableConfBean != null) {  // 使能
                    // The protocol's bean is cloned before its aid is set, so a bean with a
                    // special config is not changed in the shared protocol.
                    if (enableConfBean.getSpecial_config() != null) {
                        try {
                            enableConfBean = (Protocol.BitConfigBean) enableConfBean.clone();
                        } catch (CloneNotSupportedException e) {
                            e.printStackTrace();
                        }
                        enableConfBean.setAid(mAlarmConfigBean.getEnable());
                    }
                    datas.add(enableConfBean);
                    try {
                        // For enable aid 12 with enable "1", this stores "12" → "1".
                        jsonObject.put("" + mAlarmConfigBean.getEnable(), device.getAlarmConfig().get(i).getEnable());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Skips the max, min and current-value checks for this entry.
                    continue;
                }
                // The same variable is reused for the max attribute's bit config; nothing is added
                // when the entry has no max value.
                enableConfBean = BleDataHandler.getInstance().getBitConfigBeanByAid(protocol.getBit_config(), mAlarmConfigBean.getMax());
                if (enableConfBean != null) { // 最大临界值
                    String value = device.getAlarmConfig().get(i).getMaxValue();
                    if (value != null) {
                        if (enableConfBean.getSpecial_config() != null) {
                            try {
                                enableConfBean = (Protocol.BitConfigBean) enableConfBean.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            enableConfBean.setAid(mAlarmConfigBean.getMax());
                        }

                        datas.add(enableConfBean);
                        try {
                            jsonObject.put("" + mAlarmConfigBean.getMax(), value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Min is checked even when max was sent, so one entry can contribute both
                // thresholds.
                enableConfBean = BleDataHandler.getInstance().getBitConfigBeanByAid(protocol.getBit_config(), mAlarmConfigBean.getMin());
                if (enableConfBean != null) { // 最小临界值
                    String value = device.getAlarmConfig().get(i).getMinValue();
                    if (value !=null) {
                        if (enableConfBean.getSpecial_config() != null) {
                            try {
                                enableConfBean = (Protocol.BitConfigBean) enableConfBean.clone();
                            } catch (CloneNotSupportedException e) {
                                e.printStackTrace();
                            }
                            enableConfBean.setAid(mAlarmConfigBean.getMin());
                        }
                        datas.add(enableConfBean);
                        try {
                            jsonObject.put("" + mAlarmConfigBean.getMin(), value);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                    // With a min attribute mapped, the entry's current value is never sent.
                    continue;
                } else { // 当前值
                    // The current value is tried only when the min attribute has no bit config,
                    // and contains() keeps the same bit config from being added twice.
                    enableConfBean = BleDataHandler.getInstance().getBitConfigBeanByAid(protocol.getBit_config(), mAlarmConfigBean.getValue());
                    if (enableConfBean != null) {
                        String value = device.getAlarmConfig().get(i).getValue();
                        if (value !=null) {
                            if (!datas.contains(enableConfBean)) {
                                datas.add(enableConfBean);
                            }
                            try {
                                jsonObject.put("" + mAlarmConfigBean.getValue(), value);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        continue;
                    }
                }

            }

        }
        LogUtils.logWarning(tag, "======sendSystemAlarmConfigToDevice 结果:" + jsonObject.toString());
        // Sends the gathered bit configs and the JSON of values to the device in a single call.
        BleDataHandler.getInstance().writeDataByConfigList(datas, device.getMac(), jsonObject);

    }
}
