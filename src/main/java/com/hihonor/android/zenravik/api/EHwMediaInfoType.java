/*
 * Lists the media kinds and sends one across a parcel as its ordinal int.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Kind of media a client pushes.
 * It travels in a parcel as its ordinal.
 */
public enum EHwMediaInfoType implements Parcelable {
    IDLE, IMAGE, AUDIO, VIDEO, FOLDER, IMAGE_VIDEO, UNKNOWN;

    public static final Parcelable.Creator<EHwMediaInfoType> CREATOR = new Parcelable.Creator<EHwMediaInfoType>() {
        @Override
        public EHwMediaInfoType createFromParcel(Parcel in) {
            // Maps the int back by position, e.g. 3 gives VIDEO. An int outside 0 to 6 throws
            // ArrayIndexOutOfBoundsException, and reordering or inserting constants changes what
            // every sent int means.
            return values()[in.readInt()];
        }

        @Override
        public EHwMediaInfoType[] newArray(int size) {
            return new EHwMediaInfoType[size];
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
