/*
 * Declares peer authentication operations: listing and checking trusted peers, starting
 * authentication, passing on received handshake data, binding with a pin and deleting stored auth
 * data.
 */
package app.auth;

import java.util.Optional;

public interface PeerAuth {
    Optional getTrustedPeers(int authType);

    boolean isPeerTrusted(int authType, String peerDeviceId);

    void startAuth(int protocolVersion, String peerDeviceId);

    void processReceivedData(String sessionId, int protocolVersion, byte[] data);

    void bindWithPin(String sessionId, int protocolVersion, String pin);

    boolean isPeerSupported(String peerDeviceId);

    void deleteAuthInfo(int protocolVersion, String peerDeviceId);
}
