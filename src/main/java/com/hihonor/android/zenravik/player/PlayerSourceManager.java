package com.hihonor.android.zenravik.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.ConnectionManager;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import connectinfo.ConnectInfoManager;
import app.database.ConnectionRecord2;
import app.database.DataBaseManager;
import device.TorriNiaDevice;
import history.HistoryManager;
import history.HistoryRecord;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.power.PowerKitHelper;
import app.torrinia.reporter.EventReporter;
import session.SessionHelper;
import executor.TaskExecutor;
import app.util.UtilTools;
import projection.HonorDevice;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import zenravik.util.LooperHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A single shared instance; the private constructor keeps other classes from creating one.
 */
public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback, DeviceManager.DeviceListener {

    private final class FoldDisplayListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        FoldDisplayListener() {}

        public final void onScreenDisplayModeChange(int displayMode) {
            LogMessages.infoConcatInt("onScreenDisplayModeChange in, displayMode: ", displayMode, logger, "PlayerSourceManager");
            // Only display mode 2, which the log calls DISPLAY_MODE_MAIN, disconnects the current
            // process; every other mode is ignored.
            if (displayMode != 2) {
                logger.warn("PlayerSourceManager", "onScreenDisplayModeChange, not DISPLAY_MODE_MAIN.");
                return;
            }
            PlayerSourceManager.this.disconnectCurrentProcess();
            logger.info("PlayerSourceManager", "onScreenDisplayModeChange out");
        }
    }

    /**
     * PlayerEventListener which Used to update the internal listener list.
     */
    public interface PlayerEventListener {
        /**
         * onError
         *
         * @param msg
         *            String
         */
        default void onError(String msg) {}

        /**
         * onDeviceUpdated
         *
         * @param reason
         *            int
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onDeviceUpdated(int reason, DeviceInfo2 deviceInfo2) {}

        /**
         * onDisconnected
         *
         * @param reason
         *            int
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onDisconnected(int reason, DeviceInfo2 deviceInfo2) {}

        /**
         * onConnected
         *
         * @param reason
         *            int
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onConnected(int reason, DeviceInfo2 deviceInfo2) {}

        /**
         * onPause
         *
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onPause(DeviceInfo2 deviceInfo2) {}

        /**
         * onDeviceStateChanged
         *
         * @param reason
         *            int
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onDeviceStateChanged(int reason, DeviceInfo2 deviceInfo2) {}

        /**
         * onConnecting
         *
         * @param reason
         *            int
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onConnecting(int reason, DeviceInfo2 deviceInfo2) {}

        /**
         * onPlaying
         *
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onPlaying(DeviceInfo2 deviceInfo2) {}

        /**
         * onConnectFail
         *
         * @param reason
         *            int
         * @param deviceInfo2
         *            DeviceInfo2
         */
        default void onConnectFail(int reason, DeviceInfo2 deviceInfo2) {}
    }

    /**
     * Listener of connection state changes.
     */
    public interface ConnectionStateListener {
        /**
         * onConnectionStateChanged
         *
         * @param state
         *            ConnectionState
         */
        void onConnectionStateChanged(ConnectionState state);
    }

    /**
     * ConnectionCallback used in callback mode.
     */
    public interface ConnectionCallback {
        /**
         * onDeviceIdChanged
         *
         * @param stringExtra
         *            String
         */
        void onDeviceIdChanged(String stringExtra);

        /**
         * onConnectionChanged
         *
         * @param isConnected
         *            boolean
         */
        void onConnectionChanged(boolean isConnected);

        /**
         * onConnectTimeout
         *
         * @param deviceName
         *            String
         */
        void onConnectTimeout(String deviceName);

        /**
         * onConnectingDevice
         *
         * @param device
         *            DeviceInfo2
         */
        void onConnectingDevice(DeviceInfo2 device);

        /**
         * onConnecting
         *
         * @param connectingDevice
         *            DeviceInfo2
         */
        void onConnecting(DeviceInfo2 connectingDevice);

        /**
         * onConnectFailed
         *
         * @param device
         *            DeviceInfo2
         */
        void onConnectFailed(DeviceInfo2 device);

        /**
         * onDeviceError
         *
         * @param device
         *            DeviceInfo2
         * @param reason
         *            String
         */
        void onDeviceError(DeviceInfo2 device, String reason);

        /**
         * onAllDisconnected
         */
        void onAllDisconnected();
    }

    /**
     * Holds one device and status for a single report. Both fields are filled by
     * reportConnectionStatus before it runs.
     */
    private final class StatusReportRunnable implements Runnable {
        /**
         * device
         */
        private TorriNiaDevice device;

        /**
         * status
         */
        private ConnectionState.EStatus status;

        StatusReportRunnable() {}

        @Override
        public final void run() {
            logger.info("PlayerSourceManager", "execute " + status + " status report runnable with device secondId: "
                + HwReflectUtil.maskLastTwo(device.getDisplayName()));
            // Branches on the enum's declaration order, not its names: reordering
            // ConnectionState.EStatus changes which branch runs. Only ordinals 0 and 2 act; every
            // other status is just logged.
            switch (status.ordinal()) {
                case 0:
                    AllConnectManager.notifyConnectStateChange(device.getDisplayName(), 0);
                    AllConnectManager.unregister(device.getDisplayName());
                    break;
                // Registration comes before the state 2 notice, and unregistration after the state
                // 0 notice, so the name is registered whenever a state is sent for it.
                case 2:
                    castNotifier.register(device.getDisplayName());
                    AllConnectManager.notifyConnectStateChange(device.getDisplayName(), 2);
                    break;
                default:
                    logger.info("PlayerSourceManager", "the current " + status + " should not executed.");
                    break;
            }
        }
    }

    /**
     * Starts all engines off the main thread and times the start from onPreExecute to
     * onPostExecute.
     */
    private final class StartDlnaAsyncTask extends AsyncTask<Void, Void, Void> {
        /**
         * startTime
         */
        private long startTime = 0L;

        StartDlnaAsyncTask() {
        }

        @Override
        protected Void doInBackground(Void... voidArr) {
            startAllEngines(PlayerSourceManager.this);
            // Cleared only after the engines have started, so a new start call cannot overlap this
            // one.
            isCallingStartMethod = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void nul) {
            long currentTimeMillis = System.currentTimeMillis() - startTime;
            logger.debug("PlayerSourceManager", "dlna started, duration = " + currentTimeMillis);
        }

        @Override
        protected void onPreExecute() {
            startTime = System.currentTimeMillis();
        }
    }

    // ==================== 成员 ====================

    private static String sessionCode;

    static Logger logger = Logger.getInstance();

    /**
     * a single instance of Singleton mode
     */
    private static PlayerSourceManager instance = null;

    private static boolean audioEnabled = true;

    private AsyncTask dlnaStopTask;

    private AsyncTask dlnaTask;

    private PowerKitHelper powerKitHelper;

    private String playUrl;

    private WifiP2pManager wifiP2pManager;

    private int deviceStatus;

    private BroadcastReceiver apReceiver;

    private Context context;

    private ConfigInfo configInfo;

    DeviceManager deviceManager;

    private HistoryRecord historyRecord;

    private NetworkMgr networkManager;

    private HwMediaInfo currentMediaInfo;

    private int activePid = -1;

    private WifiP2pManager.Channel p2pChannel = null;

    private boolean apInitialized = false;

    private SessionHelper sessionHelper = null;

    /**
     * Accessed from handlers and callbacks on different threads, hence the synchronized wrapper.
     */
    private List listeners = Collections.synchronizedList(new ArrayList<>(10));

    private final Map deviceMap = Collections.synchronizedMap(new HashMap<>(10));

    private final Map sessionMap = Collections.synchronizedMap(new HashMap<>(10));

    private MediaStateListener networkListener = new MediaStateListener();

    private PositionInfo positionInfo = new PositionInfo();

    private VolumeInfo volumeInfo = new VolumeInfo();

    boolean enterDlna = false;

    private int retryCount = 0;

    final Object dlnaContainerLock = new Object();

    private boolean pendingFlag = false;

    private Handler serviceHandler = null;

    private boolean isStopping = false;

    private boolean isScanning = false;

    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private int leftTime = -1;

    private int mediaType = 0;

    private ETransportState transportState = ETransportState.STOPPED;

    private int deviceFlag = 1;

    private int checkCount = 0;

    private boolean apWaiting = false;

    private boolean volumeChanged = false;

    private DelayConnectThread workerThread = null;

    private MultiUserReceiver multiUserReceiver = null;

    private DataBaseManager deviceStatusManager = null;

    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();

    private int deviceSize = 0;

    private HwMiracastStateCallback.EMiracastStatus miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;

    private boolean connected = false;

    private int connectedPid = -1;

    private int waitingPid = -1;

    private EProjectionMode projectionMode = EProjectionMode.MIRROR;

    private DeviceInfo2 currentPlayer = null;

    private String connectType = "UNKNOW";

    private String currentDeviceName = "UNKNOW";

    /**
     * Volatile because it is written by the AsyncTask worker and the timeout handler and read on
     * other threads.
     */
    private volatile boolean isCallingStartMethod = false;

    private long connectStartTime = 0L;

    private long connectDuration = 0L;

    private DeviceEventHandler eventHandler = null;

    private HandlerThread eventHandlerThread = null;

    private DeviceInfo2 waitingDevice = null;

    private int currentPid = 0;

    private boolean connecting = false;

    private FoldDisplayListener foldModeListener = null;

    /**
     * Message 0 applies for the power resource and keeps renewing it, 1 releases it, and 2
     * forwards a TorriNiaDevice to the smart home jump.
     */
    private Handler kitHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            int what = message.what;
            PlayerSourceManager manager = PlayerSourceManager.this;
            if (what == 0) {
                logger.debug("PlayerSourceManager", "mKitHandler APPLY_FOR_RESOURCE in");
                // Messages 0 and 1 both clear pending 0 and 1 first, so a renewal and a release
                // are never queued together and the latest request wins.
                manager.kitHandler.removeMessages(0);
                manager.kitHandler.removeMessages(1);
                // apply again before the granted resource runs out
                if (manager.powerKitHelper != null && manager.powerKitHelper.applyForResource()) {
                    // 1680000 ms is 28 minutes. The message re-posts itself only while
                    // applyForResource() succeeds, so a single failure ends the renewal chain
                    // until message 0 is sent again.
                    manager.kitHandler.sendEmptyMessageDelayed(0, 1680000L);
                }
            } else if (what == 1) {
                logger.debug("PlayerSourceManager", "mKitHandler UNAPPLY_FOR_RESOURCE in");
                manager.kitHandler.removeMessages(0);
                manager.kitHandler.removeMessages(1);
                if (manager.powerKitHelper != null) {
                    manager.powerKitHelper.unapplyForResource();
                }
            } else if (what == 2) {
                logger.debug("PlayerSourceManager", "mKitHandler MSG_BROADCAST_TO_SMARTHOME in ");
                // Message 2 is ignored unless it carries a TorriNiaDevice; any duplicates still
                // pending are dropped before the jump.
                if (message.obj instanceof TorriNiaDevice) {
                    manager.kitHandler.removeMessages(2);
                    logger.info("PlayerSourceManager", "mKitHandler send MSG_BROADCAST_TO_SMARTHOME.");
                    jumpToSmartHome(manager.context, (TorriNiaDevice) message.obj);
                }
            }
        }
    };

    private EngineHandler messageHandler = new EngineHandler();

    private LooperHandler looperHandler = new LooperHandler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            BaseBundle data = message.getData();
            int what = message.what;
            // Messages without a data bundle are dropped. A missing EVENT_CURR_PID reads as 0 and
            // a missing EVENT_TYPE as null.
            if (data != null) {
                int pid = data.getInt("EVENT_CURR_PID");
                String eventType = data.getString("EVENT_TYPE");
                notifyClient(PlayerSourceManager.this, pid, what, eventType);
            }
        }
    };

    /**
     * Message 0 ends a Miracast connect attempt, 1 ends a DLNA play attempt, 2 restarts the Wi-Fi
     * display scan, and 3 clears a device left waiting after a conflict.
     */
    private Handler connectionTimeoutHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            int what = message.what;
            PlayerSourceManager manager = PlayerSourceManager.this;
            if (what == 0) {
                logger.debug("PlayerSourceManager", "connectionTimeoutHandler miracast connect timeout");
                ProjectionDevice device = manager.deviceManager.getConnectingDevice();
                // The connecting device is cleared before the failure events and timeout callbacks
                // fire, so they observe no connecting device.
                manager.deviceManager.setConnectingDevice(null);
                if (device != null) {
                    manager.miracastManager.onConnectionStatusChanged(
                        new ConnectionStatusEvent(3102, device, 0, EProjectionMode.MIRROR));
                    manager.miracastManager.onDeviceEvent(3004, device);
                    manager.miracastManager.onConnectionFailed(3004, -1, device.getDeviceName(), device.getIndication());
                    // Every entry of listeners is cast to ConnectionCallback, so an entry of any
                    // other type throws ClassCastException here.
                    for (ConnectionCallback callback : (List<ConnectionCallback>) manager.listeners) {
                        callback.onConnectTimeout(device.getDeviceName());
                    }
                }
                if (manager.miracastManager2 != null && manager.miracastManager2.isWifiDisplayScanning()) {
                    logger.debug("PlayerSourceManager", "miracast connect timeout, stop scan");
                    manager.miracastManager2.stopWifiDisplayScan();
                }
                // Cleared even when there was no connecting device.
                manager.waitingDevice = null;
            } else if (what == 1) {
                manager.deviceManager.setConnectingDevice(null);
                manager.miracastManager.onEventUpdate(2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_PUSH_FAILED");
                // Clearing the flag lets the next DLNA start call proceed after a play timeout.
                manager.isCallingStartMethod = false;
                logger.debug("PlayerSourceManager", "connectionTimeoutHandler, dlna play timeout");
            } else if (what == 2) {
                if (manager.miracastManager2 == null) {
                    logger.error("PlayerSourceManager", "mMiracastManager is null");
                    return;
                }
                boolean isScanning = manager.miracastManager2.isWifiDisplayScanning();
                logger.debug("PlayerSourceManager", "no miracast device, now isWifiDisplayScanning is " + isScanning);
                // A scan is started only when none is running, so repeated message 2 never stacks
                // scans.
                if (!isScanning) {
                    manager.miracastManager2.startWifiDisplayScan();
                }
            } else if (what == 3) {
                logger.debug("PlayerSourceManager", "connectionTimeoutHandler conflict waiting timeout");
                clearWaitingDevice(manager);
            }
        }
    };

    private PlayerEventListener playerEventListener = new PlayerEventListener() {
        @Override
        public final void onDisconnected(int reason, DeviceInfo2 device) {
            logger.debug("PlayerSourceManager", "onDisconnected in");
            String deviceId = device.getDeviceId();
            ConnectionState.EStatus status = ConnectionState.EStatus.DISCONNECTED;
            PlayerSourceManager manager = PlayerSourceManager.this;
            notifyConnectionState(manager, deviceId, status);
            updateDeviceStatus(manager, device, 0);
            reportConnectionStatus(manager, device, status, reason);
            DeviceInfo2 target = manager.deviceManager.getTargetDevice();
            if (target != null && target.isTorriNiaDevice()) {
                logger.debug("PlayerSourceManager", "onDisconnected in, is torrinia device");
                if (device.getCastPlusDevice() != null && device.getCastPlusDevice().getDeviceType() == 7) {
                    releaseTorriNiaSession(manager);
                }
            }
            // Connection state is cleared for every disconnect, and message 306 follows 200 ms
            // later, after the clearing.
            clearConnectionState(manager);
            sendDelayedMessage(manager, manager.eventHandler, 306, 200L);
        }

        @Override
        public final void onConnected(int reason, DeviceInfo2 device) {
            logger.debug("PlayerSourceManager", "CAST+ connected.");
            String deviceId = device.getDeviceId();
            ConnectionState.EStatus status = ConnectionState.EStatus.CONNECTED;
            PlayerSourceManager manager = PlayerSourceManager.this;
            notifyConnectionState(manager, deviceId, status);
            // Status codes passed to updateDeviceStatus in this listener: 0 on disconnect or
            // failure, 1 on connect, 2 while connecting.
            updateDeviceStatus(manager, device, 1);
            if (UtilTools.isCastTipEnabled()) {
                CastTipManager.getInstance().showConnectedTip();
            }
            reportConnectionStatus(manager, device, status, reason);
            if (device.getCastPlusDevice() != null) {
                logger.info("PlayerSourceManager", "store Torrinia device as lastconnected devices.");
                saveTorriNiaConnectionRecord(manager, device.getCastPlusDevice());
            }
            DeviceInfo2 target = manager.deviceManager.getTargetDevice();
            if (target instanceof HonorDevice) {
                // The target takes the connected device's id, so later lookups by id find it.
                if (!Objects.equals(target.getDeviceId(), device.getDeviceId())) {
                    ((HonorDevice) target).setDeviceId(device.getDeviceId());
                }
                // Without connect info the method returns here, so neither the remote control
                // listener nor the hwTv play event is set up.
                if (ConnectInfoManager.getInstance().getConnectInfo() == null) {
                    logger.warn("PlayerSourceManager", "cast+ is connected, but no connect info");
                    return;
                }
                // Capability 8 is removed from the target whenever the connection type is anything
                // but P2P; the log calls it DLNA over P2P.
                if (!"P2P".equals(ConnectInfoManager.getInstance().getConnectInfo().getType().name())) {
                    logger.info("PlayerSourceManager", "remove dlna over p2p capability of hwtv");
                    ((HonorDevice) target).removeCapability(8);
                    manager.miracastManager.onDeviceChanged(3008, target);
                }
            }
            if (manager.isAppStreamCasting(android.os.Process.myPid())) {
                // The remote control listener is registered only while this process itself is
                // app-stream casting.
                RemoteControlListener listener = manager.new RemoteControlListener();
                manager.registerMediaPlayerListener(android.os.Process.myPid(), listener);
                logger.info("PlayerSourceManager", "registerMediaPlayerListener");
            }
            notifyHwTvConnected(manager);
        }

        @Override
        public final void onPause(DeviceInfo2 device) {
            if (device.getCastPlusDevice() != null) {
                logger.info("PlayerSourceManager", "CAST+ onPause.");
                // Sub type 156 devices get cast state 3002 on pause and 3001 while connecting or
                // playing.
                if (device.getCastPlusDevice().getDeviceSubType() == 156) {
                    UtilTools.notifyCastState(PlayerSourceManager.this.context, 3002);
                }
            }
        }

        @Override
        public final void onConnecting(int reason, DeviceInfo2 device) {
            logger.debug("PlayerSourceManager", "CAST+ onConnecting.");
            if (device != null) {
                String deviceId = device.getDeviceId();
                ConnectionState.EStatus status = ConnectionState.EStatus.CONNECTING;
                PlayerSourceManager manager = PlayerSourceManager.this;
                notifyConnectionState(manager, deviceId, status);
                updateDeviceStatus(manager, device, 2);
                if (device.getCastPlusDevice() == null) {
                    return;
                }
                if (device.getCastPlusDevice().getDeviceSubType() == 156) {
                    UtilTools.notifyCastState(manager.context, 3001);
                }
            }
        }

        @Override
        public final void onPlaying(DeviceInfo2 device) {
            if (device.getCastPlusDevice() != null) {
                logger.info("PlayerSourceManager", "CAST+ onPlaying.");
                PlayerSourceManager manager = PlayerSourceManager.this;
                refreshPhoneView(manager);
                if (device.getCastPlusDevice().getDeviceSubType() == 156) {
                    UtilTools.notifyCastState(manager.context, 3001);
                }
            }
        }

        @Override
        public final void onConnectFail(int reason, DeviceInfo2 device) {
            logger.debug("PlayerSourceManager", "onConnectFail in");
            String deviceId = device.getDeviceId();
            ConnectionState.EStatus status = ConnectionState.EStatus.DISCONNECTED;
            PlayerSourceManager manager = PlayerSourceManager.this;
            notifyConnectionState(manager, deviceId, status);
            updateDeviceStatus(manager, device, 0);
            if (UtilTools.isCastTipEnabled()) {
                CastTipManager.getInstance().showTip(manager.context.getString(2131623975));
            }
            DeviceInfo2 target = manager.deviceManager.getTargetDevice();
            if (target != null && target.isTorriNiaDevice()) {
                logger.debug("PlayerSourceManager", "onConnectFail in, is torrinia device");
                // The TorriNia session is released only for reasons 1, 4, 5, 6 and 10, yet
                // connection state is cleared for any reason when the target is a TorriNia device.
                if (device.getCastPlusDevice() != null && device.getCastPlusDevice().getDeviceType() == 7
                    && (reason == 1 || reason == 5 || reason == 6 || reason == 4 || reason == 10)) {
                    releaseTorriNiaSession(manager);
                }
                clearConnectionState(manager);
            }
        }
    };

    private ConnectionStateListener connectionStateListener = new ConnectionStateListener() {
        @Override
        public final void onConnectionStateChanged(ConnectionState state) {
            PlayerSourceManager manager = PlayerSourceManager.this;
            // The state is always forwarded; a CONNECTED state whose device id is unknown is only
            // logged.
            manager.connectionManager.updateState(state);
            if (state.getStatus() == ConnectionState.EStatus.CONNECTED
                && manager.deviceManager.getDeviceById(state.getDeviceId()) == null) {
                logger.error("PlayerSourceManager", "device is null");
            }
        }
    };

    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();

    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();

    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();

    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();

    TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();

    private EventReporter eventReporter = EventReporter.getInstance();

    private AllConnectManager castNotifier = AllConnectManager.getInstance();

    private ProjectionController projectionController = ProjectionController.getInstance();

    private ConnectionManager connectionManager = ConnectionManager.getInstance();

    private HistoryManager historyManager = HistoryManager.getInstance();

    private PlayerSourceManager() {}

    static void reportConnectionStatus(PlayerSourceManager manager, DeviceInfo2 device,
        ConnectionState.EStatus status, int reason) {
        LogMessages.infoConcatInt("current reason: ", reason, logger, "PlayerSourceManager");
        // only TorriNia devices of type 7 and sub type 156 are reported; a connection only with reason 14
        if (!(status == ConnectionState.EStatus.CONNECTED && reason != 14 || device.getCastPlusDevice() == null
            || device.getCastPlusDevice().getDeviceType() != 7 || device.getCastPlusDevice().getDeviceSubType() != 156)) {
            // Both fields are set before the runnable is handed to TaskExecutor, so run() never
            // sees a null device or status.
            StatusReportRunnable runnable = manager.new StatusReportRunnable();
            runnable.device = device.getCastPlusDevice();
            runnable.status = status;
            TaskExecutor.getInstance().execute(runnable);
        }
    }

    private void startDlnaOverLan() {
        logger.debug("PlayerSourceManager", "startDlnaOverLan");
        // Runs only when DLNA over P2P is up, no start is in progress and no start call is in
        // flight.
        if ((isCallingStartMethod) || !dlnaManager.isDlnaOverP2pStarted() || dlnaManager.isStarting()) {
            return;
        }
        // Set before the restart so repeated calls return early. It is cleared at the end of
        // StartDlnaAsyncTask.doInBackground and by the DLNA play timeout.
        isCallingStartMethod = true;
        // Network listening is stopped before the engines restart.
        dlnaManager.stopNetworkListening();
        stopEngine();
        startEngine();
    }

    static void saveTorriNiaConnectionRecord(PlayerSourceManager manager, TorriNiaDevice torriNiaDevice) {
        String currLastConnTime =
            new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
        logger.debug("PlayerSourceManager",
            "TorriNia device connection success, lastConnTime is " + currLastConnTime);
        if (torriNiaDevice == null || manager.deviceStatusManager == null) {
            return;
        }
        int status = manager.deviceStatusManager.getConnectionStatus(torriNiaDevice.getUuid());
        LogMessages.debugAppendInt(LogMessages.buildWithInt("this device status=", status, ", mDeviceStatus="),
            manager.deviceStatus, logger, "PlayerSourceManager");
        // A stored status of 1 is kept; any other stored value is replaced by deviceStatus.
        if (status != 1) {
            status = manager.deviceStatus;
        }
        ConnectionRecord2 record = new ConnectionRecord2(torriNiaDevice.getName(), torriNiaDevice.getUuid(),
            currLastConnTime, status);
        manager.deviceStatusManager.saveConnectionRecord(record);
    }

    private boolean isSupportAppStream(int pid, HwMediaInfo hwMediaInfo, EHwMediaInfoType hwMediaInfoType) {
        if (!CastUtils.isAppStreamEnabled) {
            logger.info("PlayerSourceManager", "does not support appStream capability, go by DLNA.");
            return false;
        }
        if (torriNiaManager == null || deviceManager.getTargetDevice() == null) {
            logger.info("PlayerSourceManager",
                "manager is null or target device is null, return.");
            return false;
        }
        DeviceInfo2 deviceInfo2 = deviceManager.getTargetDevice();
        // Needs a Cast+ device and a ready session for this pid before the capability bit is
        // checked.
        if (deviceInfo2.getCastPlusDevice() == null || !torriNiaManager.isSessionReady(pid)) {
            logger.info("PlayerSourceManager", "target device only support DLNA.");
            return false;
        }
        // 0x10: app stream capability of the target device
        if ((deviceInfo2.getCastPlusDevice().getCapability() & 0x10) != 0) {
            // True for UNKNOWN media, or for VIDEO whose URL starts with "/" (a local path such as
            // "/sdcard/a.mp4"). VIDEO with any other URL and every other type return false. A
            // VIDEO URL must be non-null.
            if (hwMediaInfoType != EHwMediaInfoType.UNKNOWN
                && (hwMediaInfoType != EHwMediaInfoType.VIDEO
                || !hwMediaInfo.getUrl().startsWith("/"))) {
                return false;
            }
            logger.info("PlayerSourceManager", "isSupportCastPlusAppStream in.");
            return true;
        }
        logger.info("PlayerSourceManager", "target device only support DLNA.");
        return false;
    }

    private void startDlnaOverP2pChecked() {
        logger.debug("PlayerSourceManager",
            "startDlnaOverP2p, isCallingStartMethod = " + this.isCallingStartMethod
            + ", isDlnaOverP2pStarted = " + dlnaManager.isDlnaOverP2pStarted()
            + ", isDlnaStarting = " + dlnaManager.isStarting());
        // While DLNA is still starting, the request is re-posted as message 310 (arg1 1, arg2 100)
        // after 100 ms instead of waiting here. eventHandler must be non-null at this point.
        if (dlnaManager.isStarting()) {
            Handler handler = this.eventHandler;
            Message msg = Message.obtain(handler, 310, 1, 100);
            handler.sendMessageDelayed(msg, 100L);
            return;
        }
        startDlnaOverP2p();
        // The engines restart only when DLNA over P2P is not started, not starting, and no start
        // call is in flight.
        if ((this.isCallingStartMethod) || dlnaManager.isDlnaOverP2pStarted()
            || dlnaManager.isStarting()) {
            return;
        }
        this.isCallingStartMethod = true;
        dlnaManager.startNetworkListening();
        stopEngine();
        startEngine();
    }

    /**
     * Acts only when the target is a HonorDevice.
     */
    static void notifyHwTvConnected(PlayerSourceManager manager) {
        DeviceInfo2 target = manager.deviceManager.getTargetDevice();
        if (!(target instanceof HonorDevice)) {
            return;
        }
        logger.info("PlayerSourceManager", "hwTv connect success, ready to play");
        // Iterating a Collections.synchronizedMap view needs the map's own lock held, or a
        // concurrent put or remove can throw ConcurrentModificationException.
        synchronized (manager.deviceMap) {
            for (Map.Entry entry : (Set<Map.Entry>) manager.deviceMap.entrySet()) {
                // Keys of deviceMap are Integer pids. getProcessName must return non-null here,
                // since equals is called on its result.
                int pid = (Integer) entry.getKey();
                Context context = manager.context;
                int defaultMode = UtilTools.defaultMode;
                boolean isDesktopMode = CastUtils.isDesktopMode;
                String process = UtilTools.getProcessName(context, pid);
                if (process.equals(CastUtils.moviePackageName)
                    || process.equals(CastUtils.videoPlayerPackageName)
                    || process.equals(CastUtils.musicPackageName)
                    || process.equals("com.android.mediacenter")
                    || (UtilTools.getProcessName(manager.context, pid)).equals("com.hihonor.photos")
                    || (UtilTools.getProcessName(manager.context, pid)).equals("com.hihonor.photos")) {
                    // Event 2000 goes only to the listed media and photo processes; other
                    // registered pids get nothing.
                    manager.sendEventMessage(pid, 2000, null);
                }
            }
        }
    }
}
