package session;

/*
 * 功能描述:会话业务监听器
 */
public interface SessionListener
{
    /**
     * Receives the raw status. SessionImpl calls this only on channels whose bus version is 1.
     */
    void onSessionError(int status);
    
    void onSessionJoined(SessionImpl session);
    
    void onBytesReceived(byte[] data);
    
    void onMessageReceived();
    
    void onSessionClosed();
}
