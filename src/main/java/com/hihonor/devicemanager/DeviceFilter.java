package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Parcelable holder of a device id and a value array. Instances come only from the Builder or from
 * a parcel, because the no-argument constructor is private.
 */
public class DeviceFilter implements Parcelable {
    private int length = 3;
    private byte[] values;
    private String devId;

    private DeviceFilter() {
        // Field initializers run before this body, so length is already 3 here and a built filter
        // always carries a three-byte array.
        values = new byte[length];
    }

    public String getDevId() {
        return devId;
    }

    /**
     * get the length of the value byte array.
     *
     * @return length of the value byte array
     */
    public int getLength() {
        return length;
    }

    /**
     * Builder for DeviceFilter
     *
     */
    public static final class Builder {
        private DeviceFilter filter;

        /**
         * initialize the DeviceFilter object.
         */
        public Builder() {
            // The Builder owns one filter. getFilter returns that same instance, so a later
            // setDevId also changes filters already handed out.
            filter = new DeviceFilter();
        }

        /**
         * set deviceFilter's dev id
         *
         * @param devId deviceFilter's dev id
         */
        public final void setDevId(String devId) {
            filter.devId = devId;
        }

        /**
         * get deviceFilter
         *
         * @return deviceFilter
         */
        public final DeviceFilter getFilter() {
            return filter;
        }
    }

    /**
     * get the value byte array of the filter.
     *
     * @return value byte array of the filter
     */
    public byte[] getValues() {
        return values;
    }

    /**
     * Reads length, values and devId in the order writeToParcel writes them. Change both sides
     * together or round trips break.
     */
    protected DeviceFilter(Parcel in) {
        this.length = in.readInt();
        this.values = in.createByteArray();
        this.devId = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.length);
        dest.writeByteArray(this.values);
        dest.writeString(this.devId);
    }

    public static final Creator<DeviceFilter> CREATOR = new Creator<DeviceFilter>() {
        @Override
        public DeviceFilter createFromParcel(Parcel in) {
            return new DeviceFilter(in);
        }

        @Override
        public DeviceFilter[] newArray(int size) {
            return new DeviceFilter[size];
        }
    };
}
