package com.hihonor.devicemanager.parcelabledata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelableInteger， extends Parcelable
 *
 */
public class ParcelableInteger implements Parcelable {
    /**
     * Rebuilds instances through the private Parcel constructor, which reads back the single int
     * written by writeToParcel.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ParcelableInteger(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new ParcelableInteger[i];
        }
    };
    private int val;


    /**
     * val of getter interface.
     *
     * @return Integer val.
     */
    public int getVal() {
        return val;
    }

    public void readFromParcel(Parcel in){
        // Refills an existing instance in place. It reads one int, the same layout as
        // writeToParcel and the Parcel constructor.
        this.val = in.readInt();
    }

    /**
     * val of Setter interface.
     *
     * @param val Integer value
     */
    public void setVal(int val) {
        this.val = val;
    }

    /**
     * ParcelableInteger， extends Parcelable
     */
    public ParcelableInteger() {
    }

    /**
     * val of Constructed function.
     *
     * @param val Integer val.
     */
    public ParcelableInteger(int val) {
        this.val = val;
    }

    private ParcelableInteger(Parcel in) {
        this.val = in.readInt();
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.val);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
