package com.hihonor.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the phone firmware's WifiManagerEx: hotspot state and stop hand on to Android's
 * WifiManager; the host has no vendor Wi-Fi modes to set.
 */
public final class WifiManagerEx {
    private WifiManagerEx() {
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiApEnabled();
    }

    public static boolean stopSoftAp(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.stopSoftAp();
    }

    public static void setWifiMode(Context context, int mode) {
    }
}
