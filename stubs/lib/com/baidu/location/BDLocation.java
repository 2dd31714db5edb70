package com.baidu.location;

// Stand-in for the Baidu location SDK's BDLocation: one location result. On failure latitude and longitude
// stay Double.MIN_VALUE. Location types as in the Baidu SDK: 61 fix from GPS, 161 fix from the network,
// 62 no fix could be had (no provider, no permission or no result).
public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeCriteriaException = 62;

    private int locType = TypeCriteriaException;
    private double latitude = Double.MIN_VALUE;
    private double longitude = Double.MIN_VALUE;
    private String province;
    private String city;
    private String district;

    public int getLocType() {
        return locType;
    }

    public void setLocType(int locType) {
        this.locType = locType;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    /** No city code is known without the Baidu service. */
    public String getCityCode() {
        return null;
    }

    /** No administrative division code is known without the Baidu service. */
    public String getAdCode() {
        return null;
    }
}
