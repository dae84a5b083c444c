/*
 * Parcels a device feature as its ordinal and rebuilds it through get, which turns any
 * out-of-range int into NONE.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public enum DeviceFeature implements Parcelable {

    /**
     * Ordinals are the wire format, so reordering or inserting constants changes how parcelled
     * values decode.
     */
    NONE, FOLD_SCREEN;

    public static final Creator CREATOR = new Creator() {
        @Override
        public DeviceFeature createFromParcel(Parcel in) {
            return DeviceFeature.get(in.readInt());
        }

        @Override
        public DeviceFeature[] newArray(int size) {
            return new DeviceFeature[size];
        }
    };

    public static DeviceFeature get(int value) {
        DeviceFeature[] values = values();
        // Example: -1 and 2 both yield NONE.
        if (value >= 0 && value < values.length) {
            return values[value];
        }
        return NONE;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }
}
