package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a projection shows on the sink: the mirrored screen or a media resource.
 * It travels in a parcel as its ordinal.
 */
public enum EProjectionMode implements Parcelable {
    MIRROR, MEDIA_RESOURCE;

    public static final Parcelable.Creator<EProjectionMode> CREATOR = new Parcelable.Creator<EProjectionMode>() {
        @Override
        public EProjectionMode createFromParcel(Parcel in) {
            return values()[in.readInt()];
        }

        @Override
        public EProjectionMode[] newArray(int size) {
            return new EProjectionMode[size];
        }
    };

    public boolean isProjectionModeValid() {
        return this == MIRROR || this == MEDIA_RESOURCE;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
