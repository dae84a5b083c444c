/*
 * Session filter that matches a non-null session whose channel reports a bus name equal to the
 * stored one; a session without a channel reports null and never matches.
 */
package session;

/**
 * 功能描述: 集合中会话名称相同的过滤器
 */
final class NameSessionFilter implements SessionManager.SessionFilter
{
    final String sessionName;
    
    NameSessionFilter(String _sessionId)
    {
        this.sessionName = _sessionId;
    }
    
    @Override
    public final boolean matches(SessionImpl session)
    {
        if (session == null)
        {
            return false;
        }
        return this.sessionName.equals(session.getBusName());
    }
}
