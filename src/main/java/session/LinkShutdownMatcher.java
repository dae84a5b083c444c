/*
 * Session filter used when a link to a peer shuts down. It skips ST-channel sessions and "control"
 * sessions, requires the same peer device id, and then compares route types. Type 1 matches only
 * route 1, types 3 and 4 each match sessions on route 3 or route 4, and any other type matches
 * nothing.
 */
package session;

import android.text.TextUtils;

// 返回对端设备id相同并且link类型满足要求的session
final class LinkShutdownMatcher implements SessionManager.SessionFilter {
    final String peerDeviceId;
    final int type;

    LinkShutdownMatcher(String s, int i) {
        this.peerDeviceId = s;
        this.type = i;
    }

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        // ST通道和control通道不需要关闭
        if (session.isForSTChannel() || TextUtils.equals(session.getBusName(), "control")) {
            return false;
        }

        if (!peerDeviceId.equals(session.getPeerDeviceId())) {
            return false;
        }

        if (type == 1) {
            if (type == session.getRouteType()) {
                return true;
            }
        } else if (type == 4
                || type == 3) {
            if (session.getRouteType() == 4
                    || session.getRouteType() == 3) {
                return true;
            }
        }

        return false;
    }
}
