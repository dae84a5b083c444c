/*
 * Holds the width and height of the connected screen used in mirroring and moves them through a
 * Parcel as two ints, width first. The Parcel constructor reads them back in that same order, and
 * CREATOR calls it.
 */
package com.hihonor.tvapi.vo.cast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description:镜像中连接屏分辨率
 */
public class HnDispCastAttrInfo implements Parcelable {
    private int mWidth;  // 连接屏宽
    private int mHeight; // 连接屏高

    public HnDispCastAttrInfo(int width, int height) {
        mWidth  = width;
        mHeight = height;
    }
    /**
     * A null Parcel leaves both dimensions at 0.
     */
    public HnDispCastAttrInfo(Parcel in) {
        if (in == null){
            return;
        }
        mWidth  = in.readInt();
        mHeight = in.readInt();
    }

    public int getHeight() {
        return mHeight;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setHeight( int mHeight) {
        this.mHeight = mHeight;
    }

    public void setWidth(int mWidth) {
        this.mWidth = mWidth;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null){
            return;
        }
        // Width goes before height to match the read order in the Parcel constructor; swapping
        // only one side would transpose the dimensions.
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
    }


    public static final Creator<HnDispCastAttrInfo> CREATOR = new Creator<HnDispCastAttrInfo>() {
        @Override
        public HnDispCastAttrInfo createFromParcel(Parcel source) {
            return new HnDispCastAttrInfo( source);
        }

        @Override
        public HnDispCastAttrInfo[] newArray(int size) {
            return new HnDispCastAttrInfo[size];
        }
    };
}
