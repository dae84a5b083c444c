package com.hihonor.devicemanager.parcelabledata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelableBoolean， extends Parcelable
 *
 */
public class ParcelableBoolean implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor, so the parcel layout is the
     * single byte written by writeToParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ParcelableBoolean(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new ParcelableBoolean[i];
        }
    };
    private boolean val;


    /**
     * Get wrap boolean object.
     *
     * @return wrap boolean object.
     */
    public boolean getVal() {
        return val;
    }

    public void readFromParcel(Parcel in){
        // Refills an existing instance in place. Any nonzero byte reads as true, so it mirrors
        // writeToParcel.
        this.val = in.readByte() != 0;
    }
    /**
     * Set wrap boolean object.
     *
     * @param val Set boolean object.
     */
    public void setVal(boolean val) {
        this.val = val;
    }

    /**
     * ParcelableBoolean， extends Parcelable
     */
    public ParcelableBoolean() {
    }

    /**
     * ParcelableBoolean，
     *
     * @param val boolean object
     */
    public ParcelableBoolean(boolean val) {
        this.val = val;
    }

    private ParcelableBoolean(Parcel in) {
        this.val = in.readByte() != 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        // Writes exactly one byte, 1 or 0. Both readers consume one byte, so the format must stay
        // a single byte.
        parcel.writeByte((byte) (this.val ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
