/*
 * Parcelable request that asks for a node to be woken up. It carries the node id and a
 * RemoteFuture as a strong binder, through which the receiving side can report back. Fields are
 * written and read in the same order: node id, then binder.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.RemoteFuture;

public class DeviceWakeUpRequest implements Parcelable {
    private String nodeId;

    private IBinder future;

    public String getNodeId() {
        return nodeId;
    }

    public IBinder getFuture() {
        return future;
    }

    public static final Creator<DeviceWakeUpRequest> CREATOR = new Creator<DeviceWakeUpRequest>() {
        @Override
        public DeviceWakeUpRequest createFromParcel(Parcel in) {
            return new DeviceWakeUpRequest(in);
        }

        @Override
        public DeviceWakeUpRequest[] newArray(int size) {
            return new DeviceWakeUpRequest[size];
        }
    };

    public DeviceWakeUpRequest(String nodeId, RemoteFuture future) {
        this.nodeId = nodeId;
        // A RemoteFuture is stored in an IBinder field, so it must be an IBinder. In another
        // process it arrives as a proxy to this object.
        this.future = future;
    }

    protected DeviceWakeUpRequest(Parcel in) {
        nodeId = in.readString();
        // Must follow the string read to match writeToParcel.
        future = in.readStrongBinder();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeStrongBinder(future);
    }
}
