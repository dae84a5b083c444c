package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.text.TextUtils;
import castplus.ConnectInfoManager;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.connection.ConnectionManager;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import common.AppConstants;
import zenravik.util.Logger;
import app.database.DataBaseManager;
import device.TorriNiaDevice;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import projection.HonorDevice;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.EventSender;
import app.torrinia.reporter.ReporterUtil;
import app.util.UtilTools;

public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback, DeviceManager.DeviceListener {
    static Logger logger = Logger.getInstance();
    private static PlayerSourceManager instance = null;
    private AsyncTask dlnaStartTask;
    private String playUrl;
    private WifiP2pManager wifiP2pManager;
    private Context context;
    private ConfigInfo configInfo;
    DeviceManager deviceManager;
    private EventSender deviceCapability;
    private NetworkMgr networkManager;
    /**
     * A pid of -1 means no process in activePid, connectedPid and waitingPid.
     */
    private int activePid = -1;
    private boolean apInitialized = false;
    /**
     * Holds ConnectionCallback entries. Both collections are synchronized wrappers; the pid map is
     * copied under its own lock before iteration.
     */
    private List listeners = Collections.synchronizedList(new ArrayList<>(10));
    private final Map deviceMap = Collections.synchronizedMap(new HashMap<>(10));
    private PositionInfo positionInfo = new PositionInfo();
    private VolumeInfo volumeInfo = new VolumeInfo();
    final Object lock = new Object();
    private Handler serviceHandler = null;
    private boolean connected = false;
    private int mediaType = 1;
    private DelayConnectThread workerThread = null;
    private DataBaseManager deviceStatusManager = null;
    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();
    private int retryCount = 0;
    private EMiracastStatus miracastStatus = EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
    private int connectedPid = -1;
    private int waitingPid = -1;
    private EProjectionMode projectionMode = EProjectionMode.MIRROR;
    private DeviceInfo2 waitingDevice = null;
    private long connectStartTime = 0L;
    private DeviceEventHandler eventHandler = null;
    private DeviceInfo2 currentPlayer = null;
    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();
    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();
    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();
    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();
    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();
    private AllConnectManager castNotifier = AllConnectManager.getInstance();
    private AuthCenter serviceManager = AuthCenter.getInstance();
    private ConnectionManager connectionManager = ConnectionManager.getInstance();
    private EventReporter castPlusManager = EventReporter.getInstance();

    /**
     * Every callback has an empty default, so implementers override only the events they need.
     */
    public interface PlayerEventListener {
        default void onError(String errorLogInfo) {
        }

        default void onConnected(int pid, DeviceInfo2 target) {
        }

        default void onDeviceConnected(int pid, DeviceInfo2 target) {
        }

        default void onDeviceUpdated(int pid, DeviceInfo2 target) {
        }

        default void onDeviceDisconnected(DeviceInfo2 target) {
        }

        default void onDeviceConnecting(int pid, DeviceInfo2 target) {
        }

        default void onDeviceConnected2(int pid, DeviceInfo2 target) {
        }

        default void onDeviceDisconnected2(DeviceInfo2 target) {
        }

        default void onDeviceStateChanged(int pid, DeviceInfo2 target) {
        }
    }

    public interface ConnectionCallback {
        void onDeviceIdChanged(String str);

        void onConnectionChanged(boolean connected);

        void onDeviceAdded(String str);

        void onConnectFailed(DeviceInfo2 remoteDeviceInfo);

        void onConnecting(DeviceInfo2 remoteDeviceInfo);

        void onConnectingDevice(DeviceInfo2 remoteDeviceInfo);

        void onDeviceError(DeviceInfo2 remoteDeviceInfo, String str);

        void onAllDisconnected();
    }

    private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0L;

        DlnaStartTask() {
        }

        /**
         * enginesStarting is cleared only after startAllEngines returns on the background thread.
         */
        @Override
        protected final Void doInBackground(Void... voids) {
            PlayerSourceManager manager = PlayerSourceManager.this;
            PlayerSourceManager.startAllEngines(manager);
            manager.enginesStarting = false;
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            long duration = System.currentTimeMillis() - startTime;
            PlayerSourceManager.logger.debug("PlayerSourceManager", "dlna started, duration = " + duration);
        }

        @Override
        protected final void onPreExecute() {
            // Set on the main thread before the background work, so the logged duration covers the
            // whole start.
            startTime = System.currentTimeMillis();
        }
    }

    private EProjectionProtocol resolveProtocol(int callingPid, DeviceInfo2 deviceInfo, EProjectionMode mode) {
        EProjectionProtocol protocol;
        protocol = deviceInfo.getProtocol(mode);
        // Starts from the device's own protocol for the mode. MEDIA_RESOURCE switches to DLNA over
        // LAN only when this process has a ready CAST+ session whose connect info is of type LAN;
        // a missing connect info is logged and leaves the device protocol.
        if (mode == EProjectionMode.MEDIA_RESOURCE) {
            if (this.torriNiaManager.isSessionReady(Process.myPid())) {
                if (ConnectInfoManager.getInstance().getConnectInfo() == null) {
                    logger.error("PlayerSourceManager", "cast+ is connected, but no connect info");
                } else if ("LAN".equals(ConnectInfoManager.getInstance().getConnectInfo().getType().name())) {
                    logger.info("PlayerSourceManager", "cast+ is connected on lan");
                    protocol = EProjectionProtocol.DLNA_OVER_LAN;
                }
            }
        } else {
            // The music, media center and health apps are always sent over Miracast in non-media
            // modes, whatever the device offers.
            String processName = UtilTools.getProcessName(this.context, callingPid);
            if (processName.equals(AppConstants.MUSIC_PACKAGE_NAME) || processName.equals("com.android.mediacenter")
                    || processName.equals(AppConstants.HEALTH_PACKAGE_NAME)) {
                protocol = EProjectionProtocol.MIRACAST;
            }
        }
        return protocol;
    }

    static void stopAllEngines(PlayerSourceManager instance) {
        // Takes the instance monitor before lock. Other paths taking both must use the same order
        // or they can deadlock.
        synchronized (instance) {
            logger.debug("PlayerSourceManager", "stopAllEngines in");
            synchronized (instance.lock) {
                if (instance.eventHandler != null) {
                    // Message 308 is queued with no delay before DLNA is stopped.
                    sendDelayedMessage(instance.eventHandler, 308, 0);
                }
                instance.dlnaManager.stopDlna();
            }
            logger.debug("PlayerSourceManager", "stopAllEngines out");
        }
    }

    static void connectCastPlus(PlayerSourceManager instance, int callingPid, DeviceInfo2 newTarget, String playUrl, EProjectionMode mode) {
        boolean isConnected = false;
        // The start time is recorded before validation, so it is updated even when the request is
        // rejected for a null target or mode.
        instance.connectStartTime = System.currentTimeMillis();
        if (newTarget == null) {
            logger.error("PlayerSourceManager", "handleConnectDevice failed, target device is null");
            return;
        } else if (mode == null) {
            logger.error("PlayerSourceManager", "handleConnectDevice failed, projectionMode is null");
            return;
        } else {
            instance.playUrl = playUrl;
            logger.info("PlayerSourceManager", "connectDevice in, callingPid is " + callingPid + "; mode is = " + mode + "; mCallerPackage = " + instance.playUrl);
            boolean isConflicted = false;
            switch (instance.resolveProtocol(callingPid, newTarget, mode)) {
                case CASTPLUS:
                    if (newTarget.getCastPlusDevice() == null || instance.torriNiaManager == null) {
                        logger.debug("PlayerSourceManager", "TorriNiaDevice or TorriNiaManager is null");
                    } else if (newTarget.getCastPlusDevice().getDeviceType() != 7 && newTarget.getCastPlusDevice().getDeviceType() != 101) {
                        logger.debug("PlayerSourceManager", "is not cast screen");
                    } else {
                        Set cftCastPlusResults = ControlCenterAdapter.getInstance().checkConflictServiceInfo(instance.context, newTarget.getDeviceId(), "DccPhoneOrPadCastPlus");
                        if (cftCastPlusResults == null || cftCastPlusResults.isEmpty()) {
                            logger.debug("PlayerSourceManager", "conflict is not exist");
                        } else {
                            logger.debug("PlayerSourceManager", "cftCastPlusResults size : " + cftCastPlusResults.size());
                            String conflictInfo = UtilTools.buildConflictMessage(instance.context, cftCastPlusResults);
                            int retryCount = newTarget.getCastPlusDevice().getRetryCount();
                            boolean mIsControlCenterStatusOn = UtilTools.isControlCenterStateOn(instance.torriNiaManager.getCapability());
                            // Only retry count 101 with the control center on replies a failure to
                            // the control center; every other case is reported through
                            // TorriNiaManager.
                            if (retryCount != 101) {
                                instance.torriNiaManager.handleConnectConflict(conflictInfo);
                            } else if (mIsControlCenterStatusOn) {
                                ControlCenterAdapter.getInstance().replyFailResult(conflictInfo);
                            } else {
                                instance.torriNiaManager.handleConnectConflict(conflictInfo);
                            }
                            isConflicted = true;
                        }
                    }
                    break;
                case MIRACAST:
                    Set cftMiraCastResults = ControlCenterAdapter.getInstance().checkConflictServiceInfo(instance.context, newTarget.getDeviceId(), "DccPhoneOrPadMiracast");
                    if (cftMiraCastResults == null || cftMiraCastResults.isEmpty()) {
                        logger.debug("PlayerSourceManager", "conflict is not exist");
                    } else {
                        logger.debug("PlayerSourceManager", "cftMiraCastResults size : " + cftMiraCastResults.size());
                        String mConflictInfo = UtilTools.buildConflictMessage(instance.context, cftMiraCastResults);
                        MiracastCallbackManager.getInstance().onEventUpdate(3109, mConflictInfo);
                        for (ConnectionCallback il : (List<ConnectionCallback>) PlayerSourceManager.instance.listeners) {
                            il.onDeviceIdChanged(mConflictInfo);
                        }
                        isConflicted = true;
                    }
                    break;
                default:
                    logger.debug("PlayerSourceManager", "conflict is not exist");
                    break;
            }
            // A reported service conflict stops the request here, before any projection is torn
            // down or connected.
            if (isConflicted) {
                logger.error("PlayerSourceManager", "handle connect has conflict");
                return;
            }
            logger.debug("PlayerSourceManager", "handleProtocolConfliction in.");
            // Tears down a conflicting projection before the new target is connected.
            handleConfliction:
            if (instance.deviceManager != null && instance.torriNiaManager != null && instance.dlnaManager != null) {
                DeviceInfo2 targetDevice = instance.deviceManager.getTargetDevice();
                EProjectionProtocol preTargetProtocol;
                // The previous protocol is taken in priority order: a CAST+ session for
                // connectedPid, then a DLNA device while Miracast is disconnected, then the stored
                // protocol of the current target. With none of these there is nothing to seize.
                if (instance.torriNiaManager.isConnected(instance.connectedPid)) {
                    preTargetProtocol = EProjectionProtocol.CASTPLUS;
                } else if (instance.dlnaManager.getConnectedDevice() != null && instance.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED) {
                    preTargetProtocol = EProjectionProtocol.DLNA_OVER_LAN;
                } else if (targetDevice == null) {
                    logger.debug("PlayerSourceManager", "Have no seizing situation.");
                    break handleConfliction;
                } else {
                    preTargetProtocol = instance.connectionManager.getProtocol(targetDevice.getDeviceId());
                }
                logger.debug("PlayerSourceManager", "set mWaitingConnectDevice in.");
                // The pending target, caller pid and mode are stored before any teardown starts,
                // so the connection can be resumed once the old projection is gone; they are
                // cleared again below if nothing was torn down.
                instance.eventHandler.removeMessages(306);
                instance.waitingDevice = newTarget;
                instance.waitingPid = callingPid;
                instance.projectionMode = mode;
                if (instance.deviceManager != null) {
                    instance.deviceManager.setWaitingConnectDevice(newTarget);
                }
                logger.debug("PlayerSourceManager", "preTargetProtocol is " + preTargetProtocol + " device");
                switch (instance.resolveProtocol(callingPid, newTarget, mode)) {
                    case CASTPLUS:
                        logger.info("PlayerSourceManager", "CASTPLUS conflicted. mMSDPPid " + instance.connectedPid);
                        TorriNiaDevice torriNiaDevice = newTarget.getCastPlusDevice();
                        // Callers other than dmsdp always tear down the previous projection.
                        // pcassistant is treated like dmsdp only when the CAST+ device carries a
                        // non-empty message.
                        if (!"com.hihonor.dmsdp".equalsIgnoreCase(UtilTools.getProcessName(instance.context, callingPid)) && (!"com.hihonor.pcassistant".equalsIgnoreCase(UtilTools.getProcessName(instance.context, callingPid)) || torriNiaDevice == null || TextUtils.isEmpty(torriNiaDevice.getMessage()))) {
                            isConnected = instance.disconnectSync(preTargetProtocol);
                        } else if (instance.connectedPid != -1) {
                            logger.info("PlayerSourceManager", "MSDP/PCA Conflict with another MSDP/PCA device, ignore it.");
                        } else if (preTargetProtocol != EProjectionProtocol.DLNA_OVER_LAN) {
                            isConnected = instance.disconnectSync(preTargetProtocol);
                        }
                        break;
                    case MIRACAST:
                        logger.debug("PlayerSourceManager", "MIRACAST conflicted.");
                        // Re-requesting Miracast for the device that is already the Miracast
                        // target keeps the existing link.
                        if (preTargetProtocol == EProjectionProtocol.MIRACAST && targetDevice != null && targetDevice.getDeviceId().equalsIgnoreCase(newTarget.getDeviceId())) {
                            logger.debug("PlayerSourceManager", "MIRACAST Conflict with same device, ignore it.");
                            break;
                        }
                        isConnected = instance.disconnectSync(preTargetProtocol);
                        break;
                    case DLNA_OVER_LAN:
                        logger.debug("PlayerSourceManager", "DLNA over LAN conflicted.");
                        // DLNA over LAN never seizes while connectedPid is set, and never replaces
                        // an active Miracast link to the same device.
                        if (instance.connectedPid == -1 && (instance.miracastStatus != EMiracastStatus.EMIRACAST_STATUS_CONNECTED || targetDevice == null || !targetDevice.getDeviceId().equalsIgnoreCase(newTarget.getDeviceId()))) {
                            isConnected = instance.disconnectSync(preTargetProtocol);
                        }
                        break;
                    case DLNA_OVER_P2P:
                        logger.debug("PlayerSourceManager", "DLNA_OVER_P2P conflicted.");
                        // Same rule as DLNA over LAN, but without the connectedPid check.
                        if (instance.miracastStatus != EMiracastStatus.EMIRACAST_STATUS_CONNECTED || targetDevice == null || !targetDevice.getDeviceId().equalsIgnoreCase(newTarget.getDeviceId())) {
                            isConnected = instance.disconnectSync(preTargetProtocol);
                        }
                        break;
                    default:
                        logger.info("PlayerSourceManager", "no protocol available, connect device failed");
                        break;
                }
                // No disconnect was started, so the waiting state is reset to its defaults (pid
                // -1, MIRROR) and the connection goes ahead directly below.
                if (!isConnected) {
                    logger.debug("PlayerSourceManager", "clear mWaitingConnectDevice in.");
                    instance.waitingDevice = null;
                    instance.waitingPid = -1;
                    instance.projectionMode = EProjectionMode.MIRROR;
                    if (instance.deviceManager != null) {
                        instance.deviceManager.setWaitingConnectDevice(null);
                    }
                }
                // Message 3 is restarted with a 5000 ms delay on every pass through this block,
                // whether or not a disconnect was started.
                instance.delayHandler.removeMessages(3);
                instance.delayHandler.sendEmptyMessageDelayed(3, 5000L);
            }
            // A started disconnect ends this call; the stored waiting device carries the request
            // until the system is idle.
            if (isConnected) {
                logger.error("PlayerSourceManager", "Conflict handler is working, wait system idled");
                return;
            }
            EProjectionProtocol protocol = instance.resolveProtocol(callingPid, newTarget, mode);
            instance.castPlusManager.reportProtocol(protocol);
            switch (protocol) {
                case CASTPLUS:
                    // HonorDevice targets go through connectDevice; other targets are connected
                    // directly by protocol.
                    if (newTarget instanceof HonorDevice) {
                        instance.connectDevice(newTarget, instance.playUrl, mode, protocol);
                        return;
                    } else {
                        instance.castToTorriNia(callingPid, newTarget, mode);
                        return;
                    }
                case DLNA_OVER_P2P:
                case DLNA_OVER_LAN:
                    instance.connectDlna(callingPid, newTarget, protocol, null);
                    return;
                case MIRACAST:
                    if (newTarget instanceof HonorDevice) {
                        instance.connectDevice(newTarget, instance.playUrl, mode, protocol);
                        return;
                    } else {
                        // playUrl here is the parameter, which equals instance.playUrl since it
                        // was assigned above.
                        instance.connectMiracast(newTarget, playUrl, newTarget.getProjectionScene());
                        return;
                    }
                default:
                    logger.info("PlayerSourceManager", "no protocol available, connect device failed");
                    break;
            }
        }
    }

    private void setTargetDevice(DeviceInfo2 deviceInfo) {
        if (this.deviceManager == null) {
            logger.error("PlayerSourceManager", "setTargetDevice err, DeviceManager has not init");
            return;
        }
        synchronized (this.mediaInfo) {
            int currPid = this.mediaInfo.getCurrClientPid();
        }
        // The previous target is captured before it is replaced, so the disconnect event, the
        // Honor broadcast and the time report below refer to the old device.
        DeviceInfo2 lastTargetDevice = this.deviceManager.getTargetDevice();
        // Event 3005 is sent only on a transition from a target to no target.
        if (this.deviceManager.getTargetDevice() != null && deviceInfo == null) {
            logger.debug("PlayerSourceManager", "disconnect device and callback EVENT_ID_DEVICE_DISCONN_SUCC");
            this.miracastManager.onEventUpdate(3005, "");
        }
        this.deviceManager.setTargetDevice(deviceInfo);
        this.deviceManager.clearAllDeviceExceptDlna();
        // The pid map is copied under its lock so event messages are sent without holding it.
        Map deviceMap = new HashMap(16);
        synchronized (this.deviceMap) {
            deviceMap.putAll(this.deviceMap);
        }
        if (deviceInfo != null) {
            this.networkManager.setWifiLockHeld(true);
            notifyUiStatusChanged(true);
            for (Object pid : deviceMap.keySet()) {
                sendEventMessage((Integer) pid, 2006, "EVENT_TYPE_PLAYER_SERVER_UPDATE_CONNECTED");
            }
            // Device info is pushed only for DMR targets that are not HonorDevice.
            if (deviceInfo.isDmr() && !(deviceInfo instanceof HonorDevice)) {
                sendDeviceInfoMessage();
            }
            if (this.serviceHandler == null) {
                logger.warn("PlayerSourceManager", "mServiceHandler is null");
            } else {
                Message msg = this.serviceHandler.obtainMessage();
                msg.what = 9;
                this.serviceHandler.sendMessage(msg);
            }
            // Starts the connection timer that the disconnect path reports through
            // reportTimeUsage.
            ReporterUtil.ElapsedTimer.startProjectTimer();
            this.remoteHandler.sendEmptyMessage(0);
            return;
        }
        notifyUiStatusChanged(false);
        if (this.miracastManager2 != null) {
            this.miracastManager2.resetUibcUse();
        }
        if (lastTargetDevice instanceof HonorDevice) {
            UtilTools.notifyCastState(this.context, 3002);
        }
        synchronized (this.mediaInfo) {
            this.mediaInfo.clsAllMediaInfo();
        }
        // The track URI is cleared and the volume set to -1 so no stale playback state remains
        // after disconnect.
        this.positionInfo.setTrackURI(null);
        this.volumeInfo.setCurrentVolume(-1);
        ReporterUtil.doTimeReporter(this.context, lastTargetDevice, ReporterUtil.ElapsedTimer.getProjectElapsedTime());
        this.networkManager.setWifiLockHeld(false);
        for (Object pid : deviceMap.keySet()) {
            sendEventMessage((Integer) pid, 2006, "EVENT_TYPE_PLAYER_SERVER_UPDATE_DISCONNECTED");
        }
        if (this.serviceHandler != null) {
            this.serviceHandler.sendEmptyMessage(4);
        }
        if (this.eventHandler != null) {
            sendDelayedMessage(this.eventHandler, 304, 0);
        }
        // The engine exit is scheduled only if the connected flag is still set.
        if (this.connected) {
            scheduleExitEngine(100001, 0);
        }
        this.remoteHandler.sendEmptyMessage(1);
    }

    private boolean connectDlna(int callingPid, DeviceInfo2 dlnaDevice, EProjectionProtocol protocol, HwMediaInfo mediaInfoCur) {
        logger.info("PlayerSourceManager", "connectDlna, projectionProtocol is " + protocol + ", pid is " + callingPid);
        // Only the two DLNA protocols are accepted; any other returns false without queuing.
        if (protocol != EProjectionProtocol.DLNA_OVER_LAN && protocol != EProjectionProtocol.DLNA_OVER_P2P) {
            return false;
        }
        Message message = this.eventHandler.obtainMessage();
        message.what = 501;
        message.obj = dlnaDevice;
        Bundle bundle = new Bundle();
        bundle.putInt("PID", callingPid);
        bundle.putInt("PROTOCOL", protocol.getProtocol());
        bundle.putParcelable("MEDIA_READY_TO_PUSH", mediaInfoCur);
        message.setData(bundle);
        // A pending connect message 501 is dropped first, so only the latest DLNA request is
        // handled. The media info may be null.
        this.eventHandler.removeMessages(message.what);
        this.eventHandler.sendMessage(message);
        return true;
    }

    private boolean connectHonorDevice(HonorDevice honorDevice, String mCallerPackageName, EProjectionMode projectionMode, EProjectionProtocol projectionProtocol) {
        if (honorDevice == null) {
            logger.error("PlayerSourceManager", "connect honor device, device is null");
            return false;
        } else if (projectionProtocol == EProjectionProtocol.CASTPLUS) {
            // CAST+ is started with this process's pid, not the caller's.
            return castToTorriNia(Process.myPid(), honorDevice, projectionMode);
        } else {
            return connectMiracast(honorDevice, mCallerPackageName, honorDevice.getProjectionScene());
        }
    }

    private boolean isDlnaProtocolActive() {
        if (this.dlnaManager.getConnectedDevice() == null) {
            return false;
        }
        // The protocol is looked up by the connected device's indication; any protocol other than
        // the two DLNA ones counts as inactive.
        String curUuid = this.dlnaManager.getConnectedDevice().getIndication();
        EProjectionProtocol projectionProtocol = this.connectionManager.getProtocol(curUuid);
        if (projectionProtocol == EProjectionProtocol.DLNA_OVER_LAN || projectionProtocol == EProjectionProtocol.DLNA_OVER_P2P) {
            return true;
        }
        return false;
    }

    static void notifyEvent(PlayerSourceManager instance, int callingPid, int eventId, String eventData) {
        // The event id becomes the message code; the data and pid travel in the bundle under
        // EVENT_TYPE and EVENT_CURR_PID.
        Message eventMsg = instance.looperHandler.obtainMessage();
        Bundle bundle = new Bundle();
        eventMsg.what = eventId;
        bundle.putString("EVENT_TYPE", eventData);
        bundle.putInt("EVENT_CURR_PID", callingPid);
        eventMsg.setData(bundle);
        instance.looperHandler.sendMessage(eventMsg);
    }

    private boolean connectMiracast(DeviceInfo2 miracastRealDevice, String callerPackageName, int deviceType) {
        if (miracastRealDevice == null) {
            logger.error("PlayerSourceManager", "connect miracast, device is null");
            return false;
        } else if (miracastRealDevice.getMiracastDevice() == null) {
            logger.error("PlayerSourceManager", "waiting!!!--connect miracast, miracast in device is null");
            return false;
        } else {
            miracastRealDevice.setUpdateTime(System.currentTimeMillis());
            if (this.networkManager.isWifiP2pActive()) {
                this.currentPlayer = miracastRealDevice;
                this.playUrl = callerPackageName;
                // While a P2P connection is being removed, the device and caller are kept, message
                // 0 is armed for 30 s and true is returned without connecting. If nothing was
                // removed, the connection goes ahead.
                if (this.miracastManager2.disconnectP2PConnection()) {
                    this.delayHandler.removeMessages(0);
                    this.delayHandler.sendEmptyMessageDelayed(0, 30000L);
                    logger.error("PlayerSourceManager", "remove other P2P connection first.");
                    return true;
                }
                logger.error("PlayerSourceManager", "Ignore situation of P2P Network.");
            }
            logger.debug("PlayerSourceManager", "connect miracast display device:" + miracastRealDevice);
            // The target is set before listeners are told, so they see it as the current device.
            setTargetDevice(miracastRealDevice);
            this.miracastManager.onEventUpdate(3012, "");
            for (ConnectionCallback il : (List<ConnectionCallback>) this.listeners) {
                il.onConnectingDevice(miracastRealDevice);
            }
            // Stays 0 when no DataBaseManager is available.
            int status = 0;
            if (this.deviceStatusManager != null) {
                status = this.deviceStatusManager.getConnectionStatus(miracastRealDevice.getDeviceId());
            }
            // A new worker thread is created and started on each call; the field keeps only the
            // latest.
            this.workerThread = new DelayConnectThread(this.miracastManager2, miracastRealDevice, this.deviceManager, callerPackageName, status, this.deviceCapability);
            this.workerThread.setDeviceType(deviceType);
            this.workerThread.setContext(this.context);
            this.workerThread.start();
            return true;
        }
    }
}
