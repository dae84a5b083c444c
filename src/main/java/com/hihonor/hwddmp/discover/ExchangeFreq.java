/*
 * Five exchange frequency levels, each holding an int code; PublishInfo parcels them by ordinal,
 * not by this code.
 */
package com.hihonor.hwddmp.discover;

/**
 * 广播交换频率
 */
public enum ExchangeFreq {
    /*
     * 交换频率低
     */
    LOW(0x00),
    /*
     * 交换频率中
     */
    MID(0x01),
    /*
     * 交换频率高
     */
    HIGH(0x02),
    /*
     *交换频率很高
     */
    VERY_HIGH(0x03),
    /*
     *交换频率非常高
     */
    SUPER_HIGH(0x04);

    ExchangeFreq(int value) {
        mValue = value;
    }

    private int mValue;
}
