package com.hihonor.android.zenravik.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import common.FeatureConfig;
import zenravik.util.Logger;
import app.database.DataBaseManager;
import zenravik.linkspeed.LinkSpeedManager;
import app.logging.LogMessages;
import app.power.PowerKitHelper;
import projection.HonorDevice;
import app.reflect.ReflectDisplayManager;
import app.torrinia.reporter.EventReporter;
import app.util.UtilTools;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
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
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 播放源管理
 */
public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener,
    HwMiracastStateCallback, DeviceManager.DeviceListener {
    static Logger logger = Logger.getInstance();

    private AsyncTask dlnaStopTask;

    private PowerKitHelper projectionSink;

    private String playUrl;

    private WifiP2pManager wifiP2pManager;

    private BroadcastReceiver apReceiver;

    private Context context;

    private ConfigInfo configInfo;

    DeviceManager deviceManager;

    private NetworkMgr networkManager;

    private int activePid = -1;

    private boolean apInitialized = false;

    private ReflectDisplayManager currentDevice = null;

    /**
     * A synchronized wrapper still needs a manual lock on the list while iterating.
     */
    private List listeners = Collections.synchronizedList(new ArrayList(10));

    private final Map deviceMap = Collections.synchronizedMap(new HashMap(10));

    private MediaStateListener networkListener = new MediaStateListener();

    private PositionInfo positionInfo = new PositionInfo();

    private VolumeInfo volumeInfo = new VolumeInfo();

    final Object lock = new Object();

    private boolean initialized = false;

    private Handler serviceHandler = null;

    private boolean connected = false;

    private boolean pendingFlag = false;

    /**
     * Three worker threads are available. destroy() queues the DLNA release here.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    private int checkCount = 0;

    private ETransportState transportState = ETransportState.STOPPED;

    private int mediaType = 1;

    private int appStreamPid = 0;

    private boolean isScanning = false;

    private boolean pendingStop = false;

    private MultiUserReceiver multiUserReceiver = null;

    private DataBaseManager deviceStatusManager = null;

    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();

    private int retryCount = 0;

    private EMiracastStatus miracastStatus = EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;

    private int waitingPid = -1;

    private EProjectionMode projectionMode = EProjectionMode.MIRROR;

    private DeviceInfo2 waitingDevice = null;

    private volatile boolean isStarting = false;

    private DeviceEventHandler eventHandler = null;

    private HandlerThread eventHandlerThread = null;

    private DeviceInfo2 currentPlayer = null;

    private FoldDisplayListener foldModeListener = null;

    private EngineHandler messageHandler = new EngineHandler();

    private ConnectionStateListener connectionListener = new ConnectionStateListener() {
        /**
         * 连接状态更新回调
         *
         * @param event 连接状态事件
         */
        @Override
        public void onConnectionStateChanged(ConnectionState event) {
            // The state is always recorded first. The device lookup happens only for CONNECTED,
            // and an unknown device id is just logged.
            connectionManager.updateState(event);
            if (event.getStatus() == ConnectionState.EStatus.CONNECTED) {
                DeviceInfo2 target = deviceManager.getDeviceById(event.getDeviceId());
                if (target == null) {
                    logger.error("PlayerSourceManager", "device is null");
                    return;
                }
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

    private EventReporter castPlusManager = EventReporter.getInstance();

    /**
     * 反初始化
     */
    public void destroy() {
        logger.debug("PlayerSourceManager", "destroy in");
        if (!initialized) {
            logger.debug("PlayerSourceManager", "not init, destroy failed");
            return;
        }

        if (deviceManager != null) {
            DeviceInfo2 target = deviceManager.getTargetDevice();
            // Sync with a DMR target is stopped while the target is still known. The next two
            // calls drop that reference.
            if (target != null && target.isDmr()) {
                dlnaManager.stopSyncDevice(target.getDmrDevice());
            }
            setTargetDevice(null);
            deviceManager.clear();
        }

        miracastManager2.clearConnectionStateListener();
        dlnaManager.reset();

        // The receiver is unregistered only if it was registered. An IllegalArgumentException from
        // an unregistered receiver is ignored, and the fields are reset so the next destroy skips
        // this block.
        if (apInitialized && apReceiver != null) {
            try {
                context.unregisterReceiver(apReceiver);
            } catch (IllegalArgumentException e) {
                logger.debug("PlayerSourceManager", "unregisterApReceiver IllegalArgumentException");
            }
            apInitialized = false;
            apReceiver = null;
        }

        // This drops a pending message 11 so it cannot run against a torn-down manager.
        messageHandler.removeMessages(11);
        miracastManager2.removeStateCallback(this);
        torriNiaManager.removeListener(torriNiaEventListener);
        networkManager.unregisterListener(networkListener);

        miracastManager2.alertDialogTheme();

        welinkManager.stopDiscovery();//停止welink

        torriNiaManager.deInit();
        castStateManager.unregister();
        serviceManager.unregisterListener();
        SuperDeviceManager.getInstance().deInit();
        // 注销内折监听
        logger.debug("PlayerSourceManager", "unregisterVerticalInwardFoldListener in");
        // Only vertical inward fold devices register the fold listener, so other devices have
        // nothing to unregister.
        if (!UtilTools.isVerticalInwardFoldDevice()) {
            logger.debug("PlayerSourceManager", "not verticalInward fold screen, no need to unregister listener.");
        } else {
            if (foldModeListener == null) {
                logger.debug("PlayerSourceManager", "mFoldDisplayModeListener is null.");
            } else {
                HwFoldScreenManagerEx.unregisterFoldDisplayMode(foldModeListener);
                foldModeListener = null;
                logger.debug("PlayerSourceManager", "unregisterVerticalInwardFoldListener out");
            }
        }
        projectionSink = null;
        executor.execute(new Runnable() {
            /**
             * 要执行的操作
             */
            @Override
            public void run() {
                long beginTime = System.currentTimeMillis();
                // Release runs on the executor under lock, so destroy() returns before it
                // finishes. Other users of lock wait for the release, and initialized is already
                // false by then.
                synchronized (lock) {
                    dlnaManager.release();
                }

                long cost = System.currentTimeMillis() - beginTime;
                logger.debug("PlayerSourceManager", "destroy duration = " + cost);
            }
        });

        networkManager.setWifiLockHeld(false);
        initialized = false;

        logger.info("PlayerSourceManager", "unRegisterMultiUserBroadcastReceiver in");
        if (context != null && multiUserReceiver != null) {
            try {
                context.unregisterReceiver(multiUserReceiver);
            } catch (IllegalArgumentException e) {
                logger.debug("PlayerSourceManager", "unRegisterMultiUserBroadcastReceiver IllegalArgumentException");
            }
            multiUserReceiver = null;
        }
        dlnaHandler.sendEmptyMessage(1);

        // mediaInfo is its own lock. Other code touching it must synchronize on the same object.
        synchronized (mediaInfo) {
            mediaInfo.clsAllMediaInfo();
        }

        positionInfo.setTrackURI(null);
        volumeInfo.setCurrentVolume(-1);
        // quitSafely lets messages that are already due finish. The removal below then drops
        // anything still queued on eventHandler.
        if (eventHandlerThread != null) {
            boolean result = eventHandlerThread.quitSafely();
            logger.debug("PlayerSourceManager", "event handle thread quit return : " + result);
        }
        if (eventHandler != null) {
            eventHandler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 是否投屏连接状态
     *
     * @return boolean
     */
    public boolean isRendering() {
        if (deviceManager != null) {
            DeviceInfo2 target = deviceManager.getTargetDevice();

            if (target == null) {
                return false;
            }

            // HonorDevice targets and DMR targets count as rendering. No device
            // manager or no target means false.
            if (target instanceof HonorDevice) {
                logger.debug("PlayerSourceManager", "hwTv is rendering");
                return true;
            }

            if (target.isDmr()) {
                logger.debug("PlayerSourceManager", "isRendering = true");

                return true;
            }
        }

        logger.debug("PlayerSourceManager", "isRendering = false");

        return false;
    }

    /**
     * 启动入口
     *
     * @param currentPid   当前 PID
     * @param scanConfigInfo 配置
     */
    public void startDeviceList(int currentPid, ConfigInfo scanConfigInfo) {
        Intent deviceListIntent = new Intent(context, DeviceListActivity.class);
        // A context that is not an Activity needs NEW_TASK to start an activity.
        deviceListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // scanConfigInfo must not be null.
        deviceListIntent.putExtra("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", scanConfigInfo.getScanType());
        deviceListIntent.putExtra("com.hihonor.zenravik.extra.EXTRA_CALLING_PID", currentPid);
        context.startActivity(deviceListIntent);
    }

    private final class FoldDisplayListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        /**
         * 设备显示模式变化回调
         *
         * @param displayMode 模式
         */
        @Override
        public void onScreenDisplayModeChange(int displayMode) {
            LogMessages.infoConcatInt("onScreenDisplayModeChange in, displayMode: ", displayMode, logger,
                "PlayerSourceManager");
            // 2 为主屏显示模式
            if (displayMode != 2) {
                logger.warn("PlayerSourceManager", "onScreenDisplayModeChange, not DISPLAY_MODE_MAIN.");
                return;
            }
            disconnectCurrentProcess();
            logger.info("PlayerSourceManager", "onScreenDisplayModeChange out");
        }
    }

    private final class DeviceEventHandler extends Handler {
        /**
         * 构造方法
         *
         * @param looper 消息分发器
         */
        DeviceEventHandler(Looper looper) {
            super(looper);
        }

        /**
         * 消息处理
         *
         * @param msg 消息
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            Bundle data = msg.getData();
            // Cases 401, 301, 302, 501 and 303 need a data Bundle. When it is null, the message is
            // dropped without any event.
            switch (msg.what) {
                case 401:
                    logger.info("PlayerSourceManager", "handle msg start scan");

                    if (data != null) {
                        PlayerSourceManager.handleRefreshDeviceEvent(PlayerSourceManager.this,
                            data.getBoolean("IS_ACTIVE_SCAN"),
                            data.getInt("EVENT_CURR_PID"),
                            data.getInt("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE"));
                    }
                    break;
                case 402:
                    logger.info("PlayerSourceManager", "handle msg stop scan");
                    PlayerSourceManager.handleStopScanEvent(PlayerSourceManager.this);
                    break;
                case 301:
                    logger.info("PlayerSourceManager", "handle msg dlna stop");
                    if (data != null) {
                        PlayerSourceManager.handleDlnaStop(PlayerSourceManager.this, data.getInt("EVENT_CURR_PID"));
                    }
                    break;
                case 302:
                    logger.info("PlayerSourceManager", "handle msg dlna play");
                    if (data != null) {
                        Object target = msg.obj;
                        // A msg.obj that is not a DeviceInfo2 is ignored.
                        if (target instanceof DeviceInfo2) {
                            DeviceInfo2 playDevice = (DeviceInfo2) target;
                            // CONNECTED is announced only when the play target differs from the
                            // current DLNA device.
                            if (dlnaManager != null && !isCurrentDlnaDevice(playDevice)) {
                                dlnaManager.notifyConnectionState(ConnectionState.EStatus.CONNECTED);
                            }
                            int playPid = data.getInt("EVENT_CURR_PID");
                            HwMediaInfo playMediaInfo = data.getParcelable("HW_MEDIA_INFO");
                            ProjectionDevice projectionDevice = data.getParcelable("PROJECTION_DEVICE");
                            // A missing media info or device returns here without sending the
                            // push-failed event.
                            if (playMediaInfo == null || projectionDevice == null) {
                                logger.error("PlayerSourceManager", "mediaInfo or device is null");
                                return;
                            }
                            if (!PlayerSourceManager.playDlna(PlayerSourceManager.this, playPid, playMediaInfo,
                                projectionDevice, playDevice)) {
                                // A failed push is reported to the calling pid as event 2002.
                                sendEventMessage(playPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_PUSH_FAILED");
                            }
                        }
                    }
                    break;
                case 501:
                    logger.info("PlayerSourceManager", "handle msg dlna connect");
                    if (data != null) {
                        // Senders must put a DeviceInfo2 in msg.obj, because this cast is
                        // unchecked.
                        DeviceInfo2 connectDevice = (DeviceInfo2) msg.obj;
                        // If no PID is given, the request counts as coming from this process.
                        int connectPid = data.getInt("PID", Process.myPid());
                        HwMediaInfo readyMediaInfo = data.getParcelable("MEDIA_READY_TO_PUSH");
                        EProjectionProtocol protocol = EProjectionProtocol.DLNA_OVER_LAN;
                        // A missing PROTOCOL defaults to DLNA over LAN. Any other value goes over
                        // P2P.
                        if (data.getInt("PROTOCOL", protocol.getProtocol()) == protocol.getProtocol()) {
                            PlayerSourceManager.connectDlnaOverLan(PlayerSourceManager.this, connectPid, connectDevice,
                                readyMediaInfo);
                        } else {
                            PlayerSourceManager.connectDlnaOverP2p(PlayerSourceManager.this, connectPid, connectDevice,
                                readyMediaInfo);
                        }
                    }
                    break;
                case 304:
                    logger.info("PlayerSourceManager", "handle msg dlna disconnect");
                    dlnaManager.disconnect();
                    // The 3102 event and the disconnect notice go out only when Miracast is
                    // disconnected and a target exists. The cast stop notice below is sent in
                    // every case.
                    if (miracastStatus == EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED &&
                        null != deviceManager.getTargetDevice()) {
                        ProjectionDevice projectionDevice =
                            deviceManager.getTargetDevice().createProjectionDevice();
                        miracastManager.dispatchEventToAll(new ConnectionStatusEvent(3102,
                            projectionDevice, 0, EProjectionMode.MEDIA_RESOURCE));
                        PlayerSourceManager.notifyDlnaDisconnected(PlayerSourceManager.this);
                    }
                    castPlusManager.notifyMediaStop();
                    break;
                case 308:
                    logger.info("PlayerSourceManager", "handle msg dlna disconnect without send stop");
                    // QUIT is reported only when the disconnect actually happened.
                    if (dlnaManager.disconnectWithoutStop()) {
                        miracastManager.onEventUpdate(2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_QUIT");
                    }
                    break;
                case 309:
                    logger.info("PlayerSourceManager", "handle msg dlna only execute disconnect");
                    dlnaManager.disconnect();
                    if (serviceHandler != null) {
                        logger.info("PlayerSourceManager", "hide Notification when dlna disconnected");
                        // Message 4 asks the service to hide its notification.
                        serviceHandler.sendEmptyMessage(4);
                    }
                    break;
                case 303:
                    logger.info("PlayerSourceManager", "handle msg dlna play media");
                    if (data != null) {
                        int dlnaMediaPid = data.getInt("EVENT_CURR_PID");
                        HwMediaInfo dlnaMediaInfo = data.getParcelable("HW_MEDIA_INFO");

                        if (dlnaMediaInfo == null) {
                            logger.error("PlayerSourceManager", "mediaInfo is null");
                            return;
                        }

                        // CONNECTED is announced only if a DLNA device is already connected.
                        if (dlnaManager != null && dlnaManager.getConnectedDevice() != null) {
                            dlnaManager.notifyConnectionState(ConnectionState.EStatus.CONNECTED);
                        }

                        if (!handlePlayMedia(dlnaMediaPid, dlnaMediaInfo)) {
                            sendEventMessage(dlnaMediaPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_PUSH_FAILED");
                        }
                    }
                    break;
                case 305:
                    logger.debug("PlayerSourceManager", "handle msg dlna cast play");
                    Object playInfoObj = msg.obj;
                    if (playInfoObj instanceof PlayInfo) {
                        PlayInfo playInfo = (PlayInfo) playInfoObj;
                        // arg1 carries the caller pid for this message.
                        int mediaPid = msg.arg1;
                        // The cast notification follows only a successful play2.
                        if (dlnaManager.play2(mediaPid, playInfo)) {
                            DeviceInfo2 device = deviceManager.getTargetDevice();
                            PlayerSourceManager.castPlayMedia(mediaPid, playInfo.getPlayMediaType(), device,
                                PlayerSourceManager.this);
                        }
                    }
                    break;
                case 310:
                    LogMessages.debugAppendInt(new StringBuilder("handle dlna delay over p2p, retry count: "),
                        msg.arg1, logger, "PlayerSourceManager");

                    // Retries are capped at 50. Each pass re-posts message 310 with arg1 plus one
                    // and a delay of arg2 ms, so with arg2 = 100 the wait for the LAN start tops
                    // out near 5 seconds before giving up.
                    if (msg.arg1 < 50) {
                        if (!dlnaManager.isStarting()) {
                            logger.info("PlayerSourceManager", "prepare to dlna over p2p.");
                            prepareDlnaOverP2p();
                            if (!isStarting && !dlnaManager.isStarted()) {
                                // isStarting is set before the task starts, so another 310
                                // arriving meanwhile cannot launch a second DlnaStartTask. It is
                                // cleared only on the task's background thread.
                                isStarting = true;
                                dlnaManager.markStarting();
                                startDlnaTask();
                                notifyDlnaStarting();
                            }
                            return;
                        } else {
                            // DLNA is still starting, so this checks again after arg2 ms instead
                            // of blocking the handler thread.
                            eventHandler
                                .sendMessageDelayed(Message.obtain(eventHandler, 310, msg.arg1 + 1, msg.arg2), msg.arg2);
                        }
                    } else {
                        logger.warn("PlayerSourceManager", "wait dlna over lan starting too long, return");
                        return;
                    }
                    break;
                case 306:
                    logger.debug("PlayerSourceManager", "CONNECT_WAITING_DEVICE in");
                    // A pending message 3 is cancelled first, so it cannot act on the waiting
                    // device after this connect.
                    connectHandler.removeMessages(3);
                    if (waitingDevice != null) {
                        boolean isDesktop = FeatureConfig.isDesktopMode;
                        PlayerSourceManager.connectCastPlus(PlayerSourceManager.this, waitingPid, waitingDevice,
                            UtilTools.getProcessName(context, waitingPid), projectionMode);
                        // The waiting device is cleared after the connect, so it is used at most
                        // once.
                        PlayerSourceManager.clearWaitingDevice(PlayerSourceManager.this);
                    } else {
                        logger.debug("PlayerSourceManager", "no waiting device exist.");
                    }
                    break;
                case 307:
                    logger.debug("PlayerSourceManager", "CONNECT_MIRACAST_DEVICE in");
                    // currentPlayer must be set before 307 is sent, because its scene is read
                    // directly.
                    PlayerSourceManager.startMiracastPlayback(PlayerSourceManager.this, currentPlayer, playUrl,
                        currentPlayer.getProjectionScene());
                    PlayerSourceManager.handleMiracastConnectStarted(PlayerSourceManager.this);
                    break;
                default:
                    break;
            }
        }
    }

    private final class DlnaStartTask extends AsyncTask {
        private long startTime;

        /**
         * 构造函数
         */
        DlnaStartTask() {
            startTime = 0;
        }

        /**
         * 拉起dlna服务
         *
         * @param arg0 空入参
         * @return null
         */
        @Override
        protected Object doInBackground(Object[] arg0) {
            PlayerSourceManager.startAllEngines(PlayerSourceManager.this);
            // This runs on the AsyncTask worker thread. isStarting is volatile so the handler
            // thread sees the reset and a later 310 can start the engines again.
            isStarting = false;
            return null;
        }

        /**
         * 任务开始前预处理
         */
        @Override
        protected void onPreExecute() {
            // startTime is taken just before the work starts, so the logged duration covers only
            // the engine start.
            startTime = System.currentTimeMillis();
        }

        /**
         * 任务完成后处理
         *
         * @param obj 空入参
         */
        @Override
        protected void onPostExecute(Object obj) {
            long cost = System.currentTimeMillis() - startTime;
            logger.debug("PlayerSourceManager", "dlna started, duration = " + cost);
        }
    }
}
