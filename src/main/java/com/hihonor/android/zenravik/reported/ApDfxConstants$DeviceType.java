package com.hihonor.android.zenravik.reported;

/**
 * Values run from 1 to 4, so they differ from ordinal(), which starts at 0.
 */
public enum ApDfxConstants$DeviceType {
    PHONE(1),
    PAD(2),
    PC(3),
    FOLD_PHONE(4);

    private int value;

    private ApDfxConstants$DeviceType(int value){
        this.value = value;
    }

    public final int getValue() {
        return value;
    }
}
