/*
 * Holds a user's account credentials, profile and region fields for Gson mapping. update refreshes
 * the profile in place from another User, and getRegionStr joins the three region names.
 */
package com.elnomex.seats.model.bean;

import com.google.gson.annotations.SerializedName;

public class User {
    /**
     * Deserialisation accepts either "openId" or "uid", and serialisation writes "openId".
     */
    @SerializedName(value = "openId", alternate = "uid")
    private String openId;
    private String openKey;
    private String telephone;
    private String nickname;
    private int host;//户主标识
    private String password;
    private String avatar;
    private String surname;
    private String provinceName;
    private String cityName;
    private String districtName;
    private long expiredAt;

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setTelephone(String telephone) {
        this.telephone = telephone;
    }

    public void setOpenKey(String openKey) {
        this.openKey = openKey;
    }

    public String getOpenKey() {
        return openKey;
    }

    public void setOpenId(String openId) {
        this.openId = openId;
    }

    public String getOpenId() {
        return openId;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getCityName() {
        return cityName;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProvinceName() {
        return provinceName;
    }

    public String getSurname() {
        return surname;
    }

    public String getTelephone() {
        return telephone;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setProvinceName(String provinceName) {
        this.provinceName = provinceName;
    }

    public void setSurname(String surname) {
        this.surname = surname;
    }

    public void setExpiredAt(long expiredAt) {
        this.expiredAt = expiredAt;
    }

    public long getExpiredAt() {
        return expiredAt;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    /**
     * The getter is named getDistrict while the setter is setDistrictName, and update reads
     * through getDistrict.
     */
    public String getDistrict(){ return districtName; }
    public String getRegionStr(){
        // Joins the parts with "-" and no null handling. For example, province "A", city null and
        // district "C" gives "A-null-C".
        return provinceName + "-" + cityName + "-" + districtName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void update(User user){
        // Returns early for itself or null. It overwrites telephone, password, nickname, surname,
        // region and avatar even with null values, and keeps openId, openKey, host and expiredAt.
        if(this==user || user==null)return;
        telephone = user.getTelephone();
        password = user.getPassword();
        nickname = user.getNickname();
        surname = user.getSurname();
        provinceName = user.getProvinceName();
        cityName = user.getCityName();
        districtName = user.getDistrict();
        avatar = user.getAvatar();
    }

    public int getHost() {
        return host;
    }

    public void setHost(int host) {
        this.host = host;
    }
}
