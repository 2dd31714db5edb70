package com.elnomex.seats.model.bean;

/**
 * A city of the region picker, with the province it belongs to.
 */
public class CityInfoBean {
    private int provinceId;
    private int cityId;
    private String cityName;

    public int getProvinceId() {
        return provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }
}
