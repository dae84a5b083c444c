/*
 * Status codes for device manager calls, each pairing a numeric error code with a message equal to
 * its name. getStatus looks a code up in a map filled from values() in the static block and falls
 * back to UNKNOWN_ERROR. In a Parcel a constant travels as its ordinal, not its error code, and
 * the reader maps an ordinal that is too large to UNKNOWN_ERROR.
 */
package com.hihonor.devicemanager.client;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public enum DeviceManagerStatus implements Parcelable {
    SUCCESS(0, "SUCCESS"),
    SERVICE_NOT_CONNECT(1, "SERVICE_NOT_CONNECT"),
    INVALID_ARGUMENT(2, "INVALID_ARGUMENT"),
    PERMISSION_DENIED(3, "PERMISSION_DENIED"),
    ALREADY_REGISTERED(4, "ALREADY_REGISTERED"),
    NO_DEVICE_CONNECTED_ERROR(5, "NO_DEVICE_CONNECTED_ERROR"),
    CALLBACK_NOT_REGISTERED(6, "CALLBACK_NOT_REGISTERED"),
    REMOTE_EXCEPTION(7, "REMOTE_EXCEPTION"),
    NO_DEVICE_EXCEPTION(8, "NO_DEVICE_EXCEPTION"),
    NOT_INITIALIZED(9, "NOT_INITIALIZED"),
    HTTPS_NOT_INITIALIZED(10, "HTTPS_NOT_INITIALIZED"),
    NETWORK_ERROR(11, "NETWORK_ERROR"),
    IO_EXCEPTION(12, "IO_EXCEPTION"),
    JSON_EXCEPTION(13, "JSON_EXCEPTION"),
    UNKNOWN_ERROR(100, "UNKNOWN_ERROR");

    private static final Map<Integer, DeviceManagerStatus> TYPES_BY_VALUE = new HashMap();
    public static final Parcelable.Creator<DeviceManagerStatus> CREATOR = new Parcelable.Creator<DeviceManagerStatus>() {
        @Override
        public DeviceManagerStatus createFromParcel(Parcel parcel) {
            int nReadInt = parcel.readInt();
            // Indexes by ordinal, which equals the error code for 0 through 13 but not for
            // UNKNOWN_ERROR (ordinal 14, code 100); a read value of 15 or more gives
            // UNKNOWN_ERROR.
            return nReadInt >= DeviceManagerStatus.values().length ? UNKNOWN_ERROR : DeviceManagerStatus.values()[nReadInt];
        }

        @Override
        public DeviceManagerStatus[] newArray(int i) {
            return new DeviceManagerStatus[i];
        }
    };
    private int errorCode;
    private String errorMsg;

    static {
        for (DeviceManagerStatus deviceManagerStatus : values()) {
            TYPES_BY_VALUE.put(Integer.valueOf(deviceManagerStatus.errorCode), deviceManagerStatus);
        }
    }

    DeviceManagerStatus(int i, String str) {
        this.errorCode = i;
        this.errorMsg = str;
    }

    public static DeviceManagerStatus getStatus(int i) {
        // Looks up by error code, not ordinal, so getStatus(100) returns UNKNOWN_ERROR and an
        // unlisted code such as 50 falls back to it as well.
        DeviceManagerStatus deviceManagerStatus = TYPES_BY_VALUE.get(Integer.valueOf(i));
        return deviceManagerStatus == null ? UNKNOWN_ERROR : deviceManagerStatus;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int getErrorCode() {
        return this.errorCode;
    }

    public String getErrorMsg() {
        return this.errorMsg;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(ordinal());
    }
}
