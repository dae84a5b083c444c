/*
 * Carries one node id across a Binder boundary as a Parcelable. writeToParcel writes the id as a
 * single string and CREATOR reads it back from the same position, so the two must change together.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Basic information of a verified device: the node id the bus knows it under.
 */
public class BasicInfo implements Parcelable {
    public static final Creator<BasicInfo> CREATOR = new Creator<BasicInfo>() {
        @Override
        public BasicInfo createFromParcel(Parcel in) {
            // Reads the lone string that writeToParcel writes, so any new field has to be written
            // and read in the same order.
            return new BasicInfo(in.readString());
        }

        @Override
        public BasicInfo[] newArray(int size) {
            return new BasicInfo[size];
        }
    };

    private final String nodeId;

    public BasicInfo(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getNodeId() {
        return nodeId;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
    }
}
