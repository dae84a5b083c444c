/*
 * Sends two capability maps across a parcel. writeToParcel writes audio, then video, with
 * writeMap, and CREATOR reads them back in that order into fresh HashMaps before calling the
 * constructor.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;

/**
 * What the sink's player supports, as two maps from capability name to value: one for audio and
 * one for video.
 */
public class PlayerCapability implements Parcelable {
    public static final Parcelable.Creator<PlayerCapability> CREATOR = new Parcelable.Creator<PlayerCapability>() {
        @Override
        public PlayerCapability createFromParcel(Parcel in) {
            HashMap audio = new HashMap();
            HashMap video = new HashMap();
            // The class's own loader is passed so that Parcelable values inside the maps can be
            // resolved on the receiving side.
            in.readMap(audio, PlayerCapability.class.getClassLoader());
            in.readMap(video, PlayerCapability.class.getClassLoader());
            return new PlayerCapability(audio, video);
        }

        @Override
        public PlayerCapability[] newArray(int size) {
            return new PlayerCapability[size];
        }
    };

    private final HashMap audioCapability;
    private final HashMap videoCapability;

    /**
     * Keeps the given maps themselves, so later changes by the caller show in what gets parcelled;
     * every value must be a type that Parcel.writeValue accepts.
     */
    public PlayerCapability(HashMap audioCapability, HashMap videoCapability) {
        this.audioCapability = audioCapability;
        this.videoCapability = videoCapability;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeMap(audioCapability);
        dest.writeMap(videoCapability);
    }

    @Override
    public int describeContents() {
        return 0;
    }
}
