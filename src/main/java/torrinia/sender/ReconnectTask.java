/*
 * Timer task whose every run calls TorriNiaVtpSender.checkNetworkQuality on the sender it was
 * built with.
 */
package torrinia.sender;

import java.util.TimerTask;

final class ReconnectTask extends TimerTask {
    final TorriNiaVtpSender owner;

    @Override
    public final void run() {
        TorriNiaVtpSender.checkNetworkQuality(owner);
    }

    ReconnectTask(TorriNiaVtpSender owner) {
        super();
        this.owner = owner;
    }
}
