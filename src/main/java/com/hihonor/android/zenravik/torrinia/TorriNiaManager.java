/*
 * Keeps one TorriNiaSession per process id inside a lazily created singleton and forwards
 * connection, playback and remote-control calls to the matching session. Most lookups go through
 * getSession, which falls back to the calling process's own session when the given id has none.
 * Sessions report status back through handleDeviceStatus. It turns each EhiSightDevStatus into
 * PlayerEventListener calls, MiracastCallbackManager events and messages to the resource and
 * notification handlers stored by init. Capability strings from setCapability are held here and
 * pushed into a session when connectDevice starts it; sessions are built with the context stored
 * by init.
 */
package com.hihonor.android.zenravik.torrinia;

import app.magiclink.MagicLinkManager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;

import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.ProcessReportUtil;
import app.logging.LogMessages;
import app.util.UtilTools;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import com.hihonor.android.zenravik.api.AuthRequestEvent;
import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.ErrorInfoEvent;
import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.player.PlayerSourceManager.PlayerEventListener;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;

import device.DeviceManager;
import device.TorriNiaDevice;
import statemachine.StateMachine;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that owns one TorriNiaSession per process id. It routes playback and
 * control calls to those sessions and turns their device status changes into listener calls and
 * Miracast callback events.
 */
public final class TorriNiaManager {
    private static final String TORRINIA_MANAGER_TAG = "TorriNia-TorriNiaManager";
    private static Logger logger = Logger.getInstance();
    /**
     * Created on first getInstance call, under the class monitor, and kept for the life of the
     * process.
     */
    static private TorriNiaManager instance = null;
    /**
     * Keys are process ids, values are TorriNiaSession; wrapped so single calls are synchronised.
     */
    private final Map sessionMap;
    /**
     * Monitor for deviceUpdateCallback: setDeviceUpdateCallback, onDeviceFound and onDeviceLost
     * all hold it, so a callback swap cannot interleave with a delivery.
     */
    private final Object lock;
    private DeviceManager discoverer;
    private DeviceUpdateCallback deviceUpdateCallback;
    private Context context;
    /**
     * Message codes sent here: 0 after a connect (logged as APPLY_FOR_RESOURCE), 1 after a
     * disconnect (UNAPPLY_FOR_RESOURCE), 2 with the device as obj when a type 7 device
     * disconnects.
     */
    private Handler resourceHandler; // receives resource apply/release requests
    /**
     * what 3 shows the connected notification with a "device_name" bundle entry; what 4 hides it
     * with an empty bundle.
     */
    private Handler notificationHandler;
    /**
     * Last string given to setCapability, whatever its session outcome; connectDevice pushes it
     * into the session it uses, and disconnect or deInit reset it to "".
     */
    private String capability;
    /**
     * Capability strings with MsgType 2 that arrived while no session existed, keyed by process
     * id; connectDevice replays them, handleDisconnected and deInit drop them.
     */
    private ConcurrentHashMap pendingCapabilities;
    /**
     * Synchronized list, but every traversal below still holds its monitor, because iterating a
     * synchronized list needs the caller to lock it.
     */
    private final List listeners;
    private SecureRandom random;
    /**
     * Every id generateSessionId has handed out; it is cleared only when a 100-try search fails.
     */
    private HashSet sessionIds;
    /**
     * Set by connectDevice from the process name of the device's category value.
     */
    private String callerName; // package of the process that asked for the current connect

    /**
     * Ends the session's work before dropping it from the map; an unknown id does nothing.
     */
    private void removeSession(int processId) {
        TorriNiaSession session = (TorriNiaSession) sessionMap.get(processId);
        if (session != null) {
            session.destroySession();
            sessionMap.remove(processId);
        }
    }

    /**
     * Sends event 3701 with judgeType as description and the extra string as ext info to
     * MiracastCallbackManager.
     */
    static public void notifySessionStatus(String judgeType, String string) {
        logger.info(TORRINIA_MANAGER_TAG,
                LogMessages.concatFour("sessionStatusNotify eventId:3701,description:", judgeType, ", extInfo:", string));
        MiracastCallbackManager.getInstance().onEventUpdateWithExt(judgeType, 3701, string);
    }

    /**
     * Draws from nextInt(55535) + 10000, so ids fall in 10000..65534; up to 100 draws are tried to
     * find one not yet in sessionIds. Returns -1 when all 100 draws collide, and
     * getOrCreateSession then clears the set and tries again.
     */
    private int generateSessionId() {
        for (int i = 0; i < 100; i++) {
            int sessionId = random.nextInt(55535) + 10000;
            if (!sessionIds.contains(sessionId)) {
                sessionIds.add(sessionId);
                return sessionId;
            }
        }
        logger.error(TORRINIA_MANAGER_TAG, "generateSessionId error.");
        return -1;
    }

