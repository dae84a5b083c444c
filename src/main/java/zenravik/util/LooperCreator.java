/*
 * Each call starts a background thread that prepares a looper, stores it in a shared static field,
 * signals a semaphore and then runs the message loop.
 */
package zenravik.util;

import android.os.Looper;

import java.util.concurrent.Semaphore;

public final class LooperCreator {
    private static Looper looper = null;
    private static Semaphore looperReady = new Semaphore(0);

    private static final class LooperRunnable implements Runnable {
        LooperRunnable() {
        }

        @Override
        public final void run() {
            Looper.prepare();
            LooperCreator.looper = Looper.myLooper();
            LooperCreator.looperReady.release();
            Looper.loop();
        }
    }

    // Starts a new looper thread and blocks until its looper is ready
    public synchronized static Looper createLooper() {
        new Thread(new LooperRunnable()).start();

        // The release comes after the field write, so once the permit is acquired the field holds
        // this call's looper; class-level synchronization stops concurrent callers from racing on
        // that field.
        LooperCreator.looperReady.acquireUninterruptibly();
        return looper;
    }

    public static final int syncLock = 0;
}
