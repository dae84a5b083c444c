/*
 * Holds a publish request (id, discover mode, exchange medium, frequency, capability and custom
 * bytes) and moves it across a Parcel. writeToParcel writes the id, then each enum as its ordinal
 * or -1 when null, then the byte array. The Parcel constructor reads the values back in the same
 * order and turns any out-of-range index, including -1, into null. CREATOR rebuilds instances
 * through that constructor.
 */
package com.hihonor.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 发现消息
 */
public class PublishInfo implements Parcelable {
    /*
     * 发布ID
     */
    private int mPublishId;
    /*
     * 主动发现模式
     */
    private DiscoverMode mDiscoverMode;
    /*
     *广播交换介质
     */
    private ExchangeMedium mMedium;
    /*
     *广播交换频率
     */
    private ExchangeFreq mFreq;
    /*
     *需要发现的业务类型
     */
    private Capability mCapability;

    /*
     *自定义数据
     */
    private byte[] mCustData;

    /*
     * Constructor
     */
    protected PublishInfo() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Get the value of mCapability
     *
     * @return the value of mCapability
     */
    public Capability getCapability() {
        return mCapability;
    }

    /**
     * Get the value of mCustData
     *
     * @return the value of mCustData
     */
    public byte[] getCustData() {
        return mCustData;
    }

    public DiscoverMode getDiscoverMode() {
        return mDiscoverMode;
    }

    /**
     * Get the value of mFreq
     *
     * @return the value of mFreq
     */
    public ExchangeFreq getExchangeFreq() {
        return mFreq;
    }

    /**
     * Get the value of mMedium
     *
     * @return the value of mMedium
     */
    public ExchangeMedium getExchangeMedium() {
        return mMedium;
    }

    /**
     * Get the value of mPublishId
     *
     * @return the value of mPublishId
     */
    public int getPublishId() {
        return mPublishId;
    }

    @Override
    public String toString() {
        // Concatenating mCustData prints the array's type and identity hash, not its bytes.
        return "PublishInfo{"
                + "mPublishId=" + mPublishId
                + ", mDiscoverMode=" + mDiscoverMode
                + ", mMedium=" + mMedium
                + ", mFreq=" + mFreq + ", mCapability=" + mCapability + ", mCustData="
                + mCustData + '}';
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(mPublishId);
        // A null enum is written as -1; the reader's range check rejects it, so the field comes
        // back null.
        if (mDiscoverMode == null) {
            dest.writeInt(-1);
        } else {
            // Ordinals follow declaration order, so reordering DiscoverMode constants changes the
            // parcelled value; for example, ACTIVE is written as 1, not as 0xAA.
            dest.writeInt(mDiscoverMode.ordinal());
        }
        if (mMedium == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(mMedium.ordinal());
        }
        if (mFreq == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(mFreq.ordinal());
        }
        if (mCapability == null) {
            dest.writeInt(-1);
        } else {
            dest.writeInt(mCapability.ordinal());
        }
        // A null array is allowed here; createByteArray on the reading side returns null for it.
        dest.writeByteArray(mCustData);
    }

    /**
     * Constructor
     *
     * @param in in
     */
    protected PublishInfo(Parcel in) {
        mPublishId = in.readInt();
        // Reads must follow writeToParcel's order exactly (id, mode, medium, frequency,
        // capability, bytes), or every later value shifts.
        int index = in.readInt();
        // For example, -1 or 2 for the two-value DiscoverMode leaves the field null instead of
        // throwing an index exception.
        if (index >= 0 && index < DiscoverMode.values().length) {
            mDiscoverMode = DiscoverMode.values()[index];
        }
        index = in.readInt();
        if (index >= 0 && index < ExchangeMedium.values().length) {
            mMedium = ExchangeMedium.values()[index];
        }
        index = in.readInt();
        if (index >= 0 && index < ExchangeFreq.values().length) {
            mFreq = ExchangeFreq.values()[index];
        }
        index = in.readInt();
        if (index >= 0 && index < Capability.values().length) {
            mCapability = Capability.values()[index];
        }
        mCustData = in.createByteArray();
    }

    /**
     * Unmarshalling goes through the protected Parcel constructor.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public PublishInfo createFromParcel(Parcel in) {
            return new PublishInfo(in);
        }

        @Override
        public PublishInfo[] newArray(int size) {
            return new PublishInfo[size];
        }
    };
}
