/*
 * Connects app code to a remote data-bus service over binder. getInstance creates one instance,
 * looks the service up, and keeps a single IDataBus proxy under stateLock; when that binder dies,
 * recoverService closes sessions, fetches a new proxy and replays every registration kept in
 * entries. Most public methods check their arguments, clear the calling identity, make one service
 * call, and turn failures into logged return values or ErrorCodeHolder codes. Registered
 * SessionChannelListener objects receive service callbacks on binder threads and turn channels
 * into SessionImpl objects in SessionManager. openSession and openSessionSt block on a
 * SessionWaiter in pendingSessions until a callback for their channel id ends the wait.
 */
package session;

import android.app.Application;
import android.content.Context;
import android.net.Uri;
import android.os.Binder;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.RemoteException;
import android.os.SharedMemory;
import android.os.SystemClock;
import android.system.ErrnoException;
import android.text.TextUtils;

import com.hihonor.android.app.HiViewEx;
import com.hihonor.hwddmp.sdkdfx.ReportSdkEvent;
import com.hihonor.hwddmp.servicebus.DirectChannel;
import com.hihonor.hwddmp.servicebus.FileChannel;
import com.hihonor.hwddmp.servicebus.IChannel;
import com.hihonor.hwddmp.servicebus.IChannelListener;
import com.hihonor.hwddmp.servicebus.IDataBus;
import com.hihonor.hwddmp.servicebus.MLCharacteristic;
import com.hihonor.hwddmp.servicebus.NstackxStubChannel;
import com.hihonor.hwddmp.servicebus.SessionAttribute;
import com.hihonor.hwddmp.servicebus.SharedMemoryHelper;
import com.hihonor.hwddmp.servicebus.SheerChannel;
import com.hihonor.hwddmp.servicebus.StubChannel;
import com.hihonor.hwddmp.servicebus.StubMessage;
import com.hihonor.hwddmp.servicebus.Util;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.ByteBuffer;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

import app.keys.HwReflectUtil;
import app.keys.SystemUtils;
import app.logging.LogMessages;
import app.magiclink.MagicLinkListener;
import errorcode.ErrorCodeHolder;

public final class NearbyInterface {
    /**
     * Written once under instanceLock and read without a lock in getInstance and binderDied;
     * volatile makes the fully built object visible to those unlocked reads.
     */
    private static volatile NearbyInterface sInstance = null;

    private static final Object instanceLock = new Object();

    private final ConditionVariable dataBusReadyCv = new ConditionVariable(false);

    /**
     * Guards dataBus and deathRecipient. It is reentrant because getInstance and recoverService
     * hold it while calling fetchDataBus, linkDeathRecipient and unlinkDeathRecipient, which lock
     * it again.
     */
    private final ReentrantLock stateLock = new ReentrantLock();

    /**
     * Maps a channel id to the waiter its opener blocks on. The map is concurrent, but each
     * get-then-put and each remove still runs inside synchronized (pendingSessions), so creating,
     * completing and removing a waiter for one id cannot interleave.
     */
    private final ConcurrentHashMap<Long, SessionWaiter> pendingSessions = new ConcurrentHashMap<>();

    /**
     * Created on first need by ensureHandler under handlerLock and never replaced. Its single
     * looper thread is shared by all listeners, so posted message deliveries and proxy-channel
     * closes run one at a time in posting order.
     */
    private Handler handler = null;

    private HandlerThread handlerThread = null;

    private Object handlerLock = new Object();

    /**
     * Null until fetchDataBus finds the service. recoverService sets it back to null before
     * fetching again. Other methods read it through getDataBus.
     */
    private IDataBus dataBus = null;

    private BinderDeathRecipient deathRecipient = null;

    /**
     * Maps a session name to its registered listener. A name is stored at most once because
     * addEntry refuses a name already present. recoverService replays each stored registration
     * after the service restarts.
     */
    private HashMap<String, SessionChannelListener> entries = new HashMap<>();

    /**
     * Lookups and the replay loop take the read lock, while addEntry and removeEntry take the
     * write lock, so a replay never sees the map change under it.
     */
    private ReentrantReadWriteLock entryRwLock = new ReentrantReadWriteLock();

    private Lock entryReadLock = entryRwLock.readLock();
    private Lock entryWriteLock = entryRwLock.writeLock();

    private NearbyInterface() {
    }

    /**
     * Returns the waiter for a channel id, creating it with timeoutMs if absent. attachSession may
     * already have created one when the channel callback arrived before the opener got here. That
     * waiter is reused with the session it already holds, and timeoutMs is not applied to it.
     */
    private SessionWaiter getOrCreatePending(long channelId, int timeoutMs) {
        synchronized (pendingSessions) {
            SessionWaiter w = pendingSessions.get(channelId);
            if (w == null) {
                w = new SessionWaiter(timeoutMs);
                pendingSessions.put(channelId, w);
            }
            return w;
        }
    }

    /**
     * Looks up a static getUriForFile(Context, String, File) on a provider class loaded by name
     * and returns its Uri. A null context, a missing class or method, an exception thrown by the
     * call, or a non-Uri result each give null.
     */
    public static Uri getDFileUri(Context context, String name, File file) {
        Uri result = null;
        if (context == null) {
            HwReflectUtil.logError("NearbyInterface", "empty context error");
            return null;
        }
        try {
            // Loaded at runtime, so the class being absent from the process is caught as
            // ClassNotFoundException and returns null instead of failing to link.
            Class<?> c = Class.forName("com.hihonor.nearbysdk.provider.DFileProvider");

            final java.lang.reflect.Method m = c.getMethod("getUriForFile", Context.class, String.class, File.class);

            // The method is static, so it is invoked with a null target.
            final Object obj = m.invoke(null, context, name, file);
            if (obj instanceof Uri) {
                result = (Uri)obj;
            }
        } catch (ClassNotFoundException | NoSuchMethodException | InvocationTargetException
            | IllegalAccessException e) {
            HwReflectUtil.logError("NearbyInterface", "get url error: " + e.getMessage());
            e.printStackTrace();
        }

        return result;
    }

    /**
     * True when path is under the app's internal "files" or "cache" directory, checked under both
     * the /data/data and /data/user/0 prefixes. A null context or an empty path counts as private.
     */
    public static boolean isPrivatePath(Context context, String path) {
        if (context == null || TextUtils.isEmpty(path)) {
            HwReflectUtil.logError("NearbyInterface", "context null or no path");
            return true;
        }

        try {
            // Example for package p: "/data/user/0/p/files/x" matches the shadow prefix and
            // returns true here. "/data/data/p/cache/y" falls through to the cache check below.
            // "/sdcard/z" matches neither check and ends at false.
            String privatePath = "/data/data/" + context.getPackageName() + "/files";
            String privatePathShadow = "/data/user/0/" + context.getPackageName() + "/files";
            if (!TextUtils.isEmpty(privatePath) && (path.startsWith(privatePath) || path.startsWith(privatePathShadow))) {
                return true;
            }

            privatePath = "/data/data/" + context.getPackageName() + "/cache";
            String privatePathShadow2 = "/data/user/0/" + context.getPackageName() + "/cache";
            if (!TextUtils.isEmpty(privatePath)) {
                return path.startsWith(privatePath) || path.startsWith(privatePathShadow2);
            }
        } catch (NullPointerException e) {
            HwReflectUtil.logError("NearbyInterface", "check private failed");
        }

        return false;
    }

