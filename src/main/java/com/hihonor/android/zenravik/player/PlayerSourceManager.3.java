package com.hihonor.android.zenravik.player;

import android.app.KeyguardManager;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.NotificationInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.connection.ConnectionStateManager;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import connect.ConnectionManager;
import device.TorriNiaDevice;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import app.logging.LogMessages;
import projection.HonorDevice;
import app.reflect.ReflectActivityManager;
import app.reflect.ReflectDisplayManager;
import app.torrinia.reporter.ReportInfo;
import app.torrinia.reporter.ReporterUtil;
import app.util.UtilTools;

public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback, DEManager.DeviceListener {
    private static String sessionCode;
    static Logger logger = Logger.getInstance();
    private static PlayerSourceManager instance = null;
    private static boolean needStartEngine = true;
    private AsyncTask startEngineTask;
    private AsyncTask stopEngineTask;
    private String deviceId;
    private WifiP2pManager wifiP2pManager;
    private Context context;
    private ConfigInfo configInfo;
    DEManager deviceManager;
    private HwMediaInfo currentMediaInfo;
    private int lastPid = -1;
    private ReflectDisplayManager displayManager = null;
    private final Map clientMap = Collections.synchronizedMap(new HashMap<>(10));
    private NetworkListener networkListener = new NetworkListener();
    private PositionInfo positionInfo = new PositionInfo();
    final Object lock = new Object();
    private boolean connected = false;
    private ExecutorService executor = Executors.newFixedThreadPool(3);
    private int leftTime = -1;
    private int checkCount = 0;
    private ETransportState transportState = ETransportState.STOPPED;
    private int appStreamPid = 0;
    private boolean isSwitching = false;
    private boolean hasStopped = false;
    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();
    private int retryCount = 0;
    private EMiracastStatus miracastStatus = EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
    private boolean connecting = false;
    private String lastProtocol = "UNKNOW";
    private String currentProtocol = "UNKNOW";
    private DeviceInfo2 currentTarget = null;
    private EngineHandler messageHandler = new EngineHandler();
    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();
    DlnaManager dlnaManager = DlnaManager.getInstance();
    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();
    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();
    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();
    private PlayerHelper playerHelper = PlayerHelper.getInstance();
    private ConnectionStateManager connectionManager = ConnectionStateManager.getInstance();

    private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0;

        DlnaStartTask() {
        }

        @Override
        protected final void onPreExecute() {
            this.startTime = System.currentTimeMillis();
        }

        @Override
        protected final Void doInBackground(Void... voids) {
            // Engines start on a background thread; the duration from onPreExecute is logged on
            // completion.
            PlayerSourceManager.startAllEngines(PlayerSourceManager.this);
            PlayerSourceManager.this.isStarting = false;
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            logger.debug("PlayerSourceManager", "dlna started, duration = " + (System.currentTimeMillis() - this.startTime));
        }
    }

    /**
     * Lazily creates the single shared instance; the method lock keeps two threads from each
     * building one.
     */
    public static synchronized PlayerSourceManager getInstance() {
        if (instance == null) {
            instance = new PlayerSourceManager();
        }
        logger.debug("PlayerSourceManager", "getInstance");
        return instance;
    }

    public static EProjectionMode getProjectionMode(ProjectionDevice device) {
        EProjectionMode mode = EProjectionMode.MEDIA_RESOURCE;
        // MIRROR when either capability bit 32 or bit 1 is set, so a capability of 33 or 1 mirrors
        // and a capability of 2 falls back to MEDIA_RESOURCE.
        if ((device.getCapability() & 32) != 0) {
            mode = EProjectionMode.MIRROR;
        } else if ((device.getCapability() & 1) != 0) {
            mode = EProjectionMode.MIRROR;
        } else {
            logger.info("PlayerSourceManager", "connectDevice choose app stream mode");
        }
        return mode;
    }

    private void registerDevice(int pid, HwMediaInfo mediaInfo, DeviceInfo2 targetDevice) {
        ProjectionDevice device = new ProjectionDevice(targetDevice.getDeviceName(), targetDevice.getDeviceId(), targetDevice.getPriority(), pid, 2);
        this.deviceManager.setNeedConnectDevice(device);
        // currentMediaInfo is written under the same monitor that guards mediaInfo, so readers
        // holding that lock see a consistent pair.
        synchronized (this.mediaInfo) {
            this.currentMediaInfo = mediaInfo;
        }
    }

    static void jumpToSmartHome(Context context, TorriNiaDevice device) {
        if (context == null) {
            logger.error("PlayerSourceManager", "jumpToSmartHome params error");
            return;
        }
        String productId = device.getPairingCode();
        String uniqueId = device.getUuid();
        if (TextUtils.isEmpty(productId) || TextUtils.isEmpty(uniqueId)) {
            logger.warn("PlayerSourceManager", "Jump smartHome productId legality is " + (productId != null)
                    + ",uniqueId legality  is " + (uniqueId != null));
            return;
        }
        Intent intent = new Intent();
        intent.setPackage("com.hihonor.hilink.framework");
        // The broadcast is limited to one package and to receivers that hold the named permission.
        context.sendBroadcast(intent.setAction("com.hihonor.zenravik.action.DEVICE_CASTPLUS_DISCONNECTED").putExtra("productId", productId).putExtra("uniqueId", uniqueId), "com.hihonor.zenravik.permission.RECEIVE_BROADCAST");
    }

    private void reportDlnaSwitchMode(DeviceInfo2 targetDevice) {
        if (targetDevice == null) {
            logger.error("PlayerSourceManager", "reportHonorDeviceSwitchDlnaMode failed because device is null");
        } else if (targetDevice.isDlnaOverP2p2()) {
            resumeFrom("DLNA_OVER_P2P");
        } else {
            resumeFrom("DLNA_OVER_LAN");
        }
    }

    public static String getSessionTag() {
        return sessionCode;
    }

    static boolean isCurrentDeviceDlna(PlayerSourceManager sourceManager) {
        DeviceInfo2 deviceInfo2 = sourceManager.getCurrentTarget();
        if (deviceInfo2 == null || !deviceInfo2.isMiracast()) {
            return false;
        }
        return true;
    }

    private void handleConnectDlna(int pid, HwMediaInfo mediaInfo, DeviceInfo2 targetDevice) {
        if (targetDevice.isDmr()) {
            // Set for the duration of the connect sequence and cleared once the connect events
            // have been dispatched.
            this.connecting = true;
            ReportInfo reportInfo = new ReportInfo();
            this.dlnaManager.connectDevice(targetDevice.getDmrDevice());
            // The DLNA device only becomes the target when no Miracast or Cast+ session is up, so
            // an active mirror keeps its target.
            if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED && !this.torriNiaManager.isConnected(Process.myPid())) {
                setTargetDevice(targetDevice);
                sendDeviceInfoMessage();
            }
            String processName = UtilTools.getProcessName(this.context, pid);
            reportInfo.setSessionId(processName);
            reportInfo.setDeviceId(CastUtils.getDisplayAppName(processName));
            reportInfo.setDeviceModel(targetDevice.isDlnaOverP2p2() ? "DLNA_OVER_P2P" : "DLNA_OVER_LAN");
            reportInfo.setState(0);
            // Own process and the desktop apps get the default image right after connecting
            if (pid == Process.myPid() || "com.hihonor.desktop.explorer".equals(processName) || "com.hihonor.filemanager.desktopinstruction".equals(processName)) {
                this.dlnaManager.pushDefaultImage(targetDevice.getDmrDevice());
                ProjectionDevice rd = targetDevice.createProjectionDevice();
                this.miracastManager.onProjectionDeviceUpdate(3003, rd);
                this.miracastManager.onDisplayInfoUpdate(targetDevice.getDeviceName(), targetDevice.getDeviceId());
            }
            this.connecting = false;
            this.miracastManager.onProjectionDeviceUpdate(3011, targetDevice.createProjectionDevice());
            this.miracastManager.dispatchEventToPid(pid, new ConnectionStatusEvent(3100, targetDevice.createProjectionDevice(), 0, EProjectionMode.MEDIA_RESOURCE));
            logger.info("PlayerSourceManager", "handleConnectDlna res = true");
            this.miracastManager2.stopScan();
            reportInfo.setSessionActive(true);
            ReporterUtil.doConnectionStatusReporter(this.context, reportInfo);
            // The connection is still reported as successful when there is nothing to push; only a
            // failed push sends a stop event.
            if (mediaInfo == null) {
                logger.info("PlayerSourceManager", "no media ready to push");
            } else {
                logger.info("PlayerSourceManager", "contains media to push");
                if (!handlePlayMedia(pid, mediaInfo)) {
                    sendEventMessage(pid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_PUSH_FAILED");
                }
            }
            return;
        }
        logger.error("PlayerSourceManager", "handle connect dlna failed, device is not support dlna");
    }

    private boolean pushMedia(int pid, HwMediaInfo mediaInfo) {
        logger.debug("PlayerSourceManager", "pushMedia in pid= " + pid + " : position = " + mediaInfo.getPosition());
        boolean res = false;
        if (this.dlnaManager.getConnectedDevice() == null) {
            logger.error("PlayerSourceManager", "pushMedia failed, connect first");
            return false;
        }
        if (!this.dlnaManager.isSupportMediaType(mediaInfo.getMediaInfoType())) {
            logger.error("PlayerSourceManager", "pushMedia failed, sink not supoort " + mediaInfo.getMediaInfoType());
            return false;
        }
        // A different client that is currently rendering is told its push was replaced before the
        // new one starts.
        if (this.dlnaManager.getCurrentPid() > 0 && this.dlnaManager.getCurrentPid() != pid) {
            sendEventMessage(this.dlnaManager.getCurrentPid(), 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
        }
        // An app stream and DLNA push cannot run together; the stream is stopped and appStreamPid
        // reset to 0 before pushing.
        if (this.appStreamPid > 0) {
            sendEventMessage(this.appStreamPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
            this.torriNiaManager.castStop(Process.myPid());
            logger.info("PlayerSourceManager", "stop appstream, turn to DLNA");
            this.appStreamPid = 0;
        }
        // The shared mediaInfo is updated under its lock for other readers.
        synchronized (this.mediaInfo) {
            this.mediaInfo.setAllMediaInfo(pid, mediaInfo, false);
            this.mediaInfo.setMimeType(mediaInfo.getMimeType());
            this.mediaInfo.setTitle(mediaInfo.getTitle());
        }
        // The push works on its own copy, so concurrent changes to the shared mediaInfo cannot
        // alter the values sent to the sink.
        PlayerMediaInfo newMediaInfo = new PlayerMediaInfo();
        newMediaInfo.setAllMediaInfo(pid, mediaInfo, false);
        newMediaInfo.setMimeType(mediaInfo.getMimeType());
        newMediaInfo.setTitle(mediaInfo.getTitle());
        switch (newMediaInfo.getCurrMediaType()) {
            case AUDIO:
                res = this.dlnaManager.push2(this.dlnaManager.getConnectedDevice(), newMediaInfo, newMediaInfo.getCurrPosition(), newMediaInfo.getCurrClientPid());
                if (this.deviceManager.getTargetDevice() instanceof HonorDevice) {
                    reportDlnaSwitchMode(this.deviceManager.getTargetDevice());
                }
                break;
            case VIDEO:
            case IMAGE:
            case IMAGE_VIDEO:
                res = this.dlnaManager.push2(this.dlnaManager.getConnectedDevice(), newMediaInfo, newMediaInfo.getCurrPosition(), newMediaInfo.getCurrClientPid());
                if (this.deviceManager.getTargetDevice() instanceof HonorDevice) {
                    reportDlnaSwitchMode(this.deviceManager.getTargetDevice());
                }
                break;
            default:
                logger.error("PlayerSourceManager", "no support such mediatype");
                break;
        }
        // -1 marks the remaining time as unknown, so isEndingPlayback returns false until a new
        // value arrives.
        this.leftTime = -1;
        ReporterUtil.doMediaTypeReporter(this.context, this.deviceManager.getTargetDevice(), mediaInfo.getMediaInfoType(), mediaInfo.getUrl(), res);
        return res;
    }

    static boolean isEndingPlayback(PlayerSourceManager manager, NotificationInfo notificationInfo) {
        // True only for player state 1 with leftTime at 0 or 1; a leftTime of -1 or of 2 and above
        // returns false.
        if (notificationInfo.getPlayerState() != 1 || manager.leftTime < 0 || manager.leftTime >= 2) {
            return false;
        }
        return true;
    }

    private void handleDisconnect(DeviceInfo2 targetDevice) {
        boolean isHonorDevice = targetDevice instanceof HonorDevice;
        if (isHonorDevice) {
            // For Honor devices, a mirror session that is still active is handed back to the
            // handler; otherwise the saved connection state is dropped.
            this.dlnaManager.notifyConnectionState(ConnectionState.EStatus.DISCONNECTED);
            ConnectionState state = this.connectionManager.getState(targetDevice.getDeviceId());
            if (state == null) {
                return;
            }
            if (state.getProtocol() == EProjectionProtocol.CASTPLUS ? this.torriNiaManager.isSessionReady(Process.myPid()) : state.getProtocol() == EProjectionProtocol.MIRACAST && this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
                Message msg = this.messageHandler.obtainMessage();
                msg.what = 12;
                msg.obj = state;
                Handler handler = this.messageHandler;
                // Removing pending messages first leaves at most one queued message 12, carrying
                // the latest state.
                handler.removeMessages(12);
                handler.sendMessage(msg);
            } else {
                this.connectionManager.popState(targetDevice.getDeviceId());
            }
        } else if (isHonorDevice) {
            logger.error("PlayerSourceManager", "not need push default image to honorTV");
        } else {
            // Non-Honor sinks are left showing the default image after rendering stops.
            this.dlnaManager.pushDefaultImage(targetDevice.getDmrDevice());
        }
    }

    static void onScreenOn(PlayerSourceManager manager) {
        // Clearing connected and the pending exit check (message 11) stops checkEngineExit from
        // tearing the session down once the screen is on.
        manager.connected = false;
        manager.messageHandler.removeMessages(11);
        manager.startEngine();
    }

    private boolean handlePlayMedia(int pid, HwMediaInfo mediaInfo) {
        if (mediaInfo == null) {
            logger.error("PlayerSourceManager", "handlePlayMediaEvent , mediaInfo is null");
            return false;
        }
        DeviceInfo2 targetDevice = this.deviceManager.getTargetDevice();
        if (targetDevice == null) {
            logger.error("PlayerSourceManager", "PlayMedia failed , targetdevice is null");
            return false;
        }
        // Sync with the previous renderer is stopped and the position seeded from the new media
        // before pushing.
        if (targetDevice.getDmrDevice() != null) {
            DlnaManager.stopSyncDevice(targetDevice.getDmrDevice());
            this.positionInfo.setRelTime(mediaInfo.getPosition());
        }
        synchronized (this.mediaInfo) {
            this.mediaInfo.setAllMediaInfo(pid, mediaInfo, false);
            this.mediaInfo.setMimeType(mediaInfo.getMimeType());
            this.mediaInfo.setTitle(mediaInfo.getTitle());
        }
        logger.info("PlayerSourceManager", "playMedia to " + targetDevice);
        ReporterUtil.doReportConnectEvent(this.context, targetDevice, true);
        synchronized (this.mediaInfo) {
            this.mediaInfo.getCurrClientPid();
        }
        boolean res = pushMedia(pid, mediaInfo);
        if (res) {
            onMediaPushed(pid, this.deviceManager.getTargetDevice(), mediaInfo.getMediaInfoType());
        }
        LogMessages.infoConcatBool("PlayMedia out res=", res, logger, "PlayerSourceManager");
        return res;
    }

    static boolean isKeyguardLocked2(PlayerSourceManager manager) {
        if (manager.context != null) {
            // Reports unlocked when there is no context.
            return ((KeyguardManager) manager.context.getSystemService("keyguard")).isKeyguardLocked();
        }
        return false;
    }

    private void onMediaPushed(int pid, DeviceInfo2 targetDevice, EHwMediaInfoType mediaType) {
        // Negative pids and a missing target skip all post-push work, including the success event.
        if (pid >= 0 && targetDevice != null) {
            if (mediaType == EHwMediaInfoType.IMAGE) {
                this.transportState = ETransportState.STOPPED;
                if (this.connected) {
                    logger.debug("PlayerSourceManager", "play image and exit engine delayed.");
                    // A still image has no end of playback to wait for, so an exit check is
                    // scheduled after 180000 ms, i.e. 3 minutes.
                    scheduleExitEngine(100001, 180000);
                }
            }
            // With a mirror session up on an Honor device, the switch to DLNA is reported as P2P
            // or LAN.
            if ((this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTED || this.torriNiaManager.isSessionReady(Process.myPid())) && (targetDevice instanceof HonorDevice)) {
                if (targetDevice.isDlnaOverP2p2()) {
                    resumeFrom("DLNA_OVER_P2P");
                }
                if (!targetDevice.isDlnaOverP2p2()) {
                    resumeFrom("DLNA_OVER_LAN");
                }
            }
            sendEventMessage(pid, 2001, "EVENT_TYPE_PLAYER_MEDIA_PLAY_PUSH_SUCC");
            // Position sync runs on the three-thread executor, off the handler thread.
            this.executor.execute(new SyncStartTask(pid, mediaType, targetDevice, this));
        }
    }

    /**
     * Receivers read the event name under "EVENT_TYPE" and the client pid under "EVENT_CURR_PID".
     */
    private void sendEventMessage(int pid, int what, String message) {
        Message eventMsg = this.messageHandler.obtainMessage();
        Bundle data = new Bundle();
        eventMsg.what = what;
        data.putString("EVENT_TYPE", message);
        data.putInt("EVENT_CURR_PID", pid);
        eventMsg.setData(data);
        this.messageHandler.sendMessage(eventMsg);
    }

    private boolean stopRendering(int pid) {
        logger.debug("PlayerSourceManager", "stop in pid = " + pid + ", current rendering pid = " + this.dlnaManager.getCurrentPid() + ", current rendering:" + this.dlnaManager.getConnectedDevice());
        // Only the client that is currently rendering may stop it.
        if (this.dlnaManager.getCurrentPid() != pid) {
            logger.warn("PlayerSourceManager", "stop fail because current rendering pid does not equal with pid");
            return false;
        }
        DEManager manager = this.deviceManager;
        if (manager == null) {
            logger.debug("PlayerSourceManager", "stop failed, mDeviceManager is null");
            return false;
        }
        DeviceInfo2 deviceInfo2 = manager.getTargetDevice();
        if (deviceInfo2 == null) {
            logger.debug("PlayerSourceManager", "stop failed, deviceInfo is null");
            return false;
        }
        if (this.dlnaManager.getConnectedDevice() == null) {
            logger.debug("PlayerSourceManager", "stop failed, renderingDev is null");
            return false;
        }
        // Order matters: rendering stops before the client's info is cleared, and the disconnect
        // handling, which may push a default image or restore a mirror, runs last.
        this.dlnaManager.stopRendering();
        clearAllInfo(pid);
        handleDisconnect(deviceInfo2);
        return true;
    }

    private void scheduleExitEngine(int exitType, int timeout) {
        // Only one exit check (message 11) is pending at a time; a new schedule replaces the old
        // one.
        this.messageHandler.removeMessages(11);
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 11;
        Bundle data = new Bundle();
        data.putInt("exit_engine_type", exitType);
        msg.setData(data);
        this.messageHandler.sendMessageDelayed(msg, (long) timeout);
    }

    private void startDlnaOverP2p() {
        // Miracast takes precedence; over Cast+, DLNA is started on P2P only when the connect info
        // reports a P2P link.
        if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
            MiraCastEngine.startDlnaDisplay();
        } else if (this.torriNiaManager.isSessionReady(Process.myPid())) {
            if (ConnectionManager.getInstance().getConnectInfo() == null) {
                logger.error("PlayerSourceManager", "cast+ is connected, but no connect info");
                return;
            }
            if ("P2P".equals(ConnectionManager.getInstance().getConnectInfo().getType().name())) {
                logger.info("PlayerSourceManager", "start dlna over p2p by nearby link");
                this.torriNiaManager.startP2pDlna(Process.myPid());
            }
        }
    }

    private static void sendDelayedMessage(Handler handler, int what, long delay) {
        long delayMs = delay;
        // A negative delay is clamped to 0, and any pending message with the same what is
        // replaced.
        if (delayMs < 0) {
            delayMs = 0;
        }
        handler.removeMessages(what);
        handler.sendEmptyMessageDelayed(what, delayMs);
    }

    // Decides while the screen is off whether the projection can be dropped or checked again later
    static void checkEngineExit(PlayerSourceManager manager, int exitType) {
        if (exitType == 100001) {
            logger.debug("PlayerSourceManager", "ENGINE_EXIT_TYPE");
            // The check runs only while connected is true; onScreenOn clears it and cancels
            // pending checks.
            if (manager.connected) {
                if (!manager.hasConnectedDevice()) {
                    logger.debug("PlayerSourceManager", "stopEngine");
                    manager.stopEngine();
                } else if (manager.getCurrentTarget() instanceof HonorDevice) {
                    // On an Honor device only DLNA or a local app-stream session keeps the
                    // connection; mirror or a still image is disconnected.
                    if ((manager.dlnaManager == null || manager.dlnaManager.getConnectedDevice() == null) && (manager.torriNiaManager == null || !manager.torriNiaManager.hasLocalSession())) {
                        logger.info("PlayerSourceManager", "honor tv mirror or image playing now, disconnect.");
                        manager.disconnectCurrentProcess();
                    } else {
                        logger.info("PlayerSourceManager", "honor tv dlna or appstream video playing now, does not disconnect.");
                        if (manager.torriNiaManager.hasLocalSession()) {
                            // The session is flagged instead of disconnected.
                            manager.torriNiaManager.setFlag(true);
                        }
                    }
                } else if (isCurrentDeviceDlna(manager)) {
                    manager.disconnectCurrentProcess();
                } else if (manager.torriNiaManager.isConnected(Process.myPid())) {
                    logger.debug("PlayerSourceManager", "cast+ playing, do anything.");
                } else {
                    // Not playing, or within the last 2 time units of playback, counts toward a
                    // disconnect.
                    if (manager.transportState != ETransportState.PLAYING || (manager.leftTime >= 0 && manager.leftTime < 2)) {
                        LogMessages.debugAppendInt(new StringBuilder("mETransportState = ").append(manager.transportState).append(", mLeftTime="), manager.leftTime, logger, "PlayerSourceManager");
                        manager.checkCount = manager.checkCount + 1;
                        // Six consecutive such checks 20000 ms apart, about 2 minutes, disconnect
                        // the current process; the counter resets so a later session starts from
                        // 0.
                        if (manager.checkCount >= 6) {
                            manager.checkCount = 0;
                            manager.disconnectCurrentProcess();
                            return;
                        }
                        manager.scheduleExitEngine(exitType, 20000);
                        return;
                    }
                    // While media is playing, the counter resets and the next check runs 180000 ms
                    // later.
                    manager.checkCount = 0;
                    manager.scheduleExitEngine(exitType, 180000);
                }
            } else {
                logger.debug("PlayerSourceManager", "mIsScreenOff is false");
            }
        }
    }

    static void startAllEngines(PlayerSourceManager manager) {
        // Holding the manager monitor serialises engine starts; the inner lock guards the DLNA
        // start itself.
        synchronized (manager) {
            // Engines start only for user 0, and only after the disclaimer has been agreed.
            if (ReflectActivityManager.getCurrentUser() != 0) {
                logger.error("PlayerSourceManager", "0");
            } else if (UtilTools.isDisclaimerAgreed(manager.context)) {
                logger.debug("PlayerSourceManager", "startAllEngines in");
                synchronized (manager.lock) {
                    manager.dlnaManager.startDlna2(EDlnaInitMode.DMC.toString());
                }
            } else {
                logger.debug("PlayerSourceManager", "Need to agree disclaimer dialog first, do not start dlna engine");
            }
        }
    }
}
