package com.hihonor.hwddmp.discover;

/**
 * Stand-in for the distributed-device SDK's connection medium enum (only the media the code names).
 */
public enum ConnectType {
    LAN,
    BLE,
    COAP
}
