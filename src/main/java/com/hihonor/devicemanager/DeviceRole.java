/*
 * Gives each of four device roles a numeric role value and carries a role across a Parcel. Lookups
 * by value go through a map that is filled once when the enum loads. Parcels carry the ordinal
 * instead, so the two encodings differ: ST_DEVICE has value 8 but ordinal 3.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * device role
 *
 */
public enum DeviceRole implements Parcelable {
    /**
     * default role
     */
    DEFAULT_ROLE(0),
    /**
     * slave control device
     */
    SLAVE_CONTROL_DEVICE(1),
    /**
     * master control device
     */
    MASTER_CONTROL_DEVICE(2),
    /**
     * super terminal device
     */
    ST_DEVICE(8);

    /**
     * Keyed by roleValue, not by ordinal, and filled by the static block below.
     */
    private static final Map<Integer, DeviceRole> VALUE_TO_ROLE = new HashMap<>();

    private int roleValue;

    private DeviceRole(int roleValue) {
        this.roleValue = roleValue;
    }

    static {
        for (DeviceRole role : DeviceRole.values()) {
            VALUE_TO_ROLE.put(role.roleValue, role);
        }
    }

    /**
     * get devicerole by value
     *
     * @param aRoleValue aRoleValue
     * @return DeviceRole
     */
    public static DeviceRole getDeviceRoleByValue(int aRoleValue) {
        // A value with no role, such as 5, yields DEFAULT_ROLE rather than null.
        return VALUE_TO_ROLE.getOrDefault(aRoleValue, DeviceRole.DEFAULT_ROLE);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the ordinal, not roleValue, so the reader must decode it with CREATOR, not with
        // getDeviceRoleByValue.
        dest.writeInt(this.ordinal());
    }


    public static final Creator<DeviceRole> CREATOR = new Creator<DeviceRole>() {
        @Override
        public DeviceRole createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal of 4 or more maps to DEFAULT_ROLE.
            return ordinal >= DeviceRole.values().length ? DEFAULT_ROLE : DeviceRole.values()[ordinal];
        }

        @Override
        public DeviceRole[] newArray(int size) {
            return new DeviceRole[size];
        }
    };
}
