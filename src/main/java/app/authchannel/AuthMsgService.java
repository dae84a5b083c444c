/*
 * Wraps a remote data-bus binder service so callers can register an authentication-channel
 * listener, open and close channels, and send messages on them. getInstance builds one shared
 * instance: it polls ServiceManager for the service, links a death recipient, and returns null
 * with no instance kept when no binder is found. Every operation reads the binder through
 * getDataBus under stateLock and checks its inputs first. The int and long methods return -1 on
 * bad input, a missing binder or a RemoteException, and otherwise pass through the service's
 * result, logging negative values. Incoming events reach the registered AuthCallback through
 * ChannelListener, and when the service process dies the death recipient reconnects the shared
 * instance before reporting onServiceDied.
 */
package app.authchannel;

import android.os.ConditionVariable;
import android.os.IBinder;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;

import com.hihonor.hwddmp.servicebus.IAuthChannelListener;
import com.hihonor.hwddmp.servicebus.IDataBus;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.NoSuchElementException;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

import app.logging.LogMessages;
import app.keys.HwReflectUtil;
import app.keys.SystemUtils;

public final class AuthMsgService {
    /**
     * Monitor held only while the shared instance is first created in getInstance.
     */
    private static final Object instanceLock = new Object();
    /**
     * Volatile so the unlocked null check in getInstance sees a fully built instance published by
     * another thread; it stays null after a failed setup, so later calls retry.
     */
    private static volatile AuthMsgService instance = null;
    /**
     * Guards dataBus and deathRecipient. It is reentrant because reconnect and getInstance hold it
     * while calling helpers that lock it again. It is also held through the service lookup, so
     * getDataBus can wait up to about five seconds during a reconnect.
     */
    private final ReentrantLock stateLock = new ReentrantLock();
    /**
     * Passed as the first argument of the listener, close, send and remove calls.
     */
    private String packageName = "com.hihonor.android.zenravik";
    /**
     * Bus name used to register and remove the listener and to open channels.
     */
    private String channelName = "com.huawei.android.zenravik+CastPlusDiscoveryModule";
    private IDataBus dataBus = null;
    private ServiceDeathRecipient deathRecipient = null;
    /**
     * Kept after the first addListener so later registrations reuse the same stub; cleared by
     * removeListener.
     */
    private IAuthChannelListener channelListener = null;
    /**
     * Read by the listener on binder threads without stateLock. Each event copies it to a local
     * first, so a concurrent removeListener cannot null it between the check and the call.
     */
    private AuthCallback callback = null;

    /**
     * Binder stub that the service calls into; each method forwards to whatever callback is
     * current at that moment.
     */
    private final class ChannelListener extends IAuthChannelListener.Stub {
        /**
         * The channel id and status are dropped, so the callback learns only that a channel
         * closed.
         */
        @Override
        public final void onChannelClosed(long channelId, String status) {
            AuthCallback cb = AuthMsgService.this.callback;
            if (cb != null) {
                cb.onChannelClosed();
            }
        }

        /**
         * Only the id and session status reach the callback. With no callback set, the new channel
         * is closed at once so it is not left open with nobody to handle it.
         */
        @Override
        public final void onChannelOpened(long channel_id, String session_name, String session_status,
                                          boolean open_flag) {
            AuthCallback cb = AuthMsgService.this.callback;
            if (cb != null) {
                cb.onChannelOpened(channel_id, session_status);
            } else {
                closeChannel(channel_id);
            }
        }

        /**
         * With no callback to hand the message to, the channel it arrived on is closed.
         */
        @Override
        public final void onMsgReceived(long channelId, byte[] message) {
            AuthCallback cb = AuthMsgService.this.callback;
            if (cb != null) {
                cb.onMessage(message);
            } else {
                closeChannel(channelId);
            }
        }
    }

