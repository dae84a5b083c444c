/*
 * Keeps one process-wide client that talks to the player service with raw Binder transactions. A
 * caller binds with a context and should register its ProjectionCallback before the connection
 * arrives, because onServiceConnected registers the listener and subscribes only if a callback is
 * already set. After that it connects and disconnects devices. The binder is read and written
 * under lock, while callback and connectedDevice are plain fields read without it. Every request
 * goes through transact, whose reply the caller must recycle.
 */
package com.hihonor.android.zenravik.client;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;

import zenravik.util.Logger;

/**
 * In-app client of this app's own PlayerService. It binds the service, registers one
 * ProjectionCallback with it, subscribes it to the service's events and sends connect and
 * disconnect calls under the IAidlHwPlayerManager transaction codes. Once bound, it reports event
 * 2010 to the callback: EVENT_TYPE_PLAYER_SUBSCRIBE_SUCCESS when the callback was registered and
 * subscribed, otherwise EVENT_TYPE_PLAYER_SUBSCRIBE_FAILED.
 */
public final class PlayerClient {
    private static final String TAG = "PlayerClient";

    private static final String DESCRIPTOR = "com.hihonor.android.zenravik.client.IAidlHwPlayerManager";

    private static final String PLAYER_SERVICE = "com.hihonor.android.zenravik.service.PlayerService";

    private static final int EVENT_SUBSCRIBE = 2010;

    /**
     * IAidlHwPlayerManager's codes for subscribe (the stub's setSessionName), registerListener,
     * unregisterListener, connectDevice and disconnectDevice.
     */
    private static final int CODE_SUBSCRIBE = IBinder.FIRST_CALL_TRANSACTION + 3;

    /** The server type the client subscribes to; the service hands a subscribed pid its connection events. */
    private static final String SERVER_TYPE = "1";

    private static final int CODE_REGISTER_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 7;

    private static final int CODE_UNREGISTER_LISTENER = IBinder.FIRST_CALL_TRANSACTION + 8;

    private static final int CODE_CONNECT_DEVICE = IBinder.FIRST_CALL_TRANSACTION + 27;

    private static final int CODE_DISCONNECT_DEVICE = IBinder.FIRST_CALL_TRANSACTION + 63;

    /**
     * Volatile so the double-checked creation in getInstance never hands out a partly built
     * instance.
     */
    private static volatile PlayerClient sInstance;

    private static Logger logger = Logger.getInstance();

    private final Object lock = new Object();

    private Context context;

    /**
     * Set on connection and cleared on disconnection or unbind; null makes every transact fail
     * fast.
     */
    private IBinder service;

    private boolean isBound = false;

    private ProjectionCallback callback;

    /**
     * Remembered after a successful connect so that disconnectDevice can name it.
     */
    private ProjectionDevice connectedDevice;

