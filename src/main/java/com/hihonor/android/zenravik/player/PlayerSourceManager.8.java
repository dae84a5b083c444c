package com.hihonor.android.zenravik.player;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.os.PowerManager;

import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.DialogInfo;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ErrorInfoEvent;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.ConnectionManager;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;

import app.database.DataBaseManager;
import zenravik.linkspeed.LinkSpeedManager;
import app.logging.LogMessages;
import app.power.PowerKitHelper;
import projection.HonorDevice;
import app.reflect.ReflectDisplayManager;
import app.reflect.ReflectIntent;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.EventSender;
import app.util.UtilTools;
import util.FeatureConfig;
import zenravik.util.Logger;
import zenravik.util.TimeUtils;

import java.util.Iterator;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback, DeviceManager.DeviceListener {
    static Logger logger = Logger.create();
    private PowerKitHelper projectionSink;
    private WifiP2pManager wifiP2pManager;
    private int deviceStatus;
    private BroadcastReceiver apReceiver;
    private Context context;
    private ConfigInfo configInfo;
    DeviceManager deviceManager;
    private EventSender deviceCapability;
    private NetworkMgr networkManager;
    private WifiP2pManager.Channel p2pChannel = null;
    private boolean apInitialized = false;
    private ReflectDisplayManager currentDevice = null;
    private DisconnectActionListener networkListener = new DisconnectActionListener();
    private PositionInfo positionInfo = new PositionInfo();
    private boolean initialized = false;
    private Handler serviceHandler = null;
    private boolean connected = false;
    private int leftTime = -1;
    private DelayConnectThread workerThread = null;
    private MultiUserReceiver multiUserReceiver = null;
    private DataBaseManager deviceStatusManager = null;
    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();
    private int retryCount = 0;
    private HwMiracastStateCallback.EMiracastStatus miracastStatus =
            HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
    private DeviceEventHandler eventHandler = null;
    private HandlerThread eventHandlerThread = null;
    private FoldDisplayListener foldModeListener = null;
    private ConnectionStateListener connectionListener = new ConnectionStateListener() {
        @Override
        public final void onConnectionStateChanged(ConnectionState state) {
            PlayerSourceManager manager = PlayerSourceManager.this;
            // The connection manager is updated first, whatever the state. A connected state for
            // an unknown device only logs a warning.
            manager.connectionManager.updateState(state);
            if (state.getStatus() == ConnectionState.EStatus.CONNECTED
                    && manager.deviceManager.getDeviceById(state.getDeviceId()) == null) {
                PlayerSourceManager.logger.warn("PlayerSourceManager", "device is null");
            }
        }
    };
    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();
    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();
    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();
    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();
    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();
    private LinkSpeedManager castStateManager = LinkSpeedManager.getInstance();
    private AllConnectManager castNotifier = AllConnectManager.getInstance();
    private AuthCenter serviceManager = AuthCenter.getInstance();
    private ConnectionManager connectionManager = ConnectionManager.getInstance();
    private EventReporter castPlusManager = EventReporter.getInstance();

    private final class FoldDisplayListener
        implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        FoldDisplayListener() {
        }

        @Override
        public final void onScreenDisplayModeChange(int displayMode) {
            // Only a switch to display mode 2 ends the current projection; every other mode is
            // logged and ignored.
            LogMessages.infoConcatInt("onScreenDisplayModeChange in, displayMode: ", displayMode, PlayerSourceManager.logger,
                    "PlayerSourceManager");
            // 2 is the main display mode
            if (displayMode != 2) {
                PlayerSourceManager.logger.error("PlayerSourceManager", "onScreenDisplayModeChange, not DISPLAY_MODE_MAIN.");
                return;
            }
            PlayerSourceManager.this.disconnectCurrentProcess();
            PlayerSourceManager.logger.info("PlayerSourceManager", "onScreenDisplayModeChange out");
        }
    }

    public interface ConnectionStateListener {
        void onConnectionStateChanged(ConnectionState state);
    }

    final void sendAuthCode(String authCode) {
        // Authentication type 1 is sent under this service's own pid, not the caller's.
        AuthenticationInfo authInfo = new AuthenticationInfo(1, authCode);
        torriNiaManager.sendAuthInfo(android.os.Process.myPid(), authInfo);
    }

    public final boolean hasActivePlayer() {
        DeviceManager manager = deviceManager;
        if (manager == null) {
            logger.warn("PlayerSourceManager", "hasPlayer false, engine has not init");
            return false;
        }

        // The list is copy-on-write, so the loop reads a snapshot and concurrent changes do not
        // throw. Any DMR or special projection device counts as an active player, and null entries
        // are skipped.
        CopyOnWriteArrayList devices = manager.getDevices();
        if (devices.size() > 0) {
            Iterator deviceItor = devices.iterator();
            while (deviceItor.hasNext()) {
                DeviceInfo2 device = (DeviceInfo2) deviceItor.next();
                if (device != null && (device.isDmr()
                        || (device instanceof HonorDevice))) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Returns true when a disconnect was started or the request is deliberately ignored. Returns
     * false when WeLink took the disconnect, input is missing, there is no target, or the protocol
     * is unknown.
     */
    public final boolean disconnectCast(int pid, ProjectionDevice deviceInfo) {
        logger.debug("PlayerSourceManager", "castDisconnectAsy in");
        // An external WeLink display takes precedence: it is disconnected and false is returned
        // without touching the other protocols.
        if (welinkManager != null && HwWelinkManager.isExtDisplayConnected()) {
            disconnectWeLink();
            return false;
        }

        if (deviceManager == null || miracastManager2 == null || deviceInfo == null) {
            return false;
        }

        DeviceInfo2 targetDevice = deviceManager.getTargetDevice();
        logger.debug("PlayerSourceManager", "castDisconnectAsy in, getMiraDeviceStatus = "
                + miracastManager2.getMiraDeviceStatus());
        boolean featureEnabled = FeatureConfig.isEnabled;
        // Calls from the com.hihonor.dmsdp process get true but do nothing, unless the target's
        // projection scene is 2 or 4.
        if ("com.hihonor.dmsdp".equals(
                UtilTools.getProcessName(context, pid))
                && !(targetDevice != null && (targetDevice.getProjectionScene() == 2
                || targetDevice.getProjectionScene() == 4))) {
            return true;
        }

        // A device still waiting to connect is dropped and reported as disconnected (3005, 3102),
        // even when there is no target device.
        ProjectionDevice pendingDevice = deviceManager.getNeedConnectDevice();
        if (pendingDevice != null) {
            deviceManager.setNeedConnectDevice(null);
            logger.debug("PlayerSourceManager", "Clear NeedConnectDevice device and callback EVENT_ID_DEVICE_DISCONN_SUCC");
            miracastManager.onEventUpdate(3005, "");
            miracastManager.dispatchEventToAll(
                    new ConnectionStatusEvent(3102, pendingDevice, 0, EProjectionMode.MEDIA_RESOURCE));
        }

        // Messages 0 and 2 are removed before the target check, so they are cleared even when no
        // target exists.
        mainHandler.removeMessages(0);
        mainHandler.removeMessages(2);

        if (targetDevice == null) {
            return false;
        }

        EProjectionProtocol projectionProtocol = connectionManager.getProtocol(targetDevice.getDeviceId());
        logger.debug("PlayerSourceManager", "castDisconnectAsy protocol is: " + projectionProtocol);
        // The branch keys on the enum ordinal, so reordering the EProjectionProtocol constants
        // changes which path runs. Ordinal 4 combines the steps of ordinals 2 and 3.
        int ordinal = projectionProtocol.ordinal();
        if (ordinal == 1) {
            disconnectTorriNia(pid);
        } else if (ordinal == 2) {
            DelayConnectThread thread = workerThread;
            if (thread != null) {
                thread.cancel();
            }
            miracastManager2.confirmPending();
        } else if (ordinal == 3) {
            DeviceEventHandler handler = eventHandler;
            if (handler != null) {
                // Message 304 goes to the event thread with no delay.
                sendDelayedMessage(handler, 304, 0L);
            }
        } else if (ordinal == 4) {
            DelayConnectThread thread = workerThread;
            if (thread != null) {
                thread.cancel();
            }
            miracastManager2.confirmPending();
            DeviceEventHandler handler = eventHandler;
            if (handler != null) {
                sendDelayedMessage(handler, 304, 0L);
            }
        } else {
            logger.debug("PlayerSourceManager", "castDisconnectAsy protocol type is invalid.");
            return false;
        }
        return true;
    }

    public final void init(Context context) {
        logger.debug("PlayerSourceManager", "init in isInit = " + initialized);
        if (initialized) {
            logger.debug("PlayerSourceManager", "has init and return");
            return;
        }

        // Only the application context is kept, so this long-lived object does not hold on to the
        // caller's Activity.
        this.context = context.getApplicationContext();
        this.deviceCapability = EventSender.getInstance(this.context);
        this.networkManager = NetworkMgr.getInstance(this.context);
        this.networkManager.refreshWifiP2pInfo();
        this.networkManager.resetWifiLock();

        dlnaManager.init(context);
        miracastManager2.init(context, this);
        networkManager.registerListener(networkListener);
        miracastManager2.addStateCallback(this);
        torriNiaManager.addListener(playerListener);
        welinkManager.setContext(context);
        torriNiaManager.init(context, uiHandler, serviceHandler);
        serviceManager.attachContext(context);
        deviceManager = new DeviceManager(context, dlnaManager, miracastManager2, welinkManager);
        deviceManager.setTorriNiaManager(torriNiaManager);
        deviceManager.addListener(this);
        deviceStatusManager = DataBaseManager.getInstance(context);
        castStateManager.register(context, deviceManager);

        boolean screenUnlocked = false;
        if (this.context != null && ((PowerManager) this.context.getSystemService("power")).isScreenOn()) {
            if (!((KeyguardManager) this.context.getSystemService("keyguard")).isKeyguardLocked()) {
                screenUnlocked = true;
            }
        }
        // connected is true unless, at init time, the screen is on and the keyguard is unlocked.
        connected = !screenUnlocked;

        logger.info("PlayerSourceManager", "registerMultiUserBroadcastReceiver in");
        // The receiver is registered at most once, and a null context skips it.
        if (multiUserReceiver == null && this.context != null) {
            multiUserReceiver = new MultiUserReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ReflectIntent.getUserSwitchedAction());
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(Intent.ACTION_REBOOT);
            this.context.registerReceiver(multiUserReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        projectionSink = new PowerKitHelper(context);
        miracastStatus = miracastManager2.getMiraDeviceStatus();
        setUsingCapability(android.os.Process.myPid(), 45);

        // eventHandler is created here. castPlay posts to it without a null check, so it relies on
        // init having run.
        eventHandlerThread = new HandlerThread("EventHandleThread");
        eventHandlerThread.start();
        eventHandler = new DeviceEventHandler(eventHandlerThread.getLooper());
        castPlusManager.init(context);
        miracastManager2.setConnectionStateListener(connectionListener);
        dlnaManager.setStateListener(connectionListener);
        miracastManager.setIsUserAgreeDisclaimer(UtilTools.isDisclaimerAgreed(this.context));
        currentDevice = new ReflectDisplayManager(this.context.getSystemService("display"));
        initialized = true;

        apReceiver = new ApStateReceiver();
        // apInitialized keeps the AP state receiver from being registered a second time.
        if (!apInitialized) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            this.context.registerReceiver(apReceiver, filter, Context.RECEIVER_EXPORTED);
            apInitialized = true;
        }

        this.wifiP2pManager = (WifiP2pManager) this.context.getSystemService("wifip2p");
        this.p2pChannel = wifiP2pManager.initialize(this.context, this.context.getMainLooper(), null);

        SuperDeviceManager.getInstance().init(context);

        logger.debug("PlayerSourceManager", "registerVerticalInwardFoldListener in");
        // Non-fold devices return here, so anything placed below runs only on vertical inward fold
        // devices.
        if (!UtilTools.isVerticalInwardFoldDevice()) {
            logger.debug("PlayerSourceManager",
                    "not verticalInward fold screen, no need to register listener.");
            return;
        }
        if (foldModeListener == null) {
            foldModeListener = new FoldDisplayListener();
            HwFoldScreenManagerEx.registerFoldDisplayMode(foldModeListener);
            logger.debug("PlayerSourceManager", "registerVerticalInwardFoldListener out");
        }
    }

    public final int sendTorriNiaData(int pid, int type, int flag, byte[] data) {
        TorriNiaManager manager = torriNiaManager;
        if (manager == null) {
            // -1 means no TorriNia manager is available.
            return -1;
        }
        return manager.sendData(pid, type, flag, data);
    }

    public final boolean castPlay(int pid, PlayInfo playInfo) {
        logger.info("PlayerSourceManager", "castPlay in");
        // When app stream over TorriNia is connected for this pid, it wins over DLNA.
        if (isCastPlusAppStreamConnected(pid)) {
            return torriNiaManager.play(pid, playInfo);
        }
        DlnaControllerManager manager = dlnaManager;
        if (manager != null) {
            // DLNA play needs the caller's player listener. Without it the caller gets error
            // 3600/101 and nothing is queued.
            if (!manager.hasPlayerListener(pid)) {
                logger.error("PlayerSourceManager", "dlna play fail because caller has not register listener");
                MiracastCallbackManager.getInstance()
                        .dispatchErrorToCaller(pid, new ErrorInfoEvent(3600, 101, "IAidlMediaPlayerListener unregistered."));
                return false;
            }
            if (playInfo == null) {
                logger.error("PlayerSourceManager", "dlna play fail because playInfo is null");
                return false;
            }
            Message message = eventHandler.obtainMessage();
            message.what = 305;
            message.obj = playInfo;
            message.arg1 = pid;
            Handler handler = eventHandler;
            // Any queued play request is dropped, so only the latest PlayInfo is processed.
            handler.removeMessages(305);
            handler.sendMessage(message);
            return true;
        }
        logger.error("PlayerSourceManager", "castPlay failed because mTorriNiaManager is null or not connected");
        return false;
    }

    public final boolean notifyTorriNiaInfo(String typeName, int type) {
        return torriNiaManager.setCapability(typeName, type);
    }

    public final boolean sendAuthInfo(int pid, AuthenticationInfo authInfo) {
        return torriNiaManager.sendAuthInfo(pid, authInfo);
    }

    /**
     * Dialog type 1 is the authentication prompt and type 2 the uncertified-device prompt. Returns
     * false only for null input, another dialog type, or unparsable JSON. Unexpected buttons are
     * logged and still return true.
     */
    public final boolean chooseDialogResult(DialogInfo dialogInfo) {
        if (dialogInfo == null) {
            logger.error("PlayerSourceManager", "dialogInfo is not available");
            return false;
        }
        int buttonClickEvent = dialogInfo.getButtonClickEvent();
        int dialogType = dialogInfo.getDialogType();
        if (dialogType != 1) {
            if (dialogType != 2) {
                return false;
            }
            // Button 3 confirms the uncertified device, while buttons 2 and 4 both end the current
            // process.
            if (buttonClickEvent == 3) {
                confirmUncertifiedDevice();
            } else if (buttonClickEvent != 2 && buttonClickEvent != 4) {
                LogMessages.warnConcatInt("Dialog uncertified button type is out of expect. Type is ", buttonClickEvent,
                        logger, "PlayerSourceManager");
            } else {
                disconnectCurrentProcess();
            }
            return true;
        }
        if (buttonClickEvent == 1) {
            try {
                // A missing "code" key does not fail here; only malformed JSON returns false.
                sendAuthCode(new JSONObject(dialogInfo.getJsonStringInfo()).optString("code"));
            } catch (JSONException e) {
                logger.error("PlayerSourceManager", "ERROR : chooseDialogResult throws a JSONException");
                return false;
            }
        } else if (buttonClickEvent == 2) {
            disconnectCurrentProcess();
        } else {
            LogMessages.warnConcatInt("Dialog Auth button type is out of expect. Type is ", buttonClickEvent, logger,
                    "PlayerSourceManager");
        }
        return true;
    }

    public final boolean isBusinessInProcess() {
        TorriNiaManager manager = torriNiaManager;
        int connectionNum;
        // A missing TorriNia manager counts as zero connections.
        if (manager != null) {
            connectionNum = manager.getConnectionNum();
        } else {
            connectionNum = 0;
        }
        boolean casting = isCasting();
        logger.info("PlayerSourceManager", "isBusinessInProcess, isCasting " + casting + ", connection num " + connectionNum);
        return casting || connectionNum != 0;
    }

    public final String setConfigInfo(ConfigInfo info) {
        logger.debug("PlayerSourceManager", "setConfigInfo in.");
        // A null argument leaves the previous configInfo in place.
        if (info == null) {
            return null;
        }
        configInfo = info;
        String deviceId = info.getDeviceId();
        // Only trusted packages get the full device id; all others get the anonymized form.
        return !UtilTools.isTrustedPackage(configInfo.getPackageName()) ? UtilTools.convertToClientId(deviceId) : deviceId;
    }

    public final boolean isCastPlusAppStreamConnected(int pid) {
        if (!FeatureConfig.isAppStreamSupported) {
            logger.info("PlayerSourceManager", "does not support appStream capability, go by DLNA.");
            return false;
        }
        if (torriNiaManager != null) {
            DeviceManager manager = deviceManager;
            if (manager != null && manager.getTargetDevice() != null) {
                PlayerMediaInfo info = mediaInfo;
                // A video with a remote URL (not starting with "/") stays on DLNA even when app
                // stream is available.
                if (info != null && info.getCurrMediaType() == EHwMediaInfoType.VIDEO && info.getUrl() != null
                        && !info.getUrl().startsWith("/")) {
                    logger.info("PlayerSourceManager", "current resource play by DLNA.");
                    return false;
                }
                DeviceInfo2 targetDevice = deviceManager.getTargetDevice();
                // Bit 0x10 must be set in the target's capability flags. For example, 0x13 & 0x10
                // = 0x10 passes, while 0x0F fails.
                if (targetDevice.getCapability() != null && torriNiaManager.isConnected(pid)
                        && (targetDevice.getCapability().getFlags() & 0x10) != 0) {
                    logger.info("PlayerSourceManager", "isCastPlusAppStreamConnected in");
                    return true;
                }
                return false;
            }
        }
        logger.info("PlayerSourceManager", "manager is null or target device is null, return.");
        return false;
    }

    public final void setDeviceStatus(int status) {
        deviceStatus = status;
    }

    @Override
    public final void onFailed(ESyncFailedType type, SyncFaildMessage message) {
        logger.debug("PlayerSourceManager", "onFailed in");
    }

    @Override
    public final void onMediaChanged(MediaInfo info) {
        logger.debug("PlayerSourceManager", "onMediaChanged in");
        dlnaManager.refreshMediaInfo();
    }

    @Override
    public final void onPositionChanged(PositionInfo position) {
        if (position == null) {
            logger.warn("PlayerSourceManager", "position is null, return directly.");
            return;
        }
        int realTime = TimeUtils.parseSeconds(position.getRelTime());
        int trackDuration = TimeUtils.parseSeconds(position.getTrackDur());
        // Both times zero means the update carries nothing usable, so the stored position stays
        // unchanged.
        if (trackDuration == 0 && realTime == 0) {
            logger.warn("PlayerSourceManager", "trackDuration is 0, it is invalid, realTime is 0.");
            return;
        }
        // A relative time past the duration counts as a stale reading: only the track fields are
        // refreshed, and the stored relative time is kept.
        if (trackDuration != 0 && realTime > trackDuration) {
            positionInfo.setTrackDur(position.getTrackDur());
            positionInfo.setTrackMetaData(position.getTrackMetaData());
            positionInfo.setTrackURI(position.getTrackURI());
            return;
        }
        positionInfo = position;
        // When the DLNA manager consumes the update, the grab check and the left-time calculation
        // are skipped.
        if (dlnaManager.handlePositionChanged(position)) {
            return;
        }
        int duration = TimeUtils.parseSeconds(positionInfo.getTrackDur());
        int current = TimeUtils.parseSeconds(positionInfo.getRelTime());
        String trackURI = position.getTrackURI();
        String localIp = NetworkMgr.getInstance(context).getLocalIpAddress();
        MediaInfo info = new PlayerMediaInfo();
        // The URL is read while holding the mediaInfo lock, so the read is ordered with other code
        // that synchronizes on mediaInfo.
        synchronized (mediaInfo) {
            info.setUrl(mediaInfo.getUrl());
        }
        // the renderer is playing something other than the media this source sent
        if (trackURI != null && localIp != null && !((!info.isLocalFile() || trackURI.contains(localIp))
                && (info.isLocalFile() || trackURI.equals(info.getUrl())))) {
            logger.debug("PlayerSourceManager", "media stop grabed");
            if (dlnaManager.getCallerPid() > 0) {
                sendPlayerEvent(dlnaManager.getCallerPid(), 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_GRABED");
            }
            return;
        }
        if (dlnaManager.getCallerPid() > 0) {
            sendPlayerEvent(dlnaManager.getCallerPid(), 2004, null);
        }
        // Example: duration 300 and current 120 give leftTime 180, in the units parseTime returns.
        leftTime = duration - current;
        LogMessages.debugAppendInt(new StringBuilder("onPositionChanged, trackDuration - realTime = "), leftTime, logger,
                "PlayerSourceManager");
    }
}
