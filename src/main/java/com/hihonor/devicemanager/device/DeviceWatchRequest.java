/*
 * Parcelable request that registers a watcher callback. It carries a client id, an optional device
 * id, a callback binder and an int role. The parcel constructor and writeToParcel use the same
 * field order, and both do nothing when given a null Parcel.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceWatchRequest implements Parcelable {
    private String clientId;
    private String deviceId;
    private IBinder callback;
    private int role;

    /**
     * The listenerId argument is stored as clientId.
     */
    public DeviceWatchRequest(String listenerId, String deviceId, IBinder callback, int role) {
        this.clientId = listenerId;
        this.deviceId = deviceId;
        this.callback = callback;
        this.role = role;
    }

    public DeviceWatchRequest(String listenerId, IBinder callback, int role) {
        this.clientId = listenerId;
        // Without a device id, null is written to the parcel and read back as null.
        this.deviceId = null;
        this.callback = callback;
        this.role = role;
    }

    protected DeviceWatchRequest(Parcel in) {
        // With a null Parcel the fields keep their defaults: null references and role 0.
        if (in != null) {
            clientId = in.readString();
            deviceId = in.readString();
            callback = in.readStrongBinder();
            role = in.readInt();
        }
    }

    public static final Creator<DeviceWatchRequest> CREATOR = new Creator<DeviceWatchRequest>() {
        @Override
        public DeviceWatchRequest createFromParcel(Parcel in) {
            return new DeviceWatchRequest(in);
        }

        @Override
        public DeviceWatchRequest[] newArray(int size) {
            return new DeviceWatchRequest[size];
        }
    };

    public IBinder getCallback() {
        return callback;
    }

    public String getClientId() {
        return clientId;
    }

    public int getRole() {
        return role;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null destination writes nothing.
        if (dest != null) {
            dest.writeString(clientId);
            dest.writeString(deviceId);
            dest.writeStrongBinder(callback);
            dest.writeInt(role);
        }
    }
}
