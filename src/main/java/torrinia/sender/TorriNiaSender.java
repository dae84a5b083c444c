/*
 * Base sender holding what every transport shares: the packet queue, the listener and stream type
 * it reports with, the started flag its send thread polls, and the session object. startSend
 * checks and sets started, so repeated calls start only one send thread until stopSend in
 * TcpSender clears the flag.
 */
package torrinia.sender;

import zenravik.util.Logger;
import app.magiclink.MagicLinkManager;
import torrinia.bitrate.SenderQueueConfig;

public class TorriNiaSender {
    private static final Logger LOG = Logger.getInstance();

    protected MagicLinkManager session;

    protected boolean useSession;

    SenderListener listener = null;

    SenderQueueConfig senderQueue = null;

    /**
     * Volatile because the send thread reads it while stopSend clears it on another thread.
     */
    volatile boolean started = false;

    int streamType;

    public interface SenderListener {
        public void onConnected(int type);

        public void onFailed(int type);

        public void onAccepting();

        public void onSendFailed(int streamType);
    }

    TorriNiaSender(SenderQueueConfig queue, boolean usingSession) {
        LOG.info("TorriNia-M-Sender", "TorriNiaSender Constructor in");

        if (queue != null) {
            senderQueue = queue;
        } else {
            LOG.error("TorriNia-M-Sender", "ERROR : TorriNiaSender Constructor in, with null senderQueue");
        }

        useSession = usingSession;

        session = MagicLinkManager.getInstance();
        // usingSession is also passed to the session instance as its time-info setting.
        session.setContainsTimeInfo(usingSession);
    }

    // implemented by subclasses
    public void stopSend() {
        throw null;
    }

    // implemented by subclasses
    void startSenderThread(int streamType) {
        throw null;
    }

    /**
     * Call before setupInSource, because the connect path calls the listener without a null check.
     */
    public final void setListener(SenderListener listener, int streamType) {
        LOG.info("TorriNia-M-Sender", "setTorriNiaSenderListener");
        this.listener = listener;
        this.streamType = streamType;
    }

    // implemented by subclasses
    public int setupInSource(String localIp, int port, String sinkIp) {
        throw null;
    }

    /**
     * Synchronized together with the started check so two racing calls cannot both start a thread.
     */
    public final synchronized void startSend(int type) {
        LOG.info("TorriNia-M-Sender", "startSend in");
        if (!started) {
            started = true;
            startSenderThread(type);
        }
    }
}
