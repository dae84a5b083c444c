/*
 * Runs one sender loop picked by kind, passing it the stored owner and index.
 */
package torrinia.sender;

public final class SenderRunnable implements Runnable {
    public final int kind;
    public final TorriNiaSender owner;
    public final int index;

    public SenderRunnable(TorriNiaSender owner, int index, int kind) {
        this.kind = kind;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void run() {
        int index = this.index;
        TorriNiaSender owner = this.owner;

        // Kind 0 runs the TCP loop and any other value runs the VTP loop, so owner must be the
        // matching subclass for the cast to succeed.
        switch (this.kind) {
        case 0:
            TcpSender.sendLoop((TcpSender) owner, index);
            return;
        default:
            TorriNiaVtpSender.runSenderLoop((TorriNiaVtpSender) owner, index);
            return;
        }
    }
}
