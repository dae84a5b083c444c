package com.hihonor.android.security.deviceauth;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device-auth framework service's user: an auth type ("generic", "pwd"), a
 * device id and a role (1 for this device, 0 for a peer).
 */
public final class UserInfo {
    private final String userType;
    private final byte[] deviceId;
    private final int role;

    public UserInfo(String userType, byte[] deviceId, int role) {
        this.userType = userType;
        this.deviceId = deviceId == null ? new byte[0] : deviceId.clone();
        this.role = role;
    }

    public String getUserType() {
        return userType;
    }

    public String getDeviceId() {
        return new String(deviceId, StandardCharsets.UTF_8);
    }

    public int getRole() {
        return role;
    }
}
