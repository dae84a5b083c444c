/*
 * Fronts the player source manager for client processes, keyed by the caller's pid. Most public
 * methods forward one call to the player, while listener, subscription and death-tracking state is
 * kept in three pid-keyed tables here. A client is expected to call registerListener first, which
 * stores its EventListenerProxy and links a death recipient to its binder, and then
 * subscribeServers, which hands the proxy to the player and the Miracast callback manager and, on
 * the first subscription, initialises the player. unsubscribeServers, unregisterListener and
 * binder death unwind that state. When no subscriptions remain the engine is stopped, and on death
 * a stop message goes to the handler given by setEventHandler.
 */
package app.player.bridge;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.RemoteException;
import android.util.SparseArray;
import android.view.Display;
import android.view.WindowManager;

import zenravik.util.Logger;
import app.util.UtilTools;
import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.CapabilityResponse;
import com.hihonor.android.zenravik.api.ColorSet;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.ConnectionInfo;
import com.hihonor.android.zenravik.api.DialogInfo;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.ERequestedCapability;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.HwMediaPosition;
import com.hihonor.android.zenravik.api.HwServer;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;
import com.hihonor.android.zenravik.client.AidlHwListener;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;
import com.hihonor.android.zenravik.player.PlayerSourceManager;
import projection.HonorDevice;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public final class PlayerManager {
    private static Logger logger = Logger.getInstance();
    private Context context;
    private Handler eventHandler;
    /**
     * Time of the last throttled passive refresh in epoch milliseconds. Because it starts at 0,
     * the first such refresh is never throttled.
     */
    private long lastRefreshTime;
    private MiracastCallbackManager miracast = MiracastCallbackManager.getInstance();
    private PlayerSourceManager player;
    /**
     * Bitwise OR of every numeric serverType subscribed since the subscription table was last
     * emptied. A value of 0 also marks that the player still needs init on the next subscribe.
     */
    private int subscribedTypes = 0;
    /**
     * Death recipients by pid, kept so that a re-registration can unlink the previous one before
     * linking the new binder.
     */
    private final SparseArray callbacks = new SparseArray<>();
    /**
     * Maps pid to the last serverType string it subscribed with. A later subscribe from the same
     * pid replaces the string.
     */
    private Map subscribeServers = Collections.synchronizedMap(new HashMap<>(16));
    /**
     * Maps pid to the EventListenerProxy first registered for it. Subscriptions and server-update
     * events reach clients through these proxies.
     */
    private Map listeners = Collections.synchronizedMap(new HashMap<>(16));
    /**
     * Built with the no-argument Handler constructor, so it runs on the looper of the thread that
     * constructs the manager. Message 9 carries a pid in arg1.
     */
    private Handler messageHandler = new Handler() {
        @Override // android.os.Handler
        public final void handleMessage(Message msg) {
            if (msg.what == 9) {
                // Boxing arg1 to Integer makes the lookup match the autoboxed int keys stored in
                // listeners.
                Integer pid = msg.arg1;
                PlayerManager.notifyServerUpdate(PlayerManager.this, pid);
            }
        }
    };

    public PlayerManager(Context ctx) {
        this.context = ctx;
        this.player = PlayerSourceManager.getInstance();
        // The callback manager maps devices to each client's view with this context.
        this.miracast.setContext(ctx);
    }

    /**
     * Runs from CallbackDeathRecipient when a client's binder dies, or directly when linking
     * fails. It removes that pid from every table and from the player and callback manager.
     */
    private synchronized void onCallbackDied(CallbackDeathRecipient deathCallback) {
        if (player != null && listeners.containsKey(deathCallback.pid)) {
            player.unregisterListener(deathCallback.pid);
        }
        listeners.remove(deathCallback.pid);
        subscribeServers.remove(deathCallback.pid);
        callbacks.remove(deathCallback.pid);
        miracast.removeListenerAndUsingCapability(deathCallback.pid);

        // The TorriNia session for the pid is dropped unless the connected device is Cast+.
        if (player != null && player.getProjectionConnector() != null) {
            RemoteDeviceInfo info = player.getProjectionConnector().getTargetDevice();
            if (info == null || !info.isCastPlus()) {
                player.disconnectTorriNia(deathCallback.pid);
            }
        }

        // When either table is empty and a connection exists, message 1 goes to eventHandler.
        // setEventHandler must therefore have been called before any client can die, or this
        // throws NullPointerException.
        if ((listeners.size() == 0) || (subscribeServers.size() == 0)) {
            logger.debug("PlayerManager", "onCallbackDied map size is 0");
            if (player != null && player.getProjectionConnector() != null) {
                logger.debug("PlayerManager", "onCallbackDied MSG_STOP_SERVICE)");
                eventHandler.sendEmptyMessage(1);
            }
        }

        UtilTools.removeProcessCache(deathCallback.pid);
    }

    private void registerCallbackInternal(int id, AidlHwListener callback) {
        logger.debug("PlayerManager", "registerCallbackInternal in");
        // Any recipient already linked for this id is unlinked first. Otherwise the old binder's
        // death would later clear the new registration's entries for the same pid.
        CallbackDeathRecipient oldRecipient = (CallbackDeathRecipient) callbacks.get(id);
        if (oldRecipient != null) {
            if (oldRecipient.listener != null) {
                oldRecipient.listener.asBinder().unlinkToDeath(oldRecipient, 0);
            }
            callbacks.remove(id);
        }
        Binder.getCallingUid();
        CallbackDeathRecipient callbackDeathRecipient = new CallbackDeathRecipient(id, callback);
        callbacks.put(id, callbackDeathRecipient);
        if (callback != null) {
            try {
                callback.asBinder().linkToDeath(callbackDeathRecipient, 0);
            } catch (RemoteException e) {
                logger.debug("PlayerManager", "registerCallbackInternal RemoteException");
                onCallbackDied(callbackDeathRecipient);
            }
        }
    }

    /**
     * Static with an explicit manager so the anonymous handler can call it. It takes the manager's
     * lock and sends event 2006 via onRequest, which the proxy forwards to the client's
     * acceptConnection; the answer is ignored.
     */
    static void notifyServerUpdate(PlayerManager playerManager, Integer valueOf) {
        synchronized (playerManager) {
            if (playerManager.listeners.containsKey(valueOf)) {
                ProjectionCallback projectionCallback = (ProjectionCallback) playerManager.listeners.get(valueOf);
                if (projectionCallback != null) {
                    projectionCallback.onRequest(2006, "EVENT_TYPE_PLAYER_SERVER_UPDATE_UP");
                }
            }
        }
    }

    public final void ensurePlayer() {
        // Calling getClass throws NullPointerException when no player was obtained, so this acts
        // as a bare presence check.
        player.getClass();
    }

    public final boolean isCastToHwTv() {
        if (player != null && (player.getCurrentTarget() instanceof HonorDevice)) {
            logger.debug("PlayerManager", "isCastToHwTv true");
            return true;
        }
        return false;
    }

    public final boolean isConnected(int pid) {
        if (player != null) {
            return player.isConnected(pid);
        }
        return false;
    }

    public final boolean isDisplayConnected() {
        if (player != null) {
            return player.isDisplayConnected();
        }
        return false;
    }

    public final boolean isDisplayConnecting() {
        if (player != null) {
            return player.isDisplayConnecting();
        }
        return false;
    }

    public final boolean isRendering() {
        if (player == null) {
            return false;
        }
        return player.isRendering();
    }

    public final boolean isSpecificBusinessInProcess(int type) {
        return player.isSpecificBusinessInProcess(type);
    }

    public final boolean playNext(int pid) {
        return player.playNext(pid);
    }

    public final boolean pause(int pid) {
        if (player == null) {
            return false;
        }
        return player.pause(pid);
    }

    public final boolean pauseWifiDisplay() {
        if (player != null) {
            return player.pauseWifiDisplay();
        }
        return false;
    }

    public final boolean playMediaToDevice(int i, HwMediaInfo hwMediaInfo, ProjectionDevice targetDevice) {
        return player.play(i, hwMediaInfo, targetDevice);
    }

    public final boolean playMedia(int i, HwMediaInfo hwMediaInfo) {
        logger.debug("PlayerManager", "PlayMedia in ");
        return player.playMedia(i, hwMediaInfo);
    }

    public final boolean playMediaItem(int pid, int offset) {
        return player.playMediaItem(pid, offset);
    }

    public final boolean playPrevious(int pid) {
        return player.playPrevious(pid);
    }

    /**
     * Returns false only with no player or when a passive refresh is throttled; every other path
     * returns true. With a connected device, the device manager is moved to the background and an
     * active scan is still sent. A passive refresh then suspends the device manager at most once
     * every 30 seconds: a passive call 20000 ms after the last allowed one returns false, while
     * one at 30000 ms passes. Without a connected device, the manager comes to the foreground and
     * the scan is sent as requested.
     */
    public final boolean refreshDevice(int pid, int scanType, boolean isActiveScan) {
        if (player == null) {
            return false;
        }
        logger.debug("PlayerManager", "refreshDevice in, isActiveScan=" + isActiveScan);
        if (player.hasConnectedDevice()) {
            logger.debug("PlayerManager", "isCasting, notifyDevicesList");
            player.releaseDevice();
            player.backgroundDeviceManager();
            if (isActiveScan) {
                player.sendScanRequest(pid, scanType, true);
            } else {
                // The lock makes the read and write of lastRefreshTime one step, so two concurrent
                // passive refreshes cannot both pass the 30 second check.
                synchronized (this) {
                    long j = this.lastRefreshTime;
                    long currentTimeMillis = System.currentTimeMillis();
                    if (currentTimeMillis - j < 30000) {
                        logger.debug("PlayerManager", "isCasting, not frequent device list!");
                        return false;
                    }
                    player.suspendDeviceManager();
                    this.lastRefreshTime = currentTimeMillis;
                }
            }
        } else {
            player.releaseDevice();
            player.foregroundDeviceManager();
            player.sendScanRequest(pid, scanType, isActiveScan);
        }
        return true;
    }

    /**
     * A second registration from the same pid keeps the first proxy in listeners but still
     * replaces the death link with the new listener's binder.
     */
    public final synchronized void registerListener(AidlHwListener listener, int pid, EventListenerProxy listenerProxy) {
        logger.debug("PlayerManager", "registerListener in");
        if (!listeners.containsKey(pid)) {
            listeners.put(pid, listenerProxy);
        }
        registerCallbackInternal(pid, listener);
    }

    public final boolean setEventListener(int id, AidlMediaPlayerListener callback) {
        return player.registerMediaPlayerListener(id, callback);
    }

    public final CapabilityResponse getCapability(ERequestedCapability capability) {
        return player.requestCapability(capability);
    }

    public final boolean resume(int pid) {
        if (player == null) {
            return false;
        }
        return player.resume(pid);
    }

    public final boolean resumeWifiDisplay() {
        if (player != null) {
            return player.resumeWifiDisplay();
        }
        return false;
    }

    public final boolean seek(int pid, String time) {
        if (player == null) {
            return false;
        }
        return player.seek(pid, time);
    }

    public final boolean seekTo(int pid, int position) {
        return player.seekTo(pid, position);
    }

    public final int sendData(int i, int i2, int i3, byte[] bArr) {
        return player.sendTorriNiaData(i, i2, i3, bArr);
    }

    public final boolean authenticate(int i, AuthenticationInfo authenticationInfo) {
        return player.sendAuthInfo(i, authenticationInfo);
    }

    public final synchronized String setConfigInfo(ConfigInfo info) {
        return player.setConfigInfo(info);
    }

    /**
     * pid is accepted but not passed on; only the key and value go to the player.
     */
    public final boolean applyExtendInfo(String key, int pid, String value) {
        return player.applyExtendInfo(key, value);
    }

    public final void setDataListener(int i, RemoteCtrlEventProcessor eventHandler, String str) {
        player.forwardTorriNiaInfo(i, eventHandler, str);
    }

    public final void sendFrame(int i, int i2, int i3, long j, byte[] bArr) {
        player.pushStreamData(i, i2, i3, j, bArr);
    }

    public final boolean setRepeatMode(int pid, ERepeatMode repeatMode) {
        return player.setRepeatMode(pid, repeatMode);
    }

    public final boolean disconnectCast(int pid, ProjectionDevice projectionDevice) {
        if (this.player != null) {
            return this.player.disconnectCast(pid, projectionDevice);
        }
        return false;
    }

    /**
     * Both the callback manager and the player get the capability under the manager lock, so a
     * concurrent death cleanup cannot run between the two updates.
     */
    public final synchronized void setUsingCapability(int pid, int capability) {
        miracast.updateUsingCapability(pid, capability);
        player.setUsingCapability(pid, capability);
    }

    public final boolean playContent(int pid, PlayInfo info) {
        return player.castPlay(pid, info);
    }

    public final boolean setVolume(int pid, int volume) {
        if (player == null) {
            return false;
        }
        return player.setVolume(pid, volume);
    }

    public final boolean showDialog(DialogInfo info) {
        return player.chooseDialogResult(info);
    }

    public final boolean setMuted(int pid, boolean isMuted) {
        return player.setVolumeMute(pid, isMuted);
    }

    public final void setColorSet(ColorSet colorSet) {
        player.applyColorSet(colorSet);
    }

    public final void startDeviceList(int pid, ConfigInfo info) {
        player.startDeviceList(pid, info);
    }

    public final boolean connect(int pid, ConnectInfo connectInfo) {
        if (this.player != null) {
            return this.player.connectDevice(pid, connectInfo, null);
        }
        return false;
    }

    public final boolean stopDevice(int pid) {
        if (player == null) {
            return false;
        }
        return player.stopDevice(pid);
    }

    /**
     * Only filePath is forwarded; pid is not used.
     */
    public final String getDlnaInfo(int pid, String filePath) {
        return player.getDlnaInfo(filePath);
    }

    /**
     * Returns true whenever a player exists, because the player call has no result to pass back.
     */
    public final boolean notifyMediaEnded(int pid) {
        if (player == null) {
            return false;
        }
        player.notifyMediaEnded();
        return true;
    }

    public final void releasePlayer() {
        player.destroy();
    }

    /**
     * A null serverType is rejected before any state changes.
     */
    public final synchronized void subscribeServers(int pid, String serverType) {
        logger.debug("PlayerManager", "subscribeServers in pid = " + pid + "serverType = " + serverType);
        if (serverType == null) {
            logger.warn("PlayerManager", "subscribeServer failed, server Type is null or has' subscribe once");
            return;
        }

        // On the first subscription, a calling thread without a looper gets one prepared before
        // the player is initialised below.
        if ((this.subscribedTypes == 0) && Looper.myLooper() == null) {
            Looper.prepare();
        }
        // Only this one serverType value skips the listener requirement. Any other type fails
        // unless registerListener ran for the pid, and on success the proxy is handed to both the
        // player and the callback manager.
        if (!serverType.equals("2561234")) {
            if (!listeners.containsKey(pid)) {
                logger.warn("PlayerManager", "subscribeServer failed, has not register listener");
                return;
            }
            this.player.registerListener(pid, (ProjectionCallback) this.listeners.get(pid));
            logger.debug("PlayerManager", "subscribeServers in pid = " + pid + "serverType = " + serverType);
            this.miracast.addListenerAndUsingCapability(pid, (ProjectionCallback) this.listeners.get(pid));
        }
        this.subscribeServers.put(pid, serverType);
        // A mask of 0 means no subscription has been counted yet, so the player is initialised
        // here. Its engine starts only when the default display's state is 2, which is
        // Display.STATE_ON.
        if (this.subscribedTypes == 0) {
            this.player.init(this.context);
            int state = 0;
            WindowManager wm = (WindowManager) this.context.getSystemService("window");
            if (wm != null) {
                Display defaultDisplay = wm.getDefaultDisplay();
                if (defaultDisplay != null) {
                    state = defaultDisplay.getState();
                }
            }
            if (state == 2) {
                this.player.startEngine();
            }
        }
        try {
            // Numeric types are ORed into the mask: subscribing "1" and then "4" leaves 5. A
            // non-numeric type is stored in subscribeServers but leaves the mask unchanged, so if
            // the mask is still 0, the next subscribe initialises the player again.
            this.subscribedTypes = (Integer.parseInt(serverType) | this.subscribedTypes);
        } catch (NumberFormatException unused) {
            logger.error("PlayerManager", "subscribeServers serverType is not number =" + serverType);
        }

        if (this.player != null && this.player.getProjectionConnector() != null) {
            RemoteDeviceInfo current = this.player.getProjectionConnector().getTargetDevice();
            if (current != null && current.isMiracast()) {
                // With a Miracast target already connected, message 9 is queued so
                // notifyServerUpdate runs later on the handler's thread, after this synchronized
                // method has released the lock it also needs.
                messageHandler.obtainMessage(9, pid, 0).sendToTarget();
            }
        }
        logger.debug("PlayerManager", "subscribeServers out, current subscribe type is " + subscribedTypes);
    }

    /**
     * Derives the projection mode from the device and passes str as the third connectDevice
     * argument, where connect passes null.
     */
    public final boolean connectWithMode(int pid, ProjectionDevice projectionDevice, String str) {
        if (this.player == null) {
            return false;
        }
        EProjectionMode projectionMode = PlayerSourceManager.getProjectionMode(projectionDevice);
        return this.player.connectDevice(pid, new ConnectInfo(projectionDevice, projectionMode), str);
    }

    /**
     * Only the listener entry and the callback manager entry are cleared. The pid's subscription
     * and death link stay until unsubscribeServers or binder death.
     */
    public final synchronized void unregisterListener(int pid) {
        logger.debug("PlayerManager", "unregisterListener in pid = " + pid);
        if (listeners.containsKey(pid)) {
            this.player.unregisterListener(pid);
        } else {
            logger.warn("PlayerManager", "unregisterListener pid not found pid = " + pid);
        }

        this.listeners.remove(pid);
        logger.debug("PlayerManager", "removeScanCallBack");
        this.miracast.removeListenerAndUsingCapability(pid);
    }

    public final boolean disconnectAsync(int pid, ProjectionDevice projectionDevice, String info) {
        if (this.player != null) {
            return this.player.disconnectAsync(pid, projectionDevice, info);
        }
        return false;
    }

    public final boolean unregisterMediaPlayerListener(int pid) {
        return player.unregisterMediaPlayerListener(pid);
    }

    public final ConnectionInfo getConnectionInfo() {
        if (this.player != null) {
            return this.player.getConnectionInfo();
        }
        return null;
    }

    public final synchronized void unsubscribeServers(int pid, String serverType) {
        logger.debug("PlayerManager", "unsubscribeServers in");

        try {
            // Rejects a pid with no subscription, or a type that shares no bit with the mask: with
            // mask 5, type "2" gives 2 & 5 = 0, so nothing is removed. A non-numeric type is also
            // refused.
            if (!this.subscribeServers.containsKey(pid) || (Integer.parseInt(serverType) & this.subscribedTypes) == 0) {
                logger.warn("PlayerManager", "unsubscribeServers failed, can't find curr client's subscribe server pid=" + pid + "serverType=" + serverType);
                return;
            }
        } catch (NumberFormatException e) {
            logger.error("PlayerManager", "unsubscribeServers serverType is not number =" + serverType);
            return;
        }

        this.subscribeServers.remove(pid);
        UtilTools.removeProcessCache(pid);
        logger.debug("PlayerManager", "mSubscribServerMap.size = " + this.subscribeServers.size());
        // The mask is reset and the engine stopped only when the last subscriber leaves. While
        // others remain, the mask keeps the bits of departed types.
        if (subscribeServers.size() == 0) {
            subscribedTypes = 0;
            this.player.stopEngine();
        }

        logger.debug("PlayerManager", "unsubscribeServers out, subscribe map size is " + this.subscribeServers.size());
    }

    public final int getTorriNiaStatus(int pid) {
        return player.getTorriNiaStatus(pid);
    }

    public final boolean preparePlayback(int pid, PlayInfo info) {
        return player.updatePlayInfo(pid, info);
    }

    public final int getMsdpPort() {
        return player.getMsdpPort();
    }

    public final void startDccCast(int castType, int targetStatus) {
        player.startDccCast(castType, targetStatus);
    }

    public final PlayerSourceManager getPlayer() {
        return player;
    }

    public final HwMediaPosition getPosition() {
        return player.getPosition();
    }

    /**
     * Branches are tried in order and the first match wins, so a target with both a Miracast and a
     * DMR device is reported through the Miracast branch. null is returned when there is no target
     * or no recognised kind.
     */
    public final HwServer getRenderingServer() {
        RemoteDeviceInfo info = player.getCurrentTarget();

        HwServer ret = null;
        if (info == null) {
            logger.debug("PlayerManager", "getRenderingServer info is null");
            return ret;
        }

        if (info instanceof HonorDevice) {
            logger.debug("PlayerManager", "getRenderingServer return HonorInfo:" + info);
            return new HwServer(info.getDeviceName(), "", 3, info.getMiracastId());
        } else if (info.getMiracastDevice() != null) {
            logger.debug("PlayerManager", "getRenderingServer return MiraCastDevice " + info);
            return new HwServer(info.getMiracastDevice().getDisplayName(), "", 1, info.getMiracastDevice().getDeviceId());
        } else if (info.getDmrDevice() != null) {
            logger.debug("PlayerManager", "getRenderingServer return Dmr " + info);
            return new HwServer(info.getDmrDevice().getName(), "", 3, info.getDmrDevice().getIP());
        } else if (info.getCastPlusDevice() != null) {
            logger.debug("PlayerManager", "getRenderingServer return TorriNia Sink " + info);
            return new HwServer(info.getCastPlusDevice().getName(), "", 5, info.getCastPlusDevice().getIpAddress());
        } else if (info.isAppStream()) {
            logger.info("PlayerManager", "getRenderingServer return welink device " + info);
            return new HwServer(info.getAppStreamDevice().getName(), "", 6, "");
        } else {
            return ret;
        }
    }

    /**
     * Returns an empty string rather than null when there is no player; getCurrentDeviceName does
     * the same.
     */
    public final String getCurrentDeviceId() {
        if (this.player != null) {
            return this.player.getCurrentDeviceId();
        }
        return "";
    }

    public final String getCurrentDeviceName() {
        if (this.player != null) {
            return this.player.getCurrentDeviceName();
        }
        return "";
    }

    public final ProjectionDevice getCurrentDevice() {
        if (this.player != null) {
            return this.player.getCurrentProjectionDevice();
        }
        return null;
    }

    public final int getVolume(int pid) {
        return player.getVolume(pid);
    }

    public final boolean isServiceReady() {
        return player.hasActivePlayer();
    }


    /**
     * Must run before any client dies, since onCallbackDied sends its stop message through this
     * handler. The same handler is also passed to the player.
     */
    public final void setEventHandler(Handler handler) {
        this.eventHandler = handler;
        this.player.setServiceHandle(handler);
    }

    public final synchronized boolean notifyTorriNiaInfo(String jsonData, int pid) {
        return player.notifyTorriNiaInfo(jsonData, pid);
    }

    /**
     * Ties a pid and its listener to binder death so the manager can clean up that pid.
     */
    private final class CallbackDeathRecipient implements IBinder.DeathRecipient {
        private final AidlHwListener listener;
        private final int pid;

        CallbackDeathRecipient(int id, AidlHwListener callback) {
            this.pid = id;
            this.listener = callback;
        }

        @Override
        public final void binderDied() {
            IBinder iBinder;
            // Unlinks itself first so the dead binder no longer holds this recipient, then hands
            // cleanup to the outer manager, which takes its lock.
            if (listener != null) {
                iBinder = listener.asBinder();
            } else {
                iBinder = null;
            }

            if (iBinder != null) {
                iBinder.unlinkToDeath(this, 0);
            }

            logger.debug("PlayerManager", this.pid + " binderDied");
            PlayerManager.this.onCallbackDied(this);
        }
    }
}
