package com.elnomex.seats.model.bean;

/**
 * Alarm bell setting of one device value (dvid) of a device. Type 2 is the custom bell switch.
 */
public class AlarmLanSetInfo {
    private String deviceId;
    private String dvid;
    private int type;
    private int enable;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDvid() {
        return dvid;
    }

    public void setDvid(String dvid) {
        this.dvid = dvid;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getEnable() {
        return enable;
    }

    public void setEnable(int enable) {
        this.enable = enable;
    }

    /**
     * Only 1 counts as enabled.
     */
    public boolean isEnable() {
        return enable == 1;
    }
}
