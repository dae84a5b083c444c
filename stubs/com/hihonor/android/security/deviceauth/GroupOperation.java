package com.hihonor.android.security.deviceauth;

/**
 * Stand-in for the device-auth framework service's trust-group operations.
 */
public enum GroupOperation {
    CREATE,
    INVITE,
    DELETE
}