    /**
     * Falls back to the current process's session when myPid has no entry. For example, with only
     * Process.myPid() mapped, asking for any other id returns that process's session, so most
     * public calls act on it rather than failing.
     */
    private TorriNiaSession getSession(int myPid) {
        TorriNiaSession session = (TorriNiaSession) sessionMap.get(myPid);
        if (session == null) {
            return (TorriNiaSession) sessionMap.get(Process.myPid());
        }
        return session;
    }

    /**
     * Lazy creation is guarded by the class monitor, so concurrent first calls still build one
     * instance.
     */
    public static synchronized TorriNiaManager getInstance() {
        if (instance == null) {
            instance = new TorriNiaManager();
        }
        return instance;
    }

    private TorriNiaManager() {
        capability = "";
        // Initial capacity 16; the map and list wrappers make each single call atomic.
        sessionMap = Collections.synchronizedMap(new HashMap(16));
        lock = new Object();
        listeners = Collections.synchronizedList(new ArrayList(16));
        random = new SecureRandom();
        sessionIds = new HashSet();
        pendingCapabilities = new ConcurrentHashMap(1);
        // Called only for its effect; the returned instance is not kept.
        MagicLinkManager.getInstance();
        discoverer = new DeviceManager();
    }

    /**
     * Returns the existing session for this process id or builds one. The map read, creation and
     * insertion all happen under the map's lock.
     */
    private TorriNiaSession getOrCreateSession(int processId) {
        synchronized (sessionMap) {
            TorriNiaSession session = (TorriNiaSession) sessionMap.get(processId);
            if (session != null) {
                return session;
            }
            // A -1 result means 100 draws all hit used ids; clearing the set lets the second draw
            // succeed, at the cost of reusing old ids.
            int sessionId = generateSessionId();
            if (sessionId == -1) {
                sessionIds.clear();
                sessionId = generateSessionId();
            }
            // Each session gets its own started HandlerThread, whose looper drives the session;
            // the thread must be started before getLooper is called.
            HandlerThread thread = new HandlerThread("TorriNiaSm-" + sessionId);
            thread.start();
            // The context is the one stored by init; before init it is null.
            TorriNiaSession session2 = new TorriNiaSession(
                    context, thread.getLooper(), processId, sessionId, this);
            sessionMap.put(processId, session2);
            return session2;
        }
    }

