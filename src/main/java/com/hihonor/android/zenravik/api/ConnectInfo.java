/*
 * Pairs a device with a projection mode for a connect request. Both values are nested parcelables
 * written with writeTypedObject, so either may be null, and they are read back with each type's
 * CREATOR.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a client asks to connect: the device and the projection mode.
 */
public class ConnectInfo implements Parcelable {
    public static final Parcelable.Creator<ConnectInfo> CREATOR = new Parcelable.Creator<ConnectInfo>() {
        @Override
        public ConnectInfo createFromParcel(Parcel in) {
            return new ConnectInfo(in);
        }

        @Override
        public ConnectInfo[] newArray(int size) {
            return new ConnectInfo[size];
        }
    };

    private ProjectionDevice projectionDevice;
    private EProjectionMode projectionMode;

    public ConnectInfo(ProjectionDevice projectionDevice, EProjectionMode projectionMode) {
        this.projectionDevice = projectionDevice;
        this.projectionMode = projectionMode;
    }

    /**
     * Reads the device first and then the mode, matching writeToParcel. Each typed read is needed
     * because the two types have different CREATORs.
     */
    private ConnectInfo(Parcel in) {
        projectionDevice = in.readTypedObject(ProjectionDevice.CREATOR);
        projectionMode = in.readTypedObject(EProjectionMode.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The flags are passed on to the nested objects, so they see the same write context.
        dest.writeTypedObject(projectionDevice, flags);
        dest.writeTypedObject(projectionMode, flags);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public ProjectionDevice getProjectionDevice() {
        return projectionDevice;
    }

    public EProjectionMode getProjectionMode() {
        return projectionMode;
    }
}