    /**
     * Replaces deathRecipient with a new BinderDeathRecipient and links it to the current proxy's
     * binder, so binderDied triggers recoverService. If linkToDeath throws because that binder is
     * already dead, the error is only logged.
     */
    private void linkDeathRecipient() {
        stateLock.lock();
        try {
            if (deathRecipient != null) {
                deathRecipient = null;
            }
            deathRecipient = new BinderDeathRecipient();
            if (dataBus != null) {
                dataBus.asBinder().linkToDeath(deathRecipient, 0);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface", "Failed to link to death, error: " + e.getMessage());
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Removes the listener stored under name; returns false and changes nothing when no entry
     * exists.
     */
    private boolean removeEntry(String name) {
        boolean isSuccess = false;

        entryWriteLock.lock();
        try {
            if (entries.get(name) != null) {
                entries.remove(name);
                isSuccess = true;
            }
        } finally {
            entryWriteLock.unlock();
        }

        HwReflectUtil.logInfo("NearbyInterface", "removeEntry: succ=" + isSuccess + " name=" + name);
        return isSuccess;
    }

    /**
     * Records a failure for a pending open. Only an existing waiter is released. With no waiter
     * for the id the code is dropped here, and onOpenChannelFailed still reports it to the
     * session.
     */
    private void setChannelErrCode(long id, int errorCode) {
        synchronized (pendingSessions) {
            SessionWaiter waiter = pendingSessions.get(id);
            if (waiter != null) {
                // 只保留第一次设置的错误码
                if (waiter.getResultCode() == 0) {
                    // A result code of zero is taken as no earlier error on this waiter.
                    waiter.release(errorCode);
                } else {
                    HwReflectUtil.logInfo("NearbyInterface", "setErrCode chId:" + id + " newError:"
                            + errorCode + " error:" + waiter.getResultCode());
                }
            }
        }
    }

    /**
     * Adds group read, write and execute to path when it lies under the app's external files
     * directory. Nothing happens when that directory is unavailable, path is empty, or path lies
     * elsewhere. IOExceptions are logged and swallowed.
     */
    private static void fixExternalPermissions(Application application, String path) {
        File externalFileDir = application.getExternalFilesDir("");
        if (externalFileDir == null || TextUtils.isEmpty(path)) {
            return;
        }

        // 判断下是不是访问app自有目录
        try {
            // The raw path is compared against the canonical directory path. A path spelled
            // through a symlink or "..", so that it does not start with the canonical form, is
            // left unchanged.
            if (path.startsWith(externalFileDir.getCanonicalPath())) {
                File file = new File(path);
                Set<PosixFilePermission> permsSet = Files.getPosixFilePermissions(file.toPath());

                // 给群组添加读写执行权限
                int sizeBefore = permsSet.size();
                permsSet.add(PosixFilePermission.GROUP_READ);
                permsSet.add(PosixFilePermission.GROUP_WRITE);
                permsSet.add(PosixFilePermission.GROUP_EXECUTE);

                // set读写权限
                if (permsSet.size() > sizeBefore) {
                    HwReflectUtil.logInfo("NearbyInterface", "permission error change permission");
                    // The set only grows when a group bit was missing, so the file is rewritten
                    // only then; for example, rwx------ becomes rwxrwx---.
                    Files.setPosixFilePermissions(file.toPath(), permsSet);
                }
            }
        } catch (IOException e) {
            HwReflectUtil.logInfo("NearbyInterface", "get or set permission error: " +e.getMessage());
        }
    }

    /**
     * Maps a negative channel id from the service to an SDK error code. Listed ids get fixed
     * codes, and any other id v becomes 600000 + |v|; for example, -7 gives 600007, while -16
     * gives the listed 600003.
     */
    private static int toErrorCode(long channelId) {
        switch ((int) channelId) {
            case -1:
                return 400001;
            case -4:
                return 600005;
            case -9:
                return 400013;
            case -14:
                return 600002;
            case -15:
                return 400014;
            case -16:
                return 600003;
            case -17:
                return 600004;
            case -18:
                return 600012;
            case -19:
                return 600015;
            case -23:
                return 402003;
            case -25:
                return 600020;
            case -26:
                return 600021;
            case -27:
                return 600023;
            default:
                // Fallback for unlisted ids, e.g. -30 becomes 600030.
                return 600000 + Math.abs((int) channelId);
        }
    }

    /**
     * Rebuilds the connection after the service binder died, in this order: close sessions
     * selected by NonNullSessionFilter, unlink and drop the old proxy, poll for a new one, link a
     * new death recipient, then register every stored listener again. The replay runs under
     * entryReadLock only after stateLock has been released.
     */
    static void recoverService(NearbyInterface nearby) {
        SessionManager.getInstance().closeSessions(new NonNullSessionFilter());
        nearby.stateLock.lock();
        try {
            // unlinkDeathRecipient needs dataBus still set to reach the old binder, so it runs
            // before the field is cleared.
            if (nearby.dataBus != null) {
                nearby.unlinkDeathRecipient();
                nearby.dataBus = null;
            }

            if (nearby.dataBus == null) {
                nearby.fetchDataBus();
                if (nearby.dataBus != null) {
                    nearby.linkDeathRecipient();
                } else {
                    HwReflectUtil.logError("NearbyInterface", "init getService failed DdmpDataBusService");
                    // Returning here leaves dataBus null and skips the replay loop; the finally
                    // block still releases stateLock.
                    return;
                }
            }
        } finally {
            nearby.stateLock.unlock();
        }
        nearby.entryReadLock.lock();
        try {
            // Each listener is registered again with its fixed package name and stored session
            // name, the same pair createSessionServer used. Failures for individual listeners are
            // only logged inside registerChannelListener.
            for (SessionChannelListener value : nearby.entries.values()) {
                nearby.registerChannelListener(value.getPackageName(), value.getSessionName(), value);
            }
        } finally {
            nearby.entryReadLock.unlock();
        }
    }

    /**
     * Detaches the current recipient from the current proxy and clears it. Does nothing when no
     * recipient is set.
     */
    private void unlinkDeathRecipient() {
        stateLock.lock();

        try {
            if (deathRecipient != null) {
                if (dataBus != null) {
                    dataBus.asBinder().unlinkToDeath(deathRecipient, 0);
                }
                deathRecipient = null;
            }
        } catch (NoSuchElementException e) {
            // unlinkToDeath throws NoSuchElementException when the recipient is not linked, as
            // after a failed linkToDeath; that case is only logged.
            HwReflectUtil.logWarning("NearbyInterface", "death recipient is already released");
        } finally {
            stateLock.unlock();
        }
    }

    /**
     * Hands a channel's outcome to the opener waiting on its id: a session on success, or null on
     * failure or close.
     */
    static void attachSession(NearbyInterface nearby, long channelId, SessionImpl session) {
        synchronized (nearby.pendingSessions) {
            SessionWaiter w = nearby.pendingSessions.get(channelId);
            // A waiter is created only for a non-null session. This covers a channel that opens
            // before its opener reaches getOrCreatePending. A null outcome with no waiter leaves
            // no entry behind.
            if (w == null && session != null) {
                w = new SessionWaiter();
                nearby.pendingSessions.put(channelId, w);
            }
            if (w != null) {
                w.complete(session);
            }
        }
    }

    /**
     * Blocks in waiter.await(), then removes the id's entry under the map lock so the next open of
     * the same id starts with a fresh waiter. The returned session is null when no session was
     * handed over.
     */
    private SessionImpl awaitSession(SessionWaiter waiter, long channelId) {
        HwReflectUtil.logInfo("NearbyInterface", "wait for session id: " + channelId);
        SessionImpl session = waiter.await();

        synchronized (pendingSessions) {
            pendingSessions.remove(channelId);
            return session;
        }
    }

    /**
     * Handles a failure event whose param is "<channel id>;<error code>". For example, with
     * "12;-5" the code -5 is offered to a waiting opener of channel 12 and then given to session
     * 12 if that session exists. A param without exactly two parts, or with a non-numeric part, is
     * only logged.
     */
    static void onOpenChannelFailed(NearbyInterface nearby, String param) {
        String[] result = param.split(";");

        if (result.length != 2) {
            HwReflectUtil.logError("NearbyInterface",
                    "onEventOpenChannelFailed: invalid param, param numbers=" + result.length);
        } else {

        try {
            long id = Long.parseLong(result[0]);
            int errCode = Integer.parseInt(result[1]);
            HwReflectUtil.logError("NearbyInterface", "onEventOpenChannelFailed : " + id +
                " errorCode : " + errCode);
            nearby.setChannelErrCode(id, errCode);

            SessionImpl session = SessionManager.getInstance().getSession(id);
            if (session != null) {
                // Code -1000 disconnects the session instead of recording the code on it.
                if (errCode == -1000) {
                    session.disconnect();
                } else {
                    session.setErrorCode(errCode);
                }
            }
        } catch (NumberFormatException e) {
            HwReflectUtil.logError("NearbyInterface",
                "onEventOpenChannelFailed, NumberFormatException: invalid param, " + "param=" + param);
        }
        }
    }

    /**
     * Registers a listener with the service and returns 0, or the service's negative result. A
     * missing binder gives -1. A RemoteException or JSONException is logged and still returns 0.
     */
    private int registerChannelListener(String pkgName, String sName, SessionChannelListener listener) {
        IDataBus dataBusService = getDataBus();
        if (dataBusService == null) {
            HwReflectUtil.logError("NearbyInterface", "addChannelListener: binder is null");
            return -1;
        }

        // Clears the identity of the incoming binder caller so the outgoing service call is made
        // as this process; the token is restored after the call.
        long token = Binder.clearCallingIdentity();

        int result = 0;
        // 仅在失败时返回错误码
        int ret = 0;
        try {
            HwReflectUtil.logInfo("NearbyInterface", "islive: " + dataBusService.asBinder().isBinderAlive());
            // Versioned listeners first try addChannelListenerNew with reserved data
            // {"VERSION":1}.
            if (listener.versionedListener) {
                JSONObject reserved = new JSONObject();

                reserved.put("VERSION", 1);
                result = dataBusService.addChannelListenerNew(pkgName, sName, reserved.toString(), listener);
            }

            // A zero result, or a listener that is not versioned, leads to the plain
            // addChannelListener call. Any non-zero result from the first call skips it.
            if (result == 0) {
                result = dataBusService.addChannelListener(pkgName, sName, listener);
            }

            // Only negative results count as failure; positive results are returned as 0.
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "addChannelListener: failed " + sName);
                ret = result;
            }
        } catch (RemoteException e) {
            HwReflectUtil.logException("addChannelListener RemoteException: " + sName + e.getMessage(), e);
        } catch (JSONException jsonE) {
            HwReflectUtil.logError("NearbyInterface", "json exception" + sName + jsonE.getMessage());
        }

        Binder.restoreCallingIdentity(token);
        return ret;
    }

    /**
     * Stores listener under name unless an entry already exists. The check and the put share the
     * write lock, so when two threads create the same name at once only one succeeds.
     */
    private boolean addEntry(SessionChannelListener listener, String name) {
        boolean isSuccess = false;

        entryWriteLock.lock();
        try {
            if (entries.get(name) == null) {
                HwReflectUtil.logInfo("NearbyInterface", "put entryMap, name=" + name);
                entries.put(name, listener);
                isSuccess = true;
            }
        } finally {
            entryWriteLock.unlock();
        }

        HwReflectUtil.logInfo("NearbyInterface", "addEntry: succ=" + isSuccess + " name=" + name);
        return isSuccess;
    }

    /**
     * Returns the current proxy, which may be null. Taking the lock makes the field's latest value
     * visible across threads. It also makes callers wait while getInstance or recoverService is
     * fetching.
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
     * Looks the service up by its fixed name through the hidden ServiceManager.getService, reached
     * by reflection, and polls every 500 ms for up to 60 s. At the end dataBus is overwritten:
     * with a proxy on success, or with null when the service never appeared or reflection failed.
     * Callers hold stateLock for the whole poll.
     */
    private void fetchDataBus() {
        SystemUtils.releaseLock();
        HwReflectUtil.logInfo("NearbyInterface", "getServiceFromManager: DdmpDataBusService");
        IBinder result = null;
        try {
            // use reflection
            Class<?> clazz = Class.forName("android.os.ServiceManager");
            Method mGetService = clazz.getMethod("getService", String.class);
            // The deadline is measured in uptime millis, which stop during deep sleep, so the 60 s
            // only count while the device is awake.
            long waitEnd = SystemClock.uptimeMillis() + 60000L; // 等待60s
            while (true) {
                // 用 反射机制，获取result 不等于null，返回
                Object o = mGetService.invoke(null, "DdmpDataBusService");
                if (o instanceof IBinder) {
                    result = (IBinder) o;
                    break;
                }
                long now = SystemClock.uptimeMillis();
                if (waitEnd - now <= 0) {
                    break;
                }
                // Sleeps 500 ms, or the remaining time if shorter. For example, a service that
                // appears 1.2 s in is seen by the poll at about 1.5 s. With no service, the last
                // poll runs at the 60 s deadline and result stays null.
                if (waitEnd - now > 500L) {
                    SystemClock.sleep(500L);
                } else {
                    SystemClock.sleep(waitEnd - now);
                }
            }
        } catch (InvocationTargetException | NoSuchMethodException |
            IllegalAccessException | ClassNotFoundException e) {
            HwReflectUtil.logError("NearbyInterface", "failed to reflect DdmpDataBusService service from "
                            + "ServiceManager, reason: " + e.getMessage());
        }
        if (result == null) {
            HwReflectUtil.logError("NearbyInterface", "Can not find DdmpDataBusService from ServiceManager");
        }
        // asInterface returns null for a null binder, so a failed lookup leaves dataBus null.
        dataBus = IDataBus.Stub.asInterface(result);
    }

    /**
     * Returns the singleton, and binds it to the service on every call that finds dataBus null.
     * Returns null whenever that lookup fails, so callers must check the result. Each such call
     * can block for the full 60 s poll.
     */
    public static NearbyInterface getInstance() {
        if (sInstance == null) {
            synchronized (instanceLock) {
                if (sInstance == null) {
                    sInstance = new NearbyInterface();
                }
            }
        }

        NearbyInterface nearby = sInstance;
        int res = 0;
        nearby.stateLock.lock();
        try {
            if (nearby.dataBus == null) {
                nearby.fetchDataBus();
                if (nearby.dataBus != null) {
                    nearby.linkDeathRecipient();
                    // initPidUniqueId runs only on a bind made here, not on a rebind made by
                    // recoverService.
                    Util.initPidUniqueId();
                } else {
                    HwReflectUtil.logError("NearbyInterface", "init getService failed DdmpDataBusService");
                    res = -1;
                }
            }

        } finally {
            nearby.stateLock.unlock();
        }
        if (res != 0) {
            HwReflectUtil.logError("NearbyInterface", "getInstance: init failed");
            return null;
        }
        return sInstance;
    }

    /**
     * Returns the listener registered under name, or null.
     */
    private SessionChannelListener findEntry(String name) {
        entryReadLock.lock();
        try {
            SessionChannelListener channelListener = entries.get(name);
            return channelListener;
        } finally {
            entryReadLock.unlock();
        }
    }

    /**
     * Returns the service's QoE text for a channel. A negative id, a missing binder or a
     * RemoteException gives an empty string.
     */
    public final String getNstackxQoeInfo(long channelId) {
        String qoeInfo = "";
        // 入参校验
        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "sendNstackxMessage: invalid param");
            return qoeInfo;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendNstackxMessage: binder is null");
            return qoeInfo;
        }
        long token = Binder.clearCallingIdentity();
        try {
            qoeInfo = m.getNstackxQoEInfo(channelId);
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendNstackxMessage RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return qoeInfo;
    }

