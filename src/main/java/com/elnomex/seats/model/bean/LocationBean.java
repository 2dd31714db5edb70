/*
 * Keeps one position as five plain mutable fields that callers fill one by one through the
 * setters; toString prints them all in a single readable line.
 */
package com.elnomex.seats.model.bean;

/**
 * A location fix: coordinates plus the address names the location service resolved.
 */
public class LocationBean {
    /**
     * Stays 0.0 until set, so a bean with no fix set reads as the point at 0, 0.
     */
    private double latitude;
    private double longitude;
    /**
     * The three address names stay null until set.
     */
    private String province;
    private String city;
    private String district;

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

    @Override
    public String toString() {
        // Null names still print inside quotes, as province='null', so they read differently from
        // an empty name, which prints as province=''.
        return "LocationBean{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                ", province='" + province + '\'' +
                ", city='" + city + '\'' +
                ", district='" + district + '\'' +
                '}';
    }
}
