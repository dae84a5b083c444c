package com.hihonor.hwddmp.discover;

/**
 * 设备类型, carried as one byte; the hex code is that byte as two hex digits.
 */
public enum DeviceType {
    SMART_TV((byte) 0x9C);

    private final byte mValue;

    DeviceType(byte value) {
        mValue = value;
    }

    /**
     * The type whose byte is value, or null when none is.
     */
    public static DeviceType fromValue(byte value) {
        for (DeviceType type : values()) {
            if (type.mValue == value) {
                return type;
            }
        }
        return null;
    }

    public int getValue() {
        return mValue & 0xFF;
    }

    public String getHexCode() {
        return String.format("%02X", mValue & 0xFF);
    }
}
