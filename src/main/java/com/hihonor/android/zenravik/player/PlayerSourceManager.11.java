package com.hihonor.android.zenravik.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.ConnectionManager;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.os.Build;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;
import app.util.UtilTools;
import app.veltano.DeviceIeInfo;
import app.veltano.VeltaNoTool;
import zenravik.linkspeed.LinkSpeedManager;
import app.power.PowerKitHelper;
import projection.HonorDevice;
import app.reflect.ReflectDisplayManager;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.EventSender;
import app.torrinia.reporter.ReporterUtil;
import zenravik.util.Logger;
import zenravik.util.LooperHandler;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Bridges the DLNA, Miracast and Cast+ engines to registered listeners. Engine start, stop and
 * connect requests are serialized through messageHandler, and Miracast connects are retried on a
 * DelayConnectThread.
 */
public final class PlayerSourceManager
    implements PlayerStateChangedListener,
        SyncFailedListener,
        HwMiracastStateCallback,
        DeviceManager.DeviceListener {

    /**
     * Every method has an empty default, so implementers override only the events they need.
     */
    public interface PlayerEventListener {
        default void onError(String errorMessage) {
            /* interface default method  */
        }

        default void onConnected(int pid, DeviceInfo2 connectedDevice) {
            /* interface default method  */
        }

        default void onDeviceConnected(int pid, DeviceInfo2 connectedDevice) {
            /* interface default method  */
        }

        default void onDeviceUpdated(int pid, DeviceInfo2 updateDevice) {
            /* interface default method  */
        }

        default void onDeviceDisconnected(DeviceInfo2 disconnectedDevice) {
            /* interface default method  */
        }

        default void onDeviceConnecting(int pid, DeviceInfo2 connectingDevice) {
            /* interface default method  */
        }

        default void onDeviceConnected2(int pid, DeviceInfo2 device) {
            /* interface default method  */
        }

        default void onDeviceDisconnected2(DeviceInfo2 disconnectedDevice) {
            /* interface default method  */
        }

        default void onDeviceStateChanged(int pid, DeviceInfo2 device) {
            /* interface default method  */
        }
    }

    /**
     * Unlike PlayerEventListener, every method here is abstract, so each implementer must handle
     * all of them.
     */
    public interface ConnectionCallback {
        void onDeviceIdChanged(String deviceId);

        void onConnectionChanged(boolean connect);

        void onDeviceAdded(String deviceId);

        void onConnecting(DeviceInfo2 deviceInfo2);

        void onConnectFailed(DeviceInfo2 deviceInfo2);

        void onConnectingDevice(DeviceInfo2 oldDevice);

        void onDeviceError(DeviceInfo2 deviceInfo2, String message);

        void onAllDisconnected();
    }

    private final class InitTask extends AsyncTask {
        InitTask() {}

        @Override
        protected final Object doInBackground(Object[] params) {
            // Engines are stopped before the DLNA device list is cleared, so that no engine
            // repopulates the list after it is cleared.
            stopAllEngines(PlayerSourceManager.this);
            if (deviceManager != null) {
                deviceManager.clearDlnaDevice();
            }
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {}
    }

    private final class DlnaStartTask extends AsyncTask {
        private long startTime = 0L;

        DlnaStartTask() {}

        @Override
        protected final Object doInBackground(Object[] params) {
            // isStarting is cleared only after startAllEngines returns, and this runs on the
            // background thread rather than in onPostExecute.
            PlayerSourceManager.startAllEngines(PlayerSourceManager.this);
            isStarting = false;
            return null;
        }

        @Override
        protected final void onPostExecute(Object result) {
            logger.debug(
                    "PlayerSourceManager",
                    "dlna started, duration = " + (System.currentTimeMillis() - startTime));
        }

        @Override
        protected final void onPreExecute() {
            // This runs on the calling thread before doInBackground, so the logged duration covers
            // the whole background start.
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Drives one Miracast connect attempt per second until the device reports CONNECTING or
     * CONNECTED, the thread is cancelled, or the retries run out.
     */
    static final class DelayConnectThread extends Thread {
        private boolean stopped = false;
        private int retryCount = 0;
        private boolean running = false;
        private int connectMode;
        private MiraCastEngine miracastManager;
        private DeviceInfo2 player;
        private DeviceManager engine;
        private Context context = null;
        private String traceTag;
        private EventSender reporter;
        private int deviceType = 1;
        private EventReporter castPlusManager;

        DelayConnectThread(
                MiraCastEngine conn,
                DeviceInfo2 device,
                DeviceManager info,
                String eventCode,
                int connectMode,
                EventSender reporter) {
            super();
            player = device;
            miracastManager = conn;
            engine = info;
            traceTag = eventCode;
            this.connectMode = connectMode;
            this.castPlusManager = EventReporter.getInstance();
            this.reporter = reporter;
        }

        public final boolean isRunning() {
            return running;
        }

        public final void setContext(Context context) {
            this.context = context;
        }

        public final void setDeviceType(int deviceType) {
            this.deviceType = deviceType;
        }

        /**
         * This only sets flags. A connect call or sleep already in progress finishes, and the loop
         * exits when it next checks stopped.
         */
        public final void cancel() {
            stopped = true;
            running = false;
        }

        @Override
        public final void run() {
            // Without a target device nothing is traced or reported, and running stays false.
            if (player == null) {
                return;
            }
            retryCount = 0;
            DeviceIeInfo connectInfo = null;
            if (engine != null) {
                connectInfo = engine.getCustomizedDevice();
            }
            if (player instanceof HonorDevice) {
                UtilTools.notifyCastState(this.context, 3001);
            }
            castPlusManager.beginTrace("miracast trace");
            String trace =
                    String.format(
                            "{\"IsHwTv\":\"%s\",\"TraceId\":\"%s\"}",
                            Boolean.valueOf(player instanceof HonorDevice),
                            EventReporter.getTraceId());
            logger.warn("PlayerSourceManager", "miracast dft:" + trace);
            reporter.sendEvent(traceTag, 1, trace);
            // Queried once before the loop. The same list is reported on cancel and on final
            // failure.
            List serviceInfos =
                    ControlCenterAdapter.getInstance().queryServiceInfo(this.context, player.getDeviceId());
            while (true) {
                if (stopped) {
                    /* report services still busy on the target device before leaving */
                    if (serviceInfos != null && !serviceInfos.isEmpty()) {
                        logger.debug("PlayerSourceManager", "miracast serviceInfo size : " + serviceInfos.size());
                        String udid = Build.getUDID();
                        // Reported unless the only entry is this device's own UDID with a status
                        // other than 1. An empty or null list is never reported.
                        if (serviceInfos.size() != 1
                                || !((ServiceInfo) serviceInfos.get(0)).getDeviceUdid().equals(udid)
                                || ((ServiceInfo) serviceInfos.get(0)).getStatus() == 1) {
                            String serviceInfoText = UtilTools.buildServiceConflictMessage(this.context, serviceInfos);
                            MiracastCallbackManager.getInstance().onEventUpdate(3109, serviceInfoText);
                            // Reads listeners through the static instance, so the outer manager
                            // must already exist when this thread runs.
                            for (ConnectionCallback callback : (List<ConnectionCallback>) instance.listeners) {
                                callback.onDeviceIdChanged(serviceInfoText);
                            }
                        }
                    }
                    break;
                }
                running = true;
                // Mode 1 always uses the plain Miracast connect, even when a customized device was
                // found.
                if (connectMode == 1) {
                    MiraCastEngine miraCastEngine = miracastManager;
                    miraCastEngine.connectSpecMiraDevice(
                            miraCastEngine.findDevice(player.getMiracastDevice()), traceTag, deviceType);
                } else {
                    if (connectInfo != null) {
                        int ieType = VeltaNoTool.NONE;
                        /* random 4-character session code for the customized device */
                        char[] chars =
                                "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                        SecureRandom random = new SecureRandom();
                        StringBuilder sb = new StringBuilder(4);
                        for (int i = 0; i < 4; ++i) {
                            char c = chars[random.nextInt(chars.length)];
                            sb.append(c);
                        }
                        // The static field is written before refreshSessionCode, which reads the
                        // shared value rather than a parameter.
                        sessionCode = sb.toString();
                        PlayerSourceManager.refreshSessionCode();
                        miracastManager.connectCustomizedDevice(
                                connectInfo.getData(), sessionCode, traceTag);
                    } else {
                        MiraCastEngine miraCastEngine = miracastManager;
                        miraCastEngine.connectSpecMiraDevice(
                                miraCastEngine.findDevice(player.getMiracastDevice()), traceTag, deviceType);
                    }
                }

                // This check comes after the connect call. Attempts run at retryCount 0 through 4,
                // so there are five connects, and the fifth is reported as failed without waiting
                // for its status.
                if (retryCount > 3) {
                    if (engine != null) {
                        logger.debug("PlayerSourceManager", "onConnectFail");
                        DeviceInfo2 curDevice = engine.getTargetDevice();
                        if (serviceInfos != null && !serviceInfos.isEmpty()) {
                            logger.debug("PlayerSourceManager", "miracast serviceInfo size : " + serviceInfos.size());
                            String udid = Build.getUDID();
                            if (serviceInfos.size() != 1
                                    || !((ServiceInfo) serviceInfos.get(0)).getDeviceUdid().equals(udid)
                                    || ((ServiceInfo) serviceInfos.get(0)).getStatus() == 1) {
                                String serviceInfoText = UtilTools.buildServiceConflictMessage(this.context, serviceInfos);
                                MiracastCallbackManager.getInstance().onEventUpdate(3109, serviceInfoText);
                                for (ConnectionCallback callback : (List<ConnectionCallback>) instance.listeners) {
                                    callback.onDeviceIdChanged(serviceInfoText);
                                }
                            }
                        }
                        // A non-null target that is not Miracast gets no onConnectFailed here.
                        // With a null engine, nothing is reported at all.
                        if (curDevice != null && curDevice.isMiracast()) {
                            ProjectionDevice projectionDevice =
                                    new ProjectionDevice(
                                            curDevice.getDeviceName(),
                                            curDevice.getDeviceId(),
                                            curDevice.getCapability(),
                                            curDevice instanceof HonorDevice ? 2 : 0);
                            MiracastCallbackManager.getInstance()
                                    .onProjectionDeviceUpdate(3004, projectionDevice);
                            // The waiting device is cleared before listeners are told, so
                            // callbacks see no pending device.
                            PlayerSourceManager.clearWaitingDevice(instance);
                            for (ConnectionCallback callback : (List<ConnectionCallback>) instance.listeners) {
                                callback.onConnectFailed(player);
                            }
                        }
                        if (curDevice == null) {
                            for (ConnectionCallback callback : (List<ConnectionCallback>) instance.listeners) {
                                callback.onConnectFailed(player);
                            }
                        }
                    }
                    break;
                }
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    logger.warn("PlayerSourceManager", "DelayConnectThread throws InterruptedException");
                }
                if (HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                        == miracastManager.getMiraDeviceStatus()
                        || HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED
                        == miracastManager.getMiraDeviceStatus()) {
                    break;
                }
                retryCount++;
            }
            // cancel() has already cleared running, so it is only reset here on a normal exit.
            if (!stopped) {
                running = false;
            }
        }
    }

    private final class EngineHandler extends LooperHandler {
        EngineHandler() {}

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    logger.debug("PlayerSourceManager", "Start Task in");
                    // Dropping queued duplicates first means a burst of start requests collapses
                    // into a single attempt.
                    PlayerSourceManager.this.messageHandler.removeMessages(
                            2
                    ); /* remove potential pending message */
                    // Start waits in 100 ms steps until any stop task has finished, so stopping
                    // and starting engines never overlap.
                    if (dlnaStopTask != null
                            && dlnaStopTask.getStatus() != AsyncTask.Status.FINISHED) {
                        logger.debug("PlayerSourceManager", "Start Task during stopTask delay start");
                        PlayerSourceManager.this.messageHandler.sendEmptyMessageDelayed(
                                2, 100L);
                    } else if (dlnaTask == null
                            || dlnaTask.getStatus() != AsyncTask.Status.RUNNING) {
                        logger.debug("PlayerSourceManager", "Start Task begin execute");
                        dlnaTask = new DlnaStartTask().execute(new Void[0]);
                    }
                    break;

                case 3:
                    logger.debug("PlayerSourceManager", "MSG_STOP_TASK in");
                    PlayerSourceManager.this.messageHandler.removeMessages(3);
                    // This mirrors the start case: stop is deferred in 100 ms steps until any
                    // start task has finished.
                    if (dlnaTask != null && dlnaTask.getStatus() != AsyncTask.Status.FINISHED) {
                        logger.debug("PlayerSourceManager", "send stop tack msg delay ");
                        PlayerSourceManager.this.messageHandler.sendEmptyMessageDelayed(3, 100L);
                    } else if (dlnaStopTask == null
                            || dlnaStopTask.getStatus() != AsyncTask.Status.RUNNING) {
                        logger.debug("PlayerSourceManager", "send stop tack ");
                        dlnaStopTask = new InitTask().execute(new Void[0]);
                    }
                    break;

                case 4:
                    logger.debug("PlayerSourceManager", "MSG_DISCONNECT in mServiceHandler = " + serviceHandler);
                    PlayerSourceManager.this.messageHandler.removeMessages(4);
                    // The disconnect runs before the waiting device is cleared. After both, the
                    // service handler is told with message 2.
                    PlayerSourceManager.this.disconnect();
                    PlayerSourceManager.clearWaitingDevice(PlayerSourceManager.this);
                    if (serviceHandler != null) {
                        serviceHandler.sendEmptyMessage(2);
                    }
                    break;

                case 6:
                    logger.debug("PlayerSourceManager", "MSG_NETWORK_POOL in");
                    if (context != null) {
                        // Looks up the theme by name. If it is not found, getIdentifier returns 0
                        // and that id is still applied.
                        int styleId =
                                context.getResources()
                                        .getIdentifier(
                                                "androidhnext:style/Theme.Magic.Toast", null, null);
                        context.setTheme(styleId);
                        logger.debug("PlayerSourceManager", "network is pool");
                    }
                    break;

                case 9:
                    if (workerThread != null) {
                        // The retry thread is cancelled before confirming the pending Miracast
                        // state, so it stops issuing new connects.
                        workerThread.cancel();
                    }
                    miracastManager.confirmPending();
                    PlayerSourceManager.clearWaitingDevice(PlayerSourceManager.this);
                    break;

                case 10:
                    disconnectCurrentProcess();
                    if (serviceHandler != null) {
                        serviceHandler.sendEmptyMessage(2);
                    }
                    break;

                case 11: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        // A bundle without the key yields engine type 0.
                        PlayerSourceManager.checkEngineExit(
                                PlayerSourceManager.this, bundle.getInt("exit_engine_type"));
                    }
                    break;
                }

                case 12: {
                    if (dlnaManager != null) {
                        // Rendering info is cleared before deciding on a resume, whatever the
                        // protocol turns out to be.
                        dlnaManager.clearRenderingInfo();
                    }
                    Object obj = msg.obj;
                    if (obj instanceof ConnectionState) {
                        ConnectionState state = (ConnectionState) obj;
                        if (state.getProtocol() == EProjectionProtocol.CASTPLUS) {
                            logger.info(
                                    "PlayerSourceManager",
                                    "switch dlna to cast+, waiting resume from hwTv");
                            resumeFrom("TORRINIA");
                        } else if (state.getProtocol() == EProjectionProtocol.MIRACAST) {
                            logger.info(
                                    "PlayerSourceManager",
                                    "switch dlna to miracast, waiting resume from hwTv");
                            resumeFrom("MIRACAST");
                        } else {
                            logger.info("PlayerSourceManager", "no mirror resume");
                        }
                    }
                    return;
                }

                case 15: {
                    Bundle arg = msg.getData();
                    if (arg != null) {
                        // A missing pid or scan type reads as 0, and a missing connect info reads
                        // as null.
                        int callingPid = arg.getInt("com.hihonor.zenravik.extra.EXTRA_CALLING_PID");
                        PlayerSourceManager.this.startDisclaimerActivity(
                                arg.getInt("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE"),
                                callingPid,
                                (ConnectInfo) arg.getParcelable("com.hihonor.zenravik.extra.EXTRA_CONNECT_INFO"));
                    }
                    break;
                }

                case 16: {
                    logger.info("PlayerSourceManager", "handle connect device");
                    Bundle data = msg.getData();
                    if (data == null) {
                        logger.error("PlayerSourceManager", "message is null");
                    } else {
                        // The device comes from msg.obj, not the bundle. A missing pid reads as 0.
                        DeviceInfo2 deviceInfo2 = (DeviceInfo2) msg.obj;
                        int currentPid = data.getInt("EVENT_CURR_PID");
                        EProjectionMode projectionMode =
                                (EProjectionMode) data.getParcelable("PROJECTION_MODE");
                        // The trace is started and its stage and status are set before connecting,
                        // so the connect is recorded under this trace. It is reported after
                        // connectCastPlus returns.
                        ReporterUtil.doReportConnectEvent(PlayerSourceManager.this.context, deviceInfo2, false);
                        castPlusManager.beginTrace("castplus connect");
                        castPlusManager.setConnectInfo(currentPid, deviceInfo2, projectionMode);
                        castPlusManager.setStage(6);
                        castPlusManager.setStatus(3, 0);
                        PlayerSourceManager.connectCastPlus(PlayerSourceManager.this, currentPid, deviceInfo2, playUrl, projectionMode);
                        EventReporter.report();
                    }
                    break;
                }

                case 17: {
                    logger.info("PlayerSourceManager", "handle timeout of hwDevice connecting Cast+");
                    Bundle bundle2 = msg.getData();
                    if (bundle2 == null) {
                        logger.error("PlayerSourceManager", "message is null");
                    } else {
                        DeviceInfo2 deviceInfo2 = (DeviceInfo2) msg.obj;
                        EProjectionMode projectionMode =
                                (EProjectionMode) bundle2.getParcelable("PROJECTION_MODE");
                        // The pending device is cleared even when projectionMode is missing and
                        // the timeout is not handled.
                        PlayerSourceManager.this.deviceManager.setNeedConnectDevice(null);
                        if (projectionMode == null) {
                            logger.error("PlayerSourceManager", "projectionMode is null");
                        } else {
                            handleConnectTimeout(PlayerSourceManager.this, deviceInfo2, playUrl, projectionMode);
                        }
                    }
                    break;
                }

                default:
                    // Only ids 2000 through 2010, inclusive, are forwarded as events. Anything
                    // else is just logged.
                    if (msg.what < 2000 || msg.what > 2010) {
                        logger.warn("PlayerSourceManager", "unknow message id");
                    } else {
                        logger.debug(
                                "PlayerSourceManager",
                                "handleMessage notify event id = " + msg.what);
                        Bundle eventData = msg.getData();
                        int currentPid = 0;
                        String eventType = null;
                        // Without a bundle the event is still sent, with pid 0 and a null type.
                        if (eventData != null) {
                            currentPid = eventData.getInt("EVENT_CURR_PID");
                            eventType = eventData.getString("EVENT_TYPE");
                        }
                        PlayerSourceManager.notifyEvent(PlayerSourceManager.this, currentPid, msg.what, eventType);
                    }
                    break;
            }
        }
    }

    /**
     * Static and shared with DelayConnectThread, which overwrites it on every customized-device
     * attempt.
     */
    private static String sessionCode;

    static Logger logger = Logger.getInstance();

    private static PlayerSourceManager instance = null;
    private AsyncTask dlnaTask;
    private AsyncTask dlnaStopTask;
    private PowerKitHelper projectionSink;
    private String playUrl;
    private WifiP2pManager wifiP2pManager;
    private BroadcastReceiver apReceiver;
    private Context context;
    private ConfigInfo configInfo;
    DeviceManager deviceManager;
    private int activePid = -1;
    private boolean apInitialized = false;
    private ReflectDisplayManager currentDevice = null;
    /**
     * Synchronized because DelayConnectThread reads it from its own thread through instance.
     */
    private List listeners = Collections.synchronizedList(new ArrayList<>(10));
    private final Map sessionMap = Collections.synchronizedMap(new HashMap<>(10));
    private VolumeInfo volumeInfo = new VolumeInfo();
    private Handler serviceHandler = null;
    private int mediaType = 1;
    private boolean flagEnabled = false;
    private DelayConnectThread workerThread = null;
    private MultiUserReceiver multiUserReceiver = null;
    private int retryCount = 0;
    private EProjectionMode projectionMode = EProjectionMode.MIRROR;
    private String connectType = "UNKNOW";
    /**
     * All engine start, stop and connect messages are funnelled through this handler so that they
     * run one at a time.
     */
    private EngineHandler messageHandler = new EngineHandler();
    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();
    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();
    MiraCastEngine miracastManager = MiraCastEngine.getInstance();
    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();
    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();
    private LinkSpeedManager castStateManager = LinkSpeedManager.getInstance();
    private AuthCenter serviceManager = AuthCenter.getInstance();
    private ConnectionManager connectionManager = ConnectionManager.getInstance();
    private EventReporter castPlusManager = EventReporter.getInstance();
}
