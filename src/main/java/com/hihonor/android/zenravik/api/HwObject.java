package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * An extra object a client may send along with a media item; it carries no fields.
 */
public class HwObject implements Parcelable {
    public static final Parcelable.Creator<HwObject> CREATOR = new Parcelable.Creator<HwObject>() {
        @Override
        public HwObject createFromParcel(Parcel in) {
            return new HwObject(in);
        }

        @Override
        public HwObject[] newArray(int size) {
            return new HwObject[size];
        }
    };


    private HwObject(Parcel in) {
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