    /**
     * Linked to the service binder by linkToDeath2 and run by the binder runtime when the service
     * process dies.
     */
    private final class ServiceDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public final void binderDied() {
            HwReflectUtil.logInfo("AuthMsgService", "binderDied: DdmpDataBusService");
            // Reconnect the shared instance to the restarted service
            if (instance != null) {
                reconnect(instance);
            }
            // The callback is told only after the reconnect attempt, which can block for about
            // five seconds. A callback that calls back in therefore finds the new binder, if one
            // was found.
            AuthCallback cb = AuthMsgService.this.callback;
            if (cb != null) {
                cb.onServiceDied();
            }
        }
    }


    /**
     * Registers the stub under packageName and channelName and stores authcallback for its events.
     * Returns -1 for an empty name, a null callback, no binder or a RemoteException; otherwise it
     * returns the service's result, and a negative result is logged as a failure.
     */
    public final int addListener(AuthCallback authcallback) {
        int i = -1;
        if (TextUtils.isEmpty(packageName) || TextUtils.isEmpty(channelName) || authcallback == null) {
            HwReflectUtil.logError("AuthMsgService", "addMsgListener: invalid param");
            return i;
        }
        IDataBus datebus = getDataBus();
        if (datebus == null) {
            HwReflectUtil.logError("AuthMsgService", "addListener: binder is null");
            return i;
        }
        try {
            callback = authcallback;
            if (channelListener == null) {
                channelListener = new ChannelListener();
            }
            // Calling again with another callback replaces the stored callback but sends the same
            // stub again.
            i = datebus.addAuthChannelListenerWithBusName(packageName, channelName, channelListener);
            if (i < 0) {
                HwReflectUtil.logError("AuthMsgService",
                        "addMsgListener failed " + packageName + " " + channelName);
            }
            return i;
        } catch (RemoteException remoteexception) {
            HwReflectUtil.logError("AuthMsgService",
                    "addMsgListener RemoteException " + packageName + " " + channelName + remoteexception.getMessage());
        }
        return i;
    }

    /**
     * Asks the service to close channel l. A negative id or a missing binder is logged and
     * ignored, and service errors are only logged, so callers get no result.
     */
    public final void closeChannel(long l) {
        if (TextUtils.isEmpty(packageName) || l < 0L) {
            HwReflectUtil.logError("AuthMsgService", "closeChannel: invalid param");
            return;
        }
        IDataBus datebus = getDataBus();
        if (datebus == null) {
            HwReflectUtil.logError("AuthMsgService", "closeChannel: binder is null");
            return;
        }
        try {
            int i = datebus.closeAuthChannel(packageName, l);
            if (i < 0) {
                HwReflectUtil.logError("AuthMsgService",
                        LogMessages.concatWithInt("closeChannel: ret=", i));
            }
        } catch (RemoteException remoteexception) {
            HwReflectUtil.logError(
                    "AuthMsgService", LogMessages.appendExceptionMessage(remoteexception, new StringBuilder("closeChannel:")));
        }
    }

    /**
     * Opens a channel on channelName with the JSON text as its parameters and returns the
     * service's channel id. Returns -1 when there is no binder or the call throws RemoteException;
     * a negative id from the service is logged and still returned.
     */
    public final long openChannel(JSONObject jsonobject) {
        long l = -1L;
        if (TextUtils.isEmpty(channelName) || TextUtils.isEmpty("1")) {
            HwReflectUtil.logError("AuthMsgService", "openChannel: invalid param");
            return l;
        }
        IDataBus datebus = getDataBus();
        if (datebus == null) {
            HwReflectUtil.logError("AuthMsgService", "openChannel: binder is null");
            return l;
        }
        try {
            // A null jsonobject throws NullPointerException here, and it is not caught because
            // only RemoteException is handled.
            String json_str = jsonobject.toString();
            l = datebus.openAuthChannel(channelName, json_str, "1");
            if (l < 0L) {
                HwReflectUtil.logError(
                        "AuthMsgService", LogMessages.concat("openChannel failed channelId=", Long.toString(l)));
            }
            return l;
        } catch (RemoteException remoteexception) {
            HwReflectUtil.logError(
                    "AuthMsgService", LogMessages.appendExceptionMessage(remoteexception, new StringBuilder("openChannel RemoteException:")));
        }
        return l;
    }

    /**
     * Unregisters the listener. When the remote call returns without throwing, the stub and
     * callback are cleared even if the result is negative; later events on the old stub then find
     * no callback and close their channels.
     */
    public final void removeListener() {
        if (TextUtils.isEmpty(channelName)) {
            HwReflectUtil.logError("AuthMsgService", "removeMsgListener invalid param");
            return;
        }
        IDataBus datebus = getDataBus();
        if (datebus == null) {
            HwReflectUtil.logError("AuthMsgService", "removeListener: binder is null");
            return;
        }
        try {
            int i = datebus.removeChannelListener(packageName, channelName);
            if (i < 0) {
                HwReflectUtil.logError(
                        "AuthMsgService", LogMessages.concat("removeMsgListener failed ", channelName));
            }
            channelListener = null;
            callback = null;
        } catch (RemoteException remoteexception) {
            HwReflectUtil.logError(
                    "AuthMsgService", LogMessages.concat("removeMsgListener RemoteException:", channelName) + remoteexception.getMessage());
        }
    }

    /**
     * Sends data on channelId; null or empty data and negative ids return -1 without a remote
     * call. Otherwise it returns the service's result and logs negative values.
     */
    public final int sendMsg(long channelId, byte[] data) {
        int i = -1;
        if (TextUtils.isEmpty(packageName) || channelId < 0L || data == null || data.length == 0) {
            HwReflectUtil.logError("AuthMsgService", "sendMsg: invalid param");
            return i;
        }
        IDataBus datebus = getDataBus();
        if (datebus == null) {
            HwReflectUtil.logError("AuthMsgService", "sendMsg: binder is null");
            return i;
        }
        try {
            i = datebus.sendAuthMsg(packageName, channelId, data);
            if (i < 0) {
                HwReflectUtil.logError(
                        "AuthMsgService", LogMessages.concatWithInt("sendMsg: ret=", i));
            }
            return i;
        } catch (RemoteException remoteexception) {
            HwReflectUtil.logError(
                    "AuthMsgService", LogMessages.appendExceptionMessage(remoteexception, new StringBuilder("sendMsg:")));
        }
        return i;
    }

    /**
     * Detaches the death recipient from the current binder and forgets it, so a reconnect does not
     * leave a recipient watching the old binder.
     */
    private void unlinkToDeath2() {
        stateLock.lock();
        try {
            if (deathRecipient != null) {
                if (dataBus != null) {
                    dataBus.asBinder().unlinkToDeath(deathRecipient, 0);
                }
                deathRecipient = null;
            }
        } catch (NoSuchElementException nosuchelementexception) {
            HwReflectUtil.logWarning("AuthMsgService", "death recipient is already released");
        } finally {
            stateLock.unlock();
        }
    }



    /**
     * Reads dataBus under stateLock. Callers then use the reference outside the lock, so a binder
     * that dies in the meantime shows up as a RemoteException, which each caller catches.
     */
    private IDataBus getDataBus() {
        stateLock.lock();
        try {
            return dataBus;
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Drops the old binder and its death recipient, looks the service up again and links a new
     * recipient. On failure dataBus stays null, and each operation logs that the binder is null
     * until reconnect runs again.
     */
    static void reconnect(AuthMsgService authmsgservice) {
        authmsgservice.stateLock.lock();
        try {
            if (authmsgservice.dataBus != null) {
                authmsgservice.unlinkToDeath2();
                authmsgservice.dataBus = null;
            }
            if (authmsgservice.dataBus == null) {
                authmsgservice.fetchServiceFromManager();
                if (authmsgservice.dataBus == null) {
                    HwReflectUtil.logError("AuthMsgService", "init getService failed DdmpDataBusService");
                } else {
                    authmsgservice.linkToDeath2();
                }
            }
        } finally {
            authmsgservice.stateLock.unlock();
        }
    }

    /**
     * Returns the shared instance, creating it on first use with double-checked locking. Creation
     * looks the service up (up to about five seconds), links the death recipient and publishes the
     * instance only if a binder was found. Otherwise it returns null and the next call tries
     * again. A mismatch between the instance's names and the fixed values is only logged.
     */
    public static AuthMsgService getInstance() {
        if (TextUtils.isEmpty("com.hihonor.android.zenravik") ||
                TextUtils.isEmpty("com.huawei.android.zenravik+CastPlusDiscoveryModule")) {
            HwReflectUtil.logError("AuthMsgService", "getInstance: invalid para");
            return null;
        }
        if (instance == null) {
            synchronized (instanceLock) {
                if (instance == null) {
                    AuthMsgService authmsgservice = new AuthMsgService();
                    // Stays 0 on success and becomes -1 when the lookup finds no binder, which
                    // keeps the new object from being published.
                    int i = 0;
                    authmsgservice.stateLock.lock();
                    try {
                        if (authmsgservice.dataBus == null) {
                            authmsgservice.fetchServiceFromManager();
                            if (authmsgservice.dataBus == null) {
                                HwReflectUtil.logError(
                                        "AuthMsgService", "init getService failed DdmpDataBusService");
                                i = -1;
                            } else {
                                authmsgservice.linkToDeath2();
                            }
                        }
                    } finally {
                        authmsgservice.stateLock.unlock();
                    }
                    if (i == 0) {
                        instance = authmsgservice;
                    } else {
                        HwReflectUtil.logError("AuthMsgService", "getInstance: init failed");
                    }
                } else if (!instance.packageName.equals("com.hihonor.android.zenravik")
                        || !instance.channelName.equals("com.huawei.android.zenravik+CastPlusDiscoveryModule")) {
                    HwReflectUtil.logError("AuthMsgService", "getInstance: para changed");
                }
            }
        } else if (!instance.packageName.equals("com.hihonor.android.zenravik")
                || !instance.channelName.equals("com.huawei.android.zenravik+CastPlusDiscoveryModule")) {
            HwReflectUtil.logError("AuthMsgService", "getInstance: para changed");
        }
        return instance;
    }


    /**
     * Calls ServiceManager.getService by reflection, because that class is not public SDK API, and
     * stores the result as dataBus. dataBus is null when nothing is found, since asInterface
     * returns null for a null binder.
     */
    private void fetchServiceFromManager() {
        SystemUtils.releaseLock();
        HwReflectUtil.logInfo("AuthMsgService", "getServiceFromManager: DdmpDataBusService");
        android.os.IBinder binder = null;
        try {
            Class class1 = Class.forName("android.os.ServiceManager");
            Method method = class1.getMethod("getService", String.class);
            // Poll ServiceManager for up to 5 seconds, sleeping at most 500 ms per attempt
            long l = SystemClock.uptimeMillis() + 5000L;
            // The service is queried before each deadline check, so a lookup that keeps failing
            // makes about eleven queries. For example, queries run at 0, 500 and so on up to 5000
            // ms; after the query at 5000 the remaining time is 0 and the loop stops.
            do {
                Object obj = method.invoke(null, "DdmpDataBusService");
                if (obj instanceof android.os.IBinder) {
                    binder = (android.os.IBinder) obj;
                    break;
                }
                long l1 = l - SystemClock.uptimeMillis();
                if (l1 <= 0L) {
                    break;
                }
                if (l1 > 500L) {
                    SystemClock.sleep(500L);
                } else {
                    SystemClock.sleep(l1);
                }
            } while (true);
        } catch (InvocationTargetException invocationtargetexception) {
            HwReflectUtil.logError("AuthMsgService",
                    "failed to reflect DdmpDataBusService service from ServiceManager, reason: " +
                            invocationtargetexception.getMessage());
        } catch (NoSuchMethodException nosuchmethodexception) {
            HwReflectUtil.logError("AuthMsgService",
                    "failed to reflect DdmpDataBusService service from ServiceManager, reason: " +
                            nosuchmethodexception.getMessage());
        } catch (IllegalAccessException illegalaccessexception) {
            HwReflectUtil.logError("AuthMsgService",
                    "failed to reflect DdmpDataBusService service from ServiceManager, reason: " +
                            illegalaccessexception.getMessage());
        } catch (ClassNotFoundException classnotfoundexception) {
            HwReflectUtil.logError("AuthMsgService",
                    "failed to reflect DdmpDataBusService service from ServiceManager, reason: " +
                            classnotfoundexception.getMessage());
        }
        if (binder == null) {
            HwReflectUtil.logError("AuthMsgService", "Can not find DdmpDataBusService from ServiceManager");
        }
        dataBus = IDataBus.Stub.asInterface(binder);
    }

    /**
     * Private so instances come only from getInstance; the binder is not fetched here but later,
     * by getInstance under stateLock.
     */
    private AuthMsgService() {
        super();
        new ConditionVariable(false);
        packageName = "com.hihonor.android.zenravik";
        channelName = "com.huawei.android.zenravik+CastPlusDiscoveryModule";
        dataBus = null;
        deathRecipient = null;
        channelListener = null;
        callback = null;
    }

    /**
     * Creates a fresh recipient and links it to the current binder. It does not unlink an earlier
     * one, which is why reconnect calls unlinkToDeath2 first.
     */
    private void linkToDeath2() {
        stateLock.lock();
        try {
            if (deathRecipient != null) {
                deathRecipient = null;
            }
            deathRecipient = new ServiceDeathRecipient();
            if (dataBus != null) {
                dataBus.asBinder().linkToDeath(deathRecipient, 0);
            }
        } catch (RemoteException remoteexception) {
            HwReflectUtil.logError("AuthMsgService",
                    "Failed to link to death, error: " + remoteexception.getMessage());
        } finally {
            stateLock.unlock();
        }
    }
}
