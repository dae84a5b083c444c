package com.hihonor.tvapi.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class HdmiCecDeviceInfo implements Parcelable {

    private int hdmiDevPort;
    private int logicAddr;
    private int devVendId;
    private String osdName;

    // 1.parcelable
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (dest == null) {
            return;
        }
        dest.writeInt(hdmiDevPort);
        dest.writeInt(logicAddr);
        dest.writeInt(devVendId);
        // Parcel.writeString accepts null and readString then returns null, so a missing name
        // survives the round trip.
        dest.writeString(osdName);
    }

    public static final Creator<HdmiCecDeviceInfo> CREATOR = new Creator<HdmiCecDeviceInfo>() {
        @Override
        public HdmiCecDeviceInfo createFromParcel(Parcel source) {
            return new HdmiCecDeviceInfo(source);
        }

        @Override
        public HdmiCecDeviceInfo[] newArray(int size) {
            return new HdmiCecDeviceInfo[size];
        }
    };

    public HdmiCecDeviceInfo(Parcel in) {
        // A null parcel leaves the three ints at 0 and osdName null.
        if (in == null) {
            return;
        }
        hdmiDevPort = in.readInt();
        logicAddr = in.readInt();
        devVendId = in.readInt();
        osdName = in.readString();
    }

    /**
     * The parameters put osdName before devVendId, unlike the parcel order, so positional calls
     * must follow this signature and not the field order.
     */
    public HdmiCecDeviceInfo(int hdmiDevPort, int logicAddr, String osdName, int devVendId) {
        this.hdmiDevPort = hdmiDevPort;
        this.logicAddr = logicAddr;
        this.osdName = osdName;
        this.devVendId = devVendId;
    }

    public int getDevVendId() {
        return devVendId;
    }

    public int getHdmiDevPort() {
        return hdmiDevPort;
    }

    public int getLogicAddr() {
        return logicAddr;
    }

    public String getOsdName() {
        return osdName;
    }

    public void setDevVendId(int devVendId) {
        this.devVendId = devVendId;
    }

    public void setHdmiDevPort(int hdmiDevPort) {
        this.hdmiDevPort = hdmiDevPort;
    }

    public void setLogicAddr(int logicAddr) {
        this.logicAddr = logicAddr;
    }

    public void setOsdName(String osdName) {
        this.osdName = osdName;
    }

    @Override
    public String toString() {
        // Builds one bracketed line of labelled fields in parcel order, and a null name prints as
        // "null".
        StringBuffer mStrBuffer = new StringBuffer();
        mStrBuffer.append("HdmiCecDeviceInfo [");
        mStrBuffer.append("hdmiDevPort: ");
        mStrBuffer.append(hdmiDevPort);
        mStrBuffer.append(", logicAddr: ");
        mStrBuffer.append(logicAddr);
        mStrBuffer.append(", devVendId: ");
        mStrBuffer.append(devVendId);
        mStrBuffer.append(", osdName: ");
        mStrBuffer.append(osdName);
        mStrBuffer.append("]");

        return mStrBuffer.toString();
    }

}
