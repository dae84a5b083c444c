/*
 * Abstracts a session channel: teardown, identity, lease, liveness, side and byte or video
 * sending.
 */
package session;

public interface Channel {

    void disconnect();

    String getBusName();

    long getChannelId();

    int getMode();

    int applyLease();

    boolean isAlive();

    boolean isServerSide();

    int sendBytes(byte[] data);

    int sendVideo(byte[] data);
}
