/*
 * Pairs a service id and an object id with an arbitrary Parcelable object. The three fields are
 * parcelled in the order serviceId, objId, obj and read back in that order by the private
 * constructor through CREATOR. All fields are final, so an instance never changes after
 * construction.
 */
package com.hihonor.devicemanager.notification;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Device change notification.
 */
public class DeviceChangedInfo implements Parcelable {
    private final String serviceId;

    private final String objId;

    private final Parcelable obj;

    public DeviceChangedInfo(String serviceId, String objId, Parcelable obj) {
        this.serviceId = serviceId;
        this.objId = objId;
        this.obj = obj;
    }

    private DeviceChangedInfo(Parcel in) {
        this.serviceId = in.readString();
        this.objId = in.readString();
        // The object's class is resolved with this class's loader, so it must be visible to it. A
        // null obj written by writeParcelable reads back as null.
        this.obj = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<DeviceChangedInfo> CREATOR = new Creator<DeviceChangedInfo>() {
        @Override
        public DeviceChangedInfo createFromParcel(Parcel in) {
            return new DeviceChangedInfo(in);
        }

        @Override
        public DeviceChangedInfo[] newArray(int size) {
            return new DeviceChangedInfo[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "DeviceChangedInfo{serviceId='" + serviceId + '\'' + ", objId='" + objId + '\'' + ", obj=" + obj + '}';
    }

    public Parcelable getObj() {
        return this.obj;
    }

    public String getObjId() {
        return this.objId;
    }

    public String getServiceId() {
        return this.serviceId;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeString(this.serviceId);
        out.writeString(this.objId);
        // Unlike DeviceChangeNotification, which passes 0, this passes the incoming flags through
        // to the nested object.
        out.writeParcelable(this.obj, flags);
    }
}
