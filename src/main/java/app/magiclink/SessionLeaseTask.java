/*
 * Sends a one-shot lease notice from a temporary handler thread: 1 to the parent session's lease
 * handler for a server-side channel, 2 for a client-side one, nothing if that handler is still
 * null.
 */
package app.magiclink;

import session.Channel;
import session.SessionImpl;

import android.os.HandlerThread;

final class SessionLeaseTask implements Runnable {
    /**
     * parent session.
     */
    private final MagicLinkSession parent;
    /**
     * bus session.
     */
    private final Channel session;
    private final HandlerThread handlerThread;

    /**
     * lease task.
     *
     * @param parent parent
     * @param session session
     * @param handlerThread thread
     */
    SessionLeaseTask(MagicLinkSession parent, SessionImpl session, HandlerThread handlerThread) {
        this.parent = parent;
        this.session = session;
        this.handlerThread = handlerThread;
    }

    @Override
    public final void run() {
        if (parent.leaseHandler != null) {
            if (session.isServerSide()) {
                parent.leaseHandler.sendEmptyMessage(1);
            } else {
                parent.leaseHandler.sendEmptyMessage(2);
            }
        }
        // The thread exists only for this task, so it is stopped once the notice is out.
        handlerThread.quitSafely();
    }
}
