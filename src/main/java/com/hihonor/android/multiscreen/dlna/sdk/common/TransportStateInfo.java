/*
 * Holds a player's transport state together with a pid, and parcels only the state.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class TransportStateInfo implements Parcelable {
    private int pid;
    private ETransportState transportState;

    /**
     * The state starts as INVALID, so a default-built instance never returns null from
     * getTransportState.
     */
    public TransportStateInfo() {
        this.transportState = ETransportState.INVALID;
    }

    public int describeContents() {
        return 0;
    }

    public int getPid() {
        return this.pid;
    }

    public ETransportState getTransportState() {
        return this.transportState;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setTransportState(ETransportState transportState) {
        this.transportState = transportState;
    }

    public String toString() {
        return "TransportStateInfo [transportState=" + this.transportState + "]";
    }

    public void writeToParcel(Parcel dest, int flags) {
        // Only the state's name is written. pid is left out here, just as it is in toString.
        dest.writeString(this.transportState.toString());
    }

    public TransportStateInfo(ETransportState state) {
        // The INVALID default is overwritten at once, so passing null leaves the state null and
        // makes writeToParcel throw.
        this.transportState = ETransportState.INVALID;
        this.transportState = state;
    }
}
