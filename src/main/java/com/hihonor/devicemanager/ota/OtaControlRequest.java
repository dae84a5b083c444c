/*
 * Carries one OTA control call: the target node id, the caller's package name and a method name.
 * The three string constants here give the method names this class defines. Instances are built
 * empty and filled with chained setters that return this. They are then parcelled as three strings
 * in the order nodeId, callingPkgName, method, and the protected constructor reads them back in
 * the same order.
 */
package com.hihonor.devicemanager.ota;

import android.os.Parcel;
import android.os.Parcelable;

public class OtaControlRequest implements Parcelable {
    /**
     * These values travel in the method field as plain strings. Nothing in this class checks that
     * method holds one of them, so any string set through setMethod is parcelled unchanged.
     */
    public static final String START_CHECK_VERSION_METHOD = "startCheckVersion";

    public static final String START_UPGRADE_VERSION_METHOD = "startUpgradeVersion";

    public static final String STOP_UPGRADE_METHOD = "stopUpgradeMethod";

    private String nodeId;

    private String callingPkgName;

    private String method;

    public OtaControlRequest() {
    }

    protected OtaControlRequest(Parcel in) {
        this.nodeId = in.readString();
        this.callingPkgName = in.readString();
        this.method = in.readString();
    }

    public static final Creator<OtaControlRequest> CREATOR = new Creator<OtaControlRequest>() {
        @Override
        public OtaControlRequest createFromParcel(Parcel in) {
            return new OtaControlRequest(in);
        }

        @Override
        public OtaControlRequest[] newArray(int size) {
            return new OtaControlRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    public String getCallingPkgName() {
        return this.callingPkgName;
    }

    public String getMethod() {
        return this.method;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public OtaControlRequest setCallingPkgName(String callingPkgName) {
        this.callingPkgName = callingPkgName;
        return this;
    }

    public OtaControlRequest setMethod(String method) {
        this.method = method;
        return this;
    }

    public OtaControlRequest setNodeId(String nodeId) {
        this.nodeId = nodeId;
        return this;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        // The field order here must match the Parcel constructor. Adding a field to only one of
        // the two would shift every later read by one string.
        out.writeString(this.nodeId);
        out.writeString(this.callingPkgName);
        out.writeString(this.method);
    }
}
