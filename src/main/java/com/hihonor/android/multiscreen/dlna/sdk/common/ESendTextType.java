/*
 * Text sending modes, append or replace, each with an int code returned by getValue; INVALID maps
 * to -1.
 */
package com.hihonor.android.multiscreen.dlna.sdk.common;

public enum ESendTextType {
    INVALID(-1),
    APPEND(0),
    REPLACE(1);
    
    private int value;

    private ESendTextType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }
}
