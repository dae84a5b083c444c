/*
 * Lazily created singleton that keeps the last value given to setScanTime and reports it under
 * SCAN_TIME when toHiEvent builds a HiEventEx. scanTime is 0 until it is first set.
 */
package app.connection;

import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;

public final class ScanTimeEvent extends EventBase {
    private static volatile ScanTimeEvent instance;
    private int scanTime;

    private ScanTimeEvent() {
    }

    public static ScanTimeEvent getInstance() {
        // Double-checked locking: the volatile field lets the unlocked first check see a fully
        // built instance.
        if (instance == null) {
            synchronized (ScanTimeEvent.class) {
                if (instance == null) {
                    instance = new ScanTimeEvent();
                }
            }
        }
        return instance;
    }

    public final void setScanTime(int scanTime) {
        this.scanTime = scanTime;
    }

    @Override
    public final HiEventEx toHiEvent() {
        return new HiEventEx(950005101)
                .putInt("SCAN_TIME", this.scanTime);
    }
}