    /**
     * Device type 7 gets a full event 3101 with the projection device plus onDeviceStateChanged on
     * every listener, and keeps its session. Any other device type, or a null device, gets a plain
     * "Connect Failed" 3101 update with the device message, and its session is removed.
     */
    private void handleConnectFailed(int processId, RemoteDeviceInfo remoteDeviceInfo,
            TorriNiaDevice activeDevice, int operation, EProjectionMode projectionMode) {
        logger.info(TORRINIA_MANAGER_TAG, "handleConnectFailed in");
        if (activeDevice != null && activeDevice.getDeviceType() == 7) {
            logger.info(TORRINIA_MANAGER_TAG, "handleConnectFailed in, is cast+ device");
            MiracastCallbackManager.getInstance().dispatchEventToAll(
                    new ConnectionStatusEvent(3101, remoteDeviceInfo.createProjectionDevice(),
                            operation, projectionMode));
            synchronized (listeners) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((PlayerEventListener) it.next())
                            .onDeviceStateChanged(operation, remoteDeviceInfo);
                }
            }
        } else {
            // Empty reason stays when there is no device to read a message from.
            String reason = "";
            if (activeDevice != null) {
                reason = activeDevice.getMessage();
            }
            MiracastCallbackManager.getInstance().onEventUpdateWithExt("Connect Failed", 3101,
                    reason);
        }
        if (activeDevice == null || activeDevice.getDeviceType() != 7) {
            removeSession(processId);
        }
    }

    /**
     * For device type 7, listeners get onDeviceUpdated, event 3100 is dispatched and a connected
     * notification is posted unless CastUtils.isWfdPcMode is set. Other types get a plain "Connect
     * Success" 3100 update. Every path ends by asking the resource handler for message 0.
     */
    private void handleConnected(int processId, RemoteDeviceInfo remoteDeviceInfo,
            TorriNiaDevice activeDevice, int operation, EProjectionMode projectionMode) {
        logger.debug(TORRINIA_MANAGER_TAG, "handleConnected in");
        if (activeDevice != null && activeDevice.getDeviceType() == 7) {
            synchronized (listeners) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((PlayerEventListener) it.next())
                            .onDeviceUpdated(operation, remoteDeviceInfo);
                }
            }
            logger.debug(TORRINIA_MANAGER_TAG, "handleConnected in, is cast+ device");
            ConnectionStatusEvent event = new ConnectionStatusEvent(3100,
                    remoteDeviceInfo.createProjectionDevice(), operation, projectionMode);
            // Only MEDIA_RESOURCE projection attaches the session's player capability; without a
            // session the event is sent without it.
            if (projectionMode == EProjectionMode.MEDIA_RESOURCE) {
                TorriNiaSession session = getSession(processId);
                if (session != null) {
                    event.setPlayerCapability(session.getPlayerCapability());
                } else {
                    logger.error(TORRINIA_MANAGER_TAG,
                            "set audio and video playerCapability falied because session is null");
                }
            }
            MiracastCallbackManager.getInstance().dispatchEventToAll(event);
            if (!CastUtils.isWfdPcMode) {
                String deviceName = activeDevice.getName();
                logger.debug(TORRINIA_MANAGER_TAG, "showConnectedNotify in");
                Message msg = notificationHandler.obtainMessage();
                msg.what = 3;
                Bundle bundle = new Bundle();
                bundle.putString("device_name", deviceName);
                msg.setData(bundle);
                notificationHandler.sendMessage(msg);
            }
        } else {
            String reason = "";
            if (activeDevice != null) {
                reason = activeDevice.getMessage();
            }
            MiracastCallbackManager.getInstance().onEventUpdateWithExt("Connect Success",
                    3100, reason);
        }
        logger.debug(TORRINIA_MANAGER_TAG, "APPLY_FOR_RESOURCE");
        resourceHandler.sendEmptyMessage(0);
    }

    /**
     * Device type 7 fires onDeviceConnected2 and event 3106; every other case sends a "server port
     * created." update with code 3103.
     */
    private void handleConnecting(RemoteDeviceInfo remoteDeviceInfo, TorriNiaDevice activeDevice,
            int operation, EProjectionMode projectionMode) {
        logger.debug(TORRINIA_MANAGER_TAG, "handleConnecting in");
        if (activeDevice != null && activeDevice.getDeviceType() == 7) {
            synchronized (listeners) {
                Iterator it = listeners.iterator();
                while (it.hasNext()) {
                    ((PlayerEventListener) it.next())
                            .onDeviceConnected2(operation, remoteDeviceInfo);
                }
            }
            MiracastCallbackManager.getInstance().dispatchEventToAll(
                    new ConnectionStatusEvent(3106, remoteDeviceInfo.createProjectionDevice(),
                            operation, projectionMode));
        } else {
            String reason = "";
            if (activeDevice != null) {
                reason = activeDevice.getMessage();
            }
            MiracastCallbackManager.getInstance().onEventUpdateWithExt("server port created.",
                    3103, reason);
        }
    }

    /**
     * Reports the disconnect, tells listeners and Miracast callbacks, then releases resources and
     * clears per-process state. Device type 7 also sends message 2 with the device to the resource
     * handler and hides the connected notification.
     */
    private void handleDisconnected(int processId, RemoteDeviceInfo remoteDeviceInfo,
            TorriNiaDevice activeDevice, int operation, EProjectionMode projectionMode) {
        logger.info(TORRINIA_MANAGER_TAG, "handleDisconnected in");
        EventReporter.getInstance().reportDisconnect();
        if (activeDevice != null && activeDevice.getDeviceType() == 7) {
            logger.info(TORRINIA_MANAGER_TAG, "handleDisconnected in, is cast+ device");
            resourceHandler.sendMessage(resourceHandler.obtainMessage(2, activeDevice));
            logger.info(TORRINIA_MANAGER_TAG, "disconnect device type is castplus, send msg to smarthome.");
            MiracastCallbackManager.getInstance().dispatchEventToAll(
                    new ConnectionStatusEvent(3102, remoteDeviceInfo.createProjectionDevice(),
                            operation, projectionMode));
            logger.debug(TORRINIA_MANAGER_TAG, "hideConnectedNotify in");
            Message msg = notificationHandler.obtainMessage();
            msg.what = 4;
            msg.setData(new Bundle());
            notificationHandler.sendMessage(msg);
        } else {
            String reason = "";
            if (activeDevice != null) {
                reason = activeDevice.getMessage();
            }
            MiracastCallbackManager.getInstance().onEventUpdateWithExt("Disconnected", 3102,
                    reason);
        }
        // Runs for every device type, after the type-specific events.
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ((PlayerEventListener) it.next())
                        .onDeviceConnected(operation, remoteDeviceInfo);
            }
        }
        logger.info(TORRINIA_MANAGER_TAG, "UNAPPLY_FOR_RESOURCE");
        // Order matters: resource release is requested before the session is removed, and the
        // pending capability and global capability are cleared last, so the next connectDevice
        // starts from an empty capability.
        resourceHandler.sendEmptyMessage(1);
        removeSession(processId);
        if (!(pendingCapabilities == null || !pendingCapabilities.containsKey(processId))) {
            pendingCapabilities.remove(Integer.valueOf(processId));
        }
        capability = "";
    }

    /**
     * Returns the session's result when one is found, including the calling process's fallback
     * session. Without any session, only a JSON string whose MsgType is 2 is kept, in
     * pendingCapabilities for connectDevice, and the call returns true. For example,
     * "{\"MsgType\":2}" with no session returns true, while "{}" or text that is not JSON returns
     * false. The global capability is overwritten in every case.
     */
    public final boolean setCapability(String capability, int processId) {
        TorriNiaSession session = getSession(processId);
        this.capability = capability;
        // Stays 0 when the key is missing or not an int, which makes the string count as not
        // MsgType 2.
        int MsgType = 0;
        if (session == null) {
            int flag = 0;
            if (capability == null) {
                logger.error(TORRINIA_MANAGER_TAG, "torriNia capability is null");
            } else {
                try {
                    JSONObject jsonObject = new JSONObject(capability);
                    if (jsonObject.has("MsgType")) {
                        try {
                            MsgType = jsonObject.getInt("MsgType");
                        } catch (JSONException e2) {
                            logger.error(TORRINIA_MANAGER_TAG,
                                    "ERROR : inputJsonDataForCast, JSONException : " + e2.toString());
                        }
                    }
                    if (MsgType == 2) {
                        flag = 1;
                    }
                } catch (JSONException e) {
                    logger.error(TORRINIA_MANAGER_TAG,
                            "ERROR : checkCapability, JSONException : " + e.toString());
                }
            }
            if (flag != 0) {
                pendingCapabilities.put(Integer.valueOf(processId), capability);
                return true;
            }
            LogMessages.errorConcatInt("no session for ", processId, logger, TORRINIA_MANAGER_TAG);
            return false;
        }
        return session.inputJsonDataForCast(capability);
    }

    /**
     * True only when a session exists and reports cast active; false otherwise.
     */
    public final boolean isSessionReady(int processId) {
        boolean active = false;
        TorriNiaSession session = getSession(processId);
        if (session != null) {
            active = session.isCastActive();
        } else {
            logger.debug(TORRINIA_MANAGER_TAG, "no this session.");
        }
        return active;
    }

    /**
     * The argument is a session key here, despite its name; it goes through getSession with the
     * current-process fallback.
     */
    public final boolean isConnected(int operation) {
        TorriNiaSession session = getSession(operation);
        if (session != null) {
            return session.isSessionActive();
        }
        logger.debug(TORRINIA_MANAGER_TAG, "no this session.");
        return false;
    }

    /**
     * True only while the session's state machine sits in ConnectingState.
     */
    public final boolean isCastSession(int operation) {
        StateMachine session = getSession(operation);
        if (session != null) {
            return session.getCurrentState() instanceof TorriNiaSession.ConnectingState;
        }
        logger.debug(TORRINIA_MANAGER_TAG, "no this session.");
        return false;
    }

    /**
     * Checks the map's emptiness first without the lock; a session added right after that check is
     * missed. Otherwise it returns true at the first active session whose active device matches
     * both the type and the subtype.
     */
    public final boolean isInProcess(int DeviceType, int DeviceSubtype) {
        if (sessionMap.isEmpty()) {
            logger.info(TORRINIA_MANAGER_TAG, "isTorriniaInProcess, mSessionMap is empty.");
            return false;
        }
        synchronized (sessionMap) {
            Iterator it = sessionMap.entrySet().iterator();
            while (it.hasNext()) {
                TorriNiaSession session = (TorriNiaSession) ((Map.Entry) it.next()).getValue();
                boolean hasSession = session != null;
                logger.info(TORRINIA_MANAGER_TAG, new StringBuilder("isTorriniaInProcess, session != null ").append(hasSession).toString());
                if (!(session == null || !session.isSessionActive() || session.getActiveDevice() == null)
                        && session.getActiveDevice().getDeviceType() == DeviceType
                        && session.getActiveDevice().getSubDeviceType() == DeviceSubtype) {
                    logger.info(TORRINIA_MANAGER_TAG, "isTorriniaInProcess, DeviceType " + session
                            .getActiveDevice().getDeviceType() + ", DeviceSubtype " + session
                            .getActiveDevice().getSubDeviceType());
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * The playing flag is static on TorriNiaSession. It is consulted only when this process has a
     * session.
     */
    public final boolean hasLocalSession() {
        TorriNiaSession session = getSession(Process.myPid());
        if (session != null) {
            return TorriNiaSession.isAppStreamVideoPlaying();
        }
        return false;
    }

    /**
     * Continues kit authentication on the session; a missing session is only logged.
     */
    public final void startPlayback(int operation) {
        TorriNiaSession session = getSession(operation);
        if (session == null) {
            LogMessages.errorConcatInt("no session for ", operation, logger, TORRINIA_MANAGER_TAG);
        } else {
            session.kitAuthContinue();
        }
    }

    public final boolean playNext(int processId) {
        TorriNiaSession session = getSession(processId);
        if (session != null) {
            return session.skipToNext(processId);
        }
        logger.error(TORRINIA_MANAGER_TAG, "next failed, no this session.");
        return false;
    }

    /**
     * Nothing happens, auth event included, when no callback is set. With one set, the device is
     * always forwarded; then, only if capability bit 8192 is set, the current process's session
     * supplies distribution auth info, which is sent as event 3700.
     */
    public final void onDeviceFound(TorriNiaDevice device) {
        synchronized (lock) {
            if (deviceUpdateCallback != null) {
                deviceUpdateCallback.onDeviceFound(device);
                if ((device.getCapability() & 8192) != 0) {
                    TorriNiaSession session = getSession(Process.myPid());
                    if (session != null) {
                        String authInfo = session.getDistributionAuthInfo(device);
                        MiracastCallbackManager.getInstance().onEventUpdate(
                                3700, authInfo);
                    } else {
                        logger.error(TORRINIA_MANAGER_TAG, "onDeviceFound failed, no this session.");
                    }
                } else {
                    logger.error(TORRINIA_MANAGER_TAG, "onDeviceFound, not distribution cast, return.");
                }
            }
        }
    }

    public final void onDeviceLost(TorriNiaDevice device) {
        synchronized (lock) {
            if (deviceUpdateCallback != null) {
                deviceUpdateCallback.onDeviceLost(device);
            }
        }
    }

    /**
     * Both pause and play act on whatever device the session currently has active.
     */
    public final boolean pause(int operation) {
        TorriNiaSession session = getSession(operation);
        if (session != null) {
            return session.pause(operation, session.getActiveDevice());
        }
        logger.error(TORRINIA_MANAGER_TAG, "pause, no this session.");
        return false;
    }

    public final boolean play(int operation) {
        logger.debug(TORRINIA_MANAGER_TAG, "play in");
        TorriNiaSession session = getSession(operation);
        if (session != null) {
            return session.play(operation, session.getActiveDevice());
        }
        logger.debug(TORRINIA_MANAGER_TAG, "play, no this session.");
        return false;
    }

    public final boolean playMediaItem(int sessionId, int position) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.playMediaItem(sessionId, position);
        }
        logger.error(TORRINIA_MANAGER_TAG, "playMediaItem failed, no this session.");
        return false;
    }

    public final boolean playPrevious(int sessionId) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.skipToPrevious(sessionId);
        }
        logger.error(TORRINIA_MANAGER_TAG, "previous failed, no this session.");
        return false;
    }

    public final boolean registerMediaPlayerListener(int sessionId, AidlMediaPlayerListener listener) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.registerMediaPlayerListener(sessionId, listener);
        }
        logger.error(TORRINIA_MANAGER_TAG, "registerMediaPlayerListener failed, no this session.");
        return false;
    }

    /**
     * Holds the list monitor so removal cannot run during a notification loop.
     */
    public final void removeListener(PlayerEventListener listener) {
        synchronized (listeners) {
            listeners.remove(listener);
        }
    }

    /**
     * Asks the sink to start DLNA over the P2P link (module 1004, event 5001).
     */
    public final void startP2pDlna(int sessionId) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            session.sendEventChange(1004, 5001);
        } else {
            logger.error(TORRINIA_MANAGER_TAG, "startP2pDlna failed, no this session.");
        }
    }

    /**
     * Returns -1 when there is no session; otherwise the session's result is returned unchanged.
     */
    public final int sendRemoteCtrlData(int operation, int dataSize,
            int dataType, byte[] data) {
        TorriNiaSession session = getSession(operation);
        if (session != null) {
            return session.sendRemoteInput(dataSize, dataType, data);
        }
        logger.debug(TORRINIA_MANAGER_TAG, "sendRemoteCtrlData, no this session.");
        return -1;
    }

    /**
     * Event 3600 carries the error type and name; the first argument is used as the dispatch
     * target. Synchronized on this instance, so it shares its monitor with connectDevice.
     */
    public final synchronized void notifyErrorInfo(
            int errorCode, int errorType, String errorTypeName) {
        MiracastCallbackManager.getInstance().dispatchEventToPid(
                errorCode, new ErrorInfoEvent(3600, errorType, errorTypeName));
    }

    /**
     * The first argument keys the session to remove or query; the fourth is passed on as the
     * operation value to listeners and events. INVALID and any unlisted status are ignored.
     */
    final void handleDeviceStatus(int mirrorCastPid, TorriNiaDevice device,
            EhiSightDevStatus status, int processId, EProjectionMode projectionMode) {
        RemoteDeviceInfo remoteDeviceInfo = new RemoteDeviceInfo(device);
        switch (status) {
            case DISCONNECTED:
                handleDisconnected(mirrorCastPid, remoteDeviceInfo, device, processId, projectionMode);
                return;
            case CONNECTING:
                handleConnecting(remoteDeviceInfo, device, processId, projectionMode);
                return;
            // A PIN is needed: listeners get onDeviceConnecting and an AuthRequestEvent 3107 is
            // dispatched.
            case CONNECTING_PIN_REQ:
                synchronized (listeners) {
                    Iterator it = listeners.iterator();
                    while (it.hasNext()) {
                        ((PlayerEventListener) it.next())
                                .onDeviceConnecting(processId, remoteDeviceInfo);
                    }
                }
                MiracastCallbackManager.getInstance().dispatchEventToAll(new AuthRequestEvent(
                        3107, remoteDeviceInfo.createProjectionDevice(), processId));
                return;
            // Listeners get onConnected and event 3108 is sent with the projection mode.
            case CONNECTING_KIT_NOT_CERTIFIED:
                synchronized (listeners) {
                    Iterator it2 = listeners.iterator();
                    while (it2.hasNext()) {
                        ((PlayerEventListener) it2.next()).onConnected(processId, remoteDeviceInfo);
                    }
                }
                MiracastCallbackManager.getInstance().dispatchEventToAll(new ConnectionStatusEvent(
                        3108, remoteDeviceInfo.createProjectionDevice(), processId, projectionMode));
                return;
            case CONNECTED:
                handleConnected(mirrorCastPid, remoteDeviceInfo, device, processId, projectionMode);
                return;
            case CONNECTFAILED:
                handleConnectFailed(mirrorCastPid, remoteDeviceInfo, device, processId, projectionMode);
                return;
            // Listeners get onDeviceDisconnected2, then a "start play" 3104 update with the device
            // message; PAUSED mirrors this with onDeviceDisconnected and 3105.
            case PLAYING:
                synchronized (listeners) {
                    Iterator it3 = listeners.iterator();
                    while (it3.hasNext()) {
                        ((PlayerEventListener) it3.next()).onDeviceDisconnected2(remoteDeviceInfo);
                    }
                }
                MiracastCallbackManager.getInstance().onEventUpdateWithExt("start play", 3104,
                        device.getMessage());
                return;
            case PAUSED:
                synchronized (listeners) {
                    Iterator it4 = listeners.iterator();
                    while (it4.hasNext()) {
                        ((PlayerEventListener) it4.next()).onDeviceDisconnected(remoteDeviceInfo);
                    }
                }
                MiracastCallbackManager.getInstance().onEventUpdateWithExt("paused", 3105,
                        device.getMessage());
                return;
            case INVALID:
            default:
                return;
        }
    }

    /**
     * Posts message 20 to the session with the auth action as arg1 and the info object as obj.
     * Returns false for null info or when Handler.sendMessage refuses the message, for example
     * because the looper is quitting.
     */
    public final boolean sendAuthInfo(int processId, AuthenticationInfo authenticationInfo) {
        Handler session = getSession(processId);
        if (session != null) {
            if (authenticationInfo == null || !session.sendMessage(session.obtainMessage(20, authenticationInfo.getAuthAction(), 0, authenticationInfo))) {
                return false;
            }
            return true;
        }
        LogMessages.errorConcatInt("no session for ", processId, logger, TORRINIA_MANAGER_TAG);
        return false;
    }

    public final void setDeviceUpdateCallback(DeviceUpdateCallback callback) {
        logger.debug(TORRINIA_MANAGER_TAG, "setDeviceUpdateCallBack");
        synchronized (lock) {
            deviceUpdateCallback = callback;
        }
    }

    /**
     * The screen-off flag is static on TorriNiaSession, but it is only set when this process has a
     * session.
     */
    public final void setFlag(boolean isScreenOff) {
        TorriNiaSession session = getSession(Process.myPid());
        if (session != null) {
            TorriNiaSession.setScreenOffCountDown(isScreenOff);
        }
    }

    /**
     * Stores the processor and string on the session; a missing session is only logged.
     */
    public final void setRemoteCtrlEventProcessor(
            int sessionId, RemoteCtrlEventProcessor dataListener, String s) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            session.setRemoteControlConfig(dataListener, s);
        } else {
            logger.info(TORRINIA_MANAGER_TAG, "setRemoteCtrlEventProcessor, no this session.");
        }
    }

    /**
     * Same monitor as the notification loops, so a listener added mid-dispatch waits for the loop
     * to finish.
     */
    public final void addListener(PlayerEventListener listener) {
        synchronized (listeners) {
            listeners.add(listener);
        }
    }

    public final boolean setRepeatMode(int sessionId, ERepeatMode modeId) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.setRepeatMode(sessionId, modeId);
        }
        logger.error(TORRINIA_MANAGER_TAG, "setRepeatMode failed, no this session.");
        return false;
    }

    /**
     * The arguments are handed on in a different order: minLen, extData, dataSize, then extValue.
     */
    public final void appendExtInfo(
            int operation, int minLen, int dataSize, long extValue, byte[] extData) {
        TorriNiaSession session = getSession(operation);
        if (session != null) {
            session.onMediaDataReceived(minLen, extData, dataSize, extValue);
        } else {
            logger.debug(TORRINIA_MANAGER_TAG, "appendTorriNiaExInfo, no this session.");
        }
    }

    /**
     * Operation 0 is passed to every listener's onDeviceConnected2.
     */
    public final void showNotifyConnecting(RemoteDeviceInfo remoteInfo) {
        logger.debug(TORRINIA_MANAGER_TAG, "showNotifyConnecting in");
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ((PlayerEventListener) it.next()).onDeviceConnected2(0, remoteInfo);
            }
        }
    }

    public final boolean castPlay(int sessionId, PlayInfo playInfo) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.castPlay(sessionId, playInfo);
        }
        logger.error(TORRINIA_MANAGER_TAG, "castPlay failed, no this session.");
        return false;
    }

    /**
     * Creates the current process's session if needed, so discovery can start before any connect.
     */
    public final void startDiscovery() {
        int processId = Process.myPid();
        LogMessages.debugConcatInt("startDiscovery. ", processId, logger, TORRINIA_MANAGER_TAG);
        getOrCreateSession(processId).startDiscovery();
    }

    public final boolean castSeekTo(int sessionId, int positionId) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.castSeekTo(sessionId, positionId);
        }
        logger.error(TORRINIA_MANAGER_TAG, "castSeekTo failed, no this session.");
        return false;
    }

    /**
     * Unlike startDiscovery, this never creates a session; with none it does nothing.
     */
    public final void stopDiscovery() {
        logger.debug(TORRINIA_MANAGER_TAG, "stopDiscovery.");
        TorriNiaSession session = getSession(Process.myPid());
        if (session != null) {
            session.stopDiscovery();
        }
    }

    public final boolean castSetVolume(int sessionId, int volumeLevel) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.castSetVolume(sessionId, volumeLevel);
        }
        logger.error(TORRINIA_MANAGER_TAG, "castSetVolume failed, no this session.");
        return false;
    }

    public final boolean unregisterMediaPlayerListener(int sessionId) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.unregisterMediaPlayerListener(sessionId);
        }
        logger.error(TORRINIA_MANAGER_TAG, "unregisterMediaPlayerListener failed, no this session.");
        return false;
    }

    public final boolean castSetVolumeMute(int sessionId, boolean mute) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.castSetVolumeMute(sessionId, mute);
        }
        logger.error(TORRINIA_MANAGER_TAG, "castSetVolumeMute failed, no this session.");
        return false;
    }

    public final boolean updatePlayInfo(int sessionId, PlayInfo playInfo) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.updatePlayInfo(sessionId, playInfo);
        }
        logger.error(TORRINIA_MANAGER_TAG, "updatePlayInfo failed, no this session.");
        return false;
    }

    public final boolean castStop(int sessionId) {
        TorriNiaSession session = getSession(sessionId);
        if (session != null) {
            return session.castStop(sessionId);
        }
        logger.error(TORRINIA_MANAGER_TAG, "castStop failed, no this session.");
        return false;
    }

    public final String getCallerName() {
        return callerName;
    }

    /**
     * Device type 7 is keyed by the current process id, any other type by the device's category
     * value. Non-7 devices are refused while a session already exists under that key and must be
     * disconnected first. The global capability, then any pending one, are pushed before
     * connecting; a failed connect clears the payload and removes the session.
     */
    public final void connectDevice(TorriNiaDevice device,
            EProjectionMode projectionMode) {
        int processId;
        if (device.getDeviceType() == 7) {
            processId = Process.myPid();
        } else {
            processId = device.getCategory();
        }
        boolean connected = false;
        // Computed before the lock, so it changes even when the connect is refused.
        callerName = UtilTools.getProcessName(context, device.getCategory());
        synchronized (this) {
            if (!TextUtils.isEmpty(device.getMessage())) {
                String sessionName = UtilTools.parseWndSessionName(device.getMessage());
                ProcessReportUtil.getDfxEntry().setSessionName(sessionName);
            }
            logger.debug(TORRINIA_MANAGER_TAG,
                    "connect device pid " + processId + ", device: " + device.toString()
                            + ", projectMode: " + projectionMode);
            // Refusal clears the device payload and leaves connected false; only type 7 then
            // reports a failure below.
            if (device.getDeviceType() != 7 && sessionMap.containsKey(processId)) {
                device.clearPayload();
                logger.debug(TORRINIA_MANAGER_TAG, "have create a session by this pid, should be disconnect it first.");
            } else {
                TorriNiaSession session = getOrCreateSession(processId);
                session.inputJsonDataForCast(capability);
                // When the pending capability is rejected, connectDevice on the session is not
                // called and the session stays in the map.
                if (pendingCapabilities.containsKey(processId)
                        && !session.inputJsonDataForCast((String) pendingCapabilities.get(processId))) {
                    logger.debug(TORRINIA_MANAGER_TAG, "connectDevice inputJsonDataForCast fail.");
                } else if (session.connectDevice(device, projectionMode)) {
                    connected = true;
                } else {
                    device.clearPayload();
                    removeSession(processId);
                }
            }
        }
        if (connected) {
            return;
        }
        // Only type 7 gets a synthetic CONNECTFAILED with operation 10; handleConnectFailed keeps
        // type 7 sessions, so one left by a rejected pending capability survives.
        if (device.getDeviceType() == 7) {
            handleDeviceStatus(processId, device, EhiSightDevStatus.CONNECTFAILED, 10, projectionMode);
        }
    }

    /**
     * Destroys every session under the map lock, then clears pending and global capability;
     * listeners, callbacks and handlers are kept.
     */
    public final void deInit() {
        logger.debug(TORRINIA_MANAGER_TAG, "deInit in");
        synchronized (sessionMap) {
            Iterator it = sessionMap.entrySet().iterator();
            while (it.hasNext()) {
                ((TorriNiaSession) ((Map.Entry) it.next()).getValue()).destroySession();
            }
            sessionMap.clear();
        }
        pendingCapabilities.clear();
        capability = "";
    }

    /**
     * Removes by the session's own process id rather than the argument, so the right entry goes
     * even when getSession fell back to the current process.
     */
    public final void disconnectDevice(int processId) {
        logger.debug(TORRINIA_MANAGER_TAG, "disconnect device pid " + processId);
        EventReporter.getInstance().reportDisconnectStart();
        TorriNiaSession session = getSession(processId);
        if (session != null) {
            logger.debug(TORRINIA_MANAGER_TAG, "disconnect, session not null.");
            session.disconnectDevice(session.getActiveDevice());
            removeSession(session.getProcessId());
        } else {
            logger.debug(TORRINIA_MANAGER_TAG, "disconnect failed for no this session.");
        }
        // Resource release is requested only once no sessions remain.
        if (sessionMap.isEmpty()) {
            logger.debug(TORRINIA_MANAGER_TAG, "UNAPPLY_FOR_RESOURCE");
            resourceHandler.sendEmptyMessage(1);
        }
    }

    public final String getCapability() {
        return capability;
    }

    /**
     * Reads the map directly, without the current-process fallback; returns null for an unknown
     * id.
     */
    public final TorriNiaDevice getConnectedDevice(int processId) {
        LogMessages.debugConcatInt("disconnect device pid ", processId, logger, TORRINIA_MANAGER_TAG);
        TorriNiaSession session = (TorriNiaSession) sessionMap.get(processId);
        if (session != null) {
            return session.getActiveDevice();
        }
        logger.debug(TORRINIA_MANAGER_TAG, "disconnect failed for no this session.");
        return null;
    }

    /**
     * Counts only sessions that report active; an empty map returns 0 without taking the lock.
     */
    public final int getConnectedSessionNum() {
        if (sessionMap.isEmpty()) {
            logger.info(TORRINIA_MANAGER_TAG, "getConnectedTorriniaSessionNum, mSessionMap is empty.");
            return 0;
        }
        int count = 0;
        synchronized (sessionMap) {
            Iterator it = sessionMap.entrySet().iterator();
            while (it.hasNext()) {
                TorriNiaSession session = (TorriNiaSession) ((Map.Entry) it.next()).getValue();
                if (session != null && session.isSessionActive()) {
                    count++;
                }
            }
        }
        LogMessages.warnConcatInt("getConnectedTorriniaSessionNum, num is ", count, logger, TORRINIA_MANAGER_TAG);
        return count;
    }

    final DeviceManager getDiscoverer() {
        return discoverer;
    }

    /**
     * Direct map lookup with no fallback; -1 means no session for this id.
     */
    public final int getPlaybackState(int processId) {
        TorriNiaSession session = (TorriNiaSession) sessionMap.get(processId);
        if (session != null) {
            return session.getPlaybackState();
        }
        logger.debug(TORRINIA_MANAGER_TAG, "play, no this session.");
        return -1;
    }

    /**
     * Returns null when no session is found, even after the fallback.
     */
    public final EhiSightDevStatus getDevStatus(int processId) {
        TorriNiaSession session = getSession(processId);
        if (session != null) {
            return session.getDevStatus();
        }
        logger.error(TORRINIA_MANAGER_TAG, "no this session.");
        return null;
    }

    /**
     * Every listener gets onError with the reason, then event 3109 carries the same reason.
     */
    public final void handleConnectConflict(String reason) {
        logger.debug(TORRINIA_MANAGER_TAG, "handleConnectConflict in");
        synchronized (listeners) {
            Iterator it = listeners.iterator();
            while (it.hasNext()) {
                ((PlayerEventListener) it.next()).onError(reason);
            }
        }
        MiracastCallbackManager.getInstance().onEventUpdate(
                3109, reason);
    }

    /**
     * Set through setDeviceUpdateCallback; onDeviceFound and onDeviceLost forward to it under the
     * lock.
     */
    public interface DeviceUpdateCallback {
        void onDeviceFound(TorriNiaDevice torriniaDevice);

        void onDeviceLost(TorriNiaDevice torriniaDevice);
    }

    /**
     * Stores the handlers and context used by later connects and sessions, and starts the
     * capability probe.
     */
    public final void init(Context context, Handler resoutceHandler,
            Handler notificationHandler) {
        logger.debug(TORRINIA_MANAGER_TAG, "init in");
        resourceHandler = resoutceHandler;
        this.notificationHandler = notificationHandler;
        this.context = context;
        CastUtils.startCapabilityProbe();
    }

    /**
     * Values that handleDeviceStatus maps to listener calls and callback events; INVALID is
     * ignored there.
     */
    public enum EhiSightDevStatus {
        INVALID,
        DISCONNECTED,
        CONNECTING,
        CONNECTING_PIN_REQ,
        CONNECTING_KIT_NOT_CERTIFIED,
        CONNECTED,
        CONNECTFAILED,
        PLAYING,
        PAUSED
    }
}
