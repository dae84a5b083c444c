package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Repeat mode of the sink player; its name is what the sink receives. It travels in a parcel
 * as its ordinal; an unknown ordinal arrives as INVALID.
 */
public enum ERepeatMode implements Parcelable {
    SEQUENCE, LIST_LOOP, SINGLE_LOOP, SHUFFLE, INVALID;

    public static final Parcelable.Creator<ERepeatMode> CREATOR = new Parcelable.Creator<ERepeatMode>() {
        @Override
        public ERepeatMode createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            return ordinal >= 0 && ordinal < INVALID.ordinal() ? values()[ordinal] : INVALID;
        }

        @Override
        public ERepeatMode[] newArray(int size) {
            return new ERepeatMode[size];
        }
    };

    public boolean isValid() {
        return this != INVALID;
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