    /**
     * Returns the package name stored on the listener registered under builderName, or null when
     * there is none. getPackageName yields the fixed package used for registration, not the app's
     * own package.
     */
    public final String getPkgNameBySessionName(String builderName) {
        String pkgName = null;
        SessionChannelListener listener = findEntry(builderName);
        if (listener == null) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.concat("getPkgNameBySessionName can't find ", builderName));
        } else {
            pkgName = listener.getPackageName();
        }
        return pkgName;
    }

    /**
     * Returns the service's throughput text for one file index of a channel. Negative arguments, a
     * missing binder or a RemoteException give an empty string.
     */
    public final String getThroughPut(long channelId, int filesIdx) {
        // 入参校验
        String throughput = "";
        if (channelId < 0 || filesIdx < 0) {
            HwReflectUtil.logError("NearbyInterface", "getThroughPut: invalid param");
            return throughput;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "getThroughPut: binder is null");
            return throughput;
        }
        long token = Binder.clearCallingIdentity();
        try {
            throughput = m.getThroughPut(channelId, filesIdx);
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("getThroughPut RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return throughput;
    }

    /**
     * Opens a session synchronously, in this order: clear the error code, reuse a matching session
     * from SessionManager, check the names and the session count, ask the service for a channel
     * id, then block up to 20 s for the channel callback. Each failure returns null after setting
     * ErrorCodeHolder.
     */
    public final SessionImpl openSession(String buisName, String busName, String bssId,
        SessionAttribute attr) {
        long channelId = -1;

        HwReflectUtil.logInfo("NearbyInterface", LogMessages.concatFour("openSession:attribute sessionName=",
            buisName, " peerSessionName=", busName));

        // 清除错误码
        ErrorCodeHolder.clearErrorCode();

        // A session already matching both names, bssId and attr is returned at once, before the
        // arguments are checked.
        SessionImpl session = SessionManager.getInstance().findSession(buisName, busName, bssId, attr);

        if (session != null) {
            HwReflectUtil.logInfo("NearbyInterface", "openSession: getSessionImpl succ");
            return session;
        }

        // Each check below only sets a code and leaves channelId at -1, so the shared check after
        // them returns null.
        if (TextUtils.isEmpty(buisName) || TextUtils.isEmpty(busName) || TextUtils.isEmpty(bssId)) {
            ErrorCodeHolder.setErrorCode(400001);
            HwReflectUtil.logError("NearbyInterface", "openChannel: invalid param");
        } else {
            if (SessionManager.getInstance().checkSessionCount() == false) {
                ErrorCodeHolder.setErrorCode(400002);
            } else {

                IDataBus m = getDataBus();
                if (m == null) {
                    ErrorCodeHolder.setErrorCode(400004);
                    HwReflectUtil.logError("NearbyInterface", "openChannel: binder is null");
                } else {
                    long token = Binder.clearCallingIdentity();
                    try {
                        channelId = m.openChannelEx(buisName, busName, bssId, "", attr);
                        // -1 maps to 400003 here; any other negative id goes through toErrorCode,
                        // e.g. -17 becomes 600004.
                        if (channelId < 0) {
                            if (channelId != -1L) {
                                ErrorCodeHolder.setErrorCode(toErrorCode(channelId));
                            } else {
                                ErrorCodeHolder.setErrorCode(400003);
                            }
                            HwReflectUtil.logError("NearbyInterface", "openChannel failed channelId=" + channelId);
                        }
                    } catch (RemoteException e) {
                        ErrorCodeHolder.setErrorCode(400006);
                        HwReflectUtil.logError("NearbyInterface",
                                LogMessages.appendExceptionMessage(e, new StringBuilder("openChannel RemoteException:")));
                    }
                    Binder.restoreCallingIdentity(token);
                }
            }
        }

        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "openSession: openChannel channelId=" + channelId);
            return null;
        }

        // The callback may already have arrived and created the waiter; in that case the 20000 ms
        // given here is not used.
        SessionWaiter waiter = getOrCreatePending(channelId, 20000);
        session = awaitSession(waiter, channelId);
        if (session == null) {
            // The waiter's result code becomes the caller's error code, e.g. one stored by
            // setChannelErrCode after an openChannelFailed event.
            int retCode = waiter.acquire();
            ErrorCodeHolder.setErrorCode(retCode);
            HwReflectUtil.logError("NearbyInterface", "openSession: getSessionImpl failed");
            return session;
        }

        // The requested type overrides the type acceptChannel set from the channel.
        session.setSessionType(attr.getType());
        HwReflectUtil.logInfo("NearbyInterface", LogMessages.appendObject(session, new StringBuilder("openSession: succ ")));

        return session;
    }

    /**
     * Opens a session whose events reach a MagicLinkListener. Unlike openSession, it refuses the
     * main thread for synchronous opens and registers the attributes with preOpenSessionParam
     * before opening. It also supports an async mode that returns null and reports the session
     * through onSessionOpened, and it derives its wait from attribute 7.
     */
    public final SessionImpl openSessionSt(String buisName, String busName, String bssId,
        SessionAttribute attr) {
        long channelId = -1;

        // 清除错误码
        ErrorCodeHolder.clearErrorCode();

        HwReflectUtil.logInfo("NearbyInterface", LogMessages.concatFour("openSessionST: sessionName=",
            buisName, " peerSessionName=", busName));

        int retCode = -1;
        SessionImpl session = null;
        boolean isAsync = attr.isAsync();

        Looper looper = Looper.getMainLooper();
        // Waiting for the channel would block the main looper, so a synchronous open there fails
        // with 600022. Async opens are allowed because they return without waiting.
        if (looper.equals(Looper.myLooper()) && !isAsync) {
            ErrorCodeHolder.setErrorCode(600022);
            HwReflectUtil.logError("NearbyInterface", "openSessionST: can't open in main thread");
            return session;
        }

        SessionManager sessionManager = SessionManager.getInstance();
        HwReflectUtil.logInfo("NearbyInterface", LogMessages.concatFour("openSessionST: sessionName=",
            buisName, " peerSessionName=", busName));
        session = sessionManager.findSession(buisName, busName, bssId, attr);

        if (session != null) {
            HwReflectUtil.logInfo("NearbyInterface", "openSessionST: getSessionImpl succ");
            // In async mode an existing session is not returned. It is delivered through the
            // listener's onSessionOpened, and the method returns null.
            if (isAsync){
                HwReflectUtil.logInfo("NearbyInterface", "openSessionST: open session step is asynchronous, this session is exist");
                SessionChannelListener channelListerner = findEntry(session.getBusName());
                if (channelListerner == null) {
                    HwReflectUtil.logError("NearbyInterface", "notifySessionOpened: channel listenr is null");
                    return null;
                }
                SessionEventListener sessionEventListener = channelListerner.getSessionCallback();
                if (sessionEventListener == null) {
                    HwReflectUtil.logError("NearbyInterface", "notifySessionOpened: session listenr is null");
                } else {
                    // The cast holds for listeners built by createSessionServerWithCallback, whose
                    // callback is a MagicLinkListener.
                    retCode = ((MagicLinkListener) sessionEventListener).onSessionOpened(session);
                    if (retCode < 0){
                        HwReflectUtil.logError("NearbyInterface", "notifySessionOpened: call onSessionOpened failed");
                    }
                }
                return null;
            } else {
                return session;
            }
        }

        IDataBus m = getDataBus();
        if (m == null) {
            ErrorCodeHolder.setErrorCode(400004);
            HwReflectUtil.logError("NearbyInterface", "preOpenSessionParam: binder is null");
        } else {
            long token = Binder.clearCallingIdentity();
            try {
                // A per-process unique id is generated, stored as attribute 21 via longToIntArray,
                // and sent with the attribute JSON before the channel is opened.
                long unqiueId = Util.generatePidUniqueId();
                attr.setAttribute(21, Util.longToIntArray(unqiueId));
                retCode = m.preOpenSessionParam(unqiueId, attr.getAttributeJsonString());
                // A failure sets 400001 but does not stop the open below; that code remains unless
                // a later step sets another one.
                if (retCode < 0) {
                    ErrorCodeHolder.setErrorCode(400001);
                    HwReflectUtil.logError("NearbyInterface", "preOpenSessionParam failed channelId=" + retCode);
                }
            } catch (RemoteException e) {
                ErrorCodeHolder.setErrorCode(400006);
                HwReflectUtil.logError("NearbyInterface",
                        LogMessages.appendExceptionMessage(e, new StringBuilder("preOpenSessionParam RemoteException:")));
            }
            Binder.restoreCallingIdentity(token);
        }

        // Start time of the open, used for the delay and unique id in the timeout report.
        long startTime = System.currentTimeMillis();

        if (TextUtils.isEmpty(buisName) || TextUtils.isEmpty(busName) || TextUtils.isEmpty(bssId)) {
            ErrorCodeHolder.setErrorCode(400001);
            HwReflectUtil.logError("NearbyInterface", "openChannel: invalid param");
        } else {
            if (SessionManager.getInstance().checkSessionCount() == false) {
                ErrorCodeHolder.setErrorCode(400002);
            } else {

                IDataBus channelBus = getDataBus();
                if (channelBus == null) {
                    ErrorCodeHolder.setErrorCode(400004);
                    HwReflectUtil.logError("NearbyInterface", "openChannel: binder is null");
                } else {
                    long token = Binder.clearCallingIdentity();
                    try {
                        channelId = channelBus.openChannelExST(buisName, busName, bssId, "", attr);
                        if (channelId < 0) {
                            if (channelId != -1L) {
                                ErrorCodeHolder.setErrorCode(toErrorCode(channelId));
                            } else {
                                ErrorCodeHolder.setErrorCode(400003);
                            }
                            HwReflectUtil.logError("NearbyInterface", "openChannelST failed channelId=" + channelId);
                        }
                    } catch (RemoteException e) {
                        ErrorCodeHolder.setErrorCode(400006);
                        HwReflectUtil.logError("NearbyInterface",
                            LogMessages.appendExceptionMessage(e, new StringBuilder("openChannel RemoteException:")));
                    }
                    Binder.restoreCallingIdentity(token);
                }
            }
        }

        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "openSessionST: openChannel channelId=" + channelId);
            return session;
        }

        // Async mode ends here once the service has accepted the open: code 400007 is set and null
        // is returned. The session arrives later through acceptChannelSt and onSessionOpened.
        if (isAsync){
            HwReflectUtil.logInfo("NearbyInterface", "openSessionST: open session step is asynchronous");
            ErrorCodeHolder.setErrorCode(400007);
            return session;
        }
        // The wait is the first value of attribute 7 clamped to 10000..20000 ms, or 20000 when
        // absent. For example, 5000 gives 10000, 15000 stays 15000, and 30000 gives 20000.
        int waitTime = 20000;
        int[] openLatency = attr.getAttribute(7);
        if (openLatency != null && openLatency.length > 0) {
            int delay = attr.getAttribute(7)[0];
            if (delay < 10000) {
                delay = 10000;
            }

            if (delay <= 20000) {
                waitTime = delay;
            } else {
                waitTime = 20000;
            }
        }

        SessionWaiter waiter = getOrCreatePending(channelId, waitTime);

        session = awaitSession(waiter, channelId);
        if (session == null) {
            // 获取错误码，如果错误码是正常，则设置超时错误码
            retCode = waiter.acquire();
            if (retCode == 0) {
                ErrorCodeHolder.setErrorCode(600010);

                long endTime = System.currentTimeMillis();

                String loggerSession = "";

                // The report id joins the first 4 characters of bssId, startTime and channelId.
                // For example, bssId "abcd1234", start 1000 and channel 7 give "abcd10007". A
                // bssId shorter than 4 characters leaves the id empty.
                if (!TextUtils.isEmpty(bssId) && bssId.length() >= 4 && channelId >= 0){
                    loggerSession = bssId.substring(0, 4) + startTime + channelId;
                }

                long costTime = endTime - startTime;
                int typeLog = attr.getType();

                // The timeout event carries the code, the local session name, the ms elapsed since
                // startTime and the requested session type.
                ReportSdkEvent openSessionTimeOutEvent = new ReportSdkEvent();
                openSessionTimeOutEvent.setReportType(ReportSdkEvent.ReportType.OPENSESSION_TIMEOUT);
                openSessionTimeOutEvent.setErrorCode(600010);
                openSessionTimeOutEvent.setMySessionName(buisName);
                openSessionTimeOutEvent.setDelayTime(costTime);
                openSessionTimeOutEvent.setSessionType(typeLog);
                openSessionTimeOutEvent.setUniqueId(loggerSession);
                HiViewEx.report(openSessionTimeOutEvent);
            } else {
                // Otherwise the failure code stored on the waiter is passed on to the caller.
                int errCode = waiter.acquire();
                ErrorCodeHolder.setErrorCode(errCode);
            }

            HwReflectUtil.logError("NearbyInterface", "openSessionST: getSessionImpl failed " + ErrorCodeHolder.getErrorCode());
            return session;
        }

        session.setSessionType(attr.getType());
        HwReflectUtil.logInfo("NearbyInterface", LogMessages.appendObject(session, new StringBuilder("openSessionST: succ ")));

        return session;
    }

    /**
     * Closes the named server's sessions, drops its entry and unregisters it from the service.
     * Returns -1 if the name is not registered or the entry vanishes in the meantime. Otherwise
     * returns 0, even when the binder is missing or unregistering fails.
     */
    public final int removeSessionServer(String sessionName) {
        int result = -1;

        if (findEntry(sessionName) == null) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.concat("removeSessionServer: already removed ", sessionName));
            return result;
        }

        // Sessions are selected through NameSessionFilter and closed while the entry and the
        // service registration still exist.
        SessionManager.getInstance().closeSessions(new NameSessionFilter(sessionName));
        if (!removeEntry(sessionName)) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.concat("removeSessionServer: removeEntry failed ", sessionName));
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "removeChannelListener: binder is null");
        } else {
            long token = Binder.clearCallingIdentity();
            try {
                // Uses the same fixed package name the registration used.
                int ret = m.removeChannelListener("com.hihonor.android.zenravik", sessionName);
                if (ret < 0) {
                    HwReflectUtil.logError("NearbyInterface", "removeChannelListener: failed " + sessionName);
                }
            } catch (RemoteException e) {
                HwReflectUtil.logError("NearbyInterface", LogMessages.appendExceptionMessage(e,
                        new StringBuilder("removeChannelListener:").append(sessionName)));
            }
            Binder.restoreCallingIdentity(token);
        }

        return 0;
    }

    /**
     * Asks the service to send one file. Nothing is returned, so a non-zero service result or a
     * RemoteException is only logged. A negative id or an empty path stops before any call is
     * made.
     */
    public final void sendFile(long channelId, String path, String name, int transId) {
        // 入参校验
        if (channelId < 0 || TextUtils.isEmpty(path)) {
            HwReflectUtil.logError("NearbyInterface", "sendFile: invalid param");
            return;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendFile: binder is null");
            return;
        }
        long token = Binder.clearCallingIdentity();
        try {
            int ret = m.sendFile(channelId, path, name, transId);
            if (ret != 0) {
                HwReflectUtil.logError("NearbyInterface", "sendFile failed ret=" + ret);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendFile RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Sends files together with the descriptors in fd, passing 0 as the fourth argument. Only the
     * id and paths are checked; fd is logged, not validated.
     */
    public final void sendFileWithFd(long channelId, List paths, List names, ArrayList fd) {
        // 入参校验
        if (channelId < 0 || paths == null) {
            HwReflectUtil.logError("NearbyInterface", "sendFileWithFd: invalid param");
            return;
        }

        HwReflectUtil.logInfo("NearbyInterface", "send file with fd size: " + fd);

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendFileWithFd: binder is null");
            return;
        }
        long token = Binder.clearCallingIdentity();
        try {
            int ret = m.sendFilesWithFd(channelId, paths, names, 0, fd);
            if (ret != 0) {
                HwReflectUtil.logError("NearbyInterface", "sendFileWithFd failed ret=" + ret);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendFileWithFd RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Before sending, each path under the app's external files directory is opened to the group:
     * the parent directory gets group rwx through fixExternalPermissions, and the file gets group
     * read. Permission errors are logged and do not stop the send.
     */
    public final void sendFiles(long channelId, List paths, List names) {
        // 入参校验
        if (channelId < 0 || paths == null || paths.size() == 0) {
            HwReflectUtil.logError("NearbyInterface", "sendFiles: invalid param");
            return;
        }

        Application application = ApplicationHelper.getCurrentApplication();

        if (application == null || paths.size() == 0) {
            HwReflectUtil.logError("NearbyInterface", "context null or no path");
        } else {
            // Each element must be a String; the cast fails on anything else.
            for (String path : (List<String>) paths) {
                File file = new File(path);

                // The parent is checked as a raw path, while the file below is checked by its
                // canonical path.
                fixExternalPermissions(application, file.getParent());

                File externalFileDir = application.getExternalFilesDir("");
                if (externalFileDir == null) {
                    continue;
                }

                try {
                    // The canonical path resolves symlinks and "..", so the prefix test sees where
                    // the file really lives. For example, a path ending ".../files/../files/a.txt"
                    // resolves under the directory and gets group read.
                    String realPath = file.getCanonicalPath();
                    if (realPath.startsWith(externalFileDir.getCanonicalPath())) {
                        file = new File(realPath);
                        Set<PosixFilePermission> perms = Files.getPosixFilePermissions(file.toPath());
                        // 给群组添加读权限
                        int sizeBefore = perms.size();
                        perms.add(PosixFilePermission.GROUP_READ);
                        // Permissions are written only when GROUP_READ was missing.
                        if (perms.size() > sizeBefore) {
                            HwReflectUtil.logInfo("NearbyInterface", "permission error change file permission");
                            Files.setPosixFilePermissions(file.toPath(), perms);
                        }
                    }
                } catch (IOException e) {
                    HwReflectUtil.logInfo("NearbyInterface", "get or set file permission error: " + e.getMessage());
                }
            }
        }

        // The send goes ahead whether or not any permission was changed.
        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendFiles: binder is null");
            return;
        }
        HwReflectUtil.logInfo("NearbyInterface", "send file");
        long token = Binder.clearCallingIdentity();
        try {
            int ret = m.sendFiles(channelId, paths, names);
            if (ret != 0) {
                HwReflectUtil.logError("NearbyInterface", "sendFiles failed ret=" + ret);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendFiles RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Starts a massive-file send with -1 as the fourth argument and returns the service result. It
     * returns -1 for a negative id, null paths or a missing binder, and also after a
     * RemoteException, since result stays -1.
     */
    public final int sendMassiveFile(long channelId, List paths, List filesNum, ArrayList arr) {
        int result = -1;
        // 入参校验
        if (channelId < 0 || paths == null) {
            HwReflectUtil.logError("NearbyInterface", "sendMassiveFile: invalid param");
            return result;
        }

        HwReflectUtil.logInfo("NearbyInterface", "send file size: " + arr);

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendMassiveFile: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.sendMassiveFile(channelId, paths, filesNum, -1, arr);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "sendMassiveFile failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendMassiveFile RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Sends bytes with a characteristic descriptor through sendMessageExMLink, passing 0 as the
     * last argument. A non-zero result is logged and returned; -1 is returned when the binder is
     * missing or the call throws.
     */
    public final int sendMLinkMessage(long channelId, MLCharacteristic charWrapper, byte[] data) {
        HwReflectUtil.logInfo("NearbyInterface", "magiclink ble send bytes");
        // 入参校验
        int result = -1;
        if ((channelId < 0 || data == null)
            && charWrapper != null && charWrapper.getType() != 0) {
            HwReflectUtil.logError("NearbyInterface", "sendSheerMessage: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendSheerMessage: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.sendMessageExMLink(channelId, charWrapper, data, 0);
            if (result != 0) {
                HwReflectUtil.logError("NearbyInterface", "sendSheerMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendSheerMessage RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Sends bytes on a channel with 0 as the third argument. Returns the service result, or -1 for
     * a negative id, null data, a missing binder or a RemoteException.
     */
    public final int sendMessage(long channelId, byte[] data) {
        // 入参校验
        int result = -1;
        if (channelId < 0 || data == null) {
            HwReflectUtil.logError("NearbyInterface", "sendSheerMessage: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendSheerMessage: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.sendMessage(channelId, data, 0);
            if (result != 0) {
                HwReflectUtil.logError("NearbyInterface", "sendSheerMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendSheerMessage RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Returns the service result for a stub message; only negative results are logged. msg is
     * passed on without a null check.
     */
    public final int sendNstackxMessage(long channelId, StubMessage msg) {
        // 入参校验
        int result = -1;
        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "sendNstackxMessage: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendNstackxMessage: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.sendNstackxMessage(channelId, msg);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "sendNstackxMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendNstackxMessage RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Forwards msg and filesNum through sendProxyMessageEx. Any non-zero result is logged and
     * returned; a bad id, a missing binder or a RemoteException gives -1.
     */
    public final int sendProxyMessage(long channelId, StubMessage msg, int filesNum) {
        // 入参校验
        int result = -1;
        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "sendProxyMessage: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendProxyMessage: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.sendProxyMessageEx(channelId, msg, filesNum);
            if (result != 0) {
                HwReflectUtil.logError("NearbyInterface", "sendProxyMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendProxyMessage RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Rejects a negative descriptor, then passes the descriptor number, widened to long, to
     * sendStreamMessage. Only negative results are logged.
     */
    public final int sendStreamByShm(long channelId, int shmFd) {
        // 入参校验
        int result = -1;
        if (channelId < 0 || shmFd < 0) {
            HwReflectUtil.logError("NearbyInterface", "sendStreamByShm: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendStreamByShm: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.sendStreamMessage(channelId, (long) shmFd);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "sendStreamMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendStreamMessage RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Sends bytes to a device id over a channel. A negative id, null data or an empty device id
     * returns -1 without a call.
     */
    public final int sendThirdDevMessage(long channelId, byte[] data, String devId) {
        int result = -1;
        // 入参校验
        if (channelId < 0 || data == null || TextUtils.isEmpty(devId)) {
            HwReflectUtil.logError("NearbyInterface", "sendThirdDevMessage: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendThirdDevMessage: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.sendThirdDevMessage(channelId, data, devId);
            if (result != 0) {
                HwReflectUtil.logError("NearbyInterface", "sendThirdDevMessage failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendThirdDevMessage RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Accepts leaseTime 1..10 inclusive; for example, 10 passes and 11 returns -1 without a call.
     */
    public final int setNstackxChannelLeaseTime(long channelId, int leaseTime) {
        int result = -1;

        // 入参校验
        if (channelId < 0 || leaseTime < 1 || leaseTime > 10) {
            HwReflectUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.setNstackxChannelLeaseTime(channelId, leaseTime);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("setNstackxChannelLeaseTime RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Accepts 10..600 inclusive, unlike the 1..10 of setNstackxChannelLeaseTime; for example, 5 or
     * 601 returns -1 without a call. Its log lines use the setNstackxChannelLeaseTime text.
     */
    public final int setNstackxLeaseSeconds(long channelId, int leaseTime) {
        int result = -1;

        // 入参校验
        if (channelId < 0 || leaseTime < 10
            || leaseTime > 600) {
            HwReflectUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.nstackxLeaseSeconds(channelId, leaseTime);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "setNstackxChannelLeaseTime failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("setNstackxChannelLeaseTime RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Same 10..600 range as setNstackxLeaseSeconds, applied to proxy channels through
     * proxyLeaseSeconds.
     */
    public final int setProxyLeaseSeconds(long channelId, int leaseTime) {
        int result = -1;

        // 入参校验
        if (channelId < 0 || leaseTime < 10
            || leaseTime > 600) {
            HwReflectUtil.logError("NearbyInterface", "setProxyChannelLeaseTime: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "setProxyChannelLeaseTime: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.proxyLeaseSeconds(channelId, leaseTime);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "setProxyChannelLeaseTime failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("setProxyChannelLeaseTime RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Same 1..10 range as setNstackxChannelLeaseTime, applied to proxy channels.
     */
    public final int setProxyChannelLeaseTime(long channelId, int leaseTime) {
        int result = -1;

        // 入参校验
        if (channelId < 0 || leaseTime < 1 || leaseTime > 10) {
            HwReflectUtil.logError("NearbyInterface", "setProxyChannelLeaseTime: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "setProxyChannelLeaseTime: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.setProxyChannelLeaseTime(channelId, leaseTime);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "setProxyChannelLeaseTime failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("setProxyChannelLeaseTime RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Reports a channel id to the service through addUserCloseChannelId without checking it. Its
     * log text reuses the sendDFileRate name.
     */
    public final void addUserCloseChannel(long channelId) {
        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "sendDFileRate: binder is null");
            return;
        }
        long token = Binder.clearCallingIdentity();
        try {
            m.addUserCloseChannelId(channelId);
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("sendDFileRate RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Asks the service to close a channel by package and bus name, passing 2 as the third
     * argument. Returns the service result and logs any non-zero one.
     */
    public final int closeChannel(String appPkgName, String busName) {
        int result = -1;
        if (TextUtils.isEmpty(appPkgName) || TextUtils.isEmpty(busName)) {
            HwReflectUtil.logError("NearbyInterface", "closeChannel: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "closeChannel: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.closeChannel(appPkgName, busName, 2);
            if (result != 0) {
                HwReflectUtil.logError("NearbyInterface", "closeChannel: failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("closeChannel: RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Closes a file channel. The channel object is passed on without a check, and failures are
     * only logged.
     */
    public final void closeFileChannel(FileChannel channel) {
        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "closeFileChannel: binder is null");
            return;
        }
        long token = Binder.clearCallingIdentity();
        try {
            int result = m.closeFileChannel(channel);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "closeFileChannel failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("closeFileChannel RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Nothing is returned: a negative id, a missing binder, a negative result or a RemoteException
     * ends in a log line only.
     */
    public final void closeNstackxChannel(long channelId) {
        // 入参校验
        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "closeNstackxChannel: invalid param");
            return;
        }

        // 获取DataBus实例, 无效则返回
        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "closeNstackxChannel: binder is null");
            return;
        }

        // 调用DataBus接口关闭nstackxChannel
        long token = Binder.clearCallingIdentity();
        try {
            int ret = m.closeNstackxChannel(channelId);
            if (ret < 0) {
                HwReflectUtil.logError("NearbyInterface", "closeNstackxChannel failed ret=" + ret);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("closeNstackxChannel RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Same shape as closeNstackxChannel, for proxy channels; failures are only logged.
     */
    public final void closeProxyChannel(long channelId) {
        // 入参校验
        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "closeProxyChannel: invalid param");
            return;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "closeProxyChannel: binder is null");
            return;
        }
        long token = Binder.clearCallingIdentity();
        try {
            int ret = m.closeProxyChannel(channelId);
            if (ret < 0) {
                HwReflectUtil.logError("NearbyInterface", "closeProxyChannel failed ret=" + ret);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("closeProxyChannel RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
    }

    /**
     * Returns the service result, or -1 before any call for a negative id or a missing binder.
     */
    public final int closeSheerChannel(long channelId) {
        int result = -1;

        // 入参校验
        if (channelId < 0) {
            HwReflectUtil.logError("NearbyInterface", "closeSheerChannel: invalid param");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "closeSheerChannel: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.closeSheerChannel(channelId);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "closeSheerChannel failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("closeSheerChannel RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Closes the channel to a peer device id. Returns the service result, or -1 for an empty id or
     * a missing binder.
     */
    public final int closeThirdDevChannel(String peerDevId) {
        int result = -1;
        // 入参校验
        if (TextUtils.isEmpty(peerDevId)) {
            HwReflectUtil.logError("NearbyInterface", "closeThirdDevChannel: device id is null");
            return result;
        }

        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "closeThirdDevChannel: binder is null");
            return result;
        }
        long token = Binder.clearCallingIdentity();
        try {
            result = m.closeThirdDevChannel(peerDevId);
            if (result < 0) {
                HwReflectUtil.logError("NearbyInterface", "closeThirdChannel failed ret=" + result);
            }
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("closeThirdChannel RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Registers a session server that reports channels to a SessionListener. Returns -1 if the
     * name already exists or addEntry loses a race. Otherwise returns the registration result, and
     * on failure removes the entry again so the name can be reused.
     */
    public final int createSessionServer(String sessionName, SessionListener listener) {
        SessionChannelListener channelListener = null;

        // 若已存在，返回
        if (findEntry(sessionName) != null) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.concat("createSessionServer: already created ", sessionName));
            return -1;
        }

        // This constructor leaves sessionCallback null, so with a non-null listener the open
        // callbacks route this server's channels through acceptChannel.
        channelListener = new SessionChannelListener(ApplicationHelper.getCurrentApplication(), sessionName,
            listener);

        if (!addEntry(channelListener, sessionName)) {
            HwReflectUtil.logError("NearbyInterface", "createSessionServer: addEntry failed");
            return -1;
        }

        int result = registerChannelListener("com.hihonor.android.zenravik", sessionName, channelListener);
        if (result < 0) {
            removeEntry(sessionName);
        }
        return result;
    }

    /**
     * Like createSessionServer, but the listener holds a MagicLinkListener and is marked
     * versioned. Its listener field stays null, so most open callbacks use acceptChannelSt, and
     * registration first tries addChannelListenerNew.
     */
    public final int createSessionServerWithCallback(String sessionName, MagicLinkListener listener) {
        SessionChannelListener channelListener;

        // 若已存在，返回
        if (findEntry(sessionName) != null) {
            HwReflectUtil.logError("NearbyInterface",
                LogMessages.concat("createSessionServer: already created ", sessionName));
            return -1;
        }

        channelListener = new SessionChannelListener(ApplicationHelper.getCurrentApplication(),
            sessionName, listener);
        // Must be set before registerChannelListener runs, because that method reads the flag to
        // choose the registration call.
        channelListener.versionedListener = true;

        if (!addEntry(channelListener, sessionName)) {
            HwReflectUtil.logError("NearbyInterface", "createSessionServer: addEntry failed");
            return -1;
        }

        int result = registerChannelListener("com.hihonor.android.zenravik",
            sessionName, channelListener);
        if (result < 0) {
            removeEntry(sessionName);
        }
        return result;
    }

    /**
     * Returns the service's status array, or an empty array when the binder is missing or the call
     * throws.
     */
    public final long[] getConnectionStatus(long durationMillis, boolean fastMode) {
        IDataBus m = getDataBus();
        if (m == null) {
            HwReflectUtil.logError("NearbyInterface", "getConnectionStatus: binder is null");
            return new long[0];
        }
        long[] result = new long[0];
        long token = Binder.clearCallingIdentity();
        try {
            result = m.getConnectionStatus(durationMillis, fastMode);
        } catch (RemoteException e) {
            HwReflectUtil.logError("NearbyInterface",
                    LogMessages.appendExceptionMessage(e, new StringBuilder("getConnectionStatus RemoteException:")));
        }
        Binder.restoreCallingIdentity(token);
        return result;
    }

    /**
     * Runs on a binder thread when the service process dies, and rebuilds the connection through
     * recoverService on the singleton.
     */
    private final class BinderDeathRecipient implements IBinder.DeathRecipient {
        @Override
        public final void binderDied() {
            SystemUtils.releaseLock();
            HwReflectUtil.logInfo("NearbyInterface", "binderDied: DdmpDataBusService");

            if (sInstance != null) {
                NearbyInterface.recoverService(sInstance);
            }
        }
    }

    /**
     * Binder callback object registered per session name. The service calls it to open channels,
     * deliver data and events, and close channels. It turns each call into SessionImpl changes
     * through SessionManager, and wakes waiting openers through attachSession.
     */
    final class SessionChannelListener extends IChannelListener.Stub {
        private Application application;

        private SessionListener listener;

        private SessionEventListener sessionCallback;

        /**
         * Set by createSessionServerWithCallback; makes registerChannelListener try
         * addChannelListenerNew first.
         */
        private boolean versionedListener;

        /**
         * Fixed package name that getPackageName returns and registration uses, independent of the
         * app's own package.
         */
        private String sharingPackage = "com.hihonor.android.zenravik";
        private String sessionName;
        /**
         * Route type of each channel accepted by acceptChannel, keyed by channel id.
         * onMessageReceived reads it to choose direct or handler delivery. Access is guarded by
         * synchronizing on the map itself.
         */
        private HashMap<Long, Integer> routeTypes = new HashMap<>();

        /**
         * Constructor for callback-style servers; listener stays null.
         */
        public SessionChannelListener(Application application, String sessionName, MagicLinkListener
                sessionCallback) {
            this.sessionName = sessionName;
            this.application = application;
            this.sessionCallback = sessionCallback;
        }

        /**
         * Constructor for listener-style servers; sessionCallback stays null.
         */
        public SessionChannelListener(Application application, String sessionName,
                                      SessionListener listener) {
            this.sessionName = sessionName;
            this.application = application;
            this.listener = listener;
        }

        /**
         * Builds and registers a session for a channel opened by the service. onSessionJoined
         * fires once the session is added to SessionManager, its channel enabled, and still fires
         * when adding fails.
         * On the client side the blocked opener is woken with the session, or with null when
         * adding fails; server-side channels have no opener.
         */
        private int acceptChannel(long id, IChannel channel, int sessionType) {
            if (channel == null) {
                HwReflectUtil.logError("NearbyInterface", "acceptChannel channel is null");
                return -1;
            }

            // A local opener requested only client-side channels, so no waiter is completed for
            // server-side ones.
            boolean isServer = channel.isServerSide();

            SessionImpl session = new SessionImpl();

            session.setChannel(channel);
            session.setSessionType(sessionType);
            session.setDataListener(listener);
            session.setSessionName(application.getPackageName());
            channel.setContext(application.getApplicationContext());
            // Recorded before the session is added, so any message for this id handled after the
            // add already sees its route type.
            synchronized (routeTypes) {
                routeTypes.put(id, channel.getRouteType());
            }

            boolean result = SessionManager.getInstance()
                    .addEntry(session);
            if (listener != null) {
                listener.onSessionJoined(session);
            }
            if (!result) {
                HwReflectUtil.logError("NearbyInterface", "acceptChannel: addSessionImpl failed");

                if (!isServer) {
                    attachSession(NearbyInterface.this, id, null);
                }
                return -1;
            }

            if (!isServer) {
                attachSession(NearbyInterface.this, id, session);
            }
            return 0;
        }

        /**
         * Accepts a channel for a callback-style server. A reconnecting channel reuses the session
         * stored under its id if there is one, is re-enabled, skips addEntry and onSessionOpened,
         * and wakes no opener. A new channel is added and reported through onSessionOpened; its
         * client-side opener is then woken with the session, or with null when the callback
         * returns negative. Returns that callback's result, or 0 for reconnects.
         */
        private int acceptChannelSt(long id, IChannel channel, int sessionType) {
            if (channel == null) {
                return -1;
            }

            HwReflectUtil.logError("NearbyInterface", "channel is reconnect" + channel.isReconnect());
            int result = 0;
            // 判断是否已经存在
            SessionManager sessionManager = SessionManager.getInstance();
            SessionImpl session = sessionManager
                    .getSession(id);

            if (session == null) {
                session = new SessionImpl();
            }

            boolean isServer = channel.isServerSide();
            // enable() is called only for a reconnect, and before the channel is attached to the
            // session.
            if (channel.isReconnect() == true){
                channel.enable();
            }
            session.setChannel(channel);
            session.setSessionType(sessionType);
            session.setSessionListener(sessionCallback);
            session.setSessionName(application.getPackageName());
            channel.setContext(application.getApplicationContext());
            // 清除错误码
            session.resetErrorCode();

            SessionManager sessionManager2 = SessionManager.getInstance();
            // For a new channel, a failed add returns -1 and wakes a client-side opener with null.
            // Reconnects never reach addEntry.
            if (channel.isReconnect() == false && sessionManager2.addEntry(session) == false) {
                HwReflectUtil.logError("NearbyInterface", "acceptChannelST: addSessionImpl failed");

                if (!isServer) {
                    attachSession(NearbyInterface.this, id, null);
                }
                return -1;
            }
            // Reconnects only clear the session's error code again. New channels report through
            // onSessionOpened, whose result becomes the return value.
            if (channel.isReconnect()) {
                session.resetErrorCode();
            } else {
                result = ((MagicLinkListener) sessionCallback).onSessionOpened(session);
            }
            if (result < 0) {
                if (!isServer && !channel.isReconnect()) {
                    attachSession(NearbyInterface.this, id, null);
                }
            } else {
                if (!isServer && !channel.isReconnect()) {
                    attachSession(NearbyInterface.this, id, session);
                }
            }
            return result;
        }

        /**
         * Starts the shared HandlerThread and its Handler on first use. A null looper leaves
         * handler null, and the posting callbacks then return -1.
         */
        private void ensureHandler() {
            synchronized (handlerLock) {
                if (handler == null) {
                    handlerThread = new HandlerThread("NearbyInterface");
                    handlerThread.start();
                    Looper looper = handlerThread.getLooper();

                    if (looper != null) {
                        handler = new Handler(looper);
                    } else {
                        HwReflectUtil.logError("NearbyInterface", "get looper is null");
                    }
                }
            }
        }

        /**
         * Closes the session on a channel: ST sessions through onSessionClosed, others through
         * closeSession(session, false, false). When no session exists, a waiting opener of that id
         * is woken with null so it stops waiting.
         */
        private void closeSessionByChannelId(long channelId) {
            SessionManager sessionManager = SessionManager.getInstance();

            SessionImpl session = sessionManager
                    .getSession(channelId);

            if (session != null) {
                HwReflectUtil.logInfo("NearbyInterface", "closeSessionByChannelId session=" + session);

                if (session.isForSTChannel()) {
                    sessionManager.onSessionClosed(channelId);
                } else {
                    sessionManager.closeSession(session, false, false);
                }
            } else {
                attachSession(NearbyInterface.this, channelId, null);
            }
        }

        public final String getSessionName() {
            return sessionName;
        }

        /**
         * Creates a receive file for a session from a relative path made of the literal "null",
         * the separator and fileName ("null/a.txt" for "a.txt" on Unix), plus the bare name.
         * Returns an empty string when no session exists.
         */
        @Override
        public final String createFileWithUri(long channelId, String fileName) throws RemoteException {
            SessionImpl session = SessionManager.getInstance()
                    .getSession(channelId);
            if (session == null) {
                return "";
            }
            return session.createFileWithUri("null" + File.separator + fileName, fileName);
        }

        /**
         * Returns "PRIVATE_DIR" when isPrivatePath accepts the path, else null. The mkdir branch
         * runs only for a non-empty path, and fixExternalPermissions returns at once for an empty
         * one.
         */
        @Override
        public final String getDFileRootDir() {
            String path = null;

            // No root directory is set here; an empty path counts as private below.
            if (!TextUtils.isEmpty(path)) {
                File fProvider = new File(path);
                if (!fProvider.exists()) {
                    boolean mkDir = fProvider.mkdir();
                    HwReflectUtil.logError("NearbyInterface", "root path mkdir result: " + mkDir);
                }
            }

            fixExternalPermissions(application, path);

            if (isPrivatePath(application, path)) {
                return "PRIVATE_DIR";
            }
            return null;
        }

        /**
         * Dispatches string events from the service and returns 0 for every command. Both failure
         * commands go to onOpenChannelFailed with their "id;code" param. "closeSTChannelForSave"
         * closes the sessions matched by ChannelCloseMatcher. Unknown commands are logged.
         */
        @Override
        public final int onChannelEvent(String command, String param) {
            HwReflectUtil.logInfo("NearbyInterface", LogMessages.concat("onChannelEvent :", command));

            switch (command) {
                case "openChannelFailed":
                case "onNstackxChannelError":
                    HwReflectUtil.logInfo("NearbyInterface", "openChannelFailed!");
                    NearbyInterface.onOpenChannelFailed(NearbyInterface.this, param);
                    break;
                case "closeSTChannelForSave":
                    HwReflectUtil.logInfo("NearbyInterface", "closeSTChannelForSave!");
                    SessionManager.getInstance()
                            .closeSessions(new ChannelCloseMatcher());
                    break;
                default:
                    HwReflectUtil.logError("NearbyInterface",
                            "onChannelEvent: command parse fail, command=" + command);
                    break;
            }
            return 0;
        }

        /**
         * Passes a PeerNameMatcher for peerDevId to closeSessions.
         */
        @Override
        public final void onDeviceOffline(String peerDevId) {
            HwReflectUtil.logInfo("NearbyInterface", "onDeviceOffline");
            SessionManager.getInstance()
                    .closeSessions(new PeerNameMatcher(peerDevId));
        }

        /**
         * Only wakes a waiting opener of this id with null; it does not look up or close a
         * session.
         */
        @Override
        public final int onDirectChannelClosed(long channelId) {
            attachSession(NearbyInterface.this, channelId, null);
            return 0;
        }

        /**
         * Session type defaults to 2 unless the channel reports a positive one. A null listener
         * routes to acceptChannelSt, otherwise to acceptChannel.
         */
        @Override
        public final int onDirectChannelOpened(long channelId, DirectChannel channel) {
            int sessionType = 2;
            if (channel.getSessionType() > 0) {
                sessionType = channel.getSessionType();
            }

            if (listener == null) {
                return acceptChannelSt(channelId, channel, sessionType);
            } else {
                return acceptChannel(channelId, channel, sessionType);
            }
        }

        @Override
        public final int onFileChannelClosed(long channelId) {
            closeSessionByChannelId(channelId);
            return 0;
        }

        /**
         * File channels always get session type 4.
         */
        @Override
        public final int onFileChannelOpened(long channelId, FileChannel channel) {
            HwReflectUtil.logInfo("NearbyInterface",
                "file channel opened: " + channelId + ", listener: " + this.listener);
            if (listener == null) {
                return acceptChannelSt(channelId, channel, 4);
            } else {
                return acceptChannel(channelId, channel, 4);
            }
        }

        @Override
        public final int onFileReceiveFinished(long channelId, int transId, List name, int errCode) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
            return 0;
        }

        /**
         * Revokes the URI grants for the received file names; only callback-style servers do this.
         */
        @Override
        public final int onFileReceived(long id, String[] name) {
            if (sessionCallback != null) {
                // 取消文件的URI授权
                SessionImpl session = SessionManager.getInstance()
                        .getSession(id);
                if (session != null) {
                    session.cancelFileUriPermissions(name);
                }
            }
            return 0;
        }

        @Override
        public final int onFileSendFinished(long channelId, int transId, List name) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
            return 0;
        }

        @Override
        public final int onFileTransError(long channelId, int transId) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
            return 0;
        }

        /**
         * Passes a GroupNameMatcher for peerGroupId to closeSessions.
         */
        @Override
        public final void onGroupOffline(String peerGroupId) {
            HwReflectUtil.logInfo("NearbyInterface", "onGroupOffline");
            SessionManager.getInstance()
                    .closeSessions(new GroupNameMatcher(peerGroupId));
        }

        /**
         * LinkShutdownMatcher keeps ST and "control" sessions open and groups route types 3 and 4
         * together.
         */
        @Override
        public final void onLinkShutdown(String peerDevId, int routeType) {
            HwReflectUtil.logInfo("NearbyInterface", LogMessages.concatWithInt("onLinkShutdown: ", routeType));
            SessionManager.getInstance()
                    .closeSessions(new LinkShutdownMatcher(peerDevId, routeType));
        }

        @Override
        public final void onMassiveTaskError(long channelId, int transId, int errCode) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
        }

        /**
         * Channels with route type 8 are delivered synchronously on the calling binder thread, and
         * the session's result is returned. All others, including channels never seen by
         * acceptChannel, are queued on the shared handler thread and return 0 once posted.
         */
        @Override
        public final int onMessageReceived(final long channelId, final byte[] byteArray) {

            Integer routeType;
            synchronized (routeTypes) {
                routeType = routeTypes.get(channelId);
            }
            // A channel with no recorded route type has a null entry here and takes the queued
            // path.
            if (routeType != null && routeType == 8) {
                SessionManager manager = SessionManager.getInstance();

                SessionImpl impl = manager.getSession(channelId);
                if (impl == null) {
                    HwReflectUtil.logError("NearbyInterface",
                        "onMessageReceived: no session for channelId=" + channelId);
                    return -1;
                }
                return impl.onMessageReceived(byteArray);
            } else {
                // 创建线程回调数据
                ensureHandler();
                if (handler != null) {
                    // MessageRunnable later calls SessionManager.onChannelDataAvailable. Its
                    // result is only logged, because this method has already returned by then.
                    boolean ret = handler.post(new MessageRunnable(channelId, byteArray));
                    if (ret != true) {
                        HwReflectUtil.logError("NearbyInterface",
                            "onMessageReceived: post runnable failed");
                        return -1;
                    }
                } else {
                    HwReflectUtil.logError("NearbyInterface", "proxyMsghandler is null");
                    return -1;
                }
            }
            return 0;
        }

        @Override
        public final int onNstackxChannelClosed(long channelId) throws RemoteException {
            closeSessionByChannelId(channelId);
            return 0;
        }

        /**
         * Delivers a received payload by session type: 1 to onMessageReceived, 2 to
         * onBytesReceived, 8 to onCommandReceived, 16 to onAudioReceived, 32 to onVideoReceived,
         * 64 to onStreamReceived. A missing session returns -1; a session that is not alive drops
         * the data and returns 0.
         */
        @Override
        public final int onNstackxChannelMsgRecvResult(long channelId, int transId, byte[] data) {
            HwReflectUtil.logInfo("NearbyInterface",
                "onNstackxChannelMsgRecvResult: channelId=" + channelId + " transId="  + transId);
            SessionManager manager = SessionManager.getInstance();
            SessionImpl session = manager.getSession(channelId);
            if (session == null) {
                HwReflectUtil.logError("NearbyInterface",
                        "onNstackxChannelMsgRecvResult: getSession fail, channelId=" + channelId);
                return -1;
            }

            if (!session.isAlive()) {
                HwReflectUtil.logDebug("NearbyInterface", LogMessages.appendObject(session,
                        new StringBuilder("onNstackxChannelMsgRecvResult: session not Alive")));
                return 0;
            }

            switch (session.getSessionType()) {
                case 1:
                    session.onMessageReceived(data);
                    break;
                case 2:
                    session.onBytesReceived(data);
                    break;
                case 8:
                    session.onCommandReceived(data);
                    break;
                case 16:
                    session.onAudioReceived(data);
                    break;
                case 32:
                    session.onVideoReceived(data);
                    break;
                case 64:
                    session.onStreamReceived(data);
                    break;
                default:
                    HwReflectUtil.logError("NearbyInterface",
                            "onNstackxChannelMsgRecvResult: getFlags invaild, channelId=" + channelId + " flag="
                                    +session.getSessionType());
                    break;
            }
            return 0;
        }

        /**
         * Routes a send result by session type in the same way, e.g. type 2 to
         * reportBytesSendResult and type 16 to reportCommandSendResult. A missing session returns
         * -1, and an inactive session is skipped with 0.
         */
        @Override
        public final int onNstackxChannelMsgSendResult(long channelId, int transId, int error) {
            HwReflectUtil.logInfo("NearbyInterface",
                "onNstackxChannelMsgSendResult: channelId=" + channelId + " transId="  + transId);
            SessionManager manager = SessionManager.getInstance();
            SessionImpl session = manager.getSession(channelId);
            if (session == null) {
                HwReflectUtil.logError("NearbyInterface",
                        "onNstackxChannelMsgSendResult: getSession fail, channelId=" + channelId);
                return -1;
            }

            if (!session.isAlive()) {
                HwReflectUtil.logDebug("NearbyInterface", LogMessages.appendObject(session,
                        new StringBuilder("onNstackxChannelMsgSendResult: session not Alive")));
                return 0;
            }

            switch (session.getSessionType()) {
                case 1:
                    session.reportMessageSendResult(transId, error);
                    break;
                case 2:
                    session.reportBytesSendResult(transId, error);
                    break;
                case 8:
                    session.reportCommandResult(transId, error);
                    break;
                case 16:
                    session.reportCommandSendResult(transId, error);
                    break;
                case 32:
                    session.reportVideoSendResult(transId, error);
                    break;
                case 64:
                    session.reportStreamSendResult(transId, error);
                    break;
                default:
                    HwReflectUtil.logError("NearbyInterface",
                            "onNstackxChannelMsgSendResult: getFlags invaild, channelId=" + channelId + " flag="
                                    +session.getSessionType());
                    break;
            }
            return 0;
        }

        /**
         * Only a null listener together with a non-null callback takes the acceptChannelSt path;
         * every other combination uses acceptChannel.
         */
        @Override
        public final int onNstackxChannelOpened(long channelId, NstackxStubChannel channel) {
            HwReflectUtil.logInfo("NearbyInterface",
                "onNstackxChannelOpened: channelId=" + channelId + " channelInfo=" + channel.toString());

            // 判断类型
            if (listener == null && sessionCallback != null) {
                return acceptChannelSt(channelId, channel, channel.getSessionType());
            } else {
                return acceptChannel(channelId, channel, channel.getSessionType());
            }
        }

        /**
         * Passes a QoE event string to the session, returning -1 when no session exists.
         */
        @Override
        public final int onNstackxChannelQoeEvent(long channelId, String qoeEvent) {
            HwReflectUtil.logInfo("NearbyInterface", "onNstackxChannelQoeEvent: channelId=" + channelId);
            SessionManager manager = SessionManager.getInstance();
            SessionImpl session = manager.getSession(channelId);
            if (session == null) {
                HwReflectUtil.logError("NearbyInterface",
                        "onNstackxChannelQoeEvent: getSession fail, channelId=" + channelId);
                return -1;
            }

            session.notifyQoeEvent(qoeEvent);
            return 0;
        }

        /**
         * The close is posted to the same handler as queued messages, so any message for this
         * channel posted earlier is delivered before its session is closed.
         */
        @Override
        public final int onProxyChannelClosed(long channelId) {
            ensureHandler();
            if (handler != null) {
                 boolean ret = handler.post(new Runnable() {
                    @Override
                    public void run() {
                        closeSessionByChannelId(channelId);
                    }
                });
                if (ret != true) {
                    HwReflectUtil.logError("NearbyInterface",
                            "onMessageReceived: post runnable failed");
                    return -1;
                }
            } else {
                HwReflectUtil.logError("NearbyInterface", "proxyMsghandler is null");
                return -1;
            }

            return 0;
        }

        /**
         * Proxy channels default to session type 1 unless the channel reports a positive type.
         */
        @Override
        public final int onProxyChannelOpened(long channelId, StubChannel channel) {
            int sessionType = 1;
            if (channel.getSessionType() > 0) {
                sessionType = channel.getSessionType();
            }

            if (listener == null) {
                return acceptChannelSt(channelId, channel, sessionType);
            } else {
                return acceptChannel(channelId, channel, sessionType);
            }
        }

        @Override
        public final int onReceiveFileProgress(long channelId, long currentPos, long totalSize) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
            return 0;
        }

        @Override
        public final void onReceiveMassiveFileFinished(long channelId, int transId, int errCode,
                List fileList, int dirFileNum) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
        }

        @Override
        public final void onReceiveMassiveFileProgress(long id, int fileIdx, long currentSize,
                                                       long totalSize) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(id);
            }
        }

        /**
         * Revokes the URI grant for a sent file once it has finished; only callback-style servers
         * do this.
         */
        @Override
        public final int onSendFileFinished(long channelId, int transId, String name) {
            if (sessionCallback != null) {
                // 取消URI授权
                SessionImpl session = SessionManager.getInstance()
                        .getSession(channelId);
                if (session != null) {
                    session.cancelUriPermission2(name);
                }
            }
            return 0;
        }

        @Override
        public final int onSendFileProgress(long channelId, long currentPos, long totalSize) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
            return 0;
        }

        @Override
        public final void onSendMassiveFileFinished(long channelId, int transId, int errCode,
                List fileReport) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
        }

        @Override
        public final void onSendMassiveFileProgress(long id, int fileIdx, long currentSize,
                                                    long totalSize) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(id);
            }
        }

        @Override
        @Deprecated
        public final void onSessionOverQosSpec(long channelId) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                    .getSession(channelId);
            }
        }

        @Override
        public final void onSessionReconnectFailed(long channelId, int param) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                    .getSession(channelId);
            }
        }

        @Override
        public final void onSessionReconnecting(long channelId, int param) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                    .getSession(channelId);
            }
        }

        @Override
        public final int onSheerChannelClosed(long channelId) {
            closeSessionByChannelId(channelId);
            return 0;
        }

        /**
         * Sheer channels always go through acceptChannel with type 2, whichever listener kind the
         * server has.
         */
        @Override
        public final int onSheerChannelOpened(long channelId, SheerChannel channel) {
            return acceptChannel(channelId, channel, 2);
        }

        /**
         * Delivers synchronously on the binder thread. A zero from onChannelDataAvailable is
         * returned as -1, and any other value as 0.
         */
        @Override
        public final int onSheerDataReceived(long channelId, byte[] data) {
            int ret = SessionManager.getInstance()
                .onChannelDataAvailable(channelId, data);
            HwReflectUtil.logDebug("NearbyInterface", LogMessages.concatWithInt("onSheerDataReceived ret: ", ret));
            return ret == 0 ? -1 : 0;
        }

        /**
         * Passes the payload and characteristic to the session, and a negative result closes the
         * session with closeSession(session, false, true). The return mapping matches
         * onSheerDataReceived: 0 becomes -1 and anything else 0, so a missing session (ret -1)
         * returns 0.
         */
        @Override
        public final int onSheerDataReceivedExMLink(long channelId, MLCharacteristic charWrapper, byte[] data) {
            SessionManager manager = SessionManager.getInstance();
            SessionImpl session = manager.getSession(channelId);
            int ret = -1;
            if (session == null) {
                HwReflectUtil.logError("SessionManager",
                    "onDataAvailable: no session for channelId=" + channelId);
            } else {
                ret = session.onBytesReceivedExBle(charWrapper, data);
                if (ret < 0) {
                    manager.closeSession(session, false, true);
                }
            }
            HwReflectUtil.logDebug("NearbyInterface", LogMessages.concatWithInt("onSheerDataReceivedExMLink ret: ", ret));
            return ret == 0 ? -1 : 0;
        }

        @Override
        public final int onSingleFileReceiveFinished(long channelId, int fileTransId, String fileName, int errCode) {
            if (sessionCallback != null) {
                SessionManager.getInstance()
                        .getSession(channelId);
            }
            return 0;
        }

        /**
         * Reads one length-prefixed frame from the session channel's shared memory, not from
         * shmFd, which is only logged. The frame goes to the audio, video or stream handler
         * according to session type. A missing session, a null buffer or an ErrnoException returns
         * -1; an inactive session returns 0 without reading.
         */
        @Override
        public final int onStreamChannelMsgRecvResult(long channelId, int shmFd) {
            HwReflectUtil.logInfo("NearbyInterface",
                "onStreamChannelMsgRecvResult: channelId=" + channelId + " transId="  + shmFd);
            SessionManager manager = SessionManager.getInstance();
            SessionImpl session = manager.getSession(channelId);
            if (session == null) {
                HwReflectUtil.logError("NearbyInterface",
                    "onStreamChannelMsgRecvResult: getSession fail, channelId=" + channelId);
                return -1;
            }

            if (!session.isAlive()) {
                HwReflectUtil.logDebug("NearbyInterface", LogMessages.appendObject(session,
                    new StringBuilder("onStreamChannelMsgRecvResult: session not Alive")));
                return 0;
            }
            byte[] data = null;
            ByteBuffer byteBuffer = null;
            try {
                byteBuffer = SharedMemoryHelper.readReadStream(session.getChannel().getShm());
                if (byteBuffer == null) {
                    HwReflectUtil.logError("NearbyInterface", "shm buffer is null");
                    return -1;
                }
                // The first int is the payload length, read in the buffer's byte order; for
                // example, a leading 5 allocates 5 bytes, and get copies the next 5.
                data = new byte[byteBuffer.getInt()];
                byteBuffer.get(data);
            } catch (ErrnoException ex) {
                HwReflectUtil.logException("stream receive RemoteException: " + sessionName + ex.getMessage(), ex);
                return -1;
            }

            switch (session.getSessionType()) {
                case 16:
                    session.onAudioReceived(data);
                    break;
                case 32:
                    session.onVideoReceived(data);
                    break;
                case 64:
                    session.onStreamReceived(data);
                    break;
                default:
                    HwReflectUtil.logError("NearbyInterface",
                        "onStreamChannelMsgRecvResult: getFlags invaild, " +
                            "channelId=" + channelId + " flag=" + session.getSessionType());
                    break;
            }
            // data is a copy, so it stays valid for the handlers after the mapping is released
            // here. Frames for types other than 16, 32 and 64 are logged and dropped, and are
            // unmapped the same way.
            SharedMemory.unmap(byteBuffer);
            return 0;
        }

        /**
         * Forwards a time-sync result to the MagicLinkListener when the session exists;
         * listener-style servers ignore it.
         */
        @Override
        public final void onTimeSynResult(long id, int errCode, long time) {
            if (sessionCallback != null) {
                SessionImpl session = SessionManager.getInstance()
                        .getSession(id);
                if (session != null) {
                    ((MagicLinkListener) sessionCallback).onTimeSyncResult(session, errCode, time);
                }
            }
        }

        /**
         * Returns the fixed sharingPackage, which recoverService reuses when it registers this
         * listener again.
         */
        public final String getPackageName() {
            return this.sharingPackage;
        }

        public final SessionEventListener getSessionCallback() {
            return this.sessionCallback;
        }
    }
}
