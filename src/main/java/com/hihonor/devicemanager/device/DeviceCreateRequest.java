/*
 * Parcelable carrying four strings for creating a device, nodeId, cloudId, prodId and profileJson,
 * written and read in that order. The no-argument constructor is private and there are no setters,
 * so an instance here gets its values only from a Parcel through CREATOR.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceCreateRequest implements Parcelable {
    private String cloudId;
    private String nodeId;
    public static final Parcelable.Creator<DeviceCreateRequest> CREATOR = new Parcelable.Creator<DeviceCreateRequest>() {
        @Override
        public DeviceCreateRequest createFromParcel(Parcel parcel) {
            return new DeviceCreateRequest(parcel);
        }

        @Override
        public DeviceCreateRequest[] newArray(int i) {
            return new DeviceCreateRequest[i];
        }
    };
    private String prodId;
    private String profileJson;

    private DeviceCreateRequest() {
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int flags) {
        // The order must match the Parcel constructor; because all four fields are strings, a swap
        // would silently exchange values instead of failing.
        parcel.writeString(this.nodeId);
        parcel.writeString(this.cloudId);
        parcel.writeString(this.prodId);
        parcel.writeString(this.profileJson);
    }

    protected DeviceCreateRequest(Parcel parcel) {
        this.nodeId = parcel.readString();
        this.cloudId = parcel.readString();
        this.prodId = parcel.readString();
        this.profileJson = parcel.readString();
    }
}
