package session;

/**
 * A session of the data bus as its users hold it.
 */
public interface BaseSession {
    String getPeerDeviceId();
}
