package com.hihonor.android.hardware.display;

import android.hardware.display.DisplayManagerGlobal;

/**
 * Stand-in for the phone firmware's display-manager extension, which MiraCastEngine reaches by
 * reflection: a connect that takes the firmware's parameters and a scan on a channel. Both hand on
 * to the platform's Wi-Fi Display service through the hidden DisplayManagerGlobal calls; the
 * parameters and channel only tune the firmware's own link, so they are not passed on.
 */
public final class DisplayManagerEx {
    private DisplayManagerEx() {
    }

    public static void connectWifiDisplay(String deviceAddress, HwWifiDisplayParametersEx parameters) {
        DisplayManagerGlobal.getInstance().connectWifiDisplay(deviceAddress);
    }

    public static void startWifiDisplayScan(int channelId) {
        DisplayManagerGlobal.getInstance().startWifiDisplayScan();
    }
}
