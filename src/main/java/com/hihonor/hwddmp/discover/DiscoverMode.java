/*
 * Two discovery modes, each holding a one-byte value set by the constructor.
 */
package com.hihonor.hwddmp.discover;

/**
 * 发现模式
 */
public enum DiscoverMode {
    /*
     *被动模式
     */
    PASSIVE((byte) 0x55),
    /*
     *主动模式
     */
    ACTIVE((byte) 0xAA);

    DiscoverMode(byte value) {
        mValue = value;
    }

    private byte mValue;
}
