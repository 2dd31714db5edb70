package com.elnomex.seats.model.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An emergency contact of the user. Parcelable, since the list screen hands it to the edit
 * screen in a Bundle.
 */
public class EmergentContactBean implements Parcelable {
    private int id;
    private String name;
    private String telephone;
    /**
     * Whether the contact is notified (by SMS) when an alarm is raised.
     */
    private boolean enable;
    /**
     * True for the entry that is the user's own number.
     */
    private boolean self;

    private EmergentContactBean(Parcel source) {
        id = source.readInt();
        name = source.readString();
        telephone = source.readString();
        enable = source.readInt() == 1;
        self = source.readInt() == 1;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTelephone() {
        return telephone;
    }

    public boolean isEnable() {
        return enable;
    }

    public boolean isSelf() {
        return self;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Same order as the Parcel constructor reads.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(telephone);
        dest.writeInt(enable ? 1 : 0);
        dest.writeInt(self ? 1 : 0);
    }

    public static final Creator<EmergentContactBean> CREATOR = new Creator<EmergentContactBean>() {
        @Override
        public EmergentContactBean createFromParcel(Parcel source) {
            return new EmergentContactBean(source);
        }

        @Override
        public EmergentContactBean[] newArray(int size) {
            return new EmergentContactBean[size];
        }
    };
}