    /** Hands the service's callbacks on to the registered ProjectionCallback. */
    private final AidlHwListener.Stub listener = new AidlHwListener.Stub() {
        @Override
        public boolean acceptConnection(int eventId, String type) {
            // Each listener method reads the callback field once into a local, so the null check
            // and the call use the same value.
            ProjectionCallback cb = callback;
            return cb != null && cb.onRequest(eventId, type);
        }

        @Override
        public boolean validateSession(String deviceId, int pid, String sessionId) {
            ProjectionCallback cb = callback;
            return cb != null && cb.onCheck(deviceId, pid, sessionId);
        }

        @Override
        public void onDeviceChanged(int eventId, ProjectionDevice device) {
            ProjectionCallback cb = callback;
            if (cb != null) {
                cb.onDeviceChanged(eventId, device);
            }
        }

        @Override
        public void onEvent(Event event) {
            ProjectionCallback cb = callback;
            if (cb != null) {
                cb.onEvent(event);
            }
        }

        @Override
        public void onSessionStart(int pid, String deviceId, String sessionId, int playCap, boolean reverse) {
            ProjectionCallback cb = callback;
            if (cb != null) {
                cb.onLegacyStatus(pid, deviceId, sessionId, playCap, reverse);
            }
        }

        @Override
        public void onStatusUpdate(int pid, int status, String sessionId, String deviceId) {
            ProjectionCallback cb = callback;
            if (cb != null) {
                cb.onLegacyError(pid, status, sessionId, deviceId);
            }
        }

        @Override
        public int getPid() {
            // Reports this client's process id to the service.
            return Process.myPid();
        }
    };

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            logger.info(TAG, "player service connected");
            synchronized (lock) {
                service = binder;
            }
            // Registration is sent only when a callback is set. With none, reply stays null and,
            // since cb is also null below, no subscribe event is reported at all.
            Parcel reply = callback == null ? null
                    : transact(CODE_REGISTER_LISTENER, listener, null);
            boolean isRegistered = reply != null;
            if (reply != null) {
                reply.recycle();
                // Subscribe follows only a successful registration, and isRegistered then reflects
                // the subscribe reply instead.
                reply = transact(CODE_SUBSCRIBE, null, null);
                isRegistered = reply != null;
            }
            if (reply != null) {
                reply.recycle();
            }
            ProjectionCallback cb = callback;
            if (cb != null) {
                cb.onRequest(EVENT_SUBSCRIBE, isRegistered ? "EVENT_TYPE_PLAYER_SUBSCRIBE_SUCCESS"
                        : "EVENT_TYPE_PLAYER_SUBSCRIBE_FAILED");
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            logger.warn(TAG, "player service disconnected");
            // isBound stays true here, so isServiceBinded reports false until the service
            // reconnects.
            synchronized (lock) {
                service = null;
            }
        }
    };

    private PlayerClient() {
    }

    public static PlayerClient getInstance() {
        if (sInstance == null) {
            synchronized (PlayerClient.class) {
                if (sInstance == null) {
                    sInstance = new PlayerClient();
                }
            }
        }
        return sInstance;
    }

    /**
     * Starts binding; true means the bind was accepted, and the subscribe event follows once the
     * service is connected.
     */
    public boolean bindService(Context ctx) {
        if (ctx == null) {
            logger.error(TAG, "bindService, context is null");
            return false;
        }
        synchronized (lock) {
            context = ctx;
            Intent intent = new Intent().setComponent(new ComponentName(ctx.getPackageName(), PLAYER_SERVICE));
            isBound = ctx.bindService(intent, connection, Context.BIND_AUTO_CREATE);
            return isBound;
        }
    }

    public boolean isServiceBinded() {
        synchronized (lock) {
            // A bound but dead binder also counts as not bound.
            return isBound && service != null && service.isBinderAlive();
        }
    }

    public void unbindService() {
        synchronized (lock) {
            if (isBound && context != null) {
                context.unbindService(connection);
            }
            // Both flags are reset even when nothing was bound.
            isBound = false;
            service = null;
        }
    }

    public void registerEventListener(ProjectionCallback projectionCallback) {
        callback = projectionCallback;
    }

    public void unregisterEventListener() {
        // The unregister call goes out only while a callback is set. The callback is cleared
        // whether or not the call succeeded.
        Parcel reply = callback == null ? null
                : transact(CODE_UNREGISTER_LISTENER, listener, null);
        if (reply != null) {
            reply.recycle();
        }
        callback = null;
    }

    public boolean connectDevice(ProjectionDevice device) {
        Parcel reply = transact(CODE_CONNECT_DEVICE, null, device);
        // The service replies with an int where nonzero means success. On failure connectedDevice
        // keeps its earlier value.
        boolean isConnected = reply != null && reply.readInt() != 0;
        if (reply != null) {
            reply.recycle();
        }
        if (isConnected) {
            connectedDevice = device;
        }
        return isConnected;
    }

    /** Disconnects the device this client connected, or, with none, whatever the service has connected. */
    public boolean disconnectDevice() {
        Parcel reply = transact(CODE_DISCONNECT_DEVICE, null, connectedDevice);
        boolean isDisconnected = reply != null && reply.readInt() != 0;
        if (reply != null) {
            reply.recycle();
        }
        // Cleared even when the call failed, so a later call falls back to disconnecting whatever
        // the service has connected.
        connectedDevice = null;
        return isDisconnected;
    }

    /**
     * Sends one call: for the listener codes this process's pid and the listener, for subscribe this
     * pid and the server type, for connect this pid and the device, for disconnect the device alone.
     * Returns the reply positioned after the exception header, or null when not bound or the call
     * failed.
     */
    private Parcel transact(int code, AidlHwListener.Stub aidlListener, ProjectionDevice device) {
        IBinder binder;
        synchronized (lock) {
            binder = service;
        }
        if (binder == null) {
            logger.error(TAG, "transact " + code + ", service is not connected");
            return null;
        }
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(DESCRIPTOR);
            // Every code except disconnect starts with the caller's pid.
            if (code != CODE_DISCONNECT_DEVICE) {
                data.writeInt(Process.myPid());
            }
            if (aidlListener != null) {
                data.writeStrongBinder(aidlListener);
            } else if (code == CODE_SUBSCRIBE) {
                // Subscribe has no listener, so the server type takes the listener's place.
                data.writeString(SERVER_TYPE);
            } else if (device == null) {
                // 0 marks an absent device; otherwise 1 is followed by the parcelled device, for
                // example connect sends token, pid, 1, device fields.
                data.writeInt(0);
            } else {
                data.writeInt(1);
                device.writeToParcel(data, 0);
            }
            binder.transact(code, data, reply, 0);
            // Rethrows an exception the service wrote into the reply, which the catch below turns
            // into a null result.
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            logger.error(TAG, "transact " + code + " failed: " + e.getMessage());
            // On failure the reply is recycled here so callers only ever see null. The request
            // parcel is recycled in finally on every path.
            reply.recycle();
            return null;
        } finally {
            data.recycle();
        }
    }
}
