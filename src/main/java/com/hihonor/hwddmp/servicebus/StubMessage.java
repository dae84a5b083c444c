/*
 * Holds one message for the proxy service: a byte array with an offset and length window, a
 * creation time, a session type and an optional token, and moves them through a Parcel.
 * writeToParcel sends only the window of buf, so the copy rebuilt by CREATOR and readFromParcel
 * has offset 0 and length equal to the array it read. Fields are read in the same order they are
 * written, so the two methods must change together.
 */
package com.hihonor.hwddmp.servicebus;

import android.os.Parcel;
import android.os.Parcelable;

public class StubMessage implements Parcelable {
    private static final String TAG = "StubMessage";
    private byte[] buf = null;
    private int offset = 0;
    private int length = 0;
    /**
     * Set when the object is built and replaced by the parceled value in readFromParcel.
     */
    private long createTime = System.currentTimeMillis();
    private int sessionType;
    private byte[] token;

    /**
     * describeContents
     * @return int
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * getBuf
     * @return byte[]
     */
    public byte[] getBuf() {
        return this.buf;
    }

    /**
     * getLength
     * @return int
     */
    public int getLength() {
        return this.length;
    }

    /**
     * getOffset
     * @return int
     */
    public int getOffset() {
        return this.offset;
    }

    /**
     * getSessionType
     * @return int
     */
    public int getSessionType() {
        return this.sessionType;
    }

    /**
     * getToken
     * @return byte[]
     */
    public byte[] getToken() {
        return this.token;
    }

    /* called on the object instantiated by CREATOR.createFromParcel */
    /**
     * readFromParcel
     * @param in in parcel
     */
    public void readFromParcel(Parcel in) {
        if (in == null) {
            return;
        }
        this.buf = in.createByteArray();
        this.offset = 0;
        // When no array is read, length keeps its earlier value, 0 for a freshly created message.
        if (this.buf != null) {
            this.length = this.buf.length;
        }
        this.createTime = in.readLong();
        this.sessionType = in.readInt();
        this.token = in.createByteArray();
    }

    /**
     * setBuf
     * @param buf buf
     */
    public void setBuf(byte[] buf) {
        this.buf = buf;
    }

    /**
     * setCreateTime
     * @param time long
     */
    public void setCreateTime(long time) {
        this.createTime = time;
    }

    /**
     * setLength
     * @param len int
     */
    public void setLength(int len) {
        this.length = len;
    }

    /**
     * setOffset
     * @param offset int
     */
    public void setOffset(int offset) {
        this.offset = offset;
    }

    /**
     * setSessionType
     * @param type int
     */
    public void setSessionType(int type) {
        this.sessionType = type;
    }

    /**
     * setToken
     * @param token byte[]
     */
    public void setToken(byte[] token) {
        // Null or empty tokens are ignored, keeping any token already set.
        if ((token != null) && (token.length > 0)) {
            this.token = token;
        }
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            return;
        }
        // Only buf[offset, offset+length) is written, so offset and length must describe a range
        // inside buf.
        out.writeByteArray(this.buf, this.offset, this.length);
        out.writeLong(this.createTime);
        out.writeInt(this.sessionType);
        out.writeByteArray(this.token);
    }

    public static final Creator<StubMessage> CREATOR = new Creator<StubMessage>() {
        @Override
        public StubMessage createFromParcel(Parcel in) {
            StubMessage message = new StubMessage();
            message.readFromParcel(in);
            return message;
        }

        @Override
        public StubMessage[] newArray(int size) {
            return new StubMessage[size];
        }
    };
}
