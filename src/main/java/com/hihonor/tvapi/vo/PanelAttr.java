package com.hihonor.tvapi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class PanelAttr implements Parcelable {
    private int width = 0;
    private int height = 0;
 
    // 1.parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // With a null destination nothing is written, so the receiver would read none of the two
        // ints.
        if (dest == null) {
            return;
        }
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<PanelAttr> CREATOR = new Creator<PanelAttr>() {
        @Override
        public PanelAttr createFromParcel(Parcel source) {
            return new PanelAttr(source);
        }
        @Override
        public PanelAttr[] newArray(int size) {
            return new PanelAttr[size];
        }
    };

    public PanelAttr(Parcel in) {
        // With a null parcel both sizes stay 0, the same as after the no-argument constructor.
        if (in == null) {
            return;
        }
        width = in.readInt();
        height = in.readInt();
    }

    public PanelAttr() {
    }

    public int getHeight() {
        return height;
    }

    public int getWidth() {
        return width;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "PanelAttr [width=" + width + ", height=" + height + "]";
    }
}
