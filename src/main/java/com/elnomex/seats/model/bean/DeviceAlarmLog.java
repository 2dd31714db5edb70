/*
 * Holds one alarm log entry: a title and a creation time, both kept as strings with no parsing or
 * formatting.
 */
package com.elnomex.seats.model.bean;

/**
 * 设备报警日志信息
 *
 */
public class DeviceAlarmLog {
    private String alarmTitle;
    /**
     * Kept as text, so ordering by this field sorts as strings.
     */
    private String createTime;

    public String getAlarmTitle() {
        return alarmTitle;
    }

    public void setAlarmTitle(String alarmTitle) {
        this.alarmTitle = alarmTitle;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
