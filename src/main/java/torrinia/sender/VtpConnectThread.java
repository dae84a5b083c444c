/*
 * Background thread that raises its own priority, runs TorriNiaVtpSender.connectSocket with the
 * stored address and port, and logs when that call returns.
 */
package torrinia.sender;

final class VtpConnectThread extends Thread {
    final TorriNiaVtpSender owner;

    final String address;

    final int port;

    @Override
    public final void run() {
        try {
            // A refused priority change is only logged; the connect still runs.
            android.os.Process.setThreadPriority(-15);
        } catch (IllegalArgumentException | SecurityException e) {
            TorriNiaVtpSender.LOGGER.error("TorriNia-M-SenderVTP",
                    "ERROR : setThreadPriority Exception : " + e.toString());
        }
        String address = this.address;
        int port = this.port;
        TorriNiaVtpSender.connectSocket(owner, address, port);
        TorriNiaVtpSender.LOGGER.info("TorriNia-M-SenderVTP", "setupInSource, vtp connect thread exit.");
    }

    VtpConnectThread(TorriNiaVtpSender owner, String address, int port) {
        super();
        this.owner = owner;
        this.address = address;
        this.port = port;
    }
}
