/*
 * Finds the TV service binder through android.os.ServiceManager by reflection, retrying for a
 * short time, and wraps it in a TvService proxy. A successful connection also links a death
 * recipient and registers the event listener through TvEventManager. getCastService and
 * getListener connect on demand, then fetch and cache their sub-service in volatile fields. When
 * the service process dies, all three caches are cleared, so the next call repeats the whole
 * sequence.
 */
package tv.client;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;
import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Optional;

public final class TvServiceConnector {
    public static final int SUCCESS = 0;

    private static final String TAG = "b";

    private static final String HITV_SERVICE_NAME = "hntvservice";

    private static final int MAX_COUNT = 60;

    private static final int DELAY_TIME_MS = 10;

    private static final Object lock = new Object();

    private static volatile TvService service;

    private static volatile TvListener listener;

    private static volatile TvCastService cast;

    /**
     * Clears service, listener and cast so the next getter call reconnects and fetches them again.
     */
    private static IBinder.DeathRecipient deathRecipient = new IBinder.DeathRecipient() {
        @Override
        public final void binderDied() {
            Log.w(TAG, "Tv service dead");
            service = null;
            listener = null;
            cast = null;
        }
    };

    private static int connect() {
        Log.i(TAG, "connectTvService");
        // Double-checked under lock so that concurrent first callers share one lookup; service is
        // volatile, so a value once set is seen without locking.
        if (service == null) {
            synchronized (lock) {
                if (service == null) {
                    IBinder binder = getBinder();
                    Log.d(TAG, "TvManager get IBinder ServiceManager.getService(hntvservice) = " + binder);
                    int count = 0;
                    // Up to MAX_COUNT retries, DELAY_TIME_MS apart: with 60 and 10 ms, a caller
                    // waits about 600 ms plus lookup time before giving up. An interrupt is logged
                    // and the loop goes on.
                    while (binder == null && count < MAX_COUNT) {
                        Log.d(TAG, "waiting for HiTvService restart, count=" + count);
                        try {
                            lock.wait(DELAY_TIME_MS);
                        } catch (InterruptedException e) {
                            Log.e(TAG, "interrupted!");
                        }
                        binder = getBinder();
                        ++count;
                    }
                    if (binder != null) {
                        try {
                            Log.d(TAG, "Tv Manager linkToDeath");
                            // linkToDeath throws RemoteException if the binder is already dead;
                            // service then stays null and connect returns -1.
                            binder.linkToDeath(deathRecipient, 0);
                            int version = TvService.Stub.VERSION;
                            IInterface iInterface = binder.queryLocalInterface("com.hihonor.tvapi.ITvService");
                            service = iInterface != null && iInterface instanceof TvService
                                    ? (TvService) iInterface
                                    : new TvService.Stub.Proxy(binder);
                            // Called after service is assigned, so the getListener call inside
                            // initListener sees a connected service and does not enter this path
                            // again.
                            TvEventManager.getInstance().initListener();
                        } catch (RemoteException e) {
                            Log.e(TAG, "can't get the hntvmanager!");
                        }
                    }
                }
            }
        }
        return (service == null)
                ? -1
                : SUCCESS;
    }

    private static IBinder getBinder() {
        try {
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method getService = clazz.getDeclaredMethod("getService", String.class);
            // Any reflection failure returns null, which connect treats like a service that is not
            // up yet.
            return (IBinder) getService.invoke(clazz.newInstance(), HITV_SERVICE_NAME);
        } catch (ClassNotFoundException | NoSuchMethodException | IllegalAccessException | InstantiationException |
                 InvocationTargetException e) {
            Log.e(TAG, "get binder failed");
            return null;
        }
    }

    public static Optional getCastService() {
        if ((service == null ? connect() : SUCCESS) == SUCCESS && cast == null) {
            // Copies the volatile field so that a concurrent binderDied clearing service cannot
            // cause a null dereference between the check and the call.
            TvService current = service;
            if (current == null) {
                return Optional.empty();
            }
            try {
                cast = current.getCast();
            } catch (RemoteException e) {
                Log.e(TAG, "can't find the tv cast!");
                return Optional.empty();
            }
        }
        // When connect fails, the fetch is skipped and cast is returned as it stands, which gives
        // an empty Optional whenever it is null.
        return Optional.ofNullable(cast);
    }

    public static TvListener getListener() {
        if ((service == null ? connect() : SUCCESS) == SUCCESS && listener == null) {
            TvService current = service;
            if (current == null) {
                return null;
            }
            try {
                listener = current.getTvListener();
            } catch (RemoteException e) {
                Log.e(TAG, "can't find the tv tvListener!");
                return null;
            }
        }
        return listener;
    }

}
