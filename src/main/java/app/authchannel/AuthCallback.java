/*
 * Receives the channel and service-death events that AuthMsgService's binder listener forwards.
 */
package app.authchannel;

public interface AuthCallback {

    void onChannelClosed();

    void onChannelOpened(long channelId, String status);

    void onMessage(byte[] message);

    void onServiceDied();
}
