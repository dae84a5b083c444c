package com.hihonor.android.multiscreen.dlna.sdk.networkmanager;

/**
 * Network the DLNA stack runs on: none, a Wi-Fi LAN or a Wi-Fi Direct (P2P) group.
 */
public enum ENetworkType {
    NO_NETWORK,
    WIFI,
    WIFI_DIRECT
}
