/*
 * Session filter that selects every session whose isForSTChannel() is true.
 */
package session;

final class ChannelCloseMatcher implements SessionManager.SessionFilter {
    @Override
    public final boolean matches(SessionImpl session) {
        return session.isForSTChannel();
    }
}
