/*
 * Session filter that accepts any non-null session, whatever its state.
 */
package session;

/**
 * 功能描述: 集合非空的过滤器
 */
final class NonNullSessionFilter implements SessionManager.SessionFilter
{
    @Override
    public final boolean matches(SessionImpl session)
    {
        return session != null;
    }
}
