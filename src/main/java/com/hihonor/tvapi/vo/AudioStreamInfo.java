package com.hihonor.tvapi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class AudioStreamInfo implements Parcelable {

    public static final int TYPE_DTS = 0x0;
    public static final int TYPE_DOLBY = 0x1;
    public static final int TYPE_BUTT = 0x2;

    public static final int VALUE_DOLBY_ATMOS = 0x0;
    public static final int VALUE_DOLBY_AUDIO = 0x1;
    public static final int VALUE_DOLBY_BUTT = 0x2;

    public static final int VALUE_DTS_DTS = 0x0;
    public static final int VALUE_DTS_DTSEX = 0x1;
    public static final int VALUE_DTS_DTSHD = 0x2;
    public static final int VALUE_DTS_UNKNOW = 0x3;
    public static final int VALUE_DTS_BUTT = 0x4;

    private int type;
    private int value;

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
        dest.writeInt(type);
        dest.writeInt(value);
    }

    public static final Creator<AudioStreamInfo> CREATOR = new Creator<AudioStreamInfo>() {
        @Override
        public AudioStreamInfo createFromParcel(Parcel source) {
            return new AudioStreamInfo(source);
        }
        @Override
        public AudioStreamInfo[] newArray(int size) {
            return new AudioStreamInfo[size];
        }
    };

    public AudioStreamInfo(Parcel in) {
        // A null parcel leaves both fields at the int default 0, which equals TYPE_DTS and
        // VALUE_DTS_DTS rather than the BUTT values the no-argument constructor sets.
        if (in == null) {
            return;
        }
        type = in.readInt();
        value = in.readInt();
    }

    public AudioStreamInfo() {
        // Starts at TYPE_BUTT paired with VALUE_DTS_BUTT, the last entries of their respective
        // constant sets.
        type = TYPE_BUTT;
        value = VALUE_DTS_BUTT;
    }

    public int getType() {
        return type;
    }

    public int getValue() {
        return value;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "AudioStreamInfo [type=" + type + ", value=" + value + "]";
    }
}
