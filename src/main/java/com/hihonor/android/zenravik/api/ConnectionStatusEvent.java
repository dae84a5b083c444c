package com.hihonor.android.zenravik.api;

import android.os.Parcel;

/**
 * Connection progress of a device (connected, disconnected, connect failed ...), with the
 * projection mode and, for media projection, the sink player's capability.
 */
public class ConnectionStatusEvent extends Event {
    private ProjectionDevice device;
    private int operation;
    private EProjectionMode projectionMode;
    private PlayerCapability playerCapability;

    public ConnectionStatusEvent(int eventId, ProjectionDevice device) {
        this(eventId, device, 0, EProjectionMode.MIRROR);
    }

    public ConnectionStatusEvent(int eventId, ProjectionDevice device, int operation, EProjectionMode projectionMode) {
        super(eventId);
        this.device = device;
        this.operation = operation;
        this.projectionMode = projectionMode;
    }

    ConnectionStatusEvent(Parcel in) {
        super(in);
        device = in.readTypedObject(ProjectionDevice.CREATOR);
        operation = in.readInt();
        projectionMode = in.readTypedObject(EProjectionMode.CREATOR);
        playerCapability = in.readTypedObject(PlayerCapability.CREATOR);
    }

    @Override
    int getKind() {
        return KIND_CONNECTION_STATUS;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeTypedObject(device, flags);
        dest.writeInt(operation);
        dest.writeTypedObject(projectionMode, flags);
        dest.writeTypedObject(playerCapability, flags);
    }

    public ProjectionDevice getDevice() {
        return device;
    }

    public void setDevice(ProjectionDevice device) {
        this.device = device;
    }

    public void setPlayerCapability(PlayerCapability playerCapability) {
        this.playerCapability = playerCapability;
    }
}
