/*
 * Lists the player transport states and sends one across a parcel as its ordinal int.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Transport state of the sink player.
 * It travels in a parcel as its ordinal.
 */
public enum EHwTransportState implements Parcelable {
    STOPPED, PLAYING, PAUSED_PLAYBACK, BUFFERING;

    public static final Parcelable.Creator<EHwTransportState> CREATOR = new Parcelable.Creator<EHwTransportState>() {
        @Override
        public EHwTransportState createFromParcel(Parcel in) {
            // Rebuilds the state by position, e.g. 2 gives PAUSED_PLAYBACK. An int outside 0 to 3
            // throws ArrayIndexOutOfBoundsException, so both sides need the same constant order.
            return values()[in.readInt()];
        }

        @Override
        public EHwTransportState[] newArray(int size) {
            return new EHwTransportState[size];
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
