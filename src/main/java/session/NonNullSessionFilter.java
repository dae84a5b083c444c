package session;

/**
 * 功能描述: 集合非空的过滤器
 */
final class NonNullSessionFilter implements AppStateManager.SessionFilter
{
    /**
     * Rejects only null, so it selects every session in a collection.
     */
    @Override
    public final boolean matches(Session2 session)
    {
        return session != null;
    }
}
