package com.hihonor.tvapi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class TimingInfo implements Parcelable {
    private int width = 0;
    private int height = 0;
    private int frame = 0;
    private boolean isInterlace = false;
    private int hdmiFmt = 0;
    private int threeDimFmt = 0;
    private int colorSpace = 0;
    private boolean isMhl = false;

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
        dest.writeInt(width);
        dest.writeInt(height);
        dest.writeInt(frame);
        // Each boolean is stored as one byte, 1 or 0, and the reader maps any nonzero byte to
        // true.
        dest.writeByte((byte) (isInterlace ? 1 : 0));
        dest.writeInt(hdmiFmt);
        dest.writeInt(threeDimFmt);
        dest.writeInt(colorSpace);
        dest.writeByte((byte) (isMhl ? 1 : 0));
    }

    public static final Creator<TimingInfo> CREATOR = new Creator<TimingInfo>() {
        @Override
        public TimingInfo createFromParcel(Parcel source) {
            return new TimingInfo(source);
        }
        @Override
        public TimingInfo[] newArray(int size) {
            return new TimingInfo[size];
        }
    };

    public TimingInfo(Parcel in) {
        // A null parcel keeps every default, so all the ints stay zero and both flags stay false.
        if (in == null) {
            return;
        }
        width = in.readInt();
        height = in.readInt();
        frame = in.readInt();
        // This byte sits between frame and hdmiFmt, matching its position on the write side.
        isInterlace = in.readByte() != 0;
        hdmiFmt = in.readInt();
        threeDimFmt = in.readInt();
        colorSpace = in.readInt();
        isMhl = in.readByte() != 0;
    }

    public TimingInfo() {
    }

    /**
     * The getters and setters are plain field access with no range checks, so any int can be
     * stored in the format and color space codes.
     */
    public int getColorSpace() {
        return colorSpace;
    }
    public int getFrame() {
        return frame;
    }
    public int getHdmiFmt() {
        return hdmiFmt;
    }
    public int getHeight() {
        return height;
    }
    public int getThreeDimFmt() {
        return threeDimFmt;
    }
    public int getWidth() {
        return width;
    }
    public boolean isInterlace() {
        return isInterlace;
    }
    public boolean isMhl() {
        return isMhl;
    }
    public void setColorSpace(int colorSpace) {
        this.colorSpace = colorSpace;
    }
    public void setFrame(int frame) {
        this.frame = frame;
    }
    public void setHdmiFmt(int hdmiFmt) {
        this.hdmiFmt = hdmiFmt;
    }
    public void setHeight(int height) {
        this.height = height;
    }
    public void setInterlace(boolean isInterlace) {
        this.isInterlace = isInterlace;
    }
    public void setMhl(boolean isMhl) {
        this.isMhl = isMhl;
    }
    public void setThreeDimFmt(int threeDimFmt) {
        this.threeDimFmt = threeDimFmt;
    }
    public void setWidth(int width) {
        this.width = width;
    }

    @Override
    public String toString() {
        return "TimingInfo [width=" + width + ", height=" + height + ", frame=" + frame + ", isInterlace=" + isInterlace + ", hdmiFmt=" + hdmiFmt + ", threeDimFmt=" + threeDimFmt + ", isMhl=" + isMhl + "]";
    }

}
