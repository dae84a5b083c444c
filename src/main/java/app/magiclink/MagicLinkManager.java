/*
 * Keeps one process-wide registry of magic-link sessions and their listeners, keyed by full
 * session name. Callers get it through getInstance, call init to build the six session names and
 * create their servers, and then call connect to open a session. After connect, the send, receive
 * and frame methods look up the listener by name and forward to it only while isConnected holds.
 * Link-status events come in through onLinkStatusChange, which drops repeated ones and forwards
 * the rest to one ResultCallback. The static session names and the two static SessionAttribute
 * objects are shared state: init, connect and shutdown change them.
 */
package app.magiclink;

import torrinia.bitrate.MediaPacket;
import torrinia.bitrate.SenderQueueListener;

import android.text.TextUtils;

import com.hihonor.android.zenravik.torrinia.TorriNiaSession;
import com.hihonor.hwddmp.servicebus.SessionAttribute;

import zenravik.util.CastUtils;
import zenravik.util.Logger;
import app.logging.LogMessages;
import app.util.UtilTools;
import torrinia.netsession.NetSessionImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArraySet;

public final class MagicLinkManager
{
    private static final Logger logger = Logger.getLogger();
    /**
     * Read by connect to switch both attributes into the extra setup branch. Only shutdown sets it
     * back to false.
     */
    public static boolean tvMode;
    public static String tvAudioSessionName = "com.hihonor.zenravik.magiclink.VTP_AUDIO_TV";
    private static MagicLinkManager instance;
    private boolean containsTimeInfo = false;
    private TorriNiaSession.FirstFrameListener torriNiaCallback = null;
    private long timeInfo = 0;
    private boolean initDone = false;
    /**
     * Holds "name:info:code" keys of status changes already forwarded, so each distinct change
     * reaches the callback once. It is emptied by init and by shutdown.
     */
    private ArrayList statusChangeKeys = new ArrayList();
    private ResultCallback listener;
    /**
     * Both attributes are static and mutated by the constructor, init and connect. Changes made
     * for one session stay in place for every later connect.
     */
    public static final SessionAttribute primaryAttribute = new SessionAttribute(2);
    public static final SessionAttribute secondaryAttribute = new SessionAttribute(32);
    /**
     * init rewrites these names. Each one must keep the 33-character prefix
     * "com.hihonor.zenravik.magiclink.", because the logging calls use substring(33) on session
     * names.
     */
    public static String rtspSessionName = "com.hihonor.zenravik.magiclink.RTSP";
    public static String tcpSessionName = "com.hihonor.zenravik.magiclink.TCP";
    public static String vtpSessionName = "com.hihonor.zenravik.magiclink.VTP";
    public static String rtcpSessionName = "com.hihonor.zenravik.magiclink.RTCP";
    public static String remoteSessionName = "com.hihonor.zenravik.magiclink.REMOTE";
    public static int minBandwidth = 10;
    /**
     * These lists are filled by the private constructor, which getInstance runs once, so each
     * holds four codes.
     */
    public static final ArrayList statusCodes025 = new ArrayList();
    public static final ArrayList statusCodes012 = new ArrayList();
    /**
     * Serves only as the monitor in createSession, so session-server creation runs one call at a
     * time.
     */
    private final Map<String, Object> sessionLocks;
    private final Map<String, MagicLinkListener> registeredListeners;
    private final Map<String, MagicLinkSession> registeredMagicLinkSessions;
    
    private MagicLinkManager() {
        MagicLinkManager.statusCodes025.add(600025);
        MagicLinkManager.statusCodes025.add(610025);
        MagicLinkManager.statusCodes025.add(620025);
        MagicLinkManager.statusCodes025.add(630025);
        MagicLinkManager.statusCodes012.add(600012);
        MagicLinkManager.statusCodes012.add(610012);
        MagicLinkManager.statusCodes012.add(620012);
        MagicLinkManager.statusCodes012.add(630012);
        // The synchronized wrappers make each single get, put or remove atomic. A check followed
        // by a get is two separate calls.
        sessionLocks = Collections.synchronizedMap(new HashMap<>(16));
        registeredListeners = Collections.synchronizedMap(new HashMap<>(16));
        registeredMagicLinkSessions = Collections.synchronizedMap(new HashMap<>(16));
        // The same three-value array goes under key 1 on both attributes. Keys 22 and 6 are then
        // set on only one of them each.
        int[] attr = new int[3];
        attr[0] = 3;
        attr[1] = 1;
        attr[2] = 2;
        primaryAttribute.setAttribute(1, attr);
        secondaryAttribute.setAttribute(1, attr);
        secondaryAttribute.setAttribute(22, new int[]{1, 0});
        primaryAttribute.setAttribute(6, new int[]{4});
    }
    
