package com.hihonor.android.net.wifi;

/**
 * Stand-in for the phone firmware's WifiManagerCommonEx: the host's Wi-Fi chip has no
 * real simultaneous dual band (RSDB).
 */
public final class WifiManagerCommonEx {
    private WifiManagerCommonEx() {
    }

    public static boolean isRSDBSupported() {
        return false;
    }
}
