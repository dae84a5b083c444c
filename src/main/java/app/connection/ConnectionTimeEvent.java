/*
 * Lazily created singleton that keeps the last connection time and connected flag given to set.
 * toHiEvent turns them into a HiEventEx with DEVICE_TYPE and CONN_TIME fields.
 */
package app.connection;

import com.hihonor.android.app.HiEventEx;

import app.event.EventBase;

public final class ConnectionTimeEvent extends EventBase {
    private static volatile ConnectionTimeEvent instance;
    private boolean connected;
    private int connectTime;

    private ConnectionTimeEvent() {
    }

    public static ConnectionTimeEvent getInstance() {
        if (instance == null) {
            synchronized (ConnectionTimeEvent.class) {
                if (instance == null) {
                    instance = new ConnectionTimeEvent();
                }
            }
        }
        return instance;
    }

    public final void set(int connectTime, boolean connected) {
        this.connected = connected;
        this.connectTime = connectTime;
    }

    @Override
    public final HiEventEx toHiEvent() {
        // A connected state maps to device type 0 and a disconnected one to 1.
        int deviceType = connected ? 0 : 1;
        return new HiEventEx(950005103)
                .putInt("DEVICE_TYPE", deviceType)
                .putInt("CONN_TIME", this.connectTime);
    }
}
