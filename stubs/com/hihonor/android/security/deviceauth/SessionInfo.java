package com.hihonor.android.security.deviceauth;

import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the device-auth framework service's session description: the session id, the
 * auth type, this device's id and role, the peer's id and role, and optional extra data.
 */
public final class SessionInfo {
    private final String sessionId;
    private final String userType;
    private final byte[] selfId;
    private final int selfRole;
    private final byte[] peerId;
    private final int peerRole;
    private final byte[] extra;

    public SessionInfo(String sessionId, String userType, byte[] selfId, int selfRole, byte[] peerId,
                       int peerRole, byte[] extra) {
        this.sessionId = sessionId;
        this.userType = userType;
        this.selfId = selfId;
        this.selfRole = selfRole;
        this.peerId = peerId;
        this.peerRole = peerRole;
        this.extra = extra;
    }

    public String getSessionId() {
        return sessionId;
    }

    public String getUserType() {
        return userType;
    }

    public String getPeerId() {
        return peerId == null ? "" : new String(peerId, StandardCharsets.UTF_8);
    }
}