    /**
     * A session counts as connected only when both a listener and a session are registered under
     * its name and the session reports itself opened. With skipRtspCheck, the RTSP name passes
     * once it is registered, even if it is not opened.
     */
    private boolean isConnected(final String sessionName, final boolean skipRtspCheck) {
        if (this.registeredListeners != null && this.registeredMagicLinkSessions != null) {
            if (!this.registeredListeners.containsKey(sessionName) || this.registeredMagicLinkSessions.get(sessionName) == null) {
                MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "Session:" + sessionName + " not registered.");
                return false;
            }
            if (skipRtspCheck && sessionName.equals(MagicLinkManager.rtspSessionName)) {
                MagicLinkManager.logger.debug("TorriNia-MgcLkManager", "MagicLinkSession:" + sessionName + " not check in old screenshare");
                return true;
            }
            if (!this.registeredMagicLinkSessions.get(sessionName).isSessionOpened()) {
                MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "MagicLinkSession:" + sessionName + " not connected");
                return false;
            }
            return true;
        } else {
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "registeredListeners or registeredMagicLinkSessions is null");
            return false;
        }
    }
    
    /**
     * The method is synchronized, so concurrent first calls still build a single instance.
     */
    public static synchronized MagicLinkManager getInstance() {
        if (MagicLinkManager.instance == null) {
            return MagicLinkManager.instance = new MagicLinkManager();
        }
        return MagicLinkManager.instance;
    }
    
    public final void markInitialized() {
        this.initDone = true;
    }
    
    public final boolean unregisterListener(final String key) {
        return this.registeredListeners.remove(key) != null;
    }
    
    public final boolean unregisterSession(final MagicLinkSession session) {
        return this.registeredMagicLinkSessions.remove(session.getSessionName()) != null;
    }
    
    /**
     * An already registered session is reused, and createSessionServer is called on it only if its
     * server is not yet created. The creation result is logged but not returned.
     */
    public final void createSession(final String sessionName) {
        final MagicLinkSession session = this.getSession(sessionName);
        synchronized (this.sessionLocks) {
            if (session == null) {
                final MagicLinkListener listener = new MagicLinkListener(session);
                final MagicLinkSession session2 = new MagicLinkSession(sessionName, listener);
                MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "Session server creating result: " + session2.createSessionServer());
            }
            else if (!session.isServerCreated()) {
                MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "Session server creating result: " + session.createSessionServer());
            }
        }
    }
    
    public final boolean isContainsTimeInfo() {
        return this.containsTimeInfo;
    }
    
    public final long getTimeInfo() {
        return this.timeInfo;
    }
    
    public final MagicLinkSession getSession(final String sessionName) {
        return this.registeredMagicLinkSessions.get(sessionName);
    }
    
    public final boolean isInitDone() {
        return this.initDone;
    }
    
    /**
     * Rebuilds every session name from a base name plus a suffix parsed from sessionName, then
     * creates a server for each. Example: with an empty sessionName the suffix is "", so each name
     * equals its base and the busId values of the attributes stay as they were.
     */
    public final void init(final int deviceType, final String sessionName) {
        String parseWndSessionName = "";
        if (!TextUtils.isEmpty(sessionName)) {
            parseWndSessionName = UtilTools.parseWndSessionName(sessionName);
            MagicLinkManager.logger.debug("TorriNia-MgcLkManager", "setWnSessionName in, sessionName: " + parseWndSessionName);
            MagicLinkManager.primaryAttribute.putValue("busId", parseWndSessionName);
            MagicLinkManager.secondaryAttribute.putValue("busId", parseWndSessionName);
        }
        MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "MagicLinkManager init in. Suffix is " + parseWndSessionName);
        // Device types 7 and 101 take the _TV base names. Only this branch rewrites
        // tvAudioSessionName.
        if (deviceType == 7 || deviceType == 101) {
            MagicLinkManager.rtspSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.RTSP_TV", parseWndSessionName);
            MagicLinkManager.tcpSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.TCP_TV", parseWndSessionName);
            MagicLinkManager.vtpSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.VTP_TV", parseWndSessionName);
            MagicLinkManager.rtcpSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.RTCP_TV", parseWndSessionName);
            MagicLinkManager.remoteSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.REMOTE_TV", parseWndSessionName);
            MagicLinkManager.tvAudioSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.VTP_AUDIO_TV", parseWndSessionName);
        }
        else {
            MagicLinkManager.rtspSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.RTSP", parseWndSessionName);
            MagicLinkManager.tcpSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.TCP", parseWndSessionName);
            MagicLinkManager.vtpSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.VTP", parseWndSessionName);
            MagicLinkManager.rtcpSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.RTCP", parseWndSessionName);
            MagicLinkManager.remoteSessionName = LogMessages.concat("com.hihonor.zenravik.magiclink.REMOTE", parseWndSessionName);
        }
        // These calls run after the names are rewritten, so each server is created under the new
        // name.
        this.createSession(MagicLinkManager.rtspSessionName);
        this.createSession(MagicLinkManager.tcpSessionName);
        this.createSession(MagicLinkManager.vtpSessionName);
        this.createSession(MagicLinkManager.tvAudioSessionName);
        this.createSession(MagicLinkManager.rtcpSessionName);
        this.createSession(MagicLinkManager.remoteSessionName);
        // Clearing lets status changes seen before this init be forwarded again.
        if (this.statusChangeKeys.size() > 0) {
            this.statusChangeKeys.clear();
        }
    }
    
    /**
     * Returns 0 if the session is already connected. Returns -1 when no listener is registered
     * under the name. Otherwise returns whatever the listener's openSession returns.
     */
    public final int connect(final String sessionName, final String remoteId, final String remoteInfo) {
        if (this.isConnected(sessionName, false)) {
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "Session:" + sessionName + " already connected.");
            return 0;
        }
        if (this.registeredListeners == null) {
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "registeredListeners is null.");
            return -1;
        }
        // These settings land on the shared static attributes before the listener opens the
        // session.
        if (MagicLinkManager.tvMode) {
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "init tv: true");
            MagicLinkManager.primaryAttribute.setIsForST(true);
            MagicLinkManager.primaryAttribute.setAttribute(5, new int[] { 0 });
            MagicLinkManager.secondaryAttribute.setIsForST(true);
            MagicLinkManager.secondaryAttribute.setAttribute(5, new int[] { 0 });
        }
        // The minBandwidth value goes only onto secondaryAttribute, and only when the TCP or VTP
        // name connects.
        if (MagicLinkManager.tcpSessionName.equals(sessionName) || MagicLinkManager.vtpSessionName.equals(sessionName)) {
            MagicLinkManager.secondaryAttribute.setMinBandwidth(MagicLinkManager.minBandwidth);
        }
        final MagicLinkListener magicLinkListener = this.registeredListeners.get(sessionName);
        if (magicLinkListener != null) {
            return magicLinkListener.openSession(sessionName, remoteId, remoteInfo);
        }
        return -1;
    }
    
    /**
     * Builds a key from name, info and code and checks it with a linear scan of the seen keys.
     * eventType plays no part in the key. Example: sessionName "S", statusInfo 3, statusCode
     * 600025 gives "S:3:600025". A second identical call sets isNeedUpdate to false, so it is
     * logged but not forwarded.
     */
    public final void onLinkStatusChange(final int eventType, final int statusCode, final int statusInfo, final String sessionName) {
        final String statusKey = sessionName + ":" + statusInfo + ":" + statusCode;
        // only report a status change that has not been seen before
        boolean isNeedUpdate = true;
        for (int index = 0; index < this.statusChangeKeys.size(); ++index) {
            if (statusKey.equals(this.statusChangeKeys.get(index))) {
                isNeedUpdate = false;
                break;
            }
        }
        if (isNeedUpdate) {
            this.statusChangeKeys.add(statusKey);
        }
        // substring(33) strips the 33-character prefix, so "com.hihonor.zenravik.magiclink.RTSP"
        // logs as "RTSP". A shorter name throws StringIndexOutOfBoundsException.
        MagicLinkManager.logger.debug("TorriNia-MgcLkManager", "onLinkStatusChange in," + sessionName.substring(33) + ",status:" + statusInfo + ",code:" + statusCode + ",isNeedUpdate:" + isNeedUpdate);
        // Without a ResultCallback the key is still recorded, so setting a callback later does not
        // replay that change.
        if (isNeedUpdate && this.listener != null) {
            this.listener.onResult(statusCode, statusInfo, sessionName);
        }
    }
    
    /**
     * Returns null when the session is not connected. Otherwise returns the frame the listener
     * polls.
     */
    public final MagicLinkSession.MagicLinkDataFrame onRemoteControl(final String sessionName) {
        MagicLinkManager.logger.info("TorriNia-MgcLkManager", "Session " + sessionName.substring(33) + " onReceivingRemoteControl in ");
        if (this.isConnected(sessionName, false)) {
            return this.registeredListeners.get(sessionName).pollFrame(sessionName);
        }
        return null;
    }
    
    /**
     * Each send method logs first, so substring(33) runs even for unconnected names. It then
     * forwards to the listener only when isConnected passes, and drops the data silently
     * otherwise.
     */
    public final void sendDataGroup(final String sessionName, final byte[] data, final byte[] extraData) {
        MagicLinkManager.logger.info("TorriNia-MgcLkManager", "Session " + sessionName.substring(33) + " sndDataGrp ");
        if (this.isConnected(sessionName, false)) {
            this.registeredListeners.get(sessionName).sendDataGroup(sessionName, data, extraData);
        }
    }
    
    public final void sendDataGroupWithIndex(final String sessionName, final byte[] data, final byte[] extraData, final int index) {
        MagicLinkManager.logger.info("TorriNia-MgcLkManager", "Session " + sessionName.substring(33) + " sndDataGrp " + index);
        if (this.isConnected(sessionName, false)) {
            this.registeredListeners.get(sessionName).sendDataGroupWithIndex(sessionName, data, extraData, index);
        }
    }
    
    /**
     * The type argument is passed to the listener's sendDataSingleWithIndex as its index argument.
     */
    public final void sendDataSingleWithType(final String sessionName, final int type, final byte[] data) {
        MagicLinkManager.logger.info("TorriNia-MgcLkManager", "Session " + sessionName.substring(33) + " sndDataSgle " + type);
        if (this.isConnected(sessionName, false)) {
            this.registeredListeners.get(sessionName).sendDataSingleWithIndex(sessionName, type, data);
        }
    }
    
    public final void sendDataSingleMessage(final String sessionName, final MediaPacket mediaPacket) {
        MagicLinkManager.logger.info("TorriNia-MgcLkManager", "Session " + sessionName.substring(33) + " sndDataSgl " + mediaPacket.getType());
        if (this.isConnected(sessionName, false)) {
            this.registeredListeners.get(sessionName).sendPacket(sessionName, mediaPacket);
        }
    }
    
    public final void sendDataSingle(final String sessionName, final byte[] data) {
        MagicLinkManager.logger.info("TorriNia-MgcLkManager", "Session " + sessionName.substring(33) + " sndDataSgl");
        if (this.isConnected(sessionName, false)) {
            this.registeredListeners.get(sessionName).sendData(sessionName, data);
        }
    }
    
    /**
     * For every registered listener, shuts it down and removes its listener and session entries.
     * It then clears the seen status keys and turns tvMode off.
     */
    public final void shutdown() {
        MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "MagicLink system shutting down");
        // The entry set is copied into a CopyOnWriteArraySet first, so removing entries from the
        // map inside the loop does not disturb this iterator.
        final Iterator<Map.Entry<String, MagicLinkListener>> iterator = new CopyOnWriteArraySet<Map.Entry<String, MagicLinkListener>>(this.registeredListeners.entrySet()).iterator();
        // The loop also stops as soon as the map is empty, even if the snapshot still has entries.
        while (!this.registeredListeners.isEmpty() && iterator.hasNext()) {
            final Map.Entry<String, MagicLinkListener> entry = iterator.next();
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "registeredListeners next entry = " + entry);
            ((MagicLinkListener)entry.getValue()).shutdown();
            this.registeredListeners.remove(entry.getKey());
            this.registeredMagicLinkSessions.remove(entry.getKey());
        }
        if (this.statusChangeKeys.size() > 0) {
            this.statusChangeKeys.clear();
        }
        MagicLinkManager.tvMode = false;
    }
    
    /**
     * Passes true so the RTSP session can deliver frames as soon as it is registered. Returns -1
     * when the session is not connected.
     */
    public final int takeFrame(final NetSessionImpl netSessionImpl, final String sessionName) {
        MagicLinkManager.logger.info("TorriNia-MgcLkManager", "Session " + sessionName.substring(33) + " onTakingFrame in ");
        if (this.isConnected(sessionName, true)) {
            return this.registeredListeners.get(sessionName).receiveFrames(netSessionImpl, sessionName);
        }
        return -1;
    }
    
    /**
     * An existing listener under the same key is replaced without notice. The substring(33) in the
     * log needs a key of at least 33 characters.
     */
    public final boolean registerListener(final String key, final MagicLinkListener magicLinkListener) {
        MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "Session: " + key.substring(33));
        if (this.registeredListeners == null) {
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "registeredListeners is null.");
            return false;
        }
        this.registeredListeners.put(key, magicLinkListener);
        return true;
    }
    
    public final void registerSession(final MagicLinkSession magicLinkSession) {
        MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "registeredMagicLinkSessions " + magicLinkSession.getSessionName().substring(33));
        // A session registered under a name already in use replaces the earlier one.
        this.registeredMagicLinkSessions.put(magicLinkSession.getSessionName(), magicLinkSession);
        // The session receives the callback that is current at registration time. A later
        // setTorriNiaCallback does not reach sessions that are already registered.
        magicLinkSession.setFirstFrameListener(this.torriNiaCallback);
    }
    
    public final boolean hasListener(final String sessionName) {
        return this.registeredListeners.containsKey(sessionName);
    }
    
    public final void setContainsTimeInfo(final boolean containsTimeInfo) {
        MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "setDataContainsTimeInfo: " + containsTimeInfo);
        this.containsTimeInfo = containsTimeInfo;
    }
    
    public final void setTimeInfo(final long timeInfo) {
        this.timeInfo = timeInfo;
    }
    
    public final void setTorriNiaCallback(final TorriNiaSession.FirstFrameListener torriNiaCallback) {
        this.torriNiaCallback = torriNiaCallback;
    }
    
    public final void setListener(final ResultCallback listener) {
        this.listener = listener;
    }
    
    /**
     * Does nothing unless CastUtils.isSuperDeviceLevel12 is set and a listener is registered under
     * the name. Unlike the send methods, it does not require the session to be connected.
     */
    public final void setSenderQueueListener(final String sessionName, final SenderQueueListener senderQueueListener) {
        MagicLinkManager.logger.debug("TorriNia-MgcLkManager", "Session:" + sessionName.substring(33) + " setSenderQueueListener in");
        if (!CastUtils.isSuperDeviceLevel12) {
            MagicLinkManager.logger.debug("TorriNia-MgcLkManager", "setSenderQueueListener, not CHANNEL_NORMALIZATION_ENABLE.");
            return;
        }
        if (this.registeredListeners == null) {
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "setSenderQueueListener, registeredListeners is null.");
            return;
        }
        if (!this.registeredListeners.containsKey(sessionName)) {
            MagicLinkManager.logger.warn("TorriNia-MgcLkManager", "Session:" + sessionName + " not registered.");
            return;
        }
        this.registeredListeners.get(sessionName).setSenderQueueListener(sessionName, senderQueueListener);
    }
}
