/*
 * Holds one alarm setting for a device value and device type as a plain mutable bean that can be
 * cloned. The limits, enable flag and value are kept as strings and the modify flags, level and
 * device ids as ints, so any parsing or range checks happen in callers. The bell flag starts on
 * and the alarm level has no default beyond zero.
 */
package com.elnomex.seats.model.bean;

import java.util.List;

/**
 * 设备报警配置信息
 *
 */
public class DeviceAlarmConfig implements Cloneable {
    private int deviceValueId;
    private int deviceTypeId;
    /**
     * Limits are stored as text exactly as set; nothing here checks that they are numeric or that
     * the minimum is below the maximum.
     */
    private String maxValue;
    private String minValue;
    private String title;
    private String content;
    private String enable;
    private String value;
    private int enableModify;
    private int diffModify;
    // 报警等级
    private int level;
    /**
     * Stays null until set; toString prints "null" in that case.
     */
    private List<Integer> alarmLanTypes;
    /**
     * Starts true, so a config built with the no-argument constructor has the bell on until
     * setBellEnable(false) is called.
     */
    private boolean isBellEnable = true;

    public int getDeviceValueId() {
        return deviceValueId;
    }

    public void setDeviceValueId(int deviceValueId) {
        this.deviceValueId = deviceValueId;
    }

    public int getDeviceTypeId() {
        return deviceTypeId;
    }

    public void setDeviceTypeId(int deviceTypeId) {
        this.deviceTypeId = deviceTypeId;
    }

    public String getMaxValue() {
        return maxValue;
    }

    public void setMaxValue(String maxValue) {
        this.maxValue = maxValue;
    }

    public String getMinValue() {
        return minValue;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }


    public void setMinValue(String minValue) {
        this.minValue = minValue;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getEnable() {
        return enable;
    }

    public void setEnable(String enable) {
        this.enable = enable;
    }

    public int getEnableModify() {
        return enableModify;
    }

    public void setEnableModify(int enableModify) {
        this.enableModify = enableModify;
    }

    public int getDiffModify() {
        return diffModify;
    }

    public void setDiffModify(int diffModify) {
        this.diffModify = diffModify;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public List<Integer> getAlarmLanTypes() {
        return alarmLanTypes;
    }

    public void setAlarmLanTypes(List<Integer> alarmLanTypes) {
        this.alarmLanTypes = alarmLanTypes;
    }

    /**
     * The field is named isBellEnable while the setter drops the prefix; both accessors read and
     * write the same field.
     */
    public void setBellEnable(boolean bellEnable) {
        isBellEnable = bellEnable;
    }

    public boolean isBellEnable() {
        return isBellEnable;
    }

    /**
     * Leaves out value and the bell flag, so two configs that differ only in those print alike.
     */
    @Override
    public String toString() {
        return "DeviceAlarmConfig{" +
                "deviceValueId=" + deviceValueId +
                ", deviceTypeId=" + deviceTypeId +
                ", maxValue=" + maxValue +
                ", minValue=" + minValue +
                ", title='" + title + '\'' +
                ", content='" + content + '\'' +
                ", enable=" + enable +
                ", enableModify=" + enableModify +
                ", diffModify=" + diffModify +
                ", level=" + level +
                ", alarmLanTypes=" + alarmLanTypes +
                '}';
    }

    /**
     * Object.clone copies fields one by one, so the clone shares the same alarmLanTypes list;
     * changing that list through either object changes it for both. The exception is declared but
     * not thrown here, because the class implements Cloneable.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}
