/*
 * Holds an upload's transfer state, as an ETransferProgressInfo, along with the transferred length
 * and the total, both kept as strings. The values go in through the setters and come back out
 * through the getters, and writeToParcel flattens them into a Parcel.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

import android.os.Parcel;
import android.os.Parcelable;

public class DlnaUploadTransferProgressInfo implements Parcelable {
    private String transferLength;
    private ETransferProgressInfo transferStatus;
    private String transferTotal;

    public int describeContents() {
        return 0;
    }

    public String getTransferLength() {
        return this.transferLength;
    }

    public ETransferProgressInfo getTransferStatus() {
        return this.transferStatus;
    }

    public String getTransferTotal() {
        return this.transferTotal;
    }

    public void setTransferLength(String transferLength) {
        this.transferLength = transferLength;
    }

    public void setTransferStatus(ETransferProgressInfo transferStatus) {
        this.transferStatus = transferStatus;
    }

    public void setTransferTotal(String transferTotal) {
        this.transferTotal = transferTotal;
    }

    public void writeToParcel(Parcel dest, int flags) {
        // transferStatus must be set before this call, because its toString() is dereferenced. The
        // constant's name, such as IN_PROGRESS, is written rather than its int code.
        dest.writeString(this.transferStatus.toString());
        dest.writeString(this.transferLength);
        dest.writeString(this.transferTotal);
    }
}
