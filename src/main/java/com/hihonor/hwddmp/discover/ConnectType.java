package com.hihonor.hwddmp.discover;

/**
 * The distributed-device SDK's connection medium (the media the code names).
 */
public enum ConnectType {
    LAN,
    BLE,
    COAP
}
