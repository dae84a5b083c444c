package com.hihonor.tvapi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class Wakeup implements Parcelable {
    private int mode = 0;
    private int src = 0;
    private int value = 0;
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
        dest.writeInt(mode);
        dest.writeInt(src);
        dest.writeInt(value);
    }

    public static final Creator<Wakeup> CREATOR = new Creator<Wakeup>() {
        @Override
        public Wakeup createFromParcel(Parcel source) {
            return new Wakeup(source);
        }
        @Override
        public Wakeup[] newArray(int size) {
            return new Wakeup[size];
        }
    };

    public Wakeup(Parcel in) {
        // A null parcel leaves all three values at 0, matching the no-argument constructor.
        if (in == null) {
            return;
        }
        mode = in.readInt();
        src = in.readInt();
        value = in.readInt();
    }

    public Wakeup() {
    }

    public int getWakeupMode() {
        return mode;
    }

    public int getWakeupSource() {
        return src;
    }

    public int getWakeupValue() {
        return value;
    }

    public void setWakeupMode(int mode) {
        this.mode = mode;
    }

    public void setWakeupSource(int src) {
        this.src = src;
    }

    public void setWakeupValue(int value) {
        this.value = value;
    }

    @Override
    public String toString() {
        // Produces text such as [Mode=1, Src=2, Value=3], with no class name in front.
        StringBuffer mStrBuffer = new StringBuffer();
        mStrBuffer.append("[");
        mStrBuffer.append("Mode=");
        mStrBuffer.append(mode);
        mStrBuffer.append(", Src=");
        mStrBuffer.append(src);
        mStrBuffer.append(", Value=");
        mStrBuffer.append(value);
        mStrBuffer.append("]");
    
        return mStrBuffer.toString();
    }

}
