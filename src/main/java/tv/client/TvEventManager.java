/*
 * Singleton that owns the map from message id to listeners and registers one EventClient binder
 * with the remote listener service. TvServiceConnector.connect calls initListener after it sets
 * its service field, so getListener here fetches the remote listener without reconnecting.
 */
package tv.client;

import android.os.RemoteException;
import android.util.Log;

import java.util.concurrent.ConcurrentHashMap;

public final class TvEventManager {
    public static final int SUCCESS = 0;

    /**
     * Shared with TvEventClient.onTransact, which holds it while it reads listeners.
     */
    static final Object lock = new Object();

    private static final Object initLock = new Object();

    private static volatile TvEventManager instance;

    /**
     * Raw map from an Integer message id to a List of BitrateListener; onTransact looks up entries
     * by the int id it receives.
     */
    ConcurrentHashMap listeners = new ConcurrentHashMap();

    private TvEventManager.EventClient listener;

    private TvEventManager() {
    }

    public static TvEventManager getInstance() {
        if (instance == null) {
            synchronized (TvEventManager.class) {
                if (instance == null) {
                    instance = new TvEventManager();
                }
            }
        }
        return instance;
    }

    final void initListener() {
        synchronized (initLock) {
            Log.i("g", "initListener");
            TvListener tvListener = TvServiceConnector.getListener();
            if (tvListener != null) {
                // Each call replaces the previous EventClient; if register throws, only an error
                // is logged and the field keeps the new client.
                listener = new TvEventManager.EventClient();

                try {
                    Log.i("g", "init registerListener");
                    tvListener.register(listener);
                } catch (RemoteException e) {
                    Log.e("g", "init registerListener error");
                }
            } else {
                Log.e("g", "initListener failed");
            }
        }
    }

    final class EventClient extends TvEventClient {
        // Gives the base class access to the enclosing manager's listener map.
        final TvEventManager outer = TvEventManager.this;
    }
}
