/*
 * Keeps one process-wide registry of SessionImpl objects keyed by channel id. A read/write lock
 * guards it, so lookups share access while adds and removals are exclusive. addEntry registers a
 * session and enables its channel, and takes the entry out again if enabling fails. Data and close
 * callbacks find the session by channel id and close it when it reports a negative result. The
 * close paths drop the map entry under the write lock and call the session's own closeSession only
 * after the lock is released.
 */
package session;

import android.os.Process;
import android.text.TextUtils;

import com.hihonor.android.util.HwLogEx;
import com.hihonor.hwddmp.servicebus.EpollListener;
import com.hihonor.hwddmp.servicebus.SessionAttribute;

import app.logging.LogMessages;
import app.keys.HwReflectUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public final class SessionManager {
    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed manager
     * to other threads.
     */
    private static volatile SessionManager instance;
    private static final Object INSTANCE_LOCK = new Object();
    /**
     * Raw HashMap from Long channel id to SessionImpl; not thread-safe itself, so every access
     * goes through readLock or writeLock, and addEntry keeps at most one session per id.
     */
    private HashMap sessions = new HashMap();
    private ReentrantReadWriteLock rwLock;
    private Lock readLock;
    private Lock writeLock;

    /**
     * Removes the entry only if it still maps to this exact object, so a stale session cannot
     * evict a different session later registered under the same id. It returns whether it removed
     * anything and logs the close event only in that case.
     */
    private boolean removeEntry(SessionImpl session) {
        long channelId = session.getChannelId();
        boolean removed = false;
        this.writeLock.lock();
        try {
            SessionImpl current = (SessionImpl) this.sessions.get(Long.valueOf(channelId));
            if (current == session) {
                this.sessions.remove(Long.valueOf(channelId));
                removed = true;
            }
        } finally {
            this.writeLock.unlock();
        }
        HwReflectUtil.logInfo("SessionManager", LogMessages.appendObject(session, new StringBuilder("removeEntry: succ=").append(removed)));
        if (removed) {
            logDubaiEvent("DUBAI_TAG_DIST_BUS_CLOSE_SESSION", session);
        }
        return removed;
    }

    /**
     * Casts to SessionImpl, so passing any other BaseSession implementation throws
     * ClassCastException; the protocol field is always written as TCP.
     */
    private static void logDubaiEvent(String tag, BaseSession baseSession) {
        HwLogEx.dubaid(tag, "uid=" + Process.myUid() + " pid=" + Process.myPid() + " handle=" + ((SessionImpl) baseSession).getChannelId() + " busName=" + ((SessionImpl) baseSession).getBusName() + " protocol=TCP route=" + ((SessionImpl) baseSession).getRouteType() + " accept=" + (((SessionImpl) baseSession).isServerSide() ? 1 : 0));
    }

    /** Selects the sessions that {@link #closeSessions(SessionFilter)} removes and closes. */
    @FunctionalInterface
    interface SessionFilter {
        boolean matches(SessionImpl session);
    }

    /**
     * Lazily creates the singleton under INSTANCE_LOCK with a second null check inside, so
     * concurrent first calls still create exactly one manager; it never returns null.
     */
    public static SessionManager getInstance() {
        if (instance == null) {
            synchronized (INSTANCE_LOCK) {
                if (instance == null) {
                    instance = new SessionManager();
                }
            }
        }
        return instance;
    }

    /**
     * Inserts only when the channel id is free; a duplicate id keeps the existing session and
     * returns false. After inserting, it enables the channel outside the lock; a negative result
     * removes the entry again, so only sessions whose channel enabled stay registered.
     */
    public final boolean addEntry(SessionImpl session) {
        long channelId = session.getChannelId();
        boolean added = false;
        this.writeLock.lock();
        try {
            if (((SessionImpl) this.sessions.get(Long.valueOf(channelId))) == null) {
                this.sessions.put(Long.valueOf(channelId), session);
                added = true;
            }
        } finally {
            this.writeLock.unlock();
        }
        StringBuilder builder = new StringBuilder("addEntry: succ=");
        builder.append(added);
        builder.append(" id=");
        builder.append(channelId);
        HwReflectUtil.logInfo("SessionManager", LogMessages.appendObject(session, builder));
        if (added) {
            logDubaiEvent("DUBAI_TAG_DIST_BUS_OPEN_SESSION", session);
        }
        if (!added) {
            HwReflectUtil.logError("SessionManager", "addEntry failed");
            return false;
        } else if (session.enableChannel() >= 0) {
            return true;
        } else {
            HwReflectUtil.logError("SessionManager", "enable session failed");
            removeEntry(session);
            return false;
        }
    }

    /**
     * Counts only client-side sessions that are alive; server-side and dead ones are ignored. The
     * limit check is inclusive: 511 live clients returns true, 512 returns false.
     */
    protected final boolean checkSessionCount() {
        int i = 0;
        this.readLock.lock();
        try {
            Iterator it = this.sessions.values().iterator();
            while (it.hasNext()) {
                SessionImpl session = (SessionImpl) it.next();
                if (!session.isServerSide() && session.isAlive()) {
                    i++;
                }
            }
        } finally {
            this.readLock.unlock();
        }
        if (i >= 512) {
            HwReflectUtil.logError("SessionManager", LogMessages.concatWithInt("checkSessionCount: session count reached limit ", i));
            return false;
        }
        return true;
    }

    /**
     * Returns -1 when this session is no longer the registered entry for its id, otherwise 0. For
     * route type 8 the entry is removed and the session closed with (true, false) only if a
     * NearbyInterface exists and closeThirdDevChannel returns 0. In that branch the silent and
     * notifyClosed arguments are not used, and it returns 0 even when the channel was not closed.
     */
    protected final int closeSession(SessionImpl session, boolean silent, boolean notifyClosed) {
        HwReflectUtil.logDebug("SessionManager", LogMessages.appendObject(session, new StringBuilder("closeSession: silent=").append(silent ? "true" : "false")));
        if (session.getRouteType() == 8) {
            NearbyInterface ns = NearbyInterface.getInstance();
            if (ns != null && ns.closeThirdDevChannel(session.getPeerDeviceId()) == 0) {
                if (!removeEntry(session)) {
                    HwReflectUtil.logError("SessionManager", "closeSession: removeEntry failed");
                    return -1;
                }
                session.closeSession(true, false);
            }
            return 0;
        } else if (!removeEntry(session)) {
            HwReflectUtil.logError("SessionManager", "closeSession: removeEntry failed");
            return -1;
        } else {
            session.closeSession(silent, notifyClosed);
            return 0;
        }
    }

    /**
     * Removes every matching session in one pass through the entry iterator, so no
     * ConcurrentModificationException occurs. The removed sessions are collected, then logged and
     * closed with silent false and notify true after the write lock is released.
     */
    public final void closeSessions(SessionFilter sessionFilter) {
        ArrayList arrayList = new ArrayList();
        this.writeLock.lock();
        try {
            Iterator it = this.sessions.entrySet().iterator();
            while (it.hasNext()) {
                SessionImpl session = (SessionImpl) ((Map.Entry) it.next()).getValue();
                if (sessionFilter.matches(session)) {
                    arrayList.add(session);
                    it.remove();
                }
            }
        } finally {
            this.writeLock.unlock();
        }
        Iterator it2 = arrayList.iterator();
        while (it2.hasNext()) {
            SessionImpl session = (SessionImpl) it2.next();
            logDubaiEvent("DUBAI_TAG_DIST_BUS_CLOSE_SESSION", session);
            session.closeSession(false, true);
        }
    }

    /**
     * Private so only getInstance creates the manager; both lock views come from the same
     * ReentrantReadWriteLock, so readers exclude the writer.
     */
    private SessionManager() {
        ReentrantReadWriteLock reentrantReadWriteLock = new ReentrantReadWriteLock();
        this.rwLock = reentrantReadWriteLock;
        this.readLock = ((ReadWriteLock) reentrantReadWriteLock).readLock();
        this.writeLock = ((ReadWriteLock) this.rwLock).writeLock();
    }

    /**
     * Returns null when no session is registered for the id.
     */
    public final SessionImpl getSession(long channelId) {
        this.readLock.lock();
        try {
            return (SessionImpl) this.sessions.get(Long.valueOf(channelId));
        } finally {
            this.readLock.unlock();
        }
    }

    /** Finds a live client-side session with the given names, peer device and session type. */
    public final SessionImpl findSession(String busName, String peerSessionName, String peerDeviceId, SessionAttribute sessionAttribute) {
        // Any empty name or device id, or a null attribute, returns null before the lock is taken.
        if (TextUtils.isEmpty(busName) || TextUtils.isEmpty(peerSessionName) || TextUtils.isEmpty(peerDeviceId) || sessionAttribute == null) {
            HwReflectUtil.logError("SessionManager", "getSession: invalid param");
            return null;
        }
        this.readLock.lock();
        try {
            // Returns the first match in HashMap iteration order, which is unspecified when more
            // than one session matches.
            for (SessionImpl session : (Collection<SessionImpl>) this.sessions.values()) {
                if (!session.isServerSide() && busName.equals(session.getBusName()) && peerSessionName.equals(session.getPeerSessionName()) && peerDeviceId.equals(session.getPeerDeviceId()) && "".equals(session.getGroupId()) && sessionAttribute.getType() == session.getSessionType() && session.isAlive()) {
                    return session;
                }
            }
            return null;
        } finally {
            this.readLock.unlock();
        }
    }

    /**
     * The file descriptor is used directly as the channel id. On a negative status the session is
     * closed. It is disconnected first only when events has neither bit of mask 24 set: events 1
     * gives 1 & 24 = 0 and disconnects, while events 8 gives 8 and skips the disconnect.
     */
    public final int onFdDataAvailable(int fd, int events) {
        SessionImpl session = getSession((long) fd);
        if (session == null) {
            HwReflectUtil.logError("SessionManager", LogMessages.concatWithInt("onDataAvailable: no session for fd=", fd));
            return -1;
        }
        int result = session.onDataAvailableStatus(events);
        if (result < 0) {
            if ((events & 24) == 0) {
                HwReflectUtil.logError("SessionManager", LogMessages.concatWithInt("onDataAvailable ", events));
                session.disconnect();
            }
            closeSession(session, false, true);
        }
        return result;
    }

    /**
     * Same routing as onFdDataAvailable but for a byte payload, with no disconnect step before
     * closing on a negative result.
     */
    public final int onChannelDataAvailable(long channelId, byte[] data) {
        SessionImpl session = getSession(channelId);
        if (session == null) {
            HwReflectUtil.logError("SessionManager", "onDataAvailable: no session for channelId=" + channelId);
            return -1;
        }
        int result = session.onDataAvailable(data);
        if (result < 0) {
            closeSession(session, false, true);
        }
        return result;
    }

    /**
     * An empty name does nothing. For each registered session with channel type 1 and this session
     * name, it sets the epoll traffic class on the channel id narrowed to int: 0 when z is true,
     * 32 when false.
     */
    public final void updateTrafficClass(String sessionName, boolean z) {
        if (!TextUtils.isEmpty(sessionName)) {
            this.readLock.lock();
            try {
                Iterator it = this.sessions.values().iterator();
                while (it.hasNext()) {
                    SessionImpl session = (SessionImpl) it.next();
                    if (session.getChannelType() == 1 && sessionName.equals(session.getSessionName())) {
                        int i = (int) session.getChannelId();
                        int i2 = 0;
                        if (!z) {
                            i2 = 32;
                        }
                        EpollListener.getInstance().setTrafficClass(i, i2);
                    }
                }
            } finally {
                this.readLock.unlock();
            }
        }
    }

    /**
     * Only sessions for an ST channel are removed and told that their channel closed; other
     * sessions stay registered, and the result of removeEntry is ignored.
     */
    public final void onSessionClosed(long channelId) {
        SessionImpl session = getSession(channelId);
        if (session == null) {
            HwReflectUtil.logError("SessionManager", "onSessionClosed: no session for channelId=" + channelId);
            return;
        }
        if (session.isForSTChannel()) {
            removeEntry(session);
            session.onSessionClosedByChannel();
        }
    }
}
