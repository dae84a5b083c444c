/*
 * Wraps one int telling which device information changed and passes it through a Parcel as a
 * single int, written by writeToParcel and read back by CREATOR.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Which information of a device changed.
 */
public class DeviceInfoType implements Parcelable {
    public static final Creator<DeviceInfoType> CREATOR = new Creator<DeviceInfoType>() {
        @Override
        public DeviceInfoType createFromParcel(Parcel in) {
            return new DeviceInfoType(in.readInt());
        }

        @Override
        public DeviceInfoType[] newArray(int size) {
            return new DeviceInfoType[size];
        }
    };

    /**
     * The value is kept exactly as sent; no range is checked here.
     */
    private final int type;

    public DeviceInfoType(int type) {
        this.type = type;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
    }
}
