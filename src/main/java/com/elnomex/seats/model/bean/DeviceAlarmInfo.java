package com.elnomex.seats.model.bean;

/**
 * The user's own setting for one alarm of a device (Device.alarmInfo, or an alarm_config sent by
 * the device page). Fields left null keep the catalog default in DeviceAlarmConfig.
 */
public class DeviceAlarmInfo {
    private int deviceValueId;
    private String enable;
    private String maxValue;
    private String minValue;
    private String value;

    public int getDeviceValueId() {
        return deviceValueId;
    }

    public String getEnable() {
        return enable;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getValue() {
        return value;
    }
}
