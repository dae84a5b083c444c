package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A capability a client may request from the current projection.
 * It travels in a parcel as its ordinal.
 */
public enum ERequestedCapability implements Parcelable {
    RENDERING_ON_VIRTUAL_DISPLAY;

    public static final Parcelable.Creator<ERequestedCapability> CREATOR = new Parcelable.Creator<ERequestedCapability>() {
        @Override
        public ERequestedCapability createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public ERequestedCapability[] newArray(int size) {
            return new ERequestedCapability[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
