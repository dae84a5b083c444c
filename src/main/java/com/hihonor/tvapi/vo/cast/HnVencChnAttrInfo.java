/*
 * Bundles the settings of a video encoding channel so they can be passed through a Parcel: codec
 * type, capability level, profile, picture size, frame rates, I-frame interval, QP limits, slice
 * splitting, output buffer size and bit rate. Three shorter constructors delegate to the full one
 * and fill the unspecified fields with 0 or false. The Parcel constructor reads fields in exactly
 * the order writeToParcel writes them: twelve ints, with the slice-split flag encoded as 1 or 0,
 * then the buffer size and bit rate as longs. That order differs from the full constructor's
 * argument order, so an edit to one Parcel method must be mirrored in the other.
 */
package com.hihonor.tvapi.vo.cast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编码通道属性
 */
public class HnVencChnAttrInfo implements Parcelable {
    /**
     * These fields have package access, so other classes in this package can read and change them
     * without the accessors.
     */
    int mEnVencType;      // VencType_E
    int mEnCapLevel;      // HnVencCapLevelEn
    int mEnVencProfile;   // VencH264ProfileEn
    int mWidth;           // 图像宽
    int mHeight;          // 图像高
    boolean isSlcSplitEn; // 片内切片开关状态
    int mTargetFrmRate;   // 编码输出帧率
    int mInputFrmRate;    // 输入视频帧率
    int mGop;             // I帧间隔
    int mMaxQp;           // 最大Qp
    int mMinQp;           // 最小Qp
    int mSplitSize;       // 亮度编码子片大小
    long mStreamBufSize;  // 编码输出流buffer长度
    long mTargetBitRate;  // 编码输出码率
    int mRotationAngle;   // 旋转角度
    /**
     * Arguments run type, capability level, profile, width, height, output buffer size,
     * slice-split flag, bit rate, output frame rate, input frame rate, I-frame interval, max QP,
     * min QP, split size; several neighbouring ints share a type, so a swapped pair still
     * compiles.
     */
    public HnVencChnAttrInfo(int mEnVencType, int mEnCapLevel, int mEnVencProfile, int mWidth, int mHeight, long mStreamBufSize,
                             boolean isSlcSplitEn, long mTargetBitRate, int mTargetFrmRate, int mInputFrmRate, int mGop, int mMaxQp, int mMinQp, int mSplitSize) {
        this.mEnVencType = mEnVencType;
        this.mEnCapLevel = mEnCapLevel;
        this.mEnVencProfile = mEnVencProfile;
        this.mWidth = mWidth;
        this.mHeight = mHeight;
        this.mStreamBufSize = mStreamBufSize;

        this.isSlcSplitEn = isSlcSplitEn;
        this.mTargetBitRate = mTargetBitRate;
        this.mTargetFrmRate = mTargetFrmRate;
        this.mInputFrmRate = mInputFrmRate;
        this.mGop = mGop;
        this.mMaxQp = mMaxQp;
        this.mMinQp = mMinQp;
        this.mSplitSize = mSplitSize;
    }


    /**
     * Leaves type, capability level, profile and buffer size at 0 and slice splitting off.
     */
    public HnVencChnAttrInfo(int width, int height, long targetBitRate, int targetFrmRate, int inputFrmRate, int gop, int maxQp, int minQp, int splitSize) {
        this(0, 0, 0, width, height, 0,
                false, targetBitRate, targetFrmRate, inputFrmRate, gop, maxQp, minQp, splitSize);
    }

    /**
     * Same as the nine-argument form with split size 0.
     */
    public HnVencChnAttrInfo(int width, int height, long targetBitRate, int targetFrmRate, int inputFrmRate, int gop, int maxQp, int minQp) {
        this(0, 0, 0, width, height, 0,
                false, targetBitRate, targetFrmRate, inputFrmRate, gop, maxQp, minQp, 0);
    }

    /**
     * For example, (1920, 1080, 4000000L, 30, 60, 30) gives a 1920x1080 channel with target bit
     * rate 4000000, output frame rate 30, input frame rate 60 and I-frame interval 30. Both QP
     * limits, split size, type, capability level, profile and buffer size stay at 0.
     */
    public HnVencChnAttrInfo(int width, int height, long targetBitRate, int targetFrmRate, int inputFrmRate, int gop) {
        this(0, 0, 0, width, height, 0,
                false, targetBitRate, targetFrmRate, inputFrmRate, gop, 0, 0, 0);
    }


