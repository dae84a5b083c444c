/*
 * State of the current connection as a client receives it: two strings followed by three ints,
 * written and read in one fixed order. The class has no getters, so the values are used only once
 * the object has been unparcelled on the other side.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The current connection as a client sees it. connectState: 1 connecting, 2 connected, 3 RTSP
 * setup, 4 waiting for confirmation.
 */
public class ConnectionInfo implements Parcelable {
    public static final Parcelable.Creator<ConnectionInfo> CREATOR = new Parcelable.Creator<ConnectionInfo>() {
        @Override
        public ConnectionInfo createFromParcel(Parcel in) {
            return new ConnectionInfo(in);
        }

        @Override
        public ConnectionInfo[] newArray(int size) {
            return new ConnectionInfo[size];
        }
    };

    private String deviceName;
    private String deviceId;
    /**
     * A separate int from mediaType; neither value is mapped or checked here, so both go out
     * exactly as given.
     */
    private int mediaInfoType;
    private int connectState;
    private int mediaType;

    public ConnectionInfo(String deviceName, String deviceId, int mediaInfoType, int connectState, int mediaType) {
        this.deviceName = deviceName;
        this.deviceId = deviceId;
        this.mediaInfoType = mediaInfoType;
        this.connectState = connectState;
        this.mediaType = mediaType;
    }

    /**
     * Reads the device name, the device id and then the three ints in the constructor's order.
     * Swapping two reads would silently exchange values of the same type, for example connectState
     * and mediaType.
     */
    private ConnectionInfo(Parcel in) {
        deviceName = in.readString();
        deviceId = in.readString();
        mediaInfoType = in.readInt();
        connectState = in.readInt();
        mediaType = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(deviceId);
        dest.writeInt(mediaInfoType);
        dest.writeInt(connectState);
        dest.writeInt(mediaType);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
