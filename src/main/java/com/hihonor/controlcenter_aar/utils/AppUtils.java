package com.hihonor.controlcenter_aar.utils;

import app.keys.HwReflectUtil;

/**
 * Masks ids for logs, the same way the rest of the app does.
 */
public final class AppUtils {
    private AppUtils() {
    }

    public static String getPrivacyPrint(String text) {
        return HwReflectUtil.maskToken(text);
    }
}
