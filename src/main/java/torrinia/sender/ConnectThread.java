package torrinia.sender;

/**
 * Keeps the blocking accept or session connect off the caller's thread.
 */
final class ConnectThread extends Thread {
    final TcpSender owner;

    final String address;

    @Override
    public final void run() {
        // address is the expected sink address used for the remote IP check.
        TcpSender.acceptConnection(owner, address);
    }

    ConnectThread(TcpSender owner, String address) {
        super();
        this.owner = owner;
        this.address = address;
    }
}
