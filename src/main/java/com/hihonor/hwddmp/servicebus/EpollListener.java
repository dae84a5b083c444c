/*
 * A process-wide BaseListener with one request thread and eight response threads; getInstance
 * creates and starts it lazily and releaseInstance stops it. Each descriptor event is handed to
 * SessionManager, and the descriptor is re-armed in one-shot mode only if that handling returns 0.
 */
package com.hihonor.hwddmp.servicebus;

import session.SessionManager;

import android.util.Log;

public class EpollListener extends BaseListener {
    private static final String TAG = "EpollListener";

    private static final int REQUEST_THREAD_NUM = 1;

    private static final int RESPONSE_THREAD_NUM = 8;

    private static volatile EpollListener instance = null;

    private EpollListener() {}

    private void clean() {
        synchronized (this) {
            stopListener();
        }
    }

    public static synchronized EpollListener getInstance() {
        if (instance == null) {
            instance = new EpollListener();
            // A failed start leaves instance null, so the caller gets null and the next call tries
            // again.
            if (instance.init() != 0) {
                Log.e(TAG, "getInstance init failed");
                instance = null;
            }
        }
        return instance;
    }

    private int init() {
        synchronized (this) {
            return startListener(REQUEST_THREAD_NUM, RESPONSE_THREAD_NUM);
        }
    }

    public static synchronized void releaseInstance() {
        if (instance != null) {
            instance.clean();
            instance = null;
        }
    }

    protected void processDataEvent(int events, int fd) {
        int finalEvents = events;
        if (fd < 0) {
            Log.e(TAG, "processDataEvent: events=" + events + " fd=" + fd);
            return;
        }
        // Only error and hangup bits are passed on. EPOLLIN alone (0x1) becomes 0, while
        // EPOLLIN|EPOLLHUP (0x11) is passed unchanged.
        if ((events & (EPOLLERR | EPOLLHUP)) == 0) {
            finalEvents = 0;
        }
        int result = SessionManager.getInstance().onFdDataAvailable(fd, finalEvents);
        if (result != 0) {
            Log.e(TAG, "processDataEvent: onDataAvailable fd=" + fd + " ret=" + result);
            return;
        }

        modTrigger(fd, ONESHOT_TRIGGERED);
    }
}
