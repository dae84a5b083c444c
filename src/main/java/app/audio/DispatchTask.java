/*
 * Wraps one of three calls as a Runnable. Kind 0 feeds input frames to an AudioEncoder, kind 1
 * drains its output frames, and any other kind runs the authentication-timeout handler of a
 * ConnectionManager.
 */
package app.audio;

import connection.ConnectionManager;

/**
 * Runs one of several actions on the given target, chosen by kind.
 */
public final class DispatchTask implements Runnable {
    public final int kind;
    public final Object payload;

    public DispatchTask(int kind, Object data) {
        this.kind = kind;
        this.payload = data;
    }

    @Override
    public final void run() {
        // The payload must have the type that the chosen branch casts to, or run throws
        // ClassCastException.
        switch (kind) {
            case 0:
                AudioEncoder.queueInputFrames((AudioEncoder) payload);
                return;
            case 1:
                AudioEncoder.dequeueOutputFrames((AudioEncoder) payload);
                return;
            default:
                ConnectionManager.handleAuthTimeout((ConnectionManager) payload);
                return;
        }
    }
}