    /**
     * A null Parcel leaves all fields at 0 or false.
     */
    public HnVencChnAttrInfo(Parcel in) {
        if (in == null) {
            return;
        }
        mEnVencType = in.readInt();
        mEnCapLevel = in.readInt();
        mEnVencProfile = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        // Any nonzero int counts as true, matching the 1 or 0 written for the flag.
        isSlcSplitEn = in.readInt() != 0;
        mTargetFrmRate = in.readInt();
        mInputFrmRate = in.readInt();
        mGop = in.readInt();
        mMaxQp = in.readInt();
        mMinQp = in.readInt();
        mSplitSize = in.readInt();
        // The two long fields come last on the wire, after all ints, unlike their places in the
        // constructor arguments.
        mStreamBufSize = in.readLong();
        mTargetBitRate = in.readLong();
    }


    public int getEnCapLevel() {
        return mEnCapLevel;
    }

    public int getEnVencProfile() {
        return mEnVencProfile;
    }

    public int getEnVencType() {
        return mEnVencType;
    }

    public int getGop() {
        return mGop;
    }

    public int getHeight() {
        return mHeight;
    }

    public int getInputFrmRate() {
        return mInputFrmRate;
    }

    public int getMaxQp() {
        return mMaxQp;
    }

    public int getMinQp() {
        return mMinQp;
    }

    public boolean getSlcSplitEn() {
        return isSlcSplitEn;
    }

    public int getSplitSize() {
        return mSplitSize;
    }

    public long getStreamBufSize() {
        return mStreamBufSize;
    }

    public long getTargetBitRate() {
        return mTargetBitRate;
    }

    public int getTargetFrmRate() {
        return mTargetFrmRate;
    }

    public int getWidth() {
        return mWidth;
    }

    public void setEnCapLevel(int mEnCapLevel) {
        this.mEnCapLevel = mEnCapLevel;
    }

    public void setEnVencProfile(int mEnVencProfile) {
        this.mEnVencProfile = mEnVencProfile;
    }

    public void setEnVencType(int mEnVencType) {
        this.mEnVencType = mEnVencType;
    }

    public void setGop(int mGop) {
        this.mGop = mGop;
    }

    public void setHeight(int mHeight) {
        this.mHeight = mHeight;
    }

    public void setInputFrmRate(int mInputFrmRate) {
        this.mInputFrmRate = mInputFrmRate;
    }

    public void setMaxQp(int mMaxQp) {
        this.mMaxQp = mMaxQp;
    }

    public void setMinQp(int mMinQp) {
        this.mMinQp = mMinQp;
    }

    public void setSlcSplitEn(boolean slcSplitEn) {
        isSlcSplitEn = slcSplitEn;
    }

    public void setSplitSize(int mSplitSize) {
        this.mSplitSize = mSplitSize;
    }

    public void setStreamBufSize(long mStreamBufSize) {
        this.mStreamBufSize = mStreamBufSize;
    }

    public void setTargetBitRate(long mTargetBitRate) {
        this.mTargetBitRate = mTargetBitRate;
    }

    public void setTargetFrmRate(int mTargetFrmRate) {
        this.mTargetFrmRate = mTargetFrmRate;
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
        if (dest == null) {
            return;
        }

        dest.writeInt(mEnVencType);
        dest.writeInt(mEnCapLevel);
        dest.writeInt(mEnVencProfile);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(isSlcSplitEn ? 1 : 0);
        dest.writeInt(mTargetFrmRate);
        dest.writeInt(mInputFrmRate);
        dest.writeInt(mGop);
        dest.writeInt(mMaxQp);
        dest.writeInt(mMinQp);
        dest.writeInt(mSplitSize);
        dest.writeLong(mStreamBufSize);
        dest.writeLong(mTargetBitRate);
    }

    public static final Creator<HnVencChnAttrInfo> CREATOR = new Creator<HnVencChnAttrInfo>() {
        @Override
        public HnVencChnAttrInfo createFromParcel(Parcel source) {
            return new HnVencChnAttrInfo(source);
        }

        @Override
        public HnVencChnAttrInfo[] newArray(int size) {
            return new HnVencChnAttrInfo[size];
        }
    };
}
