package com.elnomex.seats.model.bean;

/**
 * Binding state of a found device. Status 0 means free and 1 bound (nickname then names the
 * binder); the search list also uses -1 for a section header and -2 for a device the server does
 * not know.
 */
public class DeviceRelation {
    private String deviceId;
    private String mac;
    private String deviceName;
    private String nickname;
    private int status;

    public String getDeviceId() {
        return deviceId;
    }

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getNickname() {
        return nickname;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
