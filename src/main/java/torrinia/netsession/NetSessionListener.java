/*
 * Callbacks through which a network session reports connection, port, data and failure events.
 */
package torrinia.netsession;

public interface NetSessionListener {

    void onConnected();

    void onClosed(boolean isGraceful);

    void onLocalReady(int port);

    void onData(byte[] data);

    void onFail(String msg, boolean isExit);
}
