/*
 * Carries a device id and an int result code through a Parcel, with the id first and the code
 * second; CREATOR reads them back in that order. No getters expose the fields, so they are visible
 * only through the parcel.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The result of connecting one link to a device: the device id and the result code.
 */
public class ConnectResult implements Parcelable {
    public static final Creator<ConnectResult> CREATOR = new Creator<ConnectResult>() {
        @Override
        public ConnectResult createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so readString runs before readInt, which
            // matches the order writeToParcel uses.
            return new ConnectResult(in.readString(), in.readInt());
        }

        @Override
        public ConnectResult[] newArray(int size) {
            return new ConnectResult[size];
        }
    };

    private final String deviceId;
    private final int result;

    public ConnectResult(String deviceId, int result) {
        this.deviceId = deviceId;
        this.result = result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceId);
        dest.writeInt(result);
    }
}
