/*
 * Cursor states with fixed int codes returned by getValue; INVALID maps to -1.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

public enum ECursorStatus {
    INVALID(-1),
    TEXT(0),
    NONETEXT(1);
    
    private int value;

    private ECursorStatus(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
