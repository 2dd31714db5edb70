package com.elnomex.seats.model.bean;

/**
 * A district of the region picker, with its province and city. MyAccountActivity also keeps the
 * user's selected region in one, where 0 marks an id not chosen yet.
 */
public class DistrictInfoBean {
    private int provinceId;
    private int cityId;
    private int districtId;
    private String districtName;

    public int getProvinceId() {
        return provinceId;
    }

    public void setProvinceId(int provinceId) {
        this.provinceId = provinceId;
    }

    public int getCityId() {
        return cityId;
    }

    public void setCityId(int cityId) {
        this.cityId = cityId;
    }

    public int getDistrictId() {
        return districtId;
    }

    public void setDistrictId(int districtId) {
        this.districtId = districtId;
    }

    public String getDistrictName() {
        return districtName;
    }
}
