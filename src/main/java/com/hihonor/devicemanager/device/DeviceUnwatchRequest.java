/*
 * Parcelable request to stop watching, identified by a client id, an optional device id, a
 * callback binder and an int type. The three-argument constructor leaves deviceId null. Only
 * clientId and callback have getters, so deviceId and type are carried through the Parcel without
 * accessors here.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceUnwatchRequest implements Parcelable {
    private IBinder callback;
    private String clientId;
    private String deviceId;
    private int type;
    public static final Parcelable.Creator<DeviceUnwatchRequest> CREATOR = new Parcelable.Creator<DeviceUnwatchRequest>() {
        @Override
        public DeviceUnwatchRequest createFromParcel(Parcel parcel) {
            return new DeviceUnwatchRequest(parcel);
        }

        @Override
        public DeviceUnwatchRequest[] newArray(int i) {
            return new DeviceUnwatchRequest[i];
        }
    };

    public DeviceUnwatchRequest(String str, IBinder iBinder, int i) {
        this.clientId = str;
        this.deviceId = null;
        this.callback = iBinder;
        this.type = i;
    }

    public IBinder getCallback() {
        return this.callback;
    }

    public String getClientId() {
        return this.clientId;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // With a null Parcel, writing and reading both return early, leaving every field at its
        // default: null strings, a null binder and type 0.
        if (parcel == null) {
            return;
        }
        parcel.writeString(this.clientId);
        // deviceId is written even when null, which keeps the four-field order the Parcel
        // constructor reads.
        parcel.writeString(this.deviceId);
        parcel.writeStrongBinder(this.callback);
        parcel.writeInt(this.type);
    }

    public DeviceUnwatchRequest(String str, String str2, IBinder iBinder, int i) {
        this.clientId = str;
        this.deviceId = str2;
        this.callback = iBinder;
        this.type = i;
    }

    protected DeviceUnwatchRequest(Parcel parcel) {
        if (parcel == null) {
            return;
        }
        this.clientId = parcel.readString();
        this.deviceId = parcel.readString();
        this.callback = parcel.readStrongBinder();
        this.type = parcel.readInt();
    }
}
