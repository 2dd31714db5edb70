/*
 * Carries one value to write to a device, keyed by gid, deviceId, type and dvid. After
 * construction only value, writeAid and createTime can change.
 */
package com.elnomex.seats.model.bean;

public class DeviceControlledData {
    private String gid;
    private String deviceId;
    private int type;
    private int dvid;
    private String value;
    private int writeAid;
    private long createTime;

    /**
     * writeAid and createTime stay 0 until their setters are called, so a 0 means not yet set.
     */
    public DeviceControlledData(String gid, String deviceId, int type, int dvid, String value) {
        this.gid = gid;
        this.deviceId = deviceId;
        this.type = type;
        this.dvid = dvid;
        this.value = value;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getGid() {
        return gid;
    }

    public String getValue() {
        return value;
    }

    public int getType() {
        return type;
    }

    public int getDvid() {
        return dvid;
    }

    public void setWriteAid(int writeAid) {
        this.writeAid = writeAid;
    }

    public int getWriteAid() {
        return writeAid;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getCreateTime() {
        return createTime;
    }

    /**
     * Lets a pending write be given a new value while its identity fields stay fixed.
     */
    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Prints only deviceId and dvid, labelled "aid", and leaves out gid, type, value and the
     * timing fields.
     */
    @Override
    public String toString() {
        return "deviceId,aid : " + deviceId + "," + dvid;
    }
}
