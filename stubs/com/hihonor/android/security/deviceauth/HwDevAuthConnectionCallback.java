package com.hihonor.android.security.deviceauth;

/**
 * Stand-in for the device-auth framework service's connection callback.
 */
public interface HwDevAuthConnectionCallback {
    void onServiceConnected();

    void onServiceDisconnected();
}
