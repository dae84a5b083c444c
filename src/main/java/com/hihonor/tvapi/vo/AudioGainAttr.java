/*
 * Holds a gain value and a linear-mode flag and carries them across Android Parcel boundaries.
 * writeToParcel and the Parcel constructor must handle the same fields in the same order: the flag
 * byte first, then the int gain.
 */
package com.hihonor.tvapi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioGainAttr implements Parcelable {
    private boolean isLinearMode = false;
    private int gain = 0;

    // 1.parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        // The flag travels as one byte, 1 for true and 0 for false, and the reader treats any
        // nonzero byte as true.
        dest.writeByte((byte) (isLinearMode ? 1 : 0));
        dest.writeInt(gain);
    }

    public static final Creator<AudioGainAttr> CREATOR = new Creator<AudioGainAttr>() {
        @Override
        public AudioGainAttr createFromParcel(Parcel source) {
            return new AudioGainAttr(source);
        }
        @Override
        public AudioGainAttr[] newArray(int size) {
            return new AudioGainAttr[size];
        }
    };

    public AudioGainAttr(Parcel in) {
        // A null parcel leaves the field defaults, false and 0, exactly as the no-argument
        // constructor does.
        if (in == null) {
            return;
        }
        isLinearMode = in.readByte() != 0;
        gain = in.readInt();
    }

    public AudioGainAttr() {
    }

    public void enableLinearMode(boolean isLinearMode) {
        this.isLinearMode = isLinearMode;
    }

    public boolean isLinearMode() {
        return isLinearMode;
    }

    public void setGain(int gain) {
        this.gain = gain;
    }

    public int getGain() {
        return gain;
    }

    @Override
    public String toString() {
        return "AudioGainAttr [isLinearMode=" + isLinearMode + ", gain=" + gain + "]";
    }
}
