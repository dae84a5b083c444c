/*
 * Auth-request event that carries the device and the request type. Its parcel holds the Event base
 * fields first, then the device, then requestType, and the Parcel constructor reads them back in
 * that order.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;

/**
 * A sink asks for authentication (PIN or kit auth) of the given type.
 */
public class AuthRequestEvent extends Event {
    private ProjectionDevice device;
    /**
     * Final, while the device can be swapped later through setDevice.
     */
    private final int requestType;

    public AuthRequestEvent(int eventId, ProjectionDevice device, int requestType) {
        super(eventId);
        this.device = device;
        this.requestType = requestType;
    }

    AuthRequestEvent(Parcel in) {
        // Reading the base fields first leaves the Parcel positioned at the device, matching the
        // order writeToParcel uses.
        super(in);
        device = in.readTypedObject(ProjectionDevice.CREATOR);
        requestType = in.readInt();
    }

    @Override
    int getKind() {
        return KIND_AUTH_REQUEST;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // writeTypedObject also carries a null device, which readTypedObject then returns as null.
        dest.writeTypedObject(device, flags);
        dest.writeInt(requestType);
    }

    public ProjectionDevice getDevice() {
        return device;
    }

    public void setDevice(ProjectionDevice device) {
        this.device = device;
    }
}
