/*
 * Carries one chunk of encoded audio across a Parcel, together with a result code, its byte count
 * and a microsecond timestamp. The Parcel constructor and writeToParcel must keep the same field
 * order: int result code, int length, the byte array only when the length is positive, then the
 * long timestamp. CREATOR routes unparcelling through that constructor.
 */
package com.hihonor.tvapi.vo.cast;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * @description:音频编码码流信息
 */
public class AudioEncoderStreamInfo implements Parcelable {
    private int mResultCode;      // 结果码
    private byte[] mVencStreamBuf;// 编码数据
    private int mStreamLen;       // 编码数据的字节数
    private long mPtsUs;          // 时间戳，微秒

    public AudioEncoderStreamInfo(int mResultCode, byte[] mVencStreamBuf, int mStreamLen, long mPtsUs) {
        this.mResultCode = mResultCode;
        this.mVencStreamBuf = mVencStreamBuf;
        this.mStreamLen = mStreamLen;
        this.mPtsUs = mPtsUs;
    }

    /**
     * A null Parcel leaves every field at its default: result code 0, length 0, buffer null and
     * timestamp 0.
     */
    public AudioEncoderStreamInfo(Parcel in){
        if (in == null) {
            return;
        }
        mResultCode = in.readInt();
        mStreamLen  = in.readInt();
        // The array is allocated at the declared length, and readByteArray expects the stored
        // array to have exactly that many bytes, so the writer's buffer length has to match
        // mStreamLen.
        if(mStreamLen > 0){
            mVencStreamBuf = new byte[mStreamLen];
            in.readByteArray(mVencStreamBuf);
        }
        mPtsUs = in.readLong();
    }

    public long getPtsUs() {
        return mPtsUs;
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

    public void setPtsUs(long mPtsUs) {
        this.mPtsUs = mPtsUs;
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

        dest.writeInt( mResultCode );
        dest.writeInt( mStreamLen );
        // With a length of 0 or less no array is written, so the reader, seeing the same length,
        // skips straight to the timestamp and leaves its buffer null.
        if(mStreamLen > 0){
            dest.writeByteArray( mVencStreamBuf );
        }
        dest.writeLong(mPtsUs);
    }

    public static final Creator<AudioEncoderStreamInfo> CREATOR = new Creator<AudioEncoderStreamInfo>() {
        @Override
        public AudioEncoderStreamInfo createFromParcel(Parcel source) {
            return new AudioEncoderStreamInfo( source );
        }

        @Override
        public AudioEncoderStreamInfo[] newArray(int size) {
            return new AudioEncoderStreamInfo[size];
        }
    };

}
