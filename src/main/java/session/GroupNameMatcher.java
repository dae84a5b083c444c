/*
 * Session filter that keeps sessions whose getGroupId() exactly equals the stored name; a null
 * session is rejected before the comparison.
 */
package session;

// 根据群组id筛选session
final class GroupNameMatcher implements SessionManager.SessionFilter {
    final String groupName;

    GroupNameMatcher(String s) {
        this.groupName = s;
    }

    @Override
    public final boolean matches(SessionImpl session) {
        if (session == null) {
            return false;
        }

        return groupName.equals(session.getGroupId());
    }
}
