package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import bytedata.ByteDataInteger;
import zenravik.util.CastUtils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * OnlineType
 *
 */
public enum OnlineType implements ByteDataInteger, Parcelable {
    /**
     * Online type
     */
    AP_ONLINE,
    /**
     * Online type
     */
    COAP_ONLINE,
    /**
     * Online type
     */
    MQTT_ONLINE,
    /**
     * Online type
     */
    BLE_ONLINE,
    /**
     * Online type
     */
    WIFI_ONLINE,
    /**
     * Online type
     */
    BR_ONLINE,
    /**
     * Online type
     */
    MQTT_THIRD_ONLINE;

    /**
     * Create Object that implements the ByteDataInteger interface
     *
     * @param bytes convert the byte array to the corresponding content
     * @return The corresponding ByteDataInteger content
     */
    public ByteDataInteger deserialize(byte[] bytes) {
        // The index is used directly with no fallback. A value outside 0 to 6 throws
        // ArrayIndexOutOfBoundsException.
        final int onlintypeIndex = CastUtils.bytesToInt(bytes);
        return OnlineType.values()[onlintypeIndex];
    }

    /**
     * Convert this object to a byte array
     *
     * @return Byte arrays corresponding to this object
     */
    public byte[] serialize() {
        // Wire value is the ordinal, from AP_ONLINE as 0 to MQTT_THIRD_ONLINE as 6. Reordering
        // constants changes the meaning of stored values.
        return CastUtils.intToBytes(ordinal());
    }

    /**
     * Screen out Device List
     *
     * @param devs The group of device
     * @return Device list with the corresponding online type
     */
    public List<Device> select(List<Device> devs) {
        // Returns a new list and leaves devs unchanged. This type passes 2 to the predicate.
        return (List<Device>) devs.stream()
                .filter(new DeviceFilterPredicate(this, 2))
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


    public static final Creator<OnlineType> CREATOR = new Creator<OnlineType>() {
        @Override
        public OnlineType createFromParcel(Parcel source) {
            final int index = source.readInt();
            // An index at or beyond the number of constants decodes as AP_ONLINE.
            return index >= OnlineType.values().length ? OnlineType.AP_ONLINE : OnlineType.values()[index];
        }

        @Override
        public OnlineType[] newArray(int size) {
            return new OnlineType[size];
        }
    };

    /**
     * Match Device
     *
     * @param status The  OnlineType to match
     * @param other  The Device  to match
     * @return match result
     */
    public static boolean matchDevice(OnlineType status, Device other) {
        return status.isOnlineType(other);
    }

    private boolean isOnlineType(Device device) {
        final List<OnlineType> onlineType = device.getOnlineType();
        // A device may carry several online types; it matches if any equals this. getOnlineType
        // must not return null here.
        return onlineType.contains(this);
    }
}
