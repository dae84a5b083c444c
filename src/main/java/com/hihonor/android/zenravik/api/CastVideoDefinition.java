/*
 * One video definition, built with the empty constructor and then filled through the setters. It
 * travels as width, height and bitrate ints followed by the name string, read back in that order
 * by the private Parcel constructor.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One video definition (resolution and bitrate) the sink player offers.
 */
public class CastVideoDefinition implements Parcelable {
    public static final Parcelable.Creator<CastVideoDefinition> CREATOR = new Parcelable.Creator<CastVideoDefinition>() {
        @Override
        public CastVideoDefinition createFromParcel(Parcel in) {
            return new CastVideoDefinition(in);
        }

        @Override
        public CastVideoDefinition[] newArray(int size) {
            return new CastVideoDefinition[size];
        }
    };

    private int width;
    private int height;
    private int bitrate;
    private String name;

    /**
     * Fields start at 0 and null, so a definition sent without any setter call arrives as 0, 0, 0
     * and a null name.
     */
    public CastVideoDefinition() {
    }

    /**
     * Must read the four values in the order writeToParcel writes them, or every later field would
     * shift.
     */
    private CastVideoDefinition(Parcel in) {
        width = in.readInt();
        height = in.readInt();
        bitrate = in.readInt();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(bitrate);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Stored as given; neither its unit nor its range is checked here.
     */
    public void setBitrate(int bitrate) {
        this.bitrate = bitrate;
    }

    public void setName(String name) {
        this.name = name;
    }
}
