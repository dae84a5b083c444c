/*
 * Parcelable request to delete devices of a home, carrying a list of ids, a callback binder and a
 * tag byte. idTag is stored without checking, and CLOUD_ID_TAG and NODE_ID_TAG are the values
 * declared for it. Both the writer and the Parcel constructor return early on a null Parcel
 * instead of throwing.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DeviceDeleteRequest implements Parcelable {
    public static final byte CLOUD_ID_TAG = 1;
    public static final byte NODE_ID_TAG = 0;
    private IBinder callback;
    private byte idTag;
    private String homeId;
    private List<String> nodeIds;
    public static final Parcelable.Creator<DeviceDeleteRequest> CREATOR = new Parcelable.Creator<DeviceDeleteRequest>() {
        @Override
        public DeviceDeleteRequest createFromParcel(Parcel parcel) {
            return new DeviceDeleteRequest(parcel);
        }

        @Override
        public DeviceDeleteRequest[] newArray(int i) {
            return new DeviceDeleteRequest[i];
        }
    };

    public DeviceDeleteRequest(byte b, String str, List<String> list, IBinder iBinder) {
        this.homeId = str;
        this.nodeIds = list;
        this.callback = iBinder;
        this.idTag = b;
    }

    public IBinder getCallback() {
        return this.callback;
    }

    public String getHomeId() {
        return this.homeId;
    }

    public byte getIdTag() {
        return this.idTag;
    }

    public List<String> getNodeIds() {
        return this.nodeIds;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // A null Parcel writes nothing.
        if (parcel == null) {
            return;
        }
        parcel.writeString(this.homeId);
        // writeList tags each String with its type, and readList in the constructor appends those
        // strings to the list made there; the tag byte is written last and read last.
        parcel.writeList(this.nodeIds);
        parcel.writeStrongBinder(this.callback);
        parcel.writeByte(this.idTag);
    }

    protected DeviceDeleteRequest(Parcel parcel) {
        // The list is created before the null check, so even a request built from a null Parcel
        // has an empty, non-null nodeIds.
        this.nodeIds = new ArrayList();
        if (parcel == null) {
            return;
        }
        this.homeId = parcel.readString();
        parcel.readList(this.nodeIds, String.class.getClassLoader());
        this.callback = parcel.readStrongBinder();
        this.idTag = parcel.readByte();
    }
}
