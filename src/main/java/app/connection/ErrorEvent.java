/*
 * Lazily created singleton that records one error at a time: either a connect error with its time
 * interval or a disconnect error, each with the connected flag. toHiEvent packs the stored values
 * into a HiEventEx. Both setters overwrite all three fields, so only the most recent call is
 * reported.
 */
package app.connection;

import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;

public final class ErrorEvent extends EventBase {
    private static volatile ErrorEvent instance;
    private int errorCode;
    private int timeInterval;
    private boolean connected;

    private ErrorEvent() {
    }

    public static ErrorEvent getInstance() {
        if (instance == null) {
            synchronized (ErrorEvent.class) {
                if (instance == null) {
                    instance = new ErrorEvent();
                }
            }
        }
        return instance;
    }

    /**
     * Marks the error as code 1 and keeps the caller's interval.
     */
    public final void setConnectError(int timeInterval, boolean connected) {
        this.errorCode = 1;
        this.connected = connected;
        this.timeInterval = timeInterval;
    }

    public final void setDisconnectError(boolean connected) {
        // Code 2 carries no interval, so -1 is stored in its place.
        this.errorCode = 2;
        this.connected = connected;
        this.timeInterval = -1;
    }

    @Override
    public final HiEventEx toHiEvent() {
        // As in ConnectionTimeEvent, connected maps to device type 0 and disconnected to 1.
        int deviceType = connected ? 0 : 1;
        return new HiEventEx(950005100)
                .putInt("ERROR_CODE", this.errorCode)
                .putInt("DEVICE_TYPE", deviceType)
                .putInt("TIME_INTERVAL", this.timeInterval);
    }
}
