/*
 * Session filter matching sessions whose peer device id equals the stored string; a null session
 * never matches.
 */
package session;

// 根据peerName筛选session
final class PeerNameMatcher implements SessionManager.SessionFilter {
    final String peerName;

    PeerNameMatcher(String s) {
        this.peerName = s;
    }

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        return peerName.equals(session.getPeerDeviceId());
    }
}
