package com.hihonor.android.security.deviceauth;

/**
 * Stand-in for the device-auth (HiChain) framework service's operation codes.
 */
public enum OperationCode {
    REGISTER,
    BIND,
    AUTH_KEY_AGREEMENT,
    AUTHENTICATE,
    ADD_AUTH_INFO,
    REMOVE_AUTH_INFO,
    UNBIND
}
