/*
 * Parcelable query for devices matching a DeviceFilter, tagged with the calling package and an
 * optional client id. The two-argument constructor leaves clientId null, and it is still written
 * and read as a string, so the Parcel layout stays fixed at filter, package name, client id.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.DeviceFilter;

public class DeviceGetRequest implements Parcelable {
    private String callingPkgName;
    private String clientId;
    private DeviceFilter filter;

    public static final Creator<DeviceGetRequest> CREATOR = new Creator<DeviceGetRequest>() {
        @Override
        public DeviceGetRequest createFromParcel(Parcel parcel) {
            return new DeviceGetRequest(parcel);
        }

        @Override
        public DeviceGetRequest[] newArray(int size) {
            return new DeviceGetRequest[size];
        }
    };

    public DeviceGetRequest(DeviceFilter filter, String callingPkgName) {
        this.filter = filter;
        this.callingPkgName = callingPkgName;
    }

    public String getCallingPkgName() {
        return this.callingPkgName;
    }

    public String getClientId() {
        return this.clientId;
    }

    public DeviceFilter getFilter() {
        return this.filter;
    }

    public void setCallingPkgName(String str) {
        this.callingPkgName = str;
    }

    public void setFilter(DeviceFilter deviceFilter) {
        this.filter = deviceFilter;
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        // The filter is written with the flags this method receives and read back with
        // DeviceFilter's class loader; a null filter is carried as null.
        parcel.writeParcelable(this.filter, i);
        parcel.writeString(this.callingPkgName);
        parcel.writeString(this.clientId);
    }

    /**
     * clientId has no setter, so this constructor and the Parcel constructor are the only ways it
     * gets a value.
     */
    public DeviceGetRequest(DeviceFilter filter, String callingPkgName, String clientId) {
        this.filter = filter;
        this.callingPkgName = callingPkgName;
        this.clientId = clientId;
    }

    protected DeviceGetRequest(Parcel parcel) {
        this.filter = (DeviceFilter) parcel.readParcelable(DeviceFilter.class.getClassLoader());
        this.callingPkgName = parcel.readString();
        this.clientId = parcel.readString();
    }
}
