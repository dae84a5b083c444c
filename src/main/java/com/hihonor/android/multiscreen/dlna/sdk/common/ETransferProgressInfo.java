/*
 * Upload transfer states with int codes from -1 (INVALID) up to 3 (ERROR), read through getValue.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

public enum ETransferProgressInfo {
    INVALID(-1),
    STOPPED(0),
    IN_PROGRESS(1),
    COMPLETED(2),
    ERROR(3);
    
    private int value;

    private ETransferProgressInfo(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
