/*
 * A result code and a display id sent as two ints in a fixed order. The class has no getters, so
 * the values leave it only through the Parcel.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Answer to a capability request: a result code (1 granted) and the display id it refers to.
 */
public class CapabilityResponse implements Parcelable {
    public static final Parcelable.Creator<CapabilityResponse> CREATOR = new Parcelable.Creator<CapabilityResponse>() {
        @Override
        public CapabilityResponse createFromParcel(Parcel in) {
            return new CapabilityResponse(in);
        }

        @Override
        public CapabilityResponse[] newArray(int size) {
            return new CapabilityResponse[size];
        }
    };

    private int resultCode;
    private int displayId;

    /**
     * Example: new CapabilityResponse(1, 0) is written as the ints 1 and then 0, and it is read
     * back in that order.
     */
    public CapabilityResponse(int resultCode, int displayId) {
        this.resultCode = resultCode;
        this.displayId = displayId;
    }

    /**
     * Reads the two ints in the order writeToParcel writes them; swapping either side would swap
     * the result and the display id.
     */
    private CapabilityResponse(Parcel in) {
        resultCode = in.readInt();
        displayId = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(resultCode);
        dest.writeInt(displayId);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
