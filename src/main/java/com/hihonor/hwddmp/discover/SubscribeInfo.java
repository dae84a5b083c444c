package com.hihonor.hwddmp.discover;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The type Subscribe info.
 */
public class SubscribeInfo implements Parcelable {
    /**
     * The constant CREATOR.
     */
    public static final Creator CREATOR = new Creator() {
        /**
         * Create from parcel subscribe info.
         *
         * @param source the source
         * @return the subscribe info
         */
        public final SubscribeInfo createFromParcel(Parcel source) {
            return new SubscribeInfo(source);
        }

        /**
         * New array subscribe info [ ].
         *
         * @param size the size
         * @return the subscribe info [ ]
         */
        public final SubscribeInfo[] newArray(int size) {
            return new SubscribeInfo[size];
        }
    };
    private int mSubscribeId;
    private DiscoverMode mDiscoverMode;
    private ExchangeMedium mMedium;
    private ExchangeFreq mFreq;
    private boolean mIsSameAccount;
    private boolean mIsWakeRemote;
    private Capability mCapability;

    private SubscribeInfo() {
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them: id, discover mode, medium,
     * freq, capability, then the two flags. Swapping any two reads shifts every later value.
     */
    protected SubscribeInfo(Parcel in) {
        mSubscribeId = in.readInt();

        int tempValue = in.readInt();
        // Enums travel as ordinals. Any value outside the current constant range leaves the field
        // null, including the -1 written for null. For example, both -1 and 7 against a
        // three-constant enum give null.
        if (tempValue >= 0 && tempValue < DiscoverMode.values().length) {
            mDiscoverMode = DiscoverMode.values()[tempValue];
        }

        tempValue = in.readInt();
        if (tempValue >= 0 && tempValue < ExchangeMedium.values().length) {
            mMedium = ExchangeMedium.values()[tempValue];
        }

        tempValue = in.readInt();
        if (tempValue >= 0 && tempValue < ExchangeFreq.values().length) {
            mFreq = ExchangeFreq.values()[tempValue];
        }

        tempValue = in.readInt();
        if (tempValue >= 0 && tempValue < Capability.values().length) {
            mCapability = Capability.values()[tempValue];
        }

        // Only exactly 1 reads as true; 0 or any other value reads as false.
        mIsSameAccount = in.readInt() == 1;
        mIsWakeRemote = in.readInt() == 1;
    }

    /**
     * Gets capability.
     *
     * @return the capability
     */
    public Capability getCapability() {
        return mCapability;
    }

    /**
     * Gets discover mode.
     *
     * @return the discover mode
     */
    public DiscoverMode getDiscoverMode() {
        return mDiscoverMode;
    }

    /**
     * Gets exchange freq.
     *
     * @return the exchange freq
     */
    public ExchangeFreq getExchangeFreq() {
        return mFreq;
    }

    /**
     * Gets exchange medium.
     *
     * @return the exchange medium
     */
    public ExchangeMedium getExchangeMedium() {
        return mMedium;
    }

    /**
     * Gets subscribe id.
     *
     * @return the subscribe id
     */
    public int getSubscribeId() {
        return mSubscribeId;
    }

    /**
     * Is same account boolean.
     *
     * @return the boolean
     */
    public Boolean isSameAccount() {
        // Boxed from a primitive field, so the result is never null.
        return mIsSameAccount;
    }

    /**
     * Is wake remote boolean.
     *
     * @return the boolean
     */
    public Boolean isWakeRemote() {
        return mIsWakeRemote;
    }

    /**
     * To string string.
     *
     * @return the string
     */
    public String toString() {
        return "SubscribeInfo{" + "mSubscribeId=" + mSubscribeId + ", mDiscoverMode=" + mDiscoverMode + ", mMedium=" + mMedium + ", mFreq=" + mFreq + ", mIsSameAccount=" + mIsSameAccount + ", mIsWakeRemote=" + mIsWakeRemote + ", mCapability=" + mCapability + '}';
    }

    /**
     * Describe contents int.
     *
     * @return the int
     */
    public int describeContents() {
        // Zero declares that the parcel holds no file descriptors.
        return 0;
    }

    /**
     * Write to parcel.
     *
     * @param dest  the dest
     * @param flags the flags
     */
    public void writeToParcel(Parcel dest, int flags) {
        // Enum ordinals are the wire values, so reordering or inserting constants in these enums
        // changes what the reader decodes.
        dest.writeInt(mSubscribeId);

        if (mDiscoverMode == null) {
            // -1 marks a null enum, and the reader's range check turns it back into null.
            dest.writeInt(-1);
        } else {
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

        // Flags go out as 1 or 0 to match the readInt() == 1 checks on the read side.
        dest.writeInt(mIsSameAccount ? 1 : 0);
        dest.writeInt(mIsWakeRemote ? 1 : 0);
    }

    /**
     * The type Subscribe info builder.
     */
    public static final class SubscribeInfoBuilder {
        /**
         * The Info.
         */
        SubscribeInfo info;

        /**
         * Instantiates a new Subscribe info builder.
         */
        public SubscribeInfoBuilder() {
            // The private constructor is reached only through here. Unset enums stay null and are
            // written as -1, and both flags start false.
            this.info = new SubscribeInfo();
        }

        /**
         * Build subscribe info.
         *
         * @return the subscribe info
         */
        public final SubscribeInfo build() {
            // Returns the builder's own instance, not a copy, so setters called after build still
            // change the returned object.
            return info;
        }

        /**
         * Clear same account.
         */
        public final void clearSameAccount() {
            info.mIsSameAccount = false;
        }

        /**
         * Clear wake remote.
         */
        public final void clearWakeRemote() {
            info.mIsWakeRemote = false;
        }

        /**
         * Sets cast plus capability.
         */
        public final void setCastPlusCapability() {
            info.mCapability = Capability.CAST_PLUS;
        }

        /**
         * Sets active discover mode.
         */
        public final void setActiveDiscoverMode() {
            info.mDiscoverMode = DiscoverMode.ACTIVE;
        }

        /**
         * Sets exchange freq.
         *
         * @param exchangeFreq the exchange freq
         */
        public final void setExchangeFreq(ExchangeFreq exchangeFreq) {
            // A null freq is allowed and is written as -1.
            info.mFreq = exchangeFreq;
        }

        /**
         * Sets exchange medium.
         *
         * @param exchangeMedium the exchange medium
         */
        public final void setExchangeMedium(ExchangeMedium exchangeMedium) {
            info.mMedium = exchangeMedium;
        }

        /**
         * Sets subscribe id.
         *
         * @param subscribeId the subscribe id
         */
        public final void setSubscribeId(int subscribeId) {
            info.mSubscribeId = subscribeId;
        }
    }
}
