/*
 * Lazily created singleton, built with double-checked locking, that tells whether the caller runs
 * on the Android main thread by comparing the current thread with the main Looper's thread.
 */
package app.ui;

import android.os.Looper;

import androidx.fragment.app.c_2;

public final class ThreadGuard extends c_2 {
    private static volatile ThreadGuard instance;
    private ThreadHelper helper = new ThreadHelper();

    private ThreadGuard() {
    }

    public static ThreadGuard getInstance() {
        if (instance == null) {
            synchronized (ThreadGuard.class) {
                if (instance == null) {
                    instance = new ThreadGuard();
                }
            }
        }
        return instance;
    }

    public final boolean isMainThread() {
        Looper mainLooper = Looper.getMainLooper();
        Thread mainThread = mainLooper.getThread();
        // This is true only when the calling thread is the same Thread object the main Looper runs
        // on.
        return mainThread == Thread.currentThread();
    }
}
