/*
 * Carries one DeviceAlarmConfig with three flags for whether it is shown as a dialog, enabled and
 * given a special bell; all flags start false, and nothing here links them to the config.
 */
package com.elnomex.seats.model.bean;

public class AlarmShowBean {
    /**
     * Null until setConfig runs; getConfig returns it as it was set.
     */
    private DeviceAlarmConfig config;
    private boolean isShowDialog = false;
    private boolean isEnable = false;
    private boolean isSpecialBell = false;

    public DeviceAlarmConfig getConfig() {
        return config;
    }

    public void setConfig(DeviceAlarmConfig config) {
        this.config = config;
    }

    public boolean isShowDialog() {
        return isShowDialog;
    }

    public void setShowDialog(boolean showDialog) {
        isShowDialog = showDialog;
    }

    public boolean isEnable() {

        return isEnable;
    }

    public void setEnable(boolean enable) {
        isEnable = enable;
    }

    public boolean isSpecialBell() {
        return isSpecialBell;
    }

    public void setSpecialBell(boolean specialBell) {
        isSpecialBell = specialBell;
    }
}
