package com.hihonor.android.net.wifi;

import android.content.Context;
import android.net.wifi.WifiManager;

/**
 * Stand-in for the phone firmware's WifiManagerEx: hotspot state and stop hand on to Android's
 * WifiManager; the vendor Wi-Fi mode is kept in a field.
 */
public final class WifiManagerEx {
    private static volatile int wifiMode = 0;

    private WifiManagerEx() {
    }

    public static boolean isWifiApEnabled(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.isWifiApEnabled();
    }

    public static boolean stopSoftAp(WifiManager wifiManager) {
        return wifiManager != null && wifiManager.stopSoftAp();
    }

    public static void setWifiMode(Context context, int mode) {
        wifiMode = mode;
    }

    public static int getWifiMode() {
        return wifiMode;
    }
}
