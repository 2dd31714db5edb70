/*
 * Holds one baby profile tied to a device, with sex turned into a localized label and a host flag,
 * and passes between Android components as a Parcelable. writeToParcel and readFromParcel must
 * keep the same field order. CREATOR rebuilds instances through the private Parcel constructor,
 * which delegates to readFromParcel.
 */
package com.elnomex.seats.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnomex.seats.R;
import com.elnomex.seats.app.SeatsApp;

public class BabyInfoBean implements Parcelable {
    private int id;
    private String babyName;
    /**
     * Weight, sex and height start at -1 and keep that value until a setter changes it.
     */
    private int weight = -1;
    private String birthday;
    private int sex = -1;
    private int height = -1;
    private String deviceId;
    private int host;


    public BabyInfoBean() {
    }

    /**
     * Used only by CREATOR; it reads the fields in the order writeToParcel wrote them.
     */
    private BabyInfoBean(Parcel source) {
        readFromParcel(source);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setBabyName(String babyName) {
        this.babyName = babyName;
    }

    public String getBabyName() {
        return babyName;
    }

    public int getWeight() {
        return weight;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setWeight(int weight) {
        this.weight = weight;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public int getHeight() {
        return height;
    }

    public int getHost() {
        return host;
    }

    public int getSex() {
        return sex;
    }

    /***
     * 男：1，女：2，保密：3
     */
    public String getSexStr() {
        // Values 1, 2 and 3 pick the man, woman and secret strings from the app's resources; the
        // default -1 or any other value leaves the result null.
        String sexStr = null;
        if (1 == sex) {
            sexStr = SeatsApp.getInstance().getString(R.string.man);
        } else if (2 == sex) {
            sexStr = SeatsApp.getInstance().getString(R.string.woman);
        } else if (3 == sex) {
            sexStr = SeatsApp.getInstance().getString(R.string.secret);
        }

        return sexStr;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHost(int host) {
        this.host = host;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    /**
     * True only when host is exactly 1.
     */
    public boolean isHost() {
        return (host == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BabyInfoBean> CREATOR = new Creator<BabyInfoBean>() {
        @Override
        public BabyInfoBean[] newArray(int size) {
            return new BabyInfoBean[size];
        }

        @Override
        public BabyInfoBean createFromParcel(Parcel source) {
            return new BabyInfoBean(source);
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is id, name, birthday, weight, sex, height, device id, host, with birthday
        // ahead of weight although the fields are declared the other way round. readFromParcel
        // must mirror this order exactly, or values land in the wrong fields.
        dest.writeInt(id);
        dest.writeString(babyName);
        dest.writeString(birthday);
        dest.writeInt(weight);
        dest.writeInt(sex);
        dest.writeInt(height);
        dest.writeString(deviceId);
        dest.writeInt(host);
    }

    /**
     * Public so an existing instance can be refilled from a Parcel; it expects the layout that
     * writeToParcel produces.
     */
    public void readFromParcel(Parcel source) {
        id = source.readInt();
        babyName = source.readString();
        birthday = source.readString();
        weight = source.readInt();
        sex = source.readInt();
        height = source.readInt();
        deviceId = source.readString();
        host = source.readInt();

    }

}
