/*
 * Carries one device's id, name and type, a trust flag and a map of extra entries, and moves them
 * across processes as a Parcelable. writeToParcel and the Parcel constructor handle the five
 * fields in one fixed order, and CREATOR routes unparcelling through that constructor. Setters and
 * addEntityInfo change the instance in place. getDeviceInfoMap returns the stored map itself, not
 * a copy.
 */
package com.hihonor.devicemanager.profileinfo;

import android.annotation.SuppressLint;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * DeviceInfo，设备类型/信息
 *
 */
public class DeviceInfo implements Parcelable, Serializable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new DeviceInfo(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new DeviceInfo[i];
        }
    };
    /**
     * Extra entries keyed by string. The default constructor sets no map, so it comes from
     * setDeviceInfoMap or from a parcel.
     */
    private Map deviceInfoMap;
    private String deviceId;
    private String deviceName;
    private String deviceType;
    private boolean isTrustedByHichain;

    /**
     * DeviceInfo，设备类型/信息
     */
    public DeviceInfo() {
        this.isTrustedByHichain = false;
    }

    /**
     * Field order here must match writeToParcel exactly: id, name, type, flag, map. Reordering
     * either side shifts every later read.
     */
    @SuppressLint({"NewApi"})
    protected DeviceInfo(Parcel in) {
        this.deviceId = in.readString();
        this.deviceName = in.readString();
        this.deviceType = in.readString();
        // readBoolean and writeBoolean are newer Parcel calls, hence the suppressed NewApi lint
        // check on both methods.
        this.isTrustedByHichain = in.readBoolean();
        this.deviceInfoMap = in.readHashMap(HashMap.class.getClassLoader());
    }

    /**
     * 添加实体信息
     *
     * @param key   实体信息的键（key）
     * @param value 实体信息的值（value）
     * @return 键为空时返回false，否则返回true
     */
    public boolean addEntityInfo(String key, Object value) {
        // TextUtils.isEmpty rejects both null and empty keys. A duplicate key overwrites its
        // earlier value in the map.
        if (TextUtils.isEmpty(key))
            return false;
        this.deviceInfoMap.put(key, value);
        return true;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * 获取设备唯一ID
     *
     * @return String - 设备唯一ID
     */
    public String getDeviceId() {
        return this.deviceId;
    }

    /**
     * 获取实体信息
     *
     * @return 实体信息内容Map
     */
    public Map getDeviceInfoMap() {
        // Callers get the stored map itself, so their changes show up in this instance and in
        // later parcels.
        return this.deviceInfoMap;
    }

    /**
     * 获取当前设备名
     *
     * @return 设备名
     */
    public String getDeviceName() {
        return this.deviceName;
    }

    /**
     * 获取当前设备类型
     *
     * @return 设备类型
     */
    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * 设备是否已经被hichain信任
     *
     * @return true 已经被hichain信任 false 未被hichain信任
     */
    public boolean isTrustedByHichain() {
        return this.isTrustedByHichain;
    }

    /**
     * 设置设备唯一ID
     *
     * @param deviceId 设备唯一ID
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * 保存设备业务信息
     *
     * @param deviceInfoMap 业务信息集合
     */
    public void setDeviceInfoMap(Map deviceInfoMap) {
        this.deviceInfoMap = deviceInfoMap;
    }

    /**
     * 设置设备名称
     *
     * @param deviceName 设备名称
     */
    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    /**
     * 设置设备类型
     *
     * @param deviceType 设备类型
     */
    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * 是否被HiChain信任
     *
     * @param trustedByHichain 是否被HiChain信任
     */
    public void setTrustedByHichain(boolean trustedByHichain) {
        this.isTrustedByHichain = trustedByHichain;
    }

    public String toString() {
        return "DeviceInfo{deviceId='" + this.deviceId + "', deviceName='" + this.deviceName + "', deviceType='" + this
                .deviceType + "', isTrustedByHichain=" + this.isTrustedByHichain + ", deviceInfoMap=" + this
                .deviceInfoMap + '}';
    }

    @SuppressLint({"NewApi"})
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.deviceId);
        parcel.writeString(this.deviceName);
        parcel.writeString(this.deviceType);
        parcel.writeBoolean(this.isTrustedByHichain);
        // writeMap writes each key and value with Parcel.writeValue, so every entry must be of a
        // type Parcel can write.
        parcel.writeMap(this.deviceInfoMap);
    }
}
