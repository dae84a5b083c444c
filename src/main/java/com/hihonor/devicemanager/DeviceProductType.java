package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import bytedata.ByteDataInteger;
import zenravik.util.CastUtils;

import java.util.List;
import java.util.stream.Collectors;

/**
 * Both the byte form and the parcel form carry the ordinal. New constants must only be appended,
 * and the deprecated FoldPhone must stay in place, or stored values decode to different types.
 */
public enum DeviceProductType implements ByteDataInteger, Parcelable {
    /**
     * TV device type
     */
    TV,
    /**
     * Phone device type
     */
    Phone,
    /**
     * Watch device type
     */
    Watch,
    /**
     * PC device type
     */
    PC,
    /**
     * Pad device type
     */
    Pad,
    /**
     * Unknown device type
     */
    Unknown,
    /**
     * Tripartite ble device type
     */
    TripartiteBleDevice,
    /**
     * Self produced ble device type
     */
    SelfProducedBleDevice,
    /**
     * Fold phone device type
     */
    @Deprecated
    FoldPhone;

    /**
     * Create Object that implement the ByteDataInteger interface
     *
     * @param bytes convert the byte array to the corresponding content
     * @return The corresponding ByteDataInteger content
     */
    public ByteDataInteger deserialize(byte[] bytes) {
        // The receiver's own value is ignored; this acts as a factory keyed by the decoded index.
        final int tmpIndex = CastUtils.bytesToInt(bytes);
        return get(tmpIndex);
    }

    private static DeviceProductType get(int index) {
        final DeviceProductType[] values = DeviceProductType.values();
        // Negative or too-large indices map to Unknown instead of throwing.
        return index >= 0 && index < values.length ? values[index] : DeviceProductType.Unknown;
    }

    /**
     * Convert this object to a byte array
     *
     * @return Byte arrays corresponding to this object
     */
    public byte[] serialize() {
        return CastUtils.intToBytes(ordinal());
    }

    /**
     * Screen out Device List
     *
     * @param devs The group of device
     * @return Equipment list of corresponding equipment models
     */
    public List<Device> select(List<Device> devs) {
        // Returns a new list and leaves devs unchanged. This type passes 0 to the predicate,
        // OnlineStatus passes 1 and OnlineType passes 2.
        return (List<Device>) devs.stream().filter(new DeviceFilterPredicate(this, 0))
                .collect(Collectors.toList());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(ordinal());
    }


    public static final Creator<DeviceProductType> CREATOR = new Creator<DeviceProductType>() {
        @Override
        public DeviceProductType createFromParcel(Parcel source) {
            // Goes through get, so an ordinal this side does not know becomes Unknown.
            return get(source.readInt());
        }

        @Override
        public DeviceProductType[] newArray(int size) {
            return new DeviceProductType[size];
        }
    };

    /**
     * Match Device
     *
     * @param type The  DeviceProductType to match
     * @param other The Device  to match
     * @return match result
     */
    public static boolean matchDevice(DeviceProductType type, Device other) {
        return type.isProductType(other);
    }

    private boolean isProductType(Device device) {
        final DeviceProductType deviceProductType = device.getDeviceProductType();
        // Identity comparison is enough for enum constants. A device with a null product type
        // never matches.
        return deviceProductType == this;
    }
}
