/*
 * Shared constants for the platform adapters: the vendor SKU read from a system property with a
 * fallback, a frame-rate table ordered highest to lowest, a chipset-to-resource-path map filled
 * once at class load, and format-modification result codes.
 */
package com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter;

import app.keys.HwReflectUtil;

import java.util.HashMap;

public final class AdapterAssistance {

    public static final String vendorSku = HwReflectUtil.getSystemPropertyOrDefault(
            "ro.boot.product.vendor.sku", "uwnknown");

    /**
     * 帧率表，从高到低排列
     */
    public static final int[] frameRates = {240, 120, 90, 60, 45, 30, 25};

    public static final HashMap platformResourcePaths = new HashMap<>();

    static {
        platformResourcePaths.put("lahaina", "/sys/devices/platform/soc/aa00000.qcom,vidc/castplus_resource");
        platformResourcePaths.put("bengal", "unknown");
    }

    /**
     * Outcome of a format modification; the base adapter's default only ever returns
     * RESULT_CODE_NOT_SUPPORT.
     */
    public enum ModifyFormatResultCode {
        RESULT_CODE_CHANGED_SUCCESS,

        RESULT_CODE_NOT_SUPPORT,

        RESULT_CODE_READ_FAIL,

        RESULT_CODE_RESOURCE_NOT_ENOUGH,

        RESULT_CODE_NO_NEED_CHANGE
    }
}
