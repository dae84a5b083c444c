package com.hihonor.tvapi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class RectInfo implements Parcelable {
    private int xAxis = 0;
    private int yAxis = 0;
    private int width = 0;
    private int height = 0;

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
        dest.writeInt(xAxis);
        dest.writeInt(yAxis);
        dest.writeInt(width);
        dest.writeInt(height);
    }

    public static final Creator<RectInfo> CREATOR = new Creator<RectInfo>() {
        @Override
        public RectInfo createFromParcel(Parcel source) {
            return new RectInfo(source);
        }
        @Override
        public RectInfo[] newArray(int size) {
            return new RectInfo[size];
        }
    };

    public RectInfo(Parcel in) {
        // A null parcel leaves all four values at 0, an empty rectangle at the origin.
        if (in == null) {
            return;
        }
        xAxis = in.readInt();
        yAxis = in.readInt();
        width = in.readInt();
        height = in.readInt();
    }

    public RectInfo() {
    }

    /**
     * getH and setH work on height, and getW and setW work on width.
     */
    public int getH() {
        return height;
    }
    public int getW() {
        return width;
    }
    public int getX() {
        return xAxis;
    }
    public int getY() {
        return yAxis;
    }
    public void setH(int height) {
        this.height = height;
    }
    public void setW(int width) {
        this.width = width;
    }
    public void setX(int xAxis) {
        this.xAxis = xAxis;
    }
    public void setY(int yAxis) {
        this.yAxis = yAxis;
    }

    @Override
    public String toString() {
        return "IRectInfo [xAxis=" + xAxis + ", yAxis=" + yAxis + ", width=" + width + ", height=" + height + "]";
    }

}
