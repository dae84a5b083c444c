/*
 * Handler whose looper runs on its own thread from LooperCreator; quitLooper stops that looper
 * while holding LooperCreator's class lock.
 */
package zenravik.util;

import android.os.Handler;
import android.os.Looper;

public class LooperHandler extends Handler {
    public LooperHandler() {
        super(LooperCreator.createLooper());
    }

    public final void quitLooper() {
        Looper looper = getLooper();
        int lockState = LooperCreator.syncLock;
        synchronized (LooperCreator.class) {
            looper.quit();
        }
    }
}
