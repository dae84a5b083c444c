package com.hihonor.android.zenravik.player;

import java.util.Map;

import app.veltano.DeviceIeInfo;
import app.veltano.VeltaNoTool;
import zenravik.util.CastUtils;

/**
 * Reads the customized device a caller hands to the device list: the hex text of the sink's
 * vendor information element, whose parsed address identifies the sink among the Miracast
 * displays.
 */
public final class DeviceRegistry {

    /**
     * Returns null when the text holds no information element with an address.
     */
    public static DeviceIeInfo getDeviceById(String ieHex) {
        byte[] ie = CastUtils.hexToBytes(ieHex);
        if (ie.length == 0) {
            return null;
        }
        Map info = VeltaNoTool.parseHwDeviceInfo(ie);
        Object address = info.get("address");
        return address == null ? null : new DeviceIeInfo((String) address);
    }
}
