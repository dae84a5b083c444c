package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import bytedata.ByteDataInteger;
import zenravik.util.CastUtils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Online status
 *
 */
public enum OnlineStatus implements ByteDataInteger, Parcelable {
    /**
     * Online status
     */
    Online,
    /**
     * Offline status
     */
    Offline;

    /**
     * Create Object that implements the ByteDataInteger interface
     *
     * @param bytes convert the byte array to the corresponding content
     * @return The corresponding ByteDataInteger content
     */
    public ByteDataInteger deserialize(byte[] bytes) {
        // The index is used directly with no fallback. A value outside 0 to 1 throws
        // ArrayIndexOutOfBoundsException, unlike the parcel path.
        final int onlineStatusIndex = CastUtils.bytesToInt(bytes);
        return OnlineStatus.values()[onlineStatusIndex];
    }

    /**
     * Convert this object to a byte array
     *
     * @return Byte arrays corresponding to this object
     */
    public byte[] serialize() {
        // Wire value is the ordinal: Online is 0 and Offline is 1. Append new constants only.
        return CastUtils.intToBytes(ordinal());
    }

    /**
     * Screen out Device List
     *
     * @param devs The group of device
     * @return Device list with the corresponding online status
     */
    public List<Device> select(List<Device> devs) {
        // Returns a new list and leaves devs unchanged. This type passes 1 to the predicate.
        return (List<Device>) devs.stream()
                .filter(new DeviceFilterPredicate(this, 1))
                .collect(Collectors.toList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.ordinal());
    }

    public static final Creator<OnlineStatus> CREATOR = new Creator<OnlineStatus>() {
        @Override
        public OnlineStatus createFromParcel(Parcel source) {
            final int index = source.readInt();
            // An index at or beyond the number of constants decodes as Online.
            return index >= OnlineStatus.values().length ? OnlineStatus.Online : OnlineStatus.values()[index];
        }

        @Override
        public OnlineStatus[] newArray(int size) {
            return new OnlineStatus[size];
        }
    };

    /**
     * Match Device
     *
     * @param status The  OnlineStatus to match
     * @param other  The Device  to match
     * @return match result
     */
    public static boolean matchDevice(OnlineStatus status, Device other) {
        return status.isStatus(other);
    }

    private boolean isStatus(Device device) {
        final OnlineStatus onlineStatus = device.getOnlineStatus();
        // A device with a null status never matches.
        return onlineStatus == this;
    }
}
