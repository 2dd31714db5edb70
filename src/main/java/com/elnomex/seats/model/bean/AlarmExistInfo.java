/*
 * Pairs a device id and a second identifier with an integer alarm flag that is read back only as a
 * boolean.
 */
package com.elnomex.seats.model.bean;

public class AlarmExistInfo {

    private String deviceId;
    private int exist;
    private String dvid;

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    /**
     * True only when the stored flag is exactly 1; 0, negatives and any other value read as false.
     */
    public boolean exist() {
        return exist == 1;
    }

    public String getDvid() {
        return dvid;
    }

    public void setDvid(String dvid) {
        this.dvid = dvid;
    }

    public void setExist(int exist) {
        this.exist = exist;
    }
}
