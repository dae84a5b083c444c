package com.hihonor.hwddmp.discover.device;

import app.keys.HwReflectUtil;

import com.hihonor.hwddmp.discover.DeviceInfo;

import java.util.List;

/**
 * The type St device info.
 */
public class StDeviceInfo extends DeviceInfo {
    private static final String TAG = "StDeviceInfo";

    /**
     * Nothing in this class assigns it. While it is null, both delegating getters return this
     * object's own inherited values, e.g. the addresses given to addConnectAddr.
     */
    private DeviceInfo mDeviceInfo;
    /**
     * Starts at -1 and is returned as is by getMagicCode.
     */
    private int magicCode = -1;

    StDeviceInfo() {
    }

    /**
     * Gets connect addrs.
     *
     * @return the connect addrs
     */
    public List getConnectAddrs() {
        return this.mDeviceInfo == null ? super.getConnectAddrs() : this.mDeviceInfo.getConnectAddrs();
    }

    /**
     * Gets dev id hash.
     *
     * @return the dev id hash
     */
    public String getDevIdHash() {
        return this.mDeviceInfo == null ? super.getDevIdHash() : this.mDeviceInfo.getDevIdHash();
    }

    /**
     * Gets magic code.
     *
     * @return the magic code
     */
    public int getMagicCode() {
        HwReflectUtil.logInfo(TAG, "getMagicCode");
        return this.magicCode;
    }
}
