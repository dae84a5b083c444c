package com.hihonor.android.zenravik.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.text.TextUtils;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.ConnectionState;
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
import connect.ConnectionManager;
import device.TorriNiaDevice;
import zenravik.linkspeed.LinkSpeedManager;
import app.reflect.ReflectDisplayManager;
import app.torrinia.reporter.EventReporter;
import projection.HonorDevice;
import app.util.UtilTools;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class PlayerSourceManager
        implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback,
        DeviceManager.DeviceListener {

    public interface ConnectionStateListener {
        void onConnectionStateChanged(ConnectionState connectionState);
    }

    /**
     * Runs under the manager's lock. A negative pid or event id is only logged. A pid with no
     * registered callback is silently ignored.
     */
    static void notifyClient(PlayerSourceManager playerSourceManager, int i, int i2, String str) {
        ProjectionCallback projectionCallback;
        synchronized (playerSourceManager) {
            if (i2 < 0 || i < 0) {
                logger.warn("PlayerSourceManager", "notifyEvent failed, eventId or currClientPid unknow");
            } else if (playerSourceManager.deviceMap.containsKey(Integer.valueOf(i)) && (projectionCallback = (ProjectionCallback) playerSourceManager.deviceMap.get(Integer.valueOf(i))) != null) {
                projectionCallback.onRequest(i2, str);
            }
        }
    }

    /**
     * Always reports the state as a MIRROR-mode, CASTPLUS-protocol connection, whatever link
     * carried it.
     */
    static void notifyConnectionState(PlayerSourceManager playerSourceManager, String str, ConnectionState.EStatus eStatus) {
        ConnectionState connectionState = new ConnectionState(str, EProjectionMode.MIRROR, EProjectionProtocol.CASTPLUS, eStatus);
        ConnectionStateListener listener = playerSourceManager.connectionListener;
        if (listener != null) {
            listener.onConnectionStateChanged(connectionState);
        }
    }

    /**
     * Updates the super-device profile only when the platform supports it and the device's
     * cast-plus entry has type 7. In every other case this method does nothing.
     */
    static void handleProfileUpdate(final PlayerSourceManager playerSourceManager, DeviceInfo2 deviceInfo, final int i) {
        if (!CastUtils.isSuperDeviceCapable) {
            logger.error("PlayerSourceManager", "handleProfileUpdate return, can not support super device.");
            return;
        }
        boolean isWideDevice = deviceInfo != null && deviceInfo.getCastPlusDevice() != null && deviceInfo.getCastPlusDevice().getDeviceType() == 7;
        if (!isWideDevice) {
            logger.info("PlayerSourceManager", "handleProfileUpdate, no need to update profile.");
            return;
        }
        String deviceId = deviceInfo.getDeviceId();
        final TorriNiaDevice castPlusDevice = deviceInfo.getCastPlusDevice();
        // conType defaults to 2. It becomes 4 unless the connecting device is BLE (when i is 2)
        // or, for other i, unless the current connect info type is P2P.
        int conType = 2;
        if (i == 2) {
            if (castPlusDevice != null && "BLE".equals(castPlusDevice.getConnectionType())) {
                logger.info("PlayerSourceManager", "handleProfileUpdate, connecting is ble,  conType is 2");
            } else {
                conType = 4;
            }
            // When i is 2, the Miracast name replaces the device id if one exists. For any other
            // i, the cast-plus display name replaces it. Otherwise getDeviceId() is kept.
            if (deviceInfo.getMiracastDevice() != null) {
                deviceId = deviceInfo.getMiracastDevice().getName();
            }
        } else {
            if (ConnectionManager.getInstance().getConnectInfo() != null && "P2P".equals(ConnectionManager.getInstance().getConnectInfo().getType().name())) {
                logger.info("PlayerSourceManager", "handleProfileUpdate, connected is ble,  conType is 2");
            } else {
                conType = 4;
            }
            if (castPlusDevice != null) {
                deviceId = castPlusDevice.getDisplayName();
            }
        }
        logger.info("PlayerSourceManager", "handleProfileUpdate, conType is " + conType);
        SuperDeviceManager.getInstance().updateProfileStatus(playerSourceManager.context, "DccPhoneOrPadCastPlus", i, deviceId,
                conType);
    }

    static Logger logger = Logger.getInstance();

    private WifiP2pManager wifiP2pManager;
    private Context context;
    private ConfigInfo configInfo;
    private String playUrl;
    private NetworkMgr networkManager;
    private BroadcastReceiver apReceiver;
    private int activePid = -1;
    private ReflectDisplayManager currentDevice = null;
    private List listeners =
            Collections.synchronizedList(new ArrayList<>(10));
    /**
     * Maps client pid to its callback. Entries are added elsewhere and removed in
     * unregisterListener.
     */
    private final Map<Integer, ProjectionCallback> deviceMap =
            Collections.synchronizedMap(new HashMap<>(10));
    private MediaStateListener networkListener = new MediaStateListener();
    private PositionInfo positionInfo = new PositionInfo();
    private boolean initialized = false;
    private Handler serviceHandler = null;
    /**
     * 0 means no app is casting an app stream. Only values above 0 are treated as an owner.
     */
    private int appStreamPid = 0;
    private boolean isScanning = false;
    private AsyncTask dlnaTask;

    private DelayConnectThread workerThread = null;
    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();
    private int retryCount = 0;
    private EMiracastStatus miracastStatus = EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
    /**
     * -1 means no connected pid is recorded.
     */
    private int connectedPid = -1;
    /**
     * Written from the DlnaStartTask background thread and read from other threads.
     */
    private volatile boolean isStarting = false;
    private DeviceEventHandler eventHandler = null;
    private DeviceInfo2 currentPlayer = null;
    DeviceManager deviceManager;
    private EngineHandler messageHandler = new EngineHandler();
    private ConnectionStateListener connectionListener = new ConnectionStateListener() {
        @Override
        public void onConnectionStateChanged(ConnectionState connectionState) {
            // The state manager is updated before the device check. A CONNECTED event for an
            // unknown device is logged but still recorded.
            connectionStateManager.updateState(connectionState);
            if (connectionState.getStatus() == ConnectionState.EStatus.CONNECTED && deviceManager.getDeviceById(connectionState.getDeviceId()) == null) {
                logger.warn("PlayerSourceManager", "device is null");
            }
        }
    };
    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();
    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();
    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();
    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();
    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();
    private LinkSpeedManager castStateManager = LinkSpeedManager.getInstance();
    private EventReporter castPlusManager = EventReporter.getInstance();

    /**
     * doInBackground clears isStarting on the worker thread, which is why that field is volatile.
     * startTime is set in onPreExecute so the logged duration covers the background work.
     */
    private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
        private long startTime;

        private DlnaStartTask() {
            startTime = 0;
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            PlayerSourceManager.startAllEngines(PlayerSourceManager.this);
            isStarting = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            PlayerSourceManager.logger.debug("PlayerSourceManager",
                    "dlna started, duration = " + (System.currentTimeMillis() - startTime));
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Mirrors an app's media request into a cast-plus PlayInfo and takes over playback only if
     * castPlay succeeds. On failure it returns false and leaves appStreamPid and any DLNA session
     * untouched.
     */
    private boolean convertPlayToCastPlay(int pid, HwMediaInfo hwMediaInfo) {
        logger.info("PlayerSourceManager", "convertPlayToCastPlay in");
        // Pid and media fields are written under the mediaInfo lock so readers never see them half
        // updated. positionInfo is set outside that lock.
        synchronized (mediaInfo) {
            mediaInfo.setCurrClientPid(pid);
            mediaInfo.setAllMediaInfo(pid, hwMediaInfo, false);
            mediaInfo.setMimeType(hwMediaInfo.getMimeType());
            mediaInfo.setTitle(hwMediaInfo.getTitle());
        }
        positionInfo.setRelTime(hwMediaInfo.getPosition());
        positionInfo.setTrackDur(hwMediaInfo.getDuration());
        positionInfo.setTrackMetaData(hwMediaInfo.getMetaData());
        positionInfo.setTrackURI(hwMediaInfo.getUrl());
        logger.info("PlayerSourceManager", "convertHwMediaInfoToPlayInfo in");
        ArrayList list = new ArrayList<>();
        PlayInfo playInfo = new PlayInfo(hwMediaInfo.getMediaInfoType());
        PlayInfo.MediaMetadata metadata = playInfo.new MediaMetadata();
        // An IllegalArgumentException from putString stops adding keys but does not abort the
        // call. The metadata built so far is still attached and cast.
        try {
            if (hwMediaInfo.getName() != null) {
                metadata.putString("MEDIA_NAME", hwMediaInfo.getName());
            }
            if (hwMediaInfo.getTitle() != null) {
                metadata.putString("MEDIA_TITLE", hwMediaInfo.getTitle());
            }
            if (hwMediaInfo.getUrl() != null) {
                metadata.putString("MEDIA_URL", hwMediaInfo.getUrl());
                logger.info("PlayerSourceManager", "url: " + hwMediaInfo.getUrl());
            }
            if (hwMediaInfo.getAddDate() != null) {
                metadata.putString("MEDIA_CREATION_DATE", hwMediaInfo.getAddDate());
            }
            if (hwMediaInfo.getIconUri() != null) {
                metadata.putString("MEDIA_ICON_URL", hwMediaInfo.getIconUri());
                logger.info("PlayerSourceManager", "uri: " + hwMediaInfo.getIconUri());
            }
            if (hwMediaInfo.getArtist() != null) {
                metadata.putString("MEDIA_ARTIST", hwMediaInfo.getArtist());
            }
            metadata.setSize(hwMediaInfo.getSize());
            logger.info("PlayerSourceManager", "PlayInfo " + playInfo.toString());
        } catch (IllegalArgumentException e) {
            logger.error("PlayerSourceManager", "convertHwMediaInfoToPlayInfo throw IllegalArgumentException: " + e);
        }
        playInfo.putMediaMetadata(metadata);
        list.add(metadata);
        playInfo.addMediaMetadataList(list);
        logger.info("PlayerSourceManager", "convertHwMediaInfoToPlayInfo success");
        miracastManager.onEventUpdate(3013, "");
        // After a successful castPlay, the order below matters. The previous app-stream owner and
        // any DLNA client are stopped before appStreamPid moves to the new pid, so at most one
        // source stays active.
        if (torriNiaManager.castPlay(Process.myPid(), playInfo)) {
            int previousPid = appStreamPid;
            // The stop event goes only to a different earlier owner. The same pid pushing again
            // keeps its session without a stop event.
            if (previousPid > 0 && previousPid != pid) {
                sendClientEvent(previousPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
            }
            if (dlnaManager.getCurrClientPid() > 0) {
                // A DLNA client gets the stop-switch event only when the new media is not video.
                // Its DLNA playback is stopped in every case.
                if (hwMediaInfo.getMediaInfoType() != EHwMediaInfoType.VIDEO) {
                    sendClientEvent(dlnaManager.getCurrClientPid(), 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
                }
                stopDlnaPlayback(dlnaManager.getCurrClientPid());
                logger.info("PlayerSourceManager", "DLNA stop, turn to AppStream");
            }
            appStreamPid = pid;
            isScanning = false;
            sendClientEvent(pid, 2001, "EVENT_TYPE_PLAYER_MEDIA_PLAY_PUSH_SUCC");
            return true;
        }
        return false;
    }

    /**
     * Returns true when a DLNA connect is needed. If DLNA is already playing on a different
     * device, message 309 is queued to disconnect it first. An empty indication or the same device
     * id counts as already connected.
     */
    private boolean needToConnectDlna(DeviceInfo2 deviceInfo) {
        if (deviceInfo == null) {
            logger.warn("PlayerSourceManager", "playDevice is null in needToConnectDlna");
            return false;
        }
        if (dlnaManager.getPlayingDevice() != null) {
            String indication = dlnaManager.getPlayingDevice().getIndication();
            if (TextUtils.isEmpty(indication) || indication.equals(deviceInfo.getDeviceId())) {
                return false;
            }
            if (eventHandler != null) {
                logger.info("PlayerSourceManager", "send DLNA_ONLY_EXECUTE_DISCONNECT message in change device scene");
                PlayerSourceManager.sendDelayedMessage(eventHandler, 309, 0);
            }
        }
        return true;
    }

    /**
     * isDlnaDevice stays false when the device manager or target is missing, or when the target is
     * a HonorDevice.
     */
    private void notifyServiceDeviceInfo() {
        Handler handler = serviceHandler;
        if (handler == null) {
            logger.error("PlayerSourceManager", "mServiceHandler is null");
            return;
        }
        Message message = handler.obtainMessage();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putString("device_name", getCurrentDeviceName());
        boolean isDlnaDevice = false;
        if (deviceManager == null) {
            logger.error("PlayerSourceManager", "mDeviceManager is null");
        } else {
            DeviceInfo2 targetDevice = deviceManager.getTargetDevice();
            if (targetDevice instanceof HonorDevice) {
                logger.info("PlayerSourceManager", "This is Example TV!");
            } else if (targetDevice != null) {
                isDlnaDevice = targetDevice.isDlna();
            }
        }
        bundle.putBoolean("isDlnaDevice", isDlnaDevice);
        message.setData(bundle);
        serviceHandler.sendMessage(message);
    }

    public final void disconnectCurrentProcess() {
        disconnectAsync(Process.myPid(), null, null);
    }

    /**
     * Type 0 is Miracast, counted as busy from connecting through connected. Type 1 is DLNA. Types
     * 2 to 4 query TorriNia with fixed arguments. Any other type returns false.
     */
    public final boolean isSpecificBusinessInProcess(int i) {
        boolean z = false;
        if (i == 0) {
            if (miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                    || miracastStatus == EMiracastStatus.EMIRACAST_STATUS_RTSP_CONNECTING
                    || miracastStatus == EMiracastStatus.EMIRACAST_WAITING_CONFIRM
                    || miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
                return true;
            }
            return false;
        } else if (i == 1) {
            return isDlnaProtocolActive();
        } else {
            if (i != 2 && i != 3 && i != 4) {
                logger.error("PlayerSourceManager", "isSpecificBusinessInProcess, unknown type.");
                return false;
            } else if (torriNiaManager == null) {
                logger.error("PlayerSourceManager", "isTorriniaInProcess, mTorriNiaManager is null.");
                return false;
            } else {
                if (i == 2) {
                    z = torriNiaManager.isInProcess(5, 0);
                } else if (i == 3) {
                    z = torriNiaManager.isInProcess(5, 51);
                } else if (i == 4) {
                    z = torriNiaManager.isInProcess(7, 156);
                } else {
                    logger.error("PlayerSourceManager", "isTorriniaInProcess, unknown type.");
                    return false;
                }
                return z;
            }
        }
    }

    /**
     * Tries teardown paths in a fixed order: WeLink, then TorriNia, then Miracast/DLNA. It returns
     * false when WeLink was handled, when a named device is not found, or when managers are
     * missing.
     */
    public final boolean disconnectAsync(int i, ProjectionDevice projectionDevice, String str) {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectAsy in");
        if (UtilTools.isFromCtlCenter()) {
            UtilTools.setIsFromCtlCenter(false);
        }
        // While a WeLink external display is connected, only WeLink is disconnected and the call
        // reports false.
        if (welinkManager != null && HwWelinkManager.isExtDisplayConnected()) {
            disconnectWeLink();
            return false;
        }
        TorriNiaDevice connectedDevice = torriNiaManager.getConnectedDevice(i);
        // A non-empty str makes the device found by findDevice replace the TorriNia connected
        // device in the type check below.
        if (!TextUtils.isEmpty(str)) {
            PlayerSourceManager.logger.info("PlayerSourceManager", "disconnectAsy, by device.");
            DeviceInfo2 deviceInfo = findDevice(i, projectionDevice, str);
            if (deviceInfo == null) {
                PlayerSourceManager.logger.error("PlayerSourceManager", "connectingDevice is null");
                return false;
            }
            connectedDevice = deviceInfo.getCastPlusDevice();
        }
        if (disconnectTorriNia(i)) {
            PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnect set target is null!");
            // The target device is cleared after a TorriNia disconnect only for device type 7.
            if (connectedDevice != null && connectedDevice.getDeviceType() == 7) {
                setTargetDevice(null);
            }
            return true;
        } else if (deviceManager == null || miracastManager2 == null) {
            return false;
        } else {
            PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectAsy in, getMiraDeviceStatus = " + miracastManager2.getMiraDeviceStatus());
            Context context2 = context;
            boolean desktopMode = CastUtils.isDesktopMode;
            // For the com.hihonor.dmsdp process, the teardown runs only when the target's
            // projection scene is 2 or 4. Otherwise the call returns true and changes nothing.
            if ("com.hihonor.dmsdp".equals(UtilTools.getProcessName(context2, i))) {
                DeviceInfo2 targetDevice = deviceManager.getTargetDevice();
                if (targetDevice == null || (targetDevice.getProjectionScene() != 2 && targetDevice.getProjectionScene() != 4)) {
                    return true;
                }
            }
            ProjectionDevice needConnectDevice = deviceManager.getNeedConnectDevice();
            // A pending connect request is dropped and reported to all listeners as event 3102
            // with argument 0, so no caller keeps waiting on it.
            if (needConnectDevice != null) {
                deviceManager.setNeedConnectDevice(null);
                PlayerSourceManager.logger.debug("PlayerSourceManager", "Clear NeedConnectDevice device and callback EVENT_ID_DEVICE_DISCONN_SUCC");
                miracastManager.onEventUpdate(3005, "");
                miracastManager.dispatchEventToAll(new ConnectionStatusEvent(3102, needConnectDevice, 0, EProjectionMode.MEDIA_RESOURCE));
            }
            deviceManager.setUdid(null);
            if (miracastManager2.getMiraDeviceStatus() != EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED) {
                // The worker thread is cancelled before confirmPending so a delayed connect cannot
                // restart after the pending state is resolved.
                if (workerThread != null) {
                    workerThread.cancel();
                }
                miracastManager2.confirmPending();
            }
            currentPlayer = null;
            mainHandler.removeMessages(0);
            mainHandler.removeMessages(2);
            if (eventHandler != null) {
                PlayerSourceManager.sendDelayedMessage(this.eventHandler, 304, 0);
            }
            return true;
        }
    }

    /**
     * Gives initialization up to about 500 ms. If it never completes within that time, no
     * disconnect happens.
     */
    public final void disconnectAsyncDelayed() {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectAsyDelayed in");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Wait up to five times 100 ms for initialization before disconnecting
                for (int attempt = 1; attempt <= 5; attempt++) {
                    PlayerSourceManager.logger.debug("PlayerSourceManager",
                            "disconnectAsyDelayed " + attempt + ", mIsInit=" + initialized);
                    if (initialized) {
                        disconnectCurrentProcess();
                        break;
                    }
                    SystemClock.sleep(100);
                }
            }
        }).start();
    }

    /**
     * Only an active network of type 2 or 4 starts the engines. Otherwise isStarting is cleared so
     * a later start is not blocked. A null networkManager leaves isStarting as it was.
     */
    public final void startEngine() {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "startEngine serverType=" + null);
        if (networkManager == null) {
            PlayerSourceManager.logger.warn("PlayerSourceManager", "networkManager is null");
        } else if (networkManager.isNetWorkActive() && (networkManager.getActiveNetType() == 2 || networkManager.getActiveNetType() == 4)) {
            messageHandler.sendEmptyMessage(2);
        } else {
            isStarting = false;
        }
    }

    /**
     * Does nothing without a target device. Otherwise it cancels the delayed connect, queues 308
     * and clears the target.
     */
    public final void disconnect() {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectAsyWithoutSendStop in");
        if ((deviceManager == null ? null : deviceManager.getTargetDevice()) == null) {
            PlayerSourceManager.logger.warn("PlayerSourceManager", "disconnectAsy failed device == null");
            return;
        }
        if (workerThread != null) {
            workerThread.cancel();
        }
        miracastManager2.confirmPending();
        if (eventHandler != null) {
            PlayerSourceManager.sendDelayedMessage(eventHandler, 308, 0);
        }
        setTargetDevice(null);
    }

    final void releaseTorriNiaProcess() {
        torriNiaManager.startPlayback(Process.myPid());
    }

    /**
     * Three paths: this process casting for the current pid, another pid casting its own app
     * stream, or a DLNA stop request sent via message 301.
     */
    public final boolean stopDevice(int i) {
        if (torriNiaManager == null) {
            return false;
        }
        if (isAppStreamCasting(Process.myPid()) && isCurrentPid(i)) {
            // appStreamPid is reset before the cast stops, so later checks of appStreamPid no
            // longer treat this pid as the app-stream owner.
            appStreamPid = 0;
            clearAllInto(i);
            return torriNiaManager.castStop(Process.myPid());
        } else if (isAppStreamCasting(i)) {
            if (torriNiaManager.castStop(i)) {
                PlayerSourceManager.logger.info("PlayerSourceManager", "stop TorriNiaDevice success");
                return true;
            }
            PlayerSourceManager.logger.error("PlayerSourceManager", "stop TorriNiaDevice failed");
            return false;
        } else {
            if (eventHandler != null) {
                Message obtainMessage = eventHandler.obtainMessage();
                Bundle bundle = new Bundle();
                obtainMessage.what = 301;
                bundle.putInt("EVENT_CURR_PID", i);
                obtainMessage.setData(bundle);
                // Any queued 301 is removed first, so only the latest stop request, with its pid,
                // is handled.
                eventHandler.removeMessages(obtainMessage.what);
                eventHandler.sendMessage(obtainMessage);
            }
            // Reports true on the DLNA path even when no event handler exists and no message was
            // sent.
            return true;
        }
    }

    /**
     * Returns false when no TorriNia connection exists for pid i. For this process, the media
     * listener is unregistered before the device is disconnected.
     */
    public final boolean disconnectTorriNia(int i) {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectTorriNia in");
        if (torriNiaManager == null || !torriNiaManager.isConnected(i)) {
            return false;
        }
        if (i == Process.myPid()) {
            PlayerSourceManager.logger.debug("PlayerSourceManager", "unregisterMediaPlayerListener");
            unregisterMediaPlayerListener(i);
        }
        torriNiaManager.disconnectDevice(i);
        return true;
    }

    public final void stopEngine() {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "stopEngine serverType=" + null);
        messageHandler.sendEmptyMessage(3);
    }

    /**
     * WeLink is always disconnected first, even when the protocol is then rejected. Branches are
     * chosen by enum ordinal, so reordering EProjectionProtocol changes which teardown runs.
     */
    public final boolean disconnectSync(EProjectionProtocol eProjectionProtocol) {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectSync in");
        disconnectWeLink();
        int ordinal = eProjectionProtocol.ordinal();
        if (ordinal == 1) {
            // -1 means no pid has been recorded, so the disconnect falls back to this process.
            if (connectedPid != -1) {
                torriNiaManager.disconnectDevice(connectedPid);
            } else {
                torriNiaManager.disconnectDevice(Process.myPid());
            }
        } else if (ordinal == 2) {
            if (workerThread != null) {
                workerThread.cancel();
            }
            miracastManager2.confirmPending();
        } else if (ordinal == 3) {
            if (eventHandler != null) {
                PlayerSourceManager.sendDelayedMessage(eventHandler, 304, 0);
                // 304 is sent at once and 306 follows 200 ms later, so 306 is handled after 304.
                PlayerSourceManager.sendDelayedMessage(eventHandler, 306, 200);
            }
        } else if (ordinal == 4) {
            if (workerThread != null) {
                workerThread.cancel();
            }
            miracastManager2.confirmPending();
        } else {
            PlayerSourceManager.logger.info("PlayerSourceManager", "no protocol available, disconnectSync failed");
            return false;
        }
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectSync started");
        setTargetDevice(null);
        return true;
    }

    /**
     * Forwarded only while pid i is casting an app stream. Otherwise it returns false.
     */
    public final boolean playNext(int i) {
        if (isAppStreamCasting(i)) {
            return torriNiaManager.playNext(i);
        }
        PlayerSourceManager.logger.error("PlayerSourceManager", "next failed because mTorriNiaManager is null or not connected");
        return false;
    }

    public final void notifyMediaEnded() {
        if (eventHandler != null) {
            PlayerSourceManager.sendDelayedMessage(eventHandler, 402, 0);
        }
    }

    public final void backgroundDeviceManager() {
        if (deviceManager != null) {
            deviceManager.notifyDevicesListAsync();
        }
    }

    public final void foregroundDeviceManager() {
        if (deviceManager != null) {
            deviceManager.notifyMirrorDevicesAsync();
        }
    }

    /**
     * Removing a pid that is not registered is a no-op.
     */
    public final void unregisterListener(int i) {
        logger.debug("PlayerSourceManager", "unregisterListener in pid = " + i);
        if (deviceMap.containsKey(Integer.valueOf(i))) {
            deviceMap.remove(Integer.valueOf(i));
        }
    }

    public final void suspendDeviceManager() {
        if (deviceManager != null) {
            deviceManager.notifyScanFinished();
        }
    }

    /**
     * An app-stream session for i is unregistered through TorriNia. Otherwise DLNA is used and true
     * is returned whether or not i was registered there.
     */
    public final boolean unregisterMediaPlayerListener(int i) {
        if (isAppStreamCasting(i)) {
            return torriNiaManager.unregisterMediaPlayerListener(i);
        }
        if (dlnaManager != null) {
            dlnaManager.unregisterMediaPlayerListener(i);
            return true;
        }
        PlayerSourceManager.logger.error("PlayerSourceManager", "unregisterMediaPlayerListener failed because both of mTorriNiaManager"
                + "and mDlnaPlayerControllerManager are null or not connected.");
        return false;
    }

    public final void handleAppStreamDevice(DeviceInfo2 deviceInfo) {
        if (deviceInfo.isAppStream()) {
            launchWeLink(context);
        }
    }

    /**
     * Forwarded only while pid i is casting an app stream. Otherwise it returns false.
     */
    public final boolean updatePlayInfo(int i, PlayInfo playInfo) {
        PlayerSourceManager.logger.info("PlayerSourceManager", "updatePlayInfo in, callingPid: " + i + ", playInfo: " + playInfo.toString());
        if (isAppStreamCasting(i)) {
            return torriNiaManager.updatePlayInfo(i, playInfo);
        }
        PlayerSourceManager.logger.error("PlayerSourceManager", "updatePlayInfo failed because mTorriNiaManager is null or not connected");
        return false;
    }

    public final String getDeviceName() {
        return playUrl;
    }

    /**
     * DLNA takes priority. Next is this process's own app stream when i is the current pid, then a
     * per-pid TorriNia session. Without a ready session it returns false.
     */
    public final boolean pause(int i) {
        PlayerSourceManager.logger.info("PlayerSourceManager", "pause in");
        if (isDlnaProtocolActive()) {
            return dlnaManager.pause(i);
        }
        if (isAppStreamCasting(Process.myPid()) && isCurrentPid(i)) {
            return torriNiaManager.pause(Process.myPid());
        }
        if (torriNiaManager == null || !torriNiaManager.isSessionReady(i)) {
            return false;
        }
        if (torriNiaManager.pause(i)) {
            PlayerSourceManager.logger.info("PlayerSourceManager", "pause TorriNiaDevice success");
            return true;
        }
        PlayerSourceManager.logger.error("PlayerSourceManager", "pause TorriNiaDevice failed");
        return false;
    }
}
