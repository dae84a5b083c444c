/*
 * Describes one sink device to client apps and carries it across processes. The three public
 * constructors chain down to the six-argument one, which sets the name, indication, priority,
 * capability, type and scene. The subtype, connect type, both IP addresses and the session key are
 * filled only through setters. writeToParcel and the protected Parcel constructor handle all
 * eleven fields in one fixed order, so the two must change together.
 */
package com.hihonor.android.zenravik.api;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A sink device as the API hands it to client apps. The indication is the device's id as the
 * client sees it. Device type 2 marks an Honor TV.
 */
public class ProjectionDevice implements Parcelable {
    public static final Parcelable.Creator<ProjectionDevice> CREATOR = new Parcelable.Creator<ProjectionDevice>() {
        @Override
        public ProjectionDevice createFromParcel(Parcel in) {
            return new ProjectionDevice(in);
        }

        @Override
        public ProjectionDevice[] newArray(int size) {
            return new ProjectionDevice[size];
        }
    };

    /**
     * The only deviceType value for which isHonorTv returns true.
     */
    private static final int DEVICE_TYPE_HONOR_TV = 2;

    private String deviceName;
    private String indication;
    /**
     * Defaults to 0 when the four-argument constructor is used.
     */
    private int priority;
    private int capability;
    private int deviceType;
    /**
     * Stays 0 unless the six-argument constructor or setProjectionScene sets it.
     */
    private int projectionScene;
    private int deviceSubtype;
    private int connectType;
    private String localIpAddress;
    private String remoteIpAddress;
    /**
     * Held and returned as the same array, not a copy, so a caller that changes the returned bytes
     * also changes this device's key.
     */
    private byte[] sessionKey;

    public ProjectionDevice(String deviceName, String indication, int capability, int deviceType) {
        // Delegates with priority 0, and that constructor in turn delegates with projectionScene
        // 0.
        this(deviceName, indication, 0, capability, deviceType);
    }

    public ProjectionDevice(String deviceName, String indication, int priority, int capability, int deviceType) {
        this(deviceName, indication, priority, capability, deviceType, 0);
    }

    public ProjectionDevice(String deviceName, String indication, int priority, int capability, int deviceType,
            int projectionScene) {
        this.deviceName = deviceName;
        this.indication = indication;
        this.priority = priority;
        this.capability = capability;
        this.deviceType = deviceType;
        this.projectionScene = projectionScene;
    }

    /**
     * Protected, so a subclass can reuse it and read its own fields after these eleven; the order
     * must match writeToParcel exactly.
     */
    protected ProjectionDevice(Parcel in) {
        deviceName = in.readString();
        indication = in.readString();
        priority = in.readInt();
        capability = in.readInt();
        deviceType = in.readInt();
        projectionScene = in.readInt();
        deviceSubtype = in.readInt();
        connectType = in.readInt();
        localIpAddress = in.readString();
        remoteIpAddress = in.readString();
        // createByteArray returns null when a null array was written, so an unset key stays null
        // after the trip.
        sessionKey = in.createByteArray();
    }

    /**
     * writeByteArray records the array length before the bytes, so the receiver knows how many
     * bytes to read for the key.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(deviceName);
        dest.writeString(indication);
        dest.writeInt(priority);
        dest.writeInt(capability);
        dest.writeInt(deviceType);
        dest.writeInt(projectionScene);
        dest.writeInt(deviceSubtype);
        dest.writeInt(connectType);
        dest.writeString(localIpAddress);
        dest.writeString(remoteIpAddress);
        dest.writeByteArray(sessionKey);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getIndication() {
        return indication;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public int getCapability() {
        return capability;
    }

    public void setCapability(int capability) {
        this.capability = capability;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isHonorTv() {
        return deviceType == DEVICE_TYPE_HONOR_TV;
    }

    public int getProjectionScene() {
        return projectionScene;
    }

    public void setProjectionScene(int projectionScene) {
        this.projectionScene = projectionScene;
    }

    public int getDeviceSubtype() {
        return deviceSubtype;
    }

    public void setDeviceSubtype(int deviceSubtype) {
        this.deviceSubtype = deviceSubtype;
    }

    public int getConnectType() {
        return connectType;
    }

    public void setConnectType(int connectType) {
        this.connectType = connectType;
    }

    public String getLocalIpAddress() {
        return localIpAddress;
    }

    public void setLocalIpAddress(String localIpAddress) {
        this.localIpAddress = localIpAddress;
    }

    public String getRemoteIpAddress() {
        return remoteIpAddress;
    }

    public void setRemoteIpAddress(String remoteIpAddress) {
        this.remoteIpAddress = remoteIpAddress;
    }

    public byte[] getSessionKey() {
        return sessionKey;
    }

    public void setSessionKey(byte[] sessionKey) {
        this.sessionKey = sessionKey;
    }

    @Override
    public String toString() {
        // Leaves out the name, indication, priority, IP addresses and session key, so logging it
        // shows only the type and connection fields.
        return "ProjectionDevice{type=" + deviceType + ", capability=" + capability + ", scene=" + projectionScene
                + ", subtype=" + deviceSubtype + ", connectType=" + connectType + "}";
    }
}
