/*
 * The sender builds it with the no-arg constructor and setters, and it is parcelled as four
 * strings in a fixed order. There are no getters, so the fields are read back only by CREATOR on
 * the receiving side.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Playback position of the current track, as the renderer reports it.
 */
public class HwMediaPosition implements Parcelable {
    public static final Parcelable.Creator<HwMediaPosition> CREATOR = new Parcelable.Creator<HwMediaPosition>() {
        @Override
        public HwMediaPosition createFromParcel(Parcel in) {
            return new HwMediaPosition(in);
        }

        @Override
        public HwMediaPosition[] newArray(int size) {
            return new HwMediaPosition[size];
        }
    };

    /**
     * Relative time and track duration are strings, as the renderer reports them; unset fields
     * stay null, and a null string survives the parcel.
     */
    private String relTime;
    private String trackDur;
    private String trackURI;
    private String trackMetaData;

    public HwMediaPosition() {
    }

    /**
     * Reads in the order writeToParcel writes: time, duration, URI, metadata.
     */
    private HwMediaPosition(Parcel in) {
        relTime = in.readString();
        trackDur = in.readString();
        trackURI = in.readString();
        trackMetaData = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(relTime);
        dest.writeString(trackDur);
        dest.writeString(trackURI);
        dest.writeString(trackMetaData);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setRelTime(String relTime) {
        this.relTime = relTime;
    }

    public void setTrackDur(String trackDur) {
        this.trackDur = trackDur;
    }

    public void setTrackURI(String trackURI) {
        this.trackURI = trackURI;
    }

    public void setTrackMetaData(String trackMetaData) {
        this.trackMetaData = trackMetaData;
    }
}
