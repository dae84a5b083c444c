package torrinia.sender;

/**
 * Keeps the blocking accept or session connect off the caller's thread.
 */
final class ConnectThread extends Thread {
    final TcpSender owner;

    final String sinkIp;

    @Override
    public final void run() {
        // sinkIp is the expected sink address used for the remote IP check.
        TcpSender.acceptConnection(owner, sinkIp);
    }

    ConnectThread(TcpSender owner, String sinkIp) {
        super();
        this.owner = owner;
        this.sinkIp = sinkIp;
    }
}
