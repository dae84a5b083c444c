/*
 * Parcelable refresh request holding an operator int fixed at construction, plus a callback binder
 * and node id that are set later through setters and stay null until then. The three fields are
 * written as int, strong binder and string, and read back in the same order.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

public class DeviceRefreshRequest implements Parcelable {
    private IBinder callback;
    private int operator;
    private String nodeId;

    public static final Creator<DeviceRefreshRequest> CREATOR = new Creator<DeviceRefreshRequest>() {
        @Override
        public DeviceRefreshRequest createFromParcel(Parcel parcel) {
            return new DeviceRefreshRequest(parcel);
        }

        @Override
        public DeviceRefreshRequest[] newArray(int size) {
            return new DeviceRefreshRequest[size];
        }
    };

    public DeviceRefreshRequest(int requestOperator) {
        this.operator = requestOperator;
    }

    public IBinder getCallback() {
        return this.callback;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public int getOperator() {
        return this.operator;
    }

    public void setCallback(IBinder iBinder) {
        this.callback = iBinder;
    }

    public void setNodeId(String str) {
        this.nodeId = str;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(this.operator);
        // writeStrongBinder passes the callback as a live binder, so the receiving process gets a
        // proxy it can call back through; null is carried as null.
        parcel.writeStrongBinder(this.callback);
        parcel.writeString(this.nodeId);
    }

    protected DeviceRefreshRequest(Parcel parcel) {
        this.operator = parcel.readInt();
        this.callback = parcel.readStrongBinder();
        this.nodeId = parcel.readString();
    }
}
