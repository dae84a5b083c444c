package app.flags;

/**
 * Receiver of RtspController's transport events: parsed requests and responses from the peer,
 * the listening port, the peer's connect and loss, and the keep-alive timer's ticks.
 */
public interface RtspSessionHandler {
    boolean onRequest(RtspMessage request);

    boolean onResponse(RtspMessage response);

    void onPeerGone(boolean graceful);

    void onPeerReady();

    void setPort(int port);

    void sendKeepAlive();
}
