package com.elnomex.seats.model.bean;

/**
 * A province of the region picker.
 */
public class ProvinceInfoBean {
    private int provinceId;
    private String provinceName;

    public int getProvinceId() {
        return provinceId;
    }

    public String getProvinceName() {
        return provinceName;
    }
}
