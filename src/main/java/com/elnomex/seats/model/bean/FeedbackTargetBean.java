/*
 * Holds one entry in a feedback target list: a display name, a device id and a selection flag that
 * the list can toggle.
 */
package com.elnomex.seats.model.bean;

/**
 * 意见反馈的对象
 *
 */
public class FeedbackTargetBean {
    /**
     * Defaults to false, so each new target starts unselected until setSeleted is called.
     */
    private boolean isSeleted;
    private String targetName;
    private String deviceId;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public boolean isSeleted() {
        return isSeleted;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public void setSeleted(boolean seleted) {
        isSeleted = seleted;
    }
}
