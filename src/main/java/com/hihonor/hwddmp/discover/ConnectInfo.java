/*
 * Describes a link as a connect type with local and remote address strings, sent through a Parcel
 * as the type's ordinal followed by the two addresses. CREATOR reads them back in the same order,
 * and toString prints only the type.
 */
package com.hihonor.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The link the device monitor set up to a verified device: its type and the local and remote addresses.
 */
public class ConnectInfo implements Parcelable {
    public static final Creator<ConnectInfo> CREATOR = new Creator<ConnectInfo>() {
        @Override
        public ConnectInfo createFromParcel(Parcel in) {
            int type = in.readInt();
            // An out-of-range ordinal, including the -1 written for a null type, becomes a null
            // type.
            ConnectType connectType = type >= 0 && type < ConnectType.values().length
                    ? ConnectType.values()[type] : null;
            // The first string read is the local address and the second is the remote one,
            // matching the write order.
            return new ConnectInfo(connectType, in.readString(), in.readString());
        }

        @Override
        public ConnectInfo[] newArray(int size) {
            return new ConnectInfo[size];
        }
    };

    private final ConnectType mType;
    private final String mLocalAddr;
    private final String mRemoteAddr;

    public ConnectInfo(ConnectType type, String localAddr, String remoteAddr) {
        mType = type;
        mLocalAddr = localAddr;
        mRemoteAddr = remoteAddr;
    }

    public ConnectType getType() {
        return mType;
    }

    public String getLocalAddr() {
        return mLocalAddr;
    }

    public String getRemoteAddr() {
        return mRemoteAddr;
    }

    @Override
    public String toString() {
        // The addresses are left out, as ConnectAddr also does.
        return "ConnectInfo{" + mType + "}";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mType == null ? -1 : mType.ordinal());
        dest.writeString(mLocalAddr);
        dest.writeString(mRemoteAddr);
    }
}
