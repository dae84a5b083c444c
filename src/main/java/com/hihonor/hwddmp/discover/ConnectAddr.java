/*
 * Holds a connect type, an address and a port, which travel through a Parcel as int, string, int.
 * The type is sent as its enum ordinal, or -1 for null, so reordering ConnectType changes what a
 * receiver decodes. Equality compares all three fields, and toString leaves out the address and
 * port.
 */
package com.hihonor.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Objects;

/**
 * 设备连接地址: the connect type with its address (IP, BLE MAC or id) and port.
 */
public class ConnectAddr implements Parcelable {
    public static final Creator<ConnectAddr> CREATOR = new Creator<ConnectAddr>() {
        @Override
        public ConnectAddr createFromParcel(Parcel in) {
            int type = in.readInt();
            // Any ordinal outside 0 to length-1, such as the -1 written for a null type, decodes
            // as a null type instead of throwing.
            ConnectType connectType = type >= 0 && type < ConnectType.values().length
                    ? ConnectType.values()[type] : null;
            return new ConnectAddr(connectType, in.readString(), in.readInt());
        }

        @Override
        public ConnectAddr[] newArray(int size) {
            return new ConnectAddr[size];
        }
    };

    private final ConnectType mConnectType;
    private final String mAddress;
    private final int mPort;

    /**
     * The port defaults to 0 when none is given.
     */
    public ConnectAddr(ConnectType connectType, String address) {
        this(connectType, address, 0);
    }

    public ConnectAddr(ConnectType connectType, String address, int port) {
        mConnectType = connectType;
        mAddress = address;
        mPort = port;
    }

    public ConnectType getConnectType() {
        return mConnectType;
    }

    public String getAddress() {
        return mAddress;
    }

    public int getPort() {
        return mPort;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof ConnectAddr)) {
            return false;
        }
        ConnectAddr that = (ConnectAddr) obj;
        // Objects.equals lets two null addresses count as equal.
        return mConnectType == that.mConnectType && Objects.equals(mAddress, that.mAddress) && mPort == that.mPort;
    }

    @Override
    public int hashCode() {
        // Hashes the same three fields that equals compares, so the two stay consistent.
        return Objects.hash(mConnectType, mAddress, mPort);
    }

    @Override
    public String toString() {
        // The address is left out of logs.
        return "ConnectAddr{" + mConnectType + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mConnectType == null ? -1 : mConnectType.ordinal());
        dest.writeString(mAddress);
        dest.writeInt(mPort);
    }
}
