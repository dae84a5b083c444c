/*
 * Carries one piece of encoded video output through a Parcel: a result code, the encoded bytes
 * with their count, a millisecond timestamp, a frame-end flag and a data structure type code.
 * writeToParcel and the Parcel constructor share one field order: result code, length, the byte
 * array only when the length is positive, timestamp, flag as 1 or 0, then type. CREATOR routes
 * unparcelling through that constructor.
 */
package com.hihonor.tvapi.vo.cast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 编码流信息
 */
public class HnVencStreamInfo implements Parcelable {
    private int mResultCode;      // 结果码
    private byte[] mVencStreamBuf;// 编码数据
    private int mStreamLen;       // 编码数据的字节数
    private int mPtsMs;           // 时间戳，毫秒
    private boolean isFrameEnd;   // 是否帧结束
    private int mEncDataType;     // 编码数据结构类型,参考HnVencEncDataTypeEn

    public HnVencStreamInfo(int mResultCode, byte[] mVencStreamBuf, int mStreamLen, int mPtsMs, boolean isFrameEnd, int mEncDataType) {
        this.mResultCode = mResultCode;
        this.mVencStreamBuf = mVencStreamBuf;
        this.mStreamLen = mStreamLen;
        this.mPtsMs = mPtsMs;
        this.isFrameEnd = isFrameEnd;
        this.mEncDataType = mEncDataType;
    }

    /**
     * A null Parcel leaves the length, timestamp and type at 0, the buffer null and the flag
     * false.
     */
    public HnVencStreamInfo(Parcel in){
        if (in == null) {
            return;
        }
        mResultCode = in.readInt();
        mStreamLen  = in.readInt();
        // The new array has mStreamLen bytes and readByteArray expects the stored array to be
        // exactly that long, so mStreamLen has to equal the writer's buffer length.
        if(mStreamLen > 0){
            mVencStreamBuf = new byte[mStreamLen];
            in.readByteArray(mVencStreamBuf);
        }
        mPtsMs      = in.readInt();
        // Any nonzero value counts as the end of a frame.
        isFrameEnd  = in.readInt() != 0;
        mEncDataType= in.readInt();
    }
    public int getEncDataType() {
        return mEncDataType;
    }

    public boolean getFrameEnd() {
        return isFrameEnd;
    }

    public int getPtsMs() {
        return mPtsMs;
    }

    public int getResultCode() {
        return mResultCode;
    }

    public int getStreamLen() {
        return mStreamLen;
    }

    public byte[] getVencStreamBuf() {
        return mVencStreamBuf;
    }

    public void setEncDataType(int mEncDataType) {
        this.mEncDataType = mEncDataType;
    }

    public void setFrameEnd(boolean frameEnd) {
        isFrameEnd = frameEnd;
    }

    public void setPtsMs(int mPtsMs) {
        this.mPtsMs = mPtsMs;
    }

    public void setResultCode(int mResultCode) {
        this.mResultCode = mResultCode;
    }

    public void setStreamLen(int mStreamLen) {
        this.mStreamLen = mStreamLen;
    }

    public void setVencStreamBuf(byte[] mVencStreamBuf) {
        this.mVencStreamBuf = mVencStreamBuf;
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

        dest.writeInt(mResultCode);
        dest.writeInt(mStreamLen);
        // A length of 0 or below writes no array; the reader, seeing the same length, skips the
        // array as well, so both sides stay aligned on the fields that follow.
        if(mStreamLen > 0){
            dest.writeByteArray(mVencStreamBuf);
        }
        dest.writeInt(mPtsMs);
        dest.writeInt(isFrameEnd ? 1 : 0);
        dest.writeInt(mEncDataType);
    }

    public static final Creator<HnVencStreamInfo> CREATOR = new Creator<HnVencStreamInfo>() {
        @Override
        public HnVencStreamInfo createFromParcel(Parcel source) {
            return new HnVencStreamInfo(source);
        }

        @Override
        public HnVencStreamInfo[] newArray(int size) {
            return new HnVencStreamInfo[size];
        }
    };


}
