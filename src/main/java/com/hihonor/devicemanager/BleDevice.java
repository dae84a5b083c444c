/*
 * Carries a BLE device's devId and prdId, plus a blePairJson string, between processes as a
 * Parcelable. The class only stores the JSON text and never parses it. It has no JSON annotations
 * and does not extend DeepCloneable, unlike the action classes.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ble设备对象
 *
 */
public class BleDevice implements Parcelable {
    private String devId;

    private String prdId;

    private String blePairJson;

    /**
     * BleDevice Construction Method
     *
     * @param devId devId
     */
    public BleDevice(String devId) {
        // Leaves prdId and blePairJson null until they are set.
        this.devId = devId;
    }

    public BleDevice(String devId, String prdId, String blePairJson) {
        this.devId = devId;
        this.prdId = prdId;
        this.blePairJson = blePairJson;
    }

    /**
     * Leaves all three fields null; callers fill them through the setters.
     */
    public BleDevice() {
    }

    /**
     * getDevId
     *
     * @return devId
     */
    public String getDevId() {
        return devId;
    }

    /**
     * setDevId
     *
     * @param devId devId
     */
    public void setDevId(String devId) {
        this.devId = devId;
    }

    /**
     * getPrdId
     *
     * @return prdId
     */
    public String getPrdId() {
        return prdId;
    }

    /**
     * setPrdId
     *
     * @param prdId prdId
     */
    public void setPrdId(String prdId) {
        this.prdId = prdId;
    }

    /**
     * getBlePairJson
     *
     * @return blePairJson
     */
    public String getBlePairJson() {
        return blePairJson;
    }

    /**
     * setBlePairJson
     *
     * @param blePairJson blePairJson
     */
    public void setBlePairJson(String blePairJson) {
        this.blePairJson = blePairJson;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Strings are written in the order devId, prdId, blePairJson, and the Parcel constructor
        // reads them back in the same order. A null string comes back as null.
        dest.writeString(this.devId);
        dest.writeString(this.prdId);
        dest.writeString(this.blePairJson);
    }

    protected BleDevice(Parcel in) {
        this.devId = in.readString();
        this.prdId = in.readString();
        this.blePairJson = in.readString();
    }

    /**
     * Parcel uses this to recreate BleDevice objects, and arrays of them, on the receiving side.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public BleDevice createFromParcel(Parcel source) {
            return new BleDevice(source);
        }

        @Override
        public BleDevice[] newArray(int size) {
            return new BleDevice[size];
        }
    };
}
