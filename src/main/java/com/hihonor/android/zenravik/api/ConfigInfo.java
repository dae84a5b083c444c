/*
 * A client's settings, rebuilt only from a Parcel through CREATOR and then read through the
 * getters. The layout is two ints, scan type then trigger type, followed by three strings: the
 * package name, the device id and the auth data.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Settings a client hands over: which devices to scan for, what triggered the request, the
 * calling package, and the device and its auth data for a direct connection.
 */
public class ConfigInfo implements Parcelable {
    public static final Parcelable.Creator<ConfigInfo> CREATOR = new Parcelable.Creator<ConfigInfo>() {
        @Override
        public ConfigInfo createFromParcel(Parcel in) {
            return new ConfigInfo(in);
        }

        @Override
        public ConfigInfo[] newArray(int size) {
            return new ConfigInfo[size];
        }
    };

    private int scanType;
    private int triggerType;
    private String packageName;
    /**
     * May be null when the sender wrote none; this also applies to authData and packageName, since
     * readString returns null for a null string.
     */
    private String deviceId;
    private String authData;

    /**
     * Reads in the same order writeToParcel writes; a swap between the ints or among the strings
     * would silently mix up the settings.
     */
    private ConfigInfo(Parcel in) {
        scanType = in.readInt();
        triggerType = in.readInt();
        packageName = in.readString();
        deviceId = in.readString();
        authData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(scanType);
        dest.writeInt(triggerType);
        dest.writeString(packageName);
        dest.writeString(deviceId);
        dest.writeString(authData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getScanType() {
        return scanType;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public String getAuthData() {
        return authData;
    }
}
