/*
 * Runs one casting session to a sink device as a message-driven state machine. Public methods
 * check the current state and post messages, and nested State classes handle them on the looper.
 * Those handlers drive RTSP negotiation and the media, remote-control, RTCP and player-control
 * modules. Callback classes turn module, link, RTSP and connection events into the same messages,
 * so every transition happens on the machine's thread. Status reaches the owning manager through
 * sendState and updateDevStatus, and timings and failure codes go to the reporters. connectDevice
 * is accepted only in the disconnected state, and destroySession unregisters the settings observer
 * and terminates the machine.
 */
package com.hihonor.android.zenravik.torrinia;

import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import cast.CastCallback;
import cast.CastMediaFormats;
import cast.MediaManager;

import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.PlayerCapability;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;
import com.hihonor.android.zenravik.torrinia.media.encoder.PlatformAdapter.AdapterAssistance;
import com.hihonor.android.zenravik.torrinia.media.sender.FtSocket;
import com.hihonor.android.zenravik.torrinia.playercontrol.PlayerControlServer;
import com.hihonor.android.zenravik.torrinia.remotecontrol.RemoteControlServer;
import com.hihonor.android.zenravik.player.ControlCenterAdapter;
import com.hihonor.android.zenravik.player.SuperDeviceManager;
import com.hihonor.android.zenravik.reported.ApDfxConstants;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.net.wifi.WifiManagerCommonEx;

import connection.ConnectionListener;
import connection.ConnectionManager;

import device.DeviceManager;
import device.TorriNiaDevice;

import torrinia.discovery.TorriNiaDiscovery;

import java.util.HashSet;
import java.util.List;
import java.util.regex.Pattern;

import app.magiclink.MagicLinkManager;
import app.magiclink.ResultCallback;

import multipath.FrameInfo;
import torrinia.multipath.MultiPathPolicy;
import torrinia.multipath.StateListener;

import org.json.JSONException;
import org.json.JSONObject;

import playback.PlayerListener;

import app.flags.StreamParams;

import app.keys.HwReflectUtil;

import app.torrinia.reporter.CastPlusReportUtil;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.DeviceStatistics;
import app.torrinia.reporter.ProcessReportUtil;
import app.torrinia.reporter.ProcessEntry;
import app.torrinia.reporter.ReportInfo;
import app.torrinia.reporter.ReporterUtil;
import app.torrinia.reporter.PerformanceStats;

import app.rtcp.RtcpController;
import app.rtcp.RtspSessionController;

import R.MetricsListener;
import R.SessionController;

import statemachine.State;
import statemachine.StateMachine;

import app.util.UtilTools;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

/**
 * The constructor builds the state tree. DefaultState is the root, with DisconnectedState,
 * ConnectingState, ConnectedState and DisconnectingState under it, and PausedState, PlayingState
 * and AppStreamState under ConnectedState. A connect moves Disconnected to Connecting, and module
 * setup success moves on to Paused. Play, pause and cast-play requests then move among Paused,
 * Playing and AppStream until a MSG_DISCONNECT goes through Disconnecting back to Disconnected.
 * Instance fields such as activeDevice and connectSucceeded are read by many states and listeners,
 * and the static fields are shared by every session in the process.
 */
public final class TorriNiaSession extends StateMachine {
    private static final String TAG = "TorriNia-TorriNiaSession";
    /**
     * Values used as Message.what. whatToString names the connection and setup codes, and
     * getMsgNameStatic names the play, pause and cast codes. ConnectingState defers exactly the
     * codes that getMsgNameStatic knows, so those wait until the session is connected.
     */
    private static final int MSG_CONNECT = 1;
    private static final int MSG_SETUP = 2;
    private static final int MSG_SETUP_SUCCESS = 3;
    private static final int MSG_SETUP_FAILED = 4;
    private static final int MSG_SETUP_DONE = 5;
    private static final int MSG_PEER_RENDER_READY = 6;
    private static final int MSG_PLAY = 7;
    private static final int MSG_PAUSE = 8;
    /**
     * Posted by RtspEventListener.removePath with the path value in arg1 and the negotiated
     * StreamParams in obj. PausedState uses arg1 as the VTP port, and AppStreamState returns to
     * playing on it.
     */
    private static final int MSG_PLAY_REQ = 10;
    private static final int MSG_PLAY_RSP = 11;
    private static final int MSG_PAUSE_REQ = 12;
    private static final int MSG_PAUSE_RSP = 13;
    private static final int MSG_DISCONNECT = 14;
    private static final int MSG_CONNECT_TIMEOUT = 15;
    /**
     * obj is a boxed Long that ConnectedState hands to mediaManager.updateBitrateByRtcp. The
     * jitter callback passes its measured value, and the bandwidth callback passes a fixed 999.
     */
    private static final int MSG_REPORT = 16;
    private static final int MSG_PROCESS_TRIGGER_REQ = 17;
    private static final int MSG_START_DISCOVERY = 18;
    private static final int MSG_STOP_DISCOVERY = 19;
    private static final int MSG_AUTH_CODE_RESULT = 20;
    private static final int MSG_AUTH_SUCCESS = 22;
    private static final int MSG_AUTH_FAILED = 23;
    private static final int MSG_DISCOVERY_RETRY = 24;
    /**
     * obj is the whole JSONObject from inputJsonDataForCast when MsgType is 0 or absent.
     * PausedState resizes only for some device types, while PlayingState resizes for all of them.
     */
    private static final int MSG_RESIZE_SOURCE_DISPLAY = 28;
    /**
     * Posted by kitAuthContinue and acted on only in ConnectingState, where it calls
     * connectionManager.continueToAuth; the root state drops it elsewhere.
     */
    private static final int MSG_KIT_AUTH_CONTINUE = 63;
    private static final int MSG_MEDIA_RECV_ACTION_FROM_PEERS = 29;
    private static final int MSG_PC_PROJECTION_MODE_CHANGED = 30;
    /**
     * Cast player commands. The public cast methods put the calling pid in the message and
     * AppStreamState reads it from arg1. Seek, volume and media-item commands carry their value in
     * arg2, and repeat mode, mute flag and PlayInfo travel in obj. Only AppStreamState executes
     * them; ConnectingState, PausedState and PlayingState defer some of them until a later state.
     */
    private static final int MSG_CAST_PLAY = 50;
    private static final int MSG_CAST_STOP = 51;
    private static final int MSG_CAST_PAUSE = 52;
    private static final int MSG_CAST_RESUME = 53;
    private static final int MSG_CAST_SEEK = 55;
    private static final int MSG_CAST_SET_VOLUME = 56;
    private static final int MSG_CAST_PREVIOUS = 57;
    private static final int MSG_CAST_NEXT = 58;
    private static final int MSG_CAST_SET_REPEAT_MODE = 59;
    private static final int MSG_CAST_PLAY_MEDIA_ITEM = 60;
    private static final int MSG_CAST_SET_VOLUME_MUTE = 61;
    private static final int MSG_CAST_UPDATE_PLAY_INFO = 62;
    /**
     * Values cached in the state field and passed to sendState. sendState acts only when the value
     * differs from the cached one. STATE_DISCONNECTING updates the cache without telling the
     * manager.
     */
    private static final int STATE_DISCONNECTED = 100;
    private static final int STATE_CONNECTING = 101;
    private static final int STATE_CONNECTED = 102;
    private static final int STATE_PLAYING = 103;
    private static final int STATE_PAUSED = 104;
    private static final int STATE_DISCONNECTING = 105;
    /**
     * Feature ids added to featureSet in the constructor and copied into every StreamParams built
     * by createRtspParamInfo. FEATURE_PLAYER_CONTROL in the negotiated params turns on RTSP
     * keep-alive. sendEventChange requires FEATURE_ERROR_ACTION in the controller's capabilities.
     */
    private static final int FEATURE_CONNECTION_ID = 1;
    private static final int FEATURE_RTSP_ONLY_SESSION = 101;
    private static final int FEATURE_PLAYER_CONTROL = 102;
    private static final int FEATURE_ERROR_ACTION = 103;
    /**
     * Module ids carried in arg1 of MSG_SETUP_SUCCESS and MSG_SETUP_FAILED.
     * RtspEventListener.notifyError routes peer events by these ids, and sendEventChange sends
     * them.
     */
    private static final int MODULE_RTSP = 1000;
    private static final int MODULE_MEDIA = 1001;
    private static final int MODULE_REMOTE_CONTROL = 1002;
    private static final int MODULE_CAST_CONTROL = 1003;
    /**
     * Capability bits tested against TorriNiaDevice.getCapability(). DCAP_APP_STREAM gates
     * castPlay, and DCAP_CAST_DISTRIBUTION turns off audio in the params and forces isMagic off.
     * For example, a capability of 0x2010 has both bits set.
     */
    private static final int DCAP_APP_STREAM = 0x10;
    private static final int DCAP_CAST_DISTRIBUTION = 0x2000;
    /**
     * Static, so shared by every session in the process. connectDevice recomputes it on each
     * accepted connect, and destroySession clears it.
     */
    public static boolean isMagic;
    /**
     * Copied from magicDeviceId at each accepted connectDevice call, so it holds the id from the
     * latest MsgType 3 input that came before that connect; destroySession leaves it untouched.
     */
    public static String lastMagicDeviceId;
    private static Logger logger = Logger.getInstance();
    /**
     * Read once when the class loads. A value above 0 makes createRtspParamInfo re-read the
     * display metrics on every connect instead of reusing the ones taken in the constructor.
     */
    private static final int displayMode = HwFoldScreenManagerEx.getDisplayMode();
    /**
     * Board platform property, "unknown" when unset. createRtspParamInfo uses it to choose the
     * video frame rate for device types 5, 1001 and 1002, and a fixed bitrate for one platform.
     */
    private static final String boardPlatform = HwReflectUtil.getSystemPropertyOrDefault("ro.board.platform", "unknown");
    /**
     * Static pair checked by AppStreamState.exit: when both are true, leaving app-stream posts
     * MSG_DISCONNECT, and exit then resets both to false. castPlay sets this one from the media
     * type, and setScreenOffCountDown sets the other.
     */
    private static boolean appStreamVideoPlaying = false;
    private static boolean screenOffCountDown = false;
    /**
     * Static extra info taken from the device message at connect. When it is non-empty, MSG_SETUP
     * skips sendSetupResponse. It accompanies every notifySessionStatus call, and
     * DisconnectedState.enter clears it when a device was active.
     */
    public static String deviceExtInfo = "";
    /**
     * Filled by DeviceInfoListener.onData. A later payload with an empty value keeps the earlier
     * one. kitVersionName goes into every connection report.
     */
    private String devicePackageName;
    private String kitVersionName;
    private String productName;
    /**
     * Event type sent with STATE_CONNECTED from ConnectedState.enter. onData sets 14 when
     * allowedAlways is true or missing and 13 when it is false; the value stays 0 if no payload
     * arrived.
     */
    private int allowedState;
    /**
     * Set only when a connect attempt actually starts in DisconnectedState.
     * DisconnectedState.enter clears it for every device except type 7, which stays set while
     * connectionManager.disconnectDevice runs.
     */
    private TorriNiaDevice activeDevice;
    private TorriNiaDiscovery discoveryManager;
    private CastMediaFormats mediaConfig;
    private HashSet<Integer> featureSet = new HashSet<>();
    /**
     * Starts at STATE_DISCONNECTED, so the first sendState(STATE_DISCONNECTED) is a no-op. A fresh
     * session therefore reports nothing to the manager until it starts connecting.
     */
    private int state = STATE_DISCONNECTED;
    /**
     * Last status forwarded to the manager by either sendState or updateDevStatus; it stays null
     * until the first one.
     */
    private TorriNiaManager.EhiSightDevStatus devStatus = null;
    private State defaultState = new DefaultState();
    private State disconnectedState = new DisconnectedState();
    private State connectingState = new ConnectingState();
    private State connectedState = new ConnectedState();
    private State pausedState = new PausedState();
    private State playingState = new PlayingState();
    private State appStreamState = new AppStreamState();
    private State disconnectingState = new DisconnectingState();
    private MultiPathPolicy remoteCapability = new MultiPathPolicy();
    /**
     * Cleared during MSG_SETUP when UtilTools.needSimplifyProcess() is true, and never set back,
     * so later setups in this session skip the RTCP start and send an RTCP port of 0.
     */
    private boolean sessionOpen = true;
    /**
     * Round counter for discovery. startDiscovery increments it when posting, and
     * MSG_START_DISCOVERY is honoured only if its arg1 still equals the current round.
     */
    private int discoveryRound = 0;
    private PlayerControlServer playerControlServer = null;
    private PlayInfo castPlayInfo = null;
    private EProjectionMode projectionMode = EProjectionMode.MIRROR;
    /**
     * Discovery restart counter. It is reset to 1 on each honoured start and incremented before
     * the limit test on each 3 s retry. Counts 2 through 40 restart discovery (39 restarts), and
     * the 40th retry, about 120 s after the start, reaches 41 and stops it.
     */
    private int retryCount = 1;
    private int deviceType = 0;
    private int subDeviceType = 0;
    /**
     * Wi-Fi facts from MsgType 1 input, where -1 means not reported yet. Remote values arrive with
     * InfoSide 1 and local channels with InfoSide 0. localSupportDBDC is asked of
     * WifiManagerCommonEx once and then kept for the life of the session.
     */
    private int remoteSupportDBAC = -1;
    private int remoteSupportDBDC = -1;
    private int remoteSupportCSA = -1;
    private int localSupportDBDC = -1;
    private int remoteWifiStaChannel = -1;
    private int remoteWifiDirectChannel = -1;
    private int localWifiStaChannel = -1;
    private int localWifiDirectChannel = -1;
    /**
     * Real display metrics taken in the constructor and refreshed in createRtspParamInfo when
     * displayMode is above 0. When they are null, the params get no width or height.
     */
    private DisplayMetrics displayMetrics = null;
    /**
     * Default display overrides from MsgType 2 input, where 0 or empty means unset. Width and
     * height replace the metrics only when both are above 0, fps replaces the video frame rate
     * when above 0, and the name goes to mediaManager when setup completes.
     */
    private int defDisplayWidth = 0;
    private int defDisplayHeight = 0;
    private int defDisplayFps = 0;
    /**
     * From MsgType 3 input. Any non-zero value makes connectDevice set isMagic, and destroySession
     * puts it back to 0.
     */
    private int defConnectMagicState = 0;
    /**
     * Last E2EendTime received in MsgType 4 input; the same value is passed to
     * ProcessReportUtil.reportSuccess when it arrives.
     */
    private long e2eEndTime = 0L;
    private String magicDeviceId = "";
    private String defDisplayName = "";
    /**
     * Video frame rate used instead of 60 for device types 5, 1001 and 1002 on the yupik, crow and
     * diwali platforms, unless a positive default display fps overrides it.
     */
    private int fallbackFps = 45;
    /**
     * True from the STATE_CONNECTED notification until STATE_DISCONNECTED. Failure handlers use it
     * to pick between a setup code (before connect) and a link-break code (after connect), and
     * getMagicLinkErrorCode makes the same choice.
     */
    private boolean connectSucceeded = false;
    /**
     * Watches the secure setting selected-proj-mode, registered with descendants in the
     * constructor and unregistered in destroySession. new Handler() binds to the Looper of the
     * thread that builds the session, so onChange runs on that thread and hands the value over by
     * posting a message.
     */
    private final ContentObserver projModeObserver = new ContentObserver(new Handler()) {
        @Override
        public final void onChange(boolean z) {
            TorriNiaSession session = TorriNiaSession.this;
            // Reads the setting with 0 as the default when it is absent.
            int projectionState = Settings.Secure.getInt(session.context.getContentResolver(), "selected-proj-mode", 0);
            logger.debug(TAG, "selected-proj-mode onChange called, projectionState is " + projectionState);
            // Forwards only when the last createRtspParamInfo recorded sub-type 156.
            // ConnectedState and its children then pass arg1 to
            // mediaManager.pcProjectionModeChanged.
            if (session.subDeviceType == 156) {
                session.sendSelfMessageWithArg(MSG_PC_PROJECTION_MODE_CHANGED, projectionState);
            }
        }
    };
    private Context context;
    /**
     * Process this session serves. When it equals this process's pid, the session owns
     * ConnectionManager init and deInit. It also picks the package name for reports and is passed
     * to every manager status call.
     */
    private final int processId;
    private TorriNiaManager manager;
    private DeviceManager deviceRegistry;
    private ConnectionManager connectionManager;
    private EventReporter networkDfxReporter;
    private MagicLinkManager magicLinkManager;
    /**
     * Same MagicLinkManager instance as magicLinkManager. Every teardown path calls shutdown
     * through this field.
     */
    private MagicLinkManager linkMonitor;
    private MediaManager mediaManager;
    private RemoteControlServer remoteControlServer;
    /**
     * rtspClient drives RTSP start, setup response, play, pause and teardown. rtspSession is the
     * RTCP controller started during MSG_SETUP, whose callbacks feed MSG_REPORT through
     * BitrateReportListener.
     */
    private RtspSessionController rtspClient;
    private RtcpController rtspSession;

    /**
     * Wires listeners before creating the modules, so module callbacks already point at this
     * session. It registers the feature ids, builds the state tree and starts in
     * disconnectedState; activeDevice is still null, so DisconnectedState.enter does nothing yet.
     * It must run on a thread with a Looper because the observer's Handler is created with the
     * instance.
     */
    public TorriNiaSession(Context context, Looper looper, int processId, int sessionId, TorriNiaManager manager) {
        super(looper, "TorriNia-" + sessionId);
        logger.debug(TAG, "TorriNiaSession constructor in");
        this.context = context;
        this.processId = processId;
        this.manager = manager;
        this.deviceRegistry = manager.getDiscoverer();
        this.connectionManager = ConnectionManager.getInstance();
        this.networkDfxReporter = EventReporter.getInstance();
        this.magicLinkManager = MagicLinkManager.getInstance();
        // One listener instance is shared by the magic link manager and mediaManager, so a
        // first-frame event from either one reaches onFirstFrameSend.
        FirstFrameSendListener fsListener = new FirstFrameSendListener();
        this.magicLinkManager.setTorriNiaCallback(fsListener);
        // The link-status listener is attached only when CastUtils.isSuperDeviceLevel12 is set.
        // Without it, magic link drops do not post MSG_DISCONNECT from this class.
        if (CastUtils.isSuperDeviceLevel12) {
            this.magicLinkManager.setListener(new LinkStatusListener());
        }
        this.linkMonitor = this.magicLinkManager;
        // Only the session serving its own process initialises ConnectionManager; destroySession
        // mirrors this with deInit.
        if (processId == android.os.Process.myPid()) {
            this.connectionManager.init(context, new DeviceInfoListener());
        }
        this.mediaManager = new MediaManager(context, new MediaEventListener());
        this.mediaManager.setSessionListener(fsListener);
        this.remoteControlServer = new RemoteControlServer(context, new RemoteControlListener());
        this.rtspClient = new RtspSessionController(new RtspEventListener());
        this.rtspSession = new RtcpController(new BitrateReportListener());
        // playerControlServer is built on the same rtspClient, so player-control traffic uses the
        // RTSP controller this session negotiates with.
        this.playerControlServer = new PlayerControlServer(context, this.rtspClient, new PlayerControlListener());
        featureSet.add(FEATURE_CONNECTION_ID);
        featureSet.add(FEATURE_RTSP_ONLY_SESSION);
        featureSet.add(FEATURE_PLAYER_CONTROL);
        featureSet.add(FEATURE_ERROR_ACTION);
        remoteCapability.initPolicy(this.context.getPackageName());
        displayMetrics = CastUtils.getRealDisplayMetrics(this.context);
        // Parents are given here. Paused, playing and app-stream states are children of
        // connectedState, but isCastActive still names each class because instanceof follows Java
        // classes, not this tree.
        addState(defaultState, null);
        addState(disconnectedState, defaultState);
        addState(connectingState, defaultState);
        addState(connectedState, defaultState);
        addState(appStreamState, connectedState);
        addState(pausedState, connectedState);
        addState(playingState, connectedState);
        addState(disconnectingState, defaultState);
        connectSucceeded = false;
        switchToState(disconnectedState);
        this.context.getContentResolver().registerContentObserver(Settings.Secure.getUriFor("selected-proj-mode"),
            true,
            projModeObserver);
        // Default display overrides start empty and are set again only by MsgType 2 input.
        defDisplayWidth = 0;
        defDisplayHeight = 0;
        defDisplayFps = 0;
        defDisplayName = "";
        logger.debug(TAG, "TorriNiaSession constructor out");
    }

    /**
     * Returns the name of a play, pause or cast code, or null for any other code. whatToString
     * falls back to it, and ConnectingState uses a non-null result to decide which messages to
     * defer.
     */
    private static String getMsgNameStatic(final int msg) {
        switch (msg) {
            case MSG_PLAY:
                return "MSG_PLAY";
            case MSG_PAUSE:
                return "MSG_PAUSE";
            case MSG_PLAY_REQ:
                return "MSG_PLAY_REQ";
            case MSG_PLAY_RSP:
                return "MSG_PLAY_RSP";
            case MSG_PAUSE_REQ:
                return "MSG_PAUSE_REQ";
            case MSG_PAUSE_RSP:
                return "MSG_PAUSE_RSP";
            case MSG_CAST_PLAY:
                return "MSG_CAST_PLAY";
            case MSG_CAST_STOP:
                return "MSG_CAST_STOP";
            case MSG_CAST_PAUSE:
                return "MSG_CAST_PAUSE";
            case MSG_CAST_RESUME:
                return "MSG_CAST_RESUME";
            case MSG_CAST_SEEK:
                return "MSG_CAST_SEEK";
            case MSG_CAST_SET_VOLUME:
                return "MSG_CAST_SET_VOLUME";
            case MSG_CAST_PREVIOUS:
                return "MSG_CAST_PREVIOUS";
            case MSG_CAST_NEXT:
                return "MSG_CAST_NEXT";
            case MSG_CAST_SET_REPEAT_MODE:
                return "MSG_CAST_SET_REPEAT_MODE";
            case MSG_CAST_PLAY_MEDIA_ITEM:
                return "MSG_CAST_PLAY_MEDIA_ITEM";
            case MSG_CAST_SET_VOLUME_MUTE:
                return "MSG_CAST_SET_VOLUME_MUTE";
            case MSG_CAST_UPDATE_PLAY_INFO:
                return "MSG_CAST_UPDATE_PLAY_INFO";
            default:
                return null;
        }
    }

    /**
     * Records and forwards a status directly, without the cached-state check in sendState, so
     * repeated CONNECTFAILED or PIN statuses reach the manager every time. type is the event type
     * the manager receives alongside the projection mode.
     */
    private static void updateDevStatus(
            TorriNiaSession session, TorriNiaDevice device, TorriNiaManager.EhiSightDevStatus status, int type) {
        session.devStatus = status;
        session.manager.handleDeviceStatus(
                session.processId, device, status, type, session.projectionMode);
    }

    public static boolean isAppStreamVideoPlaying() {
        return appStreamVideoPlaying;
    }

    /**
     * Sends a state change for the current active device with event type 0, going through the
     * cached-state check in sendState.
     */
    private static void notifyState(TorriNiaSession session, int stateAll) {
        session.sendState(session.activeDevice, stateAll, 0);
    }

    /**
     * Maps connection result codes 4, 9, 10 and 11 to a failure reason and leaves NONE for any
     * other code. It then marks the active device's disconnect as normal and files a failed
     * connection report for dev. DeviceInfoListener.onData calls it just before posting
     * MSG_AUTH_FAILED with the same code.
     */
    private static void handleConnectError(TorriNiaSession session, int errCode, TorriNiaDevice dev) {
        TorriNiaConnectFailedReason reason = TorriNiaConnectFailedReason.NONE;
        switch (errCode) {
            case 4:
                reason = TorriNiaConnectFailedReason.DEVICE_BUSY;
                break;
            case 9:
                reason = TorriNiaConnectFailedReason.CONNECTION_FAILED;
                break;
            case 10:
                reason = TorriNiaConnectFailedReason.OVER_RETRY_GENERIC;
                break;
            case 11:
                reason = TorriNiaConnectFailedReason.OVER_RETRY_PWD;
                break;
            default:
                break;
        }
        TorriNiaDevice device = session.activeDevice;
        if (device != null) {
            device.setNormalDisconnect(true);
        }
        session.reportConnectFailed(reason, dev);
    }

    /**
     * Builds the local RTSP parameters for a connect from device type, projection mode, display
     * size and rotation, codec support and board platform, then adds the session features. It also
     * hands the result to remoteControlServer, so both the RTSP controller and remote control see
     * the same object.
     */
    private static StreamParams createRtspParamInfo(TorriNiaSession session, TorriNiaDevice dev) {
        StreamParams params = new StreamParams();
        params.setVersion(1.1);
        // Side effect: stores the device type and sub-type on the session. Later handlers use them
        // for timing reports, resize rules, the projection observer and the bitrate choice below.
        session.deviceType = dev.getDeviceType();
        session.subDeviceType = dev.getSubDeviceType();
        params.setDeviceType(session.deviceType);
        params.setDeviceSubtype(session.subDeviceType);
        logger.info(TAG, "device type = " + dev.getDeviceType() + "subDeviceid = " + dev.getSubDeviceType());
        params.setProjectionMode(session.projectionMode);
        // VTP mode 2 is requested whenever FtSocket reports VTP support; otherwise the params keep
        // whatever default StreamParams has.
        if (FtSocket.isSupportVtp()) {
            params.setVtpMode(2);
            logger.info(TAG, "Init source support vtp flag " + params.getVtpMode());
        }
        if ((dev.getCapability() & DCAP_CAST_DISTRIBUTION) != 0) {
            logger.info(TAG, "initRtspParamInfo in, sink has CAST_DISTRIBUTION, and setSupportAudio false.");
            params.setAudioSupported(false);
        }
        logger.debug(TAG, "Init source device: " + params.getDeviceType() + ",projection mode "
                + params.getProjectionMode() + ",support vtp flag " + params.getVtpMode()
                + ",isSupportAudio " + params.isAudioSupported());
        logger.debug(TAG, "Init source param info,device capability: " + dev.getCapability());
        // Uses the value read at class load; re-reading the metrics keeps size changes on screens
        // with a display mode visible at connect time.
        int mode = displayMode;
        if (mode > 0) {
            logger.debug(TAG, "update metrics and rotation for variable screen");
            session.displayMetrics = CastUtils.getRealDisplayMetrics(session.context);
        }
        if (session.displayMetrics != null) {
            int rotation = CastUtils.getDisplayRotation(session.context);
            // Rotation values 1 and 3 swap the sides. For example, metrics of 1080 wide by 2340
            // high with rotation 1 give width 2340 and height 1080, while rotation 0 or 2 keeps
            // 1080 by 2340.
            if (rotation != 1 && rotation != 3) {
                params.setHeight(session.displayMetrics.heightPixels);
                params.setWidth(session.displayMetrics.widthPixels);
            } else {
                params.setHeight(session.displayMetrics.widthPixels);
                params.setWidth(session.displayMetrics.heightPixels);
            }
            // Override only when both default sides are positive. For example, height 1200 and
            // width 1920 replace the metrics, but height 1200 with width 0 leaves the
            // metrics-based size.
            int height = session.defDisplayHeight;
            if (height > 0 && session.defDisplayWidth > 0) {
                params.setHeight(height);
                params.setWidth(session.defDisplayWidth);
            }
            logger.debug(TAG, "currRotation: " + rotation + ", height: " + params.getHeight()
                    + ", width: " + params.getWidth() + ", mDisplayMode: " + mode
                    + ", mIsH265EncoderSupport: " + CastUtils.isH265EncoderSupported
                    + ", mDefDisplayHeight: " + session.defDisplayHeight
                    + ", mDefDisplayWidth: " + session.defDisplayWidth
                    + ", mDefDisplayFps: " + session.defDisplayFps
                    + ", mDefDisplayName: " + session.defDisplayName);
        }
        // Source type and codec: with H.265 encoding available, codec 2 and the HEVC maximum side
        // length are used; otherwise codec 1 and the AVC maximum.
        params.setSourceType(1);
        if (CastUtils.isH265EncoderSupported) {
            params.setMaxSideLength(CastUtils.maxHevcResolution);
            params.setCodecs(2);
        } else {
            params.setMaxSideLength(CastUtils.maxAvcResolution);
            params.setCodecs(1);
        }
        // Device types other than 5, 1001 and 1002 get video frame rate 60 and fps 30. Those three
        // get fps 60, and video frame rate 60 unless the platform is yupik, crow or diwali, where
        // fallbackFps applies. For example, type 5 on crow yields 45 and 60.
        if (params.getDeviceType() != 5 && params.getDeviceType() != 1001 && params.getDeviceType() != 1002) {
            params.setVideoFrameRate(60);
            params.setFps(30);
        } else {
            String platform = boardPlatform;
            if (!platform.equals("yupik")
                    && !platform.equals("crow")
                    && !platform.equals("diwali")) {
                params.setVideoFrameRate(60);
            } else {
                params.setVideoFrameRate(session.fallbackFps);
            }
            params.setFps(60);
        }
        // A positive default display fps replaces only the video frame rate, not fps. For example,
        // 90 turns 45/60 into 90/60.
        int fps = session.defDisplayFps;
        if (fps > 0) {
            params.setVideoFrameRate(fps);
        }
        // For device type 5 with a sub-type other than 51, a platform string starting with "mt"
        // whose characters 2 to 5 read 6897, such as mt6897, gets a fixed bitrate of 5000000.
        if (session.deviceType == 5 && session.subDeviceType != 51) {
            if (boardPlatform.startsWith("mt") && boardPlatform.substring(2, 6).equals("6897")) {
                params.setBitrate(5000000);
            }
        }
        params.setFeatureEnabled(true);
        // Copies every session feature id into the param capabilities; executeFeatureSet later
        // checks the negotiated copy.
        for (Integer feature : session.featureSet) {
            logger.verbose(TAG, "FeatureSet " + feature.toString());
            params.getCapabilities().add(feature);
        }
        // Gives the same params object to remote control so it negotiates from identical values.
        RemoteControlServer server = session.remoteControlServer;
        if (server != null) {
            server.setParamInfo(params);
        }
        logger.debug(TAG, "initRtspParamInfo done");
        return params;
    }

    /**
     * Logs the state name and, when the state changes and a manager exists, updates the cache and
     * forwards the matching status with eventType. The connected case files the success report and
     * starts first-frame timing. Playing and paused stamp phase times, with type-7 devices going
     * to CastPlusReportUtil and all others to ProcessReportUtil.
     */
    private void sendState(TorriNiaDevice device, int newState, int eventType) {
        String stateName;
        switch (newState) {
            case STATE_DISCONNECTED:
                stateName = "STATE_DISCONNECTED";
                break;
            case STATE_CONNECTING:
                stateName = "STATE_CONNECTING";
                break;
            case STATE_CONNECTED:
                stateName = "STATE_CONNECTED";
                break;
            case STATE_PLAYING:
                stateName = "STATE_PLAYING";
                break;
            case STATE_PAUSED:
                stateName = "STATE_PAUSED";
                break;
            case STATE_DISCONNECTING:
                stateName = "STATE_DISCONNECTING";
                break;
            default:
                stateName = "unknown " + newState;
                break;
        }
        logger.debug(TAG, "send state " + stateName);
        // The cache is updated before the switch, so STATE_DISCONNECTING, which hits the default
        // branch and returns, still becomes the cached state even though the manager hears
        // nothing.
        if (state != newState && manager != null) {
            state = newState;
            TorriNiaManager.EhiSightDevStatus status;
            switch (newState) {
                // Disconnected clears connectSucceeded and the report entry, so later failure
                // codes are classed as setup failures again.
                case STATE_DISCONNECTED:
                    connectSucceeded = false;
                    status = TorriNiaManager.EhiSightDevStatus.DISCONNECTED;
                    ProcessReportUtil.setEntryExist(false);
                    break;
                case STATE_CONNECTING:
                    status = TorriNiaManager.EhiSightDevStatus.CONNECTING;
                    break;
                // Success report: the sink name comes from activeDevice, while the id, capability
                // and sub-type come from the device argument, which callers pass as activeDevice.
                case STATE_CONNECTED: {
                    String packageName = UtilTools.getProcessName(context, processId);
                    TorriNiaDevice active = activeDevice;
                    String deviceName = active != null ? active.getName() : "";
                    logger.debug(TAG, "updateTorriNiaConnectSuccessReporter " + packageName);
                    ReportInfo info = new ReportInfo();
                    info.setConnectSuccess(true);
                    info.setPackageName(packageName);
                    info.setDeviceCap("TORRINIA");
                    info.setSinkName(deviceName);
                    info.setUibcCapability(1);
                    info.setCastPlusKit(device != null && device.getDeviceType() == 7);
                    info.setKitVersion(kitVersionName);
                    if (device != null) {
                        info.setDeviceId(device.getUuid());
                        info.setCapability(device.getCapability());
                        info.setSubDeviceType(device.getSubDeviceType());
                    }
                    ReporterUtil.doConnectionStatusReporter(context, info);
                    status = TorriNiaManager.EhiSightDevStatus.CONNECTED;
                    // Marks connection end and first-frame collection start at the same moment, in
                    // the type-7 report entry or in the DFX entry.
                    if (deviceType == 7) {
                        CastPlusReportUtil.getEntry().setBothConnectEnd(System.currentTimeMillis());
                        CastPlusReportUtil.getEntry().setFirstFrameCollectStart(System.currentTimeMillis());
                    } else {
                        ProcessReportUtil.getDfxEntry().setConnectEndTime(System.currentTimeMillis());
                        ProcessReportUtil.getDfxEntry().setFirstFrameCollectStartTime(System.currentTimeMillis());
                    }
                    // Set last, after the reports; from here on, failure handlers record
                    // link-break codes instead of setup codes.
                    connectSucceeded = true;
                    break;
                }
                // Stamps the current time as both the end and the start timing of the phase in the
                // report entry that matches the device type.
                case STATE_PLAYING:
                    status = TorriNiaManager.EhiSightDevStatus.PLAYING;
                    if (deviceType == 7) {
                        CastPlusReportUtil.getEntry().setPlayEnd(System.currentTimeMillis());
                        CastPlusReportUtil.getEntry().setPlayStart(System.currentTimeMillis());
                        break;
                    }
                    ProcessReportUtil.getDfxEntry().setPlayEndTime(System.currentTimeMillis());
                    ProcessReportUtil.getDfxEntry().setPlayStartTime(System.currentTimeMillis());
                    break;
                case STATE_PAUSED:
                    status = TorriNiaManager.EhiSightDevStatus.PAUSED;
                    if (deviceType == 7) {
                        CastPlusReportUtil.getEntry().setPauseEnd(System.currentTimeMillis());
                        CastPlusReportUtil.getEntry().setPauseStart(System.currentTimeMillis());
                        break;
                    }
                    ProcessReportUtil.getDfxEntry().setPauseEndTime(System.currentTimeMillis());
                    ProcessReportUtil.getDfxEntry().setPauseStartTime(System.currentTimeMillis());
                    break;
                default:
                    return;
            }
            devStatus = status;
            manager.handleDeviceStatus(processId, device, status, eventType, projectionMode);
        }
    }

    /**
     * Static, so it affects whichever session next leaves AppStreamState.
     */
    public static void setScreenOffCountDown(boolean isScreenOff) {
        logger.debug(TAG, "setInScreenOffCountDown " + isScreenOff);
        screenOffCountDown = isScreenOff;
    }

    /**
     * Files a failed connection report with the reason as its enum name. The sink name comes from
     * activeDevice and is empty when the failure happens before activeDevice is set, as in an RTSP
     * start failure in DisconnectedState.
     */
    private void reportConnectFailed(TorriNiaConnectFailedReason reason, TorriNiaDevice device) {
        String packageName = UtilTools.getProcessName(context, processId);
        TorriNiaDevice active = activeDevice;
        String deviceName = active != null ? active.getName() : "";
        logger.debug(TAG, "updateTorriNiaConnectFailedReporter " + packageName + " reason " + String.valueOf(reason));
        ReportInfo info = new ReportInfo();
        info.setConnectSuccess(false);
        info.setPackageName(packageName);
        info.setDeviceCap("TORRINIA");
        info.setSinkName(deviceName);
        info.setUibcCapability(1);
        info.setReason(String.valueOf(reason));
        info.setCastPlusKit(device != null && device.getDeviceType() == 7);
        info.setKitVersion(kitVersionName);
        if (device != null) {
            info.setDeviceId(device.getUuid());
            info.setCapability(device.getCapability());
            info.setSubDeviceType(device.getSubDeviceType());
        }
        ReporterUtil.doConnectionStatusReporter(context, info);
    }

    /**
     * Looks at the negotiated params, not the local featureSet, so keep-alive starts only when the
     * peer's result still lists FEATURE_PLAYER_CONTROL.
     */
    private static void executeFeatureSet(TorriNiaSession session, StreamParams params) {
        logger.info(TAG, "Execute feature set.");
        HashSet set = params.getCapabilities();
        if (!set.isEmpty() && set.contains(Integer.valueOf(FEATURE_PLAYER_CONTROL))) {
            session.rtspClient.enableKeepAlive();
        }
    }

    /**
     * Classifies a magic link by its name prefix. TCP and VTP links map to the media codes, REMOTE
     * links to the remote-control codes and RTSP links to the RTSP codes. Each gives a setup code
     * before connectSucceeded and a break code after, and any other prefix gives the UNKNOWN_ERROR
     * break code in both cases.
     */
    private static int getMagicLinkErrorCode(TorriNiaSession session, String linkName) {
        logger.info(TAG, "getMagicLinkParentCode in, " + linkName.substring(33));
        if (!linkName.startsWith("com.hihonor.zenravik.magiclink.TCP")
                && !linkName.startsWith("com.hihonor.zenravik.magiclink.VTP")) {
            if (linkName.startsWith("com.hihonor.zenravik.magiclink.REMOTE")) {
                if (!session.connectSucceeded) {
                    return ApDfxConstants.AsSetupCode.RMTCTRL_CONNECT_FAILED.getValue();
                }
                return ApDfxConstants.AsBreakCode.RMTCTRL_CHANNEL_BREAK.getValue();
            }
            if (linkName.startsWith("com.hihonor.zenravik.magiclink.RTSP")) {
                if (!session.connectSucceeded) {
                    return ApDfxConstants.AsSetupCode.RTSP_CONNECT_FAILED.getValue();
                }
                return ApDfxConstants.AsBreakCode.RTSP_CHANNEL_BREAK.getValue();
            }
            return ApDfxConstants.AsBreakCode.UNKNOWN_ERROR.getValue();
        }
        if (!session.connectSucceeded) {
            return ApDfxConstants.AsSetupCode.MEDIA_CONNECT_FAILED.getValue();
        }
        return ApDfxConstants.AsBreakCode.MEDIA_CHANNEL_BREAK.getValue();
    }

    /**
     * Clears castPlayInfo before posting MSG_CAST_STOP. Cast commands that check it are refused
     * from then on, and play and pause fall back to the mirroring messages. A second call fails
     * because the field is already null.
     */
    public final boolean castStop(int pid) {
        logger.info(TAG, "castStop in, callingPid: " + pid);
        if (isCastActive()) {
            if (castPlayInfo != null) {
                castPlayInfo = null;
                sendSelfMessageWithArg(MSG_CAST_STOP, pid);
                logger.info(TAG, "castStop out");
                return true;
            }
            logger.error(TAG, "castStop failed, because mCastPlayInfo is already null");
            return false;
        }
        logger.error(TAG, "castStop failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Accepted only in DisconnectedState. It decides isMagic, records the device's extra message,
     * adds the device to the registry and posts MSG_CONNECT with the projection mode ordinal in
     * arg1. Returning true means the request was queued; the result arrives later as a status
     * through the manager.
     */
    public final boolean connectDevice(TorriNiaDevice torriniaDevice, EProjectionMode projectionMode) {
        ProcessReportUtil.getDfxEntry().setInitConnEndTime(System.currentTimeMillis());
        logger.debug(TAG, "connectDevice: " + torriniaDevice + ", state: " + getCurrentStateName()
            + ", projectionMode: " + projectionMode);
        if (!(getCurrentState() instanceof DisconnectedState)) {
            logger.error(TAG, "connectDevice return directly.");
            return false;
        }
        // Any non-zero MsgType 3 state turns isMagic on, but a device with the cast-distribution
        // bit turns it off again.
        isMagic = defConnectMagicState != 0;
        if ((torriniaDevice.getCapability() & DCAP_CAST_DISTRIBUTION) != 0) {
            logger.info(TAG, "device support CAST_DISTRIBUTION,and not in ISMAGIC.");
            isMagic = false;
        }
        deviceExtInfo = torriniaDevice.getMessage();
        logger.error(TAG, "ISMAGIC:" + isMagic + ", ExtInfo:" + deviceExtInfo);
        // Magic link setup runs for either isMagic or DCS support, using the device type and
        // message.
        if (isMagic || CastUtils.isDcsEnabled) {
            logger.info(TAG, "isSupport CASTFEATURE_DCS_ENABLE:" + CastUtils.isDcsEnabled);
            magicLinkManager.init(torriniaDevice.getDeviceType(), torriniaDevice.getMessage());
        }
        lastMagicDeviceId = magicDeviceId;
        // The registry entry is removed again on every failure path that handles this device.
        deviceRegistry.addDevice(torriniaDevice);
        if (torriniaDevice.getDeviceType() == 7) {
            CastPlusReportUtil.getEntry().setConnectStart(System.currentTimeMillis());
        }
        sendSelfMessageWithObj(MSG_CONNECT, projectionMode.ordinal(), torriniaDevice);
        return true;
    }

    /**
     * Runs ConnectionManager deInit only in its own process, mirroring the constructor. It
     * destroys discovery if it was ever created, unregisters the observer and terminates the
     * machine, then clears the magic fields. isMagic is static, so clearing it affects the other
     * sessions too.
     */
    public final void destroySession() {
        logger.debug(TAG, "destroy");
        if (processId == android.os.Process.myPid()) {
            connectionManager.deInit();
        }
        TorriNiaDiscovery discovery = discoveryManager;
        if (discovery != null) {
            discovery.destroy();
        }
        context.getContentResolver().unregisterContentObserver(projModeObserver);
        terminate();
        defConnectMagicState = 0;
        magicDeviceId = "";
        isMagic = false;
    }

    /**
     * Ignores a null device and requests made while already disconnected or disconnecting. It
     * marks the disconnect as normal and timed, then posts MSG_DISCONNECT; the handlers act on
     * activeDevice rather than on this object.
     */
    public final void disconnectDevice(TorriNiaDevice torriniaDevice) {
        logger.debug(TAG, "disconnect " + torriniaDevice);
        if (torriniaDevice != null && !(getCurrentState() instanceof DisconnectedState)
                && !(getCurrentState() instanceof DisconnectingState)) {
            torriniaDevice.setDisconnectTime(System.currentTimeMillis());
            torriniaDevice.setNormalDisconnect(true);
            sendMessage(obtainMessage(MSG_DISCONNECT, torriniaDevice));
            return;
        }
        logger.debug(TAG, "disconnect return directly. ");
    }

    final TorriNiaDevice getActiveDevice() {
        return activeDevice;
    }

    /**
     * Returns null when either the connection manager or the device is missing; otherwise it asks
     * the connection manager for the device's verify info.
     */
    public final String getDistributionAuthInfo(TorriNiaDevice device) {
        ConnectionManager manager = connectionManager;
        if (manager != null && device != null) {
            return manager.getVerifyInfo(device);
        }
        logger.info(TAG, "getDistributionAuthInfo, mConnectionManager or device is null.");
        return null;
    }

    /**
     * The RTSP port is reported only while connecting; every other state gets -1.
     */
    public final int getTorriNiaServerPort() {
        logger.debug(TAG, "getTorriNiaServerPort enter.");
        if (getCurrentState() instanceof ConnectingState) {
            return rtspClient.getPort();
        }
        logger.debug(TAG, "getTorriNiaServerPort error.");
        return -1;
    }

    /**
     * The cached session state, STATE_DISCONNECTED (100) to STATE_DISCONNECTING (105).
     */
    public final int getPlaybackState() {
        return state;
    }

    public final TorriNiaManager.EhiSightDevStatus getDevStatus() {
        return devStatus;
    }

    final int getProcessId() {
        return processId;
    }

    public final PlayerCapability getPlayerCapability() {
        return playerControlServer.getPlayerCapability();
    }

    /**
     * Dispatches JSON input on MsgType, treating a missing or non-integer MsgType as 0. Type 0
     * queues a display resize and returns the queueing result. Type 1 scores and reports Wi-Fi
     * state, and type 2 stores default display values; both return true. Types 3 and 4 update
     * connect info and end time but return false, as do unknown types, null input and unparsable
     * JSON.
     */
    public final boolean inputJsonDataForCast(String msg) {
        logger.debug(TAG, "inputJsonDataForCast in");
        if (msg != null) {
            JSONObject json;
            try {
                json = new JSONObject(msg);
            } catch (JSONException e) {
                logger.error(TAG, "ERROR : inputJsonDataForCast, JSONException : " + e.toString());
                return false;
            }
            int msgType;
            if (json.has("MsgType")) {
                try {
                    msgType = json.getInt("MsgType");
                } catch (JSONException e) {
                    logger.error(TAG, "ERROR : inputJsonDataForCast, JSONException : " + e.toString());
                    msgType = 0;
                }
            } else {
                msgType = 0;
            }
            if (msgType == 0) {
                return sendMessage(obtainMessage(MSG_RESIZE_SOURCE_DISPLAY, json));
            }
            // netState starts at 3 and keeps that value only when the local side is bad and the
            // remote side scored 0. A final -1 from either side means nothing is reported.
            int netState = 3;
            if (msgType == 1) {
                try {
                    int infoSide = json.getInt("InfoSide");
                    if (infoSide == 0) {
                        localWifiStaChannel = json.getInt("STAChannel");
                        localWifiDirectChannel = json.getInt("P2PChannel");
                        // Asked once; later MsgType 1 inputs keep the first answer.
                        if (localSupportDBDC == -1) {
                            localSupportDBDC = WifiManagerCommonEx.isRSDBSupported() ? 1 : 0;
                        }
                    } else if (infoSide == 1) {
                        remoteWifiStaChannel = json.getInt("STAChannel");
                        remoteWifiDirectChannel = json.getInt("P2PChannel");
                        remoteSupportDBAC = json.getInt("isSupDBAC");
                        remoteSupportDBDC = json.getInt("isSupDBDC");
                        remoteSupportCSA = json.getInt("isSupCSA");
                    }
                } catch (JSONException e) {
                    logger.error(TAG, "ERROR : solveNetworkDFXReport, JSONException : " + e.toString());
                    // A missing key stops parsing: fields read before it keep their new values,
                    // nothing is scored, and true is still returned. For example, input lacking
                    // isSupCSA still updates both remote channels and the DBAC and DBDC flags.
                    return true;
                }
                logger.error(TAG,
                        "solveNetworkDFXReport out, mRemoteSupportDBAC is " + remoteSupportDBAC
                                + ", mRemoteSupportDBDC is " + remoteSupportDBDC
                                + ", mRemoteSupportCSA is " + remoteSupportCSA
                                + ", mLocalSupportDBDC is " + localSupportDBDC
                                + ", mRemoteWiFiStaChannel is " + remoteWifiStaChannel
                                + ", mRemoteWiFiDirectChannel is " + remoteWifiDirectChannel
                                + ", mLocalWiFiStaChannel is " + localWifiStaChannel
                                + ", mLocalWiFiDirectChannel is " + localWifiDirectChannel);
                // Channels 36..165 are 5 GHz, 1..13 are 2.4 GHz.
                int remoteDirect = remoteWifiDirectChannel;
                int remoteState;
                // Remote score: a 5 GHz direct channel with a different, non-zero station channel
                // scores 0. A 5 GHz direct channel with no station or the same channel scores -1,
                // another direct channel scores 1, and no direct channel scores -1. For example,
                // direct 149 with station 6 scores 0.
                if (remoteDirect != -1 && remoteDirect >= 36 && remoteDirect <= 165) {
                    int remoteSta = remoteWifiStaChannel;
                    if (remoteSta != -1 && remoteSta != 0 && remoteSta != remoteDirect) {
                        logger.error(TAG, "solveNetworkDFXReport, remote bad Networking");
                        remoteState = 0;
                    } else {
                        remoteState = -1;
                    }
                } else if (remoteDirect != -1) {
                    logger.error(TAG, "solveNetworkDFXReport, remote bad Networking");
                    remoteState = 1;
                } else {
                    logger.error(TAG, "solveNetworkDFXReport, invalid remote Network Information");
                    remoteState = -1;
                }
                int localDirect = localWifiDirectChannel;
                // Local decision: a 5 GHz direct channel with a different station channel is good
                // only when the station is in 1..13 and local DBDC is 1, and then takes the remote
                // score. A bad local side gives 2, or keeps 3 when remote scored 0. For example,
                // remote 0 with local direct 149 and station 36 reports 3.
                if (localDirect != -1 && localDirect >= 36 && localDirect <= 165) {
                    int localSta = localWifiStaChannel;
                    if (localSta != -1 && localDirect != localSta) {
                        if (!(localSta >= 1 && localSta <= 13) || localSupportDBDC != 1) {
                            logger.error(TAG, "solveNetworkDFXReport, local bad Networking");
                            if (remoteState != 0) {
                                netState = 2;
                            }
                        } else {
                            logger.error(TAG, "solveNetworkDFXReport, local good Networking");
                            netState = remoteState;
                        }
                    } else {
                        // With no local station channel, or the same channel on both, the remote
                        // score is used as is; a local direct channel outside 36..165 forces 1.
                        netState = remoteState;
                    }
                } else if (localDirect != -1) {
                    logger.error(TAG, "solveNetworkDFXReport, local bad Networking");
                    netState = 1;
                } else {
                    logger.error(TAG, "solveNetworkDFXReport, invalid local Network Information");
                    netState = remoteState;
                }
                // Sends DBDC and channel details before the score so the reporter holds them when
                // reportNetworkState runs.
                if (netState != -1) {
                    networkDfxReporter.setDbdcInfo(remoteSupportDBDC, localSupportDBDC);
                    networkDfxReporter.setChannelInfo(remoteWifiStaChannel, remoteWifiDirectChannel,
                            localWifiStaChannel, localWifiDirectChannel);
                    networkDfxReporter.reportNetworkState(netState);
                }
                return true;
            }
            // Each display key is optional and persists until the next input. The values take
            // effect at the next createRtspParamInfo, so they must arrive before connectDevice to
            // shape that connect; the name is used when setup completes.
            if (msgType == 2) {
                logger.info(TAG, "getDefaultDisplayInfo in");
                try {
                    if (json.has("DisplayHeight")) {
                        defDisplayHeight = json.getInt("DisplayHeight");
                    }
                    if (json.has("DisplayWidth")) {
                        defDisplayWidth = json.getInt("DisplayWidth");
                    }
                    if (json.has("DisplayFPS")) {
                        defDisplayFps = json.getInt("DisplayFPS");
                    }
                    if (json.has("DisplayName")) {
                        defDisplayName = json.getString("DisplayName");
                    }
                    logger.info(TAG,
                            "getDefaultDisplayInfo mDefDisplayHeight: " + defDisplayHeight
                                    + ", mDefDisplayWidth: " + defDisplayWidth + ", mDefDisplayFps: "
                                    + defDisplayFps + ", mDefDisplayName: " + defDisplayName);
                } catch (JSONException e) {
                    logger.error(TAG, "ERROR : getDefaultDisplayInfo, JSONException : " + e.toString());
                }
                return true;
            }
            // Stores the magic connect state for the next connectDevice. A device id also sets the
            // remote type and the statistics levels from SuperDeviceManager's lookup.
            if (msgType == 3) {
                logger.error(TAG, "getDefaultConnectInfo in");
                try {
                    if (json.has("ConnectMagicState")) {
                        defConnectMagicState = json.getInt("ConnectMagicState");
                    }
                    if (json.has("ConnectMagicDeviceid")) {
                        magicDeviceId = json.getString("ConnectMagicDeviceid");
                        int type = SuperDeviceManager.getInstance().getDeviceType(magicDeviceId);
                        ProcessReportUtil.getDfxEntry().setRemoteDevType(type);
                        DeviceStatistics.getInstance().setLevel(type);
                        PerformanceStats.getInstance().setLevel(type);
                    } else {
                        logger.error(TAG, "getDefaultConnectInfo in, no magicDevId no getDevTypeById.");
                    }
                    logger.error(TAG, "getDefaultConnectInfo mDefConnectMagicState: " + defConnectMagicState);
                } catch (JSONException e) {
                    logger.error(TAG, "ERROR : getDefaultConnectInfo, JSONException : " + e.toString());
                }
            } else if (msgType == 4) {
                logger.error(TAG, "getE2eEndTimeStampInfo in");
                try {
                    if (json.has("E2EendTime")) {
                        e2eEndTime = json.getLong("E2EendTime");
                        logger.error(TAG,
                                "getE2eEndTimeStampInfo in, has E2EendTime then set and report. mDefE2EendTime: "
                                        + e2eEndTime);
                        ProcessReportUtil.reportSuccess(e2eEndTime);
                    } else {
                        logger.error(TAG, "getE2eEndTimeStampInfo in, no E2EendTime.");
                    }
                } catch (JSONException e) {
                    logger.error(TAG, "ERROR : getE2eEndTimeStampInfo, JSONException : " + e.toString());
                }
            } else {
                logger.error(TAG, "inputJsonDataForCast, invalid msgType.");
            }
        }
        // Reached by null input, types 3 and 4 and unknown types.
        return false;
    }

    /**
     * True for ConnectedState and each of its child states. These are the states in which cast
     * commands, remote input and player listeners are accepted.
     */
    final boolean isCastActive() {
        return getCurrentState() instanceof PlayingState || getCurrentState() instanceof PausedState
                || getCurrentState() instanceof ConnectedState || getCurrentState() instanceof AppStreamState;
    }

    /**
     * Adds ConnectingState to the cast-active states; RTSP play and pause requests from the peer
     * are accepted in any of them.
     */
    final boolean isSessionActive() {
        return isCastActive() || getCurrentState() instanceof ConnectingState;
    }

    /**
     * The queued message is acted on only if the session is still connecting when it is handled.
     */
    final void kitAuthContinue() {
        logger.debug(TAG, "kitAuthContinue in.");
        sendSelfMessage(MSG_KIT_AUTH_CONTINUE);
    }

    /**
     * Requires an active cast state and a PlayInfo from an earlier castPlay; the command itself
     * runs in AppStreamState.
     */
    public final boolean skipToNext(int pid) {
        logger.info(TAG, "next in, callingPid: " + pid);
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendSelfMessageWithArg(MSG_CAST_NEXT, pid);
                logger.info(TAG, "next out");
                return true;
            }
            logger.error(TAG, "next failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "next failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Reports the raw control data first, then lets playerControlServer process it.
     * RtspEventListener.notifyError calls this for cast-control module events.
     */
    public final void notifyCastControlData(String msg) {
        if (playerControlServer == null) {
            logger.error(TAG, "mPlayerControlServer is null");
            return;
        }
        logger.error(TAG, "notifyCastControlData in.");
        networkDfxReporter.reportCastControlData(msg);
        playerControlServer.processCastControlData(msg);
    }

    /**
     * A pending cast PlayInfo turns pause into a cast pause for the calling pid; otherwise
     * MSG_PAUSE pauses mirroring, which PlayingState handles. dev only has to be non-null.
     */
    public final boolean pause(int pid, TorriNiaDevice dev) {
        logger.info(TAG, "pause in," + pid + ", torriniaDevice: " + dev);
        if (dev == null) {
            logger.error(TAG, "pause device is null");
            return false;
        }
        if (isCastActive()) {
            if (castPlayInfo != null) {
                logger.info(TAG, "send cast pause message");
                sendSelfMessageWithArg(MSG_CAST_PAUSE, pid);
            } else {
                logger.info(TAG, "send pause message");
                sendMessage(obtainMessage(MSG_PAUSE, dev));
            }
            return true;
        }
        logger.error(TAG, "pause failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Like pause: with a PlayInfo it resumes the cast player, otherwise MSG_PLAY asks PausedState
     * to send RTSP play.
     */
    public final boolean play(int pid, TorriNiaDevice dev) {
        logger.info(TAG, "play in, callingPid: " + pid + ", device: " + dev);
        if (dev == null) {
            logger.error(TAG, "device is null");
            return false;
        }
        if (isCastActive()) {
            if (castPlayInfo != null) {
                logger.info(TAG, "send cast resume message");
                sendSelfMessageWithArg(MSG_CAST_RESUME, pid);
            } else {
                logger.info(TAG, "send play message");
                sendSelfMessage(MSG_PLAY);
            }
            logger.info(TAG, "play out");
            return true;
        }
        logger.error(TAG, "play failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * The index travels in arg2 and is passed to playerControlServer.castPlayMediaItem with the
     * pid.
     */
    public final boolean playMediaItem(int pid, int index) {
        logger.info(TAG, "playMediaItem in , callingPid: " + pid + ", index: " + index);
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendMessage(obtainMessage(MSG_CAST_PLAY_MEDIA_ITEM, pid, index));
                logger.info(TAG, "playMediaItem out");
                return true;
            }
            logger.error(TAG, "playMediaItem failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "playMediaItem failed, because of state: " + getCurrentStateName());
        return false;
    }

    public final boolean skipToPrevious(int pid) {
        logger.info(TAG, "previous in, callingPid: " + pid);
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendSelfMessageWithArg(MSG_CAST_PREVIOUS, pid);
                logger.info(TAG, "previous out");
                return true;
            }
            logger.error(TAG, "previous failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "previous failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Registers directly on playerControlServer, not through the message queue, and only in a
     * cast-active state.
     */
    public final boolean registerMediaPlayerListener(int pid, AidlMediaPlayerListener listener) {
        logger.info(TAG, "registerMediaPlayerListener in, callingPid: " + pid);
        if (isCastActive()) {
            PlayerControlServer server = playerControlServer;
            if (server != null) {
                server.registerMediaPlayerListener(pid, listener);
                return true;
            }
        }
        logger.error(TAG, "registerMediaPlayerListener failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Sends a module event to the peer through RTSP. It is refused unless the session is
     * cast-active and the controller's negotiated capabilities contain FEATURE_ERROR_ACTION; an
     * empty set fails too. MediaEventListener.setState calls it with MODULE_MEDIA.
     */
    public final boolean sendEventChange(int module, int event) {
        if (isCastActive()) {
            RtspSessionController controller = rtspClient;
            if (controller != null) {
                HashSet set = controller.getCapabilities();
                if (!(!set.isEmpty() && set.contains(Integer.valueOf(FEATURE_ERROR_ACTION)))) {
                    logger.error(TAG, "The feature is not in the feature set.");
                    return false;
                }
                logger.info(TAG, "Module id " + module + "send event " + event);
                rtspClient.sendEventChange(module, event, "");
                return true;
            }
        }
        logger.error(TAG, "Send event change fail, state is not ready " + getCurrentStateName());
        return false;
    }

    /**
     * Returns -1 when the session is not cast-active; otherwise it returns whatever
     * remoteControlServer returns.
     */
    public final int sendRemoteInput(int type, int size, byte[] data) {
        if (isCastActive()) {
            return remoteControlServer.sendRemoteInput(type, size, data);
        }
        return -1;
    }

    /**
     * Silently ignored unless the session is cast-active.
     */
    public final void setRemoteControlConfig(RemoteCtrlEventProcessor listener, String msg) {
        if (isCastActive()) {
            remoteControlServer.setRemoteControlConfig(listener, msg);
        }
    }

    /**
     * The repeat mode travels in obj and is applied in AppStreamState.
     */
    public final boolean setRepeatMode(int pid, ERepeatMode repeatMode) {
        logger.info(TAG, "setRepeatMode in, callingPid: " + pid + ", repeatMode: " + repeatMode.toString());
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendSelfMessageWithObj(MSG_CAST_SET_REPEAT_MODE, pid, repeatMode);
                logger.info(TAG, "setRepeatMode out");
                return true;
            }
            logger.error(TAG, "setRepeatMode failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "setRepeatMode failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Queues a stop before the new start and tags the start with a fresh round. For example, two
     * quick calls queue stop, start(1), stop, start(2); by the time start(1) is handled the round
     * is already 2, so only start(2) begins discovery.
     */
    final void startDiscovery() {
        logger.info(TAG, "startDiscovery.");
        sendSelfMessage(MSG_STOP_DISCOVERY);
        sendSelfMessageWithArg(MSG_START_DISCOVERY, ++discoveryRound);
    }

    /**
     * Also cancels pending retries, because DefaultState removes MSG_DISCOVERY_RETRY on stop.
     */
    final void stopDiscovery() {
        logger.debug(TAG, "stopDiscovery.");
        sendSelfMessage(MSG_STOP_DISCOVERY);
    }

    public final boolean unregisterMediaPlayerListener(int pid) {
        logger.info(TAG, "unregisterMediaPlayerListener in, callingPid: " + pid);
        if (isCastActive()) {
            PlayerControlServer server = playerControlServer;
            if (server != null) {
                server.unregisterMediaPlayerListener(pid);
                return true;
            }
        }
        logger.error(TAG, "unregisterMediaPlayerListener failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Checked like the other cast commands; the new PlayInfo goes in obj to AppStreamState.
     */
    public final boolean updatePlayInfo(int pid, PlayInfo info) {
        logger.info(TAG, "updatePlayInfo in, callingPid: " + pid + ", playInfo: " + info.toString());
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendSelfMessageWithObj(MSG_CAST_UPDATE_PLAY_INFO, pid, info);
                logger.info(TAG, "updatePlayInfo out");
                return true;
            }
            logger.error(TAG, "updatePlayInfo failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "castPlay failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Names the connection and discovery codes itself and falls back to getMsgNameStatic, then
     * "unknown" plus the number.
     */
    @Override
    public final String whatToString(final int what) {
        switch (what) {
            case MSG_DISCONNECT:
                return "MSG_DISCONNECT";
            case MSG_CONNECT_TIMEOUT:
                return "MSG_CONNECT_TIMEOUT";
            case MSG_KIT_AUTH_CONTINUE:
                return "MSG_KIT_AUTH_CONTINUE";
            case MSG_CONNECT:
                return "MSG_CONNECT";
            case MSG_SETUP:
                return "MSG_SETUP";
            case MSG_SETUP_SUCCESS:
                return "MSG_SETUP_SUCCESS";
            case MSG_SETUP_FAILED:
                return "MSG_SETUP_FAILED";
            case MSG_SETUP_DONE:
                return "MSG_SETUP_DONE";
            case MSG_PEER_RENDER_READY:
                return "MSG_PEER_RENDER_READY";
            case MSG_PROCESS_TRIGGER_REQ:
                return "MSG_PROCESS_TRIGGER_REQ";
            case MSG_START_DISCOVERY:
                return "MSG_START_DISCOVERY";
            case MSG_STOP_DISCOVERY:
                return "MSG_STOP_DISCOVERY";
            case MSG_AUTH_CODE_RESULT:
                return "MSG_AUTH_CODE_RESULT";
            case MSG_AUTH_SUCCESS:
                return "MSG_AUTH_SUCCESS";
            case MSG_AUTH_FAILED:
                return "MSG_AUTH_FAILED";
            case MSG_DISCOVERY_RETRY:
                return "MSG_DISCOVERY_RETRY";
            case MSG_RESIZE_SOURCE_DISPLAY:
                return "MSG_RESIZE_SOURCE_DISPLAY";
            case MSG_MEDIA_RECV_ACTION_FROM_PEERS:
                return "MSG_MEDIA_RECV_ACTION_FROM_PEERS";
            case MSG_PC_PROJECTION_MODE_CHANGED:
                return "MSG_PC_PROJECTION_MODE_CHANGED";
            default:
                String name = getMsgNameStatic(what);
                if (name != null) {
                    return name;
                }
                return "unknown " + what;
        }
    }

    /**
     * Only type 1 data in a cast-active state triggers mediaManager.appendWindowInfo; other
     * arguments are not used here.
     */
    public final void onMediaDataReceived(int type, byte[] data, int id, long timestamp) {
        if (isCastActive() && type == 1) {
            mediaManager.appendWindowInfo();
        }
    }

    /**
     * True only when an active device exists and its capability has the DCAP_APP_STREAM bit.
     */
    private boolean isSupportAppStream() {
        logger.info(TAG, "isSupportAppStream in");
        TorriNiaDevice device = activeDevice;
        if (device == null) {
            logger.error(TAG, "isSupportAppStream failed because active device is null");
            return false;
        }
        return (device.getCapability() & DCAP_APP_STREAM) == DCAP_APP_STREAM;
    }

    /**
     * Unlike the other cast commands, it does not require an existing PlayInfo; it needs a
     * cast-active state and app-stream capability, and reports error 102 to the caller otherwise.
     * It stores the PlayInfo before posting, so the other cast commands are accepted from then on.
     * PlayingState moves to AppStreamState on MSG_CAST_PLAY, while PausedState defers it.
     */
    public final boolean castPlay(int pid, PlayInfo info) {
        logger.info(TAG, "castPlay in, callingPid: " + pid + ", castPlayInfo: " + info.toString());
        if (isCastActive()) {
            if (!isSupportAppStream()) {
                manager.notifyErrorInfo(pid, 102, "peer device doesn't support app stream.");
                logger.error(TAG, "castPlay failed, because device don't support app stream");
                return false;
            }
            castPlayInfo = info;
            // The video flag lets AppStreamState.exit disconnect after a screen-off countdown.
            if (info.getPlayMediaType().equals(EHwMediaInfoType.VIDEO)) {
                appStreamVideoPlaying = true;
            } else {
                appStreamVideoPlaying = false;
            }
            sendSelfMessageWithObj(MSG_CAST_PLAY, pid, info);
            logger.info(TAG, "castPlay out");
            return true;
        }
        logger.error(TAG, "castPlay failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * The target position travels in arg2 to playerControlServer.castSeekTo.
     */
    public final boolean castSeekTo(int pid, int seekPosition) {
        logger.info(TAG, "castSeekTo in, callingPid: " + pid + ", targetPosition: " + seekPosition);
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendMessage(obtainMessage(MSG_CAST_SEEK, pid, seekPosition));
                logger.info(TAG, "castSeekTo out");
                return true;
            }
            logger.error(TAG, "castSeekTo failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "castSeekTo failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * The volume travels in arg2 to playerControlServer.castSetVolume.
     */
    public final boolean castSetVolume(int pid, int volume) {
        logger.info(TAG, "castSetVolume in, callingPid: " + pid + ", volume: " + volume);
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendMessage(obtainMessage(MSG_CAST_SET_VOLUME, pid, volume));
                logger.info(TAG, "castSetVolume out");
                return true;
            }
            logger.error(TAG, "castSetVolume failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "castSetVolume failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * The mute flag is boxed into obj and unboxed by AppStreamState.
     */
    public final boolean castSetVolumeMute(int pid, boolean isMute) {
        logger.info(TAG, "castSetVolumeMute in, callingPid: " + pid + ", isMute: " + isMute);
        if (isCastActive()) {
            if (castPlayInfo != null) {
                sendSelfMessageWithObj(MSG_CAST_SET_VOLUME_MUTE, pid, isMute);
                logger.info(TAG, "castSetVolumeMute out");
                return true;
            }
            logger.error(TAG, "castSetVolumeMute failed, because mCastPlayInfo is null");
            return false;
        }
        logger.error(TAG, "castSetVolumeMute failed, because of state: " + getCurrentStateName());
        return false;
    }

    /**
     * Failure reasons, reported as their names through String.valueOf in reportConnectFailed.
     */
    private enum TorriNiaConnectFailedReason {
        NONE,
        DEVICE_MISSED,
        RTSP_START_FAILED,
        SETUP_MEDIA_FAILED,
        SETUP_RC_FAILED,
        SETUP_RC_MEDIA_FAILED,
        OVER_RETRY_GENERIC,
        OVER_RETRY_PWD,
        DEVICE_BUSY,
        CONNECTION_FAILED
    }

    /**
     * Root state: it handles discovery and late failures, and its default branch returns true, so
     * every other message ends here.
     */
    private final class DefaultState extends State {
        DefaultState() {
            super("TorriNia-" + TorriNiaSession.this.processId, "DefaultState");
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.debug(TAG, "DefaultState " + session.whatToString(msg.what));
            switch (msg.what) {
                // Handles a MSG_CONNECT that no current state took, such as one posted outside
                // DisconnectedState. The device gets CONNECTFAILED with event type 10 and leaves
                // the registry that connectDevice added it to.
                case MSG_CONNECT: {
                    TorriNiaDevice device = (TorriNiaDevice) msg.obj;
                    updateDevStatus(session, device, TorriNiaManager.EhiSightDevStatus.CONNECTFAILED, 10);
                    session.deviceRegistry.removeDevice(device);
                    break;
                }
                // Stops all three media-side modules for a setup failure the current state did not
                // consume, for example a failure that arrives while playing.
                case MSG_SETUP_FAILED:
                    session.remoteControlServer.stop();
                    session.mediaManager.stop();
                    session.rtspSession.stop();
                    break;
                // Each retry restarts discovery and schedules the next in 3 s until the counter
                // passes 40, then stops. It does nothing if discovery was never created.
                case MSG_DISCOVERY_RETRY:
                    if (session.discoveryManager != null) {
                        if (++session.retryCount > 40) {
                            session.discoveryManager.stopDiscovery();
                        } else {
                            session.discoveryManager.startDiscovery();
                            session.sendMessageDelayed(session.obtainMessage(MSG_DISCOVERY_RETRY), 3000L);
                        }
                    }
                    break;
                // Stale starts are ignored. An honoured start creates the discovery object on
                // first use, resets the counter and schedules the first retry.
                case MSG_START_DISCOVERY:
                    if (msg.arg1 == session.discoveryRound) {
                        if (session.discoveryManager == null) {
                            session.discoveryManager = new TorriNiaDiscovery(session.context, session.processId,
                                    session.manager);
                        }
                        session.discoveryManager.startDiscovery();
                        session.retryCount = 1;
                        session.sendMessageDelayed(session.obtainMessage(MSG_DISCOVERY_RETRY), 3000L);
                    }
                    break;
                // Removing queued retries first keeps an old retry chain from restarting discovery
                // after the stop.
                case MSG_STOP_DISCOVERY:
                    session.removeMessages(MSG_DISCOVERY_RETRY);
                    if (session.discoveryManager != null) {
                        session.discoveryManager.stopDiscovery();
                    }
                    break;
                // Every other message is accepted and dropped at the root.
                default:
                    return true;
            }
            return true;
        }
    }

    private final class DisconnectedState extends State {
        DisconnectedState() {
            super("TorriNia-" + TorriNiaSession.this.processId, "DisconnectedState");
        }

        /**
         * With a device present, it resets the device and reports DISCONNECTED. For type 7 it asks
         * the connection manager to disconnect and keeps activeDevice; for other types it clears
         * activeDevice. The extra info is cleared either way. With no device, as on the first
         * entry from the constructor, it does nothing.
         */
        @Override
        public final void enter() {
            logger.debug(TAG, "DisconnectedState enter.");
            TorriNiaSession session = TorriNiaSession.this;
            if (session.activeDevice != null) {
                session.activeDevice.resetStatus();
                notifyState(session, STATE_DISCONNECTED);
                if (session.activeDevice.getDeviceType() == 7) {
                    session.connectionManager.disconnectDevice();
                } else {
                    session.activeDevice = null;
                }
                deviceExtInfo = "";
            }
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.info(TAG, "DisconnectedState " + session.whatToString(msg.what));
            switch (msg.what) {
                case MSG_CONNECT: {
                    EProjectionMode mode = EProjectionMode.MEDIA_RESOURCE;
                    // Only the MEDIA_RESOURCE ordinal selects that mode; any other arg1 falls back
                    // to MIRROR.
                    if (mode.ordinal() == msg.arg1) {
                        session.projectionMode = mode;
                    } else {
                        session.projectionMode = EProjectionMode.MIRROR;
                    }
                    logger.debug(TAG, "connect device with projection mode " + String.valueOf(session.projectionMode));
                    TorriNiaDevice device = (TorriNiaDevice) msg.obj;
                    if (device != null) {
                        // Params are built before the connect starts, so the stored device type
                        // and sizes are fresh when negotiation begins.
                        session.rtspClient.setLocalParams(createRtspParamInfo(session, device));
                        boolean isStarted;
                        // Type-7 devices start through the connection manager, which later
                        // authenticates and starts RTSP on MSG_AUTH_SUCCESS; other devices start
                        // RTSP directly and get an RTSP timing stamp.
                        if (device.getDeviceType() == 7) {
                            isStarted = session.connectionManager.connectDevice(device);
                        } else {
                            ProcessReportUtil.getDfxEntry().setRtspConnectStartTime(System.currentTimeMillis());
                            isStarted = session.rtspClient.start(device);
                        }
                        if (isStarted) {
                            session.activeDevice = device;
                            // 60 s connect guard. ConnectingState removes it on every other path
                            // that leaves the state.
                            session.sendMessageDelayed(session.obtainMessage(MSG_CONNECT_TIMEOUT), 60000L);
                            session.transitionTo(session.connectingState);
                        } else {
                            logger.error(TAG, "castplus device connect failed or rtsp start failed.");
                            session.deviceRegistry.removeDevice(device);
                            session.reportConnectFailed(TorriNiaConnectFailedReason.RTSP_START_FAILED, device);
                            updateDevStatus(session, device, TorriNiaManager.EhiSightDevStatus.CONNECTFAILED, 10);
                        }
                    } else {
                        logger.error(TAG, "device missed, so bad.");
                        session.reportConnectFailed(TorriNiaConnectFailedReason.DEVICE_MISSED, null);
                        notifyState(session, STATE_DISCONNECTED);
                    }
                    break;
                }
                // A module that finishes setup after the session dropped is stopped. Media success
                // stops both media and RTCP; remote-control success stops the remote-control
                // server.
                case MSG_SETUP_SUCCESS:
                    if (msg.arg1 == MODULE_MEDIA) {
                        session.mediaManager.stop();
                        session.rtspSession.stop();
                    } else if (msg.arg1 == MODULE_REMOTE_CONTROL) {
                        session.remoteControlServer.stop();
                    }
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Tracks the media and remote-control module setups separately and moves to PausedState when
     * media succeeded and remote control either succeeded or was never started. It also drives
     * type-7 authentication and the 60 s timeout, and defers play, pause and cast messages until
     * it is left.
     */
    final class ConnectingState extends State {
        private ModuleState mediaState;
        private ModuleState remoteState;

        ConnectingState() {
            super(TAG, "ConnectingState");
        }

        @Override
        public final void enter() {
            logger.debug(TAG, "ConnectingState enter.");
            TorriNiaSession session = TorriNiaSession.this;
            session.sendState(session.activeDevice, STATE_CONNECTING, 0);
            // Both modules return to IDLE on every entry, so results from an earlier attempt
            // cannot count.
            remoteState = mediaState = ModuleState.STATE_IDLE;
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.info(TAG, "ConnectingState " + session.whatToString(msg.what));
            ModuleState starting = ModuleState.STATE_STARTING;
            ModuleState startSuccess = ModuleState.STATE_START_SUCCESS;
            switch (msg.what) {
                // The peer's setup: media is set up on the peer port in arg1, then remote control
                // and RTCP are started. The feature set is applied, and the three ports go back to
                // the peer unless extra info is set.
                case MSG_SETUP: {
                    if (session.deviceType == 7) {
                        CastPlusReportUtil.getEntry().setRtspNegoEnd(System.currentTimeMillis());
                    }
                    StreamParams params = (StreamParams) msg.obj;
                    logger.debug(TAG, "MSG_SETUP negotiation algId is " + params.getMediaAlgorithmId());
                    session.mediaConfig = new CastMediaFormats(params);
                    int mediaPort = msg.arg1;
                    logger.debug(TAG, "media vtp server port: " + mediaPort);
                    int tsPort = session.mediaManager.setupInSource(session.activeDevice, params, mediaPort);
                    // Without a media port the attempt is abandoned: the timeout is removed, RTSP
                    // and the links are torn down, and the session goes straight to disconnected
                    // with no module to stop.
                    if (tsPort == -1) {
                        logger.error(TAG, "ts port is mandatory in sink.");
                        session.removeMessages(MSG_CONNECT_TIMEOUT);
                        session.rtspClient.teardown();
                        session.linkMonitor.shutdown();
                        session.transitionTo(session.disconnectedState);
                    } else {
                        mediaState = starting;
                        logger.debug(TAG,
                                "MSG_SETUP negotiation uibc " + params.isUibcEnabled() + ",generic="
                                        + params.isPaused() + ",size=" + params.getStreams().size()
                                        + ",hidc=" + params.isSecure() + ",size="
                                        + params.getOutputs().size());
                        // A remote-control port of -1 leaves remoteState IDLE, which the success
                        // check accepts as not needed.
                        int rcPort = session.remoteControlServer.start(session.mediaConfig, session.activeDevice,
                                params);
                        logger.debug(TAG, "remoteControl server port: " + rcPort);
                        if (rcPort != -1) {
                            remoteState = starting;
                        }
                        if (UtilTools.needSimplifyProcess()) {
                            logger.info(TAG, "needSimplifyProcess and not openSession for RTCP!");
                            session.sessionOpen = false;
                        }
                        int rtcpPort = 0;
                        if (session.sessionOpen) {
                            rtcpPort = session.rtspSession.start(session.activeDevice, params.getMediaAlgorithmId());
                        }
                        // Keep-alive is decided from the peer's negotiated params before the setup
                        // response goes out.
                        executeFeatureSet(session, params);
                        if (!TextUtils.isEmpty(deviceExtInfo)) {
                            logger.debug(TAG, "setup, new screenshare, no need set port");
                        } else {
                            session.rtspClient.sendSetupResponse(tsPort, rcPort, rtcpPort);
                        }
                    }
                    break;
                }
                // Marks the module that reported success. For example, media success with remote
                // control IDLE is ready at once, while media success with remote STARTING waits
                // for the remote-control success.
                case MSG_SETUP_SUCCESS: {
                    int module = msg.arg1;
                    if (module == MODULE_MEDIA && mediaState == starting) {
                        mediaState = startSuccess;
                    }
                    if (module == MODULE_REMOTE_CONTROL && remoteState == starting) {
                        remoteState = startSuccess;
                    }
                    boolean isReady = false;
                    if (mediaState == startSuccess
                            && (remoteState == ModuleState.STATE_IDLE || remoteState == startSuccess)) {
                        isReady = true;
                    }
                    if (isReady) {
                        if (session.deviceType == 7) {
                            CastPlusReportUtil.getEntry().setChannelSetupEnd(System.currentTimeMillis());
                        } else {
                            ProcessReportUtil.getDfxEntry().setChannelSetupEndTime(System.currentTimeMillis());
                        }
                        // Ready: stamps channel setup end, cancels the timeout, names and starts
                        // the media manager, and enters PausedState, a child of connectedState.
                        session.removeMessages(MSG_CONNECT_TIMEOUT);
                        session.mediaManager.setDisplayName(session.defDisplayName);
                        session.mediaManager.start();
                        session.transitionTo(session.pausedState);
                    }
                    break;
                }
                // Fails the module that reported, if it was starting (media) or starting or
                // started (remote control), and stops the other module if it had begun. A report
                // for a module in any other phase keeps reason NONE, but teardown still runs. For
                // example, media failing while remote is started stops media, RTCP and remote
                // control.
                case MSG_SETUP_FAILED: {
                    int module = msg.arg1;
                    TorriNiaConnectFailedReason reason = TorriNiaConnectFailedReason.NONE;
                    ModuleState startFailed = ModuleState.STATE_START_FAILED;
                    if (module == MODULE_MEDIA && mediaState == starting) {
                        mediaState = startFailed;
                        session.mediaManager.stop();
                        session.rtspSession.stop();
                        if (remoteState == starting || remoteState == startSuccess) {
                            session.remoteControlServer.stop();
                        }
                        reason = TorriNiaConnectFailedReason.SETUP_MEDIA_FAILED;
                    }
                    if (module == MODULE_REMOTE_CONTROL && (remoteState == starting || remoteState == startSuccess)) {
                        remoteState = startFailed;
                        session.remoteControlServer.stop();
                        if (mediaState == starting || mediaState == startSuccess) {
                            session.mediaManager.stop();
                            session.rtspSession.stop();
                        }
                        reason = TorriNiaConnectFailedReason.SETUP_RC_FAILED;
                    }
                    // Every failure, whatever the module, cancels the timeout, tears down RTSP and
                    // links, reports the reason, notifies DISCONNECTED and goes to disconnected.
                    session.removeMessages(MSG_CONNECT_TIMEOUT);
                    session.rtspClient.teardown();
                    session.linkMonitor.shutdown();
                    session.reportConnectFailed(reason, session.activeDevice);
                    notifyState(session, STATE_DISCONNECTED);
                    session.transitionTo(session.disconnectedState);
                    break;
                }
                // arg1 is the path value from addPath. A value of 0 or below, or a player-control
                // server that fails to start, tears down RTSP and links and goes to
                // DisconnectingState with a MSG_DISCONNECT queued for it.
                case MSG_PEER_RENDER_READY: {
                    StreamParams params = (StreamParams) msg.obj;
                    logger.info(TAG, "Handle peer player ready " + params.getPlayerControllerCapability());
                    int readyFlag = msg.arg1;
                    if (readyFlag <= 0 || !session.playerControlServer.start(session.activeDevice, params)) {
                        logger.error(TAG, "player control server start failed, projection mode "
                                + String.valueOf(session.projectionMode) + ", ready flag: " + readyFlag);
                        session.removeMessages(MSG_CONNECT_TIMEOUT);
                        session.rtspClient.teardown();
                        session.linkMonitor.shutdown();
                        session.sendSelfMessage(MSG_DISCONNECT);
                        session.transitionTo(session.disconnectingState);
                    }
                    break;
                }
                // Sink triggers and peer media actions wait for a state that handles them.
                case MSG_PROCESS_TRIGGER_REQ:
                case MSG_MEDIA_RECV_ACTION_FROM_PEERS:
                    session.deferMessage(msg);
                    break;
                // arg1 of 0 cancels: the connection manager disconnects and MSG_DISCONNECT is
                // posted. Any other value passes the auth code from obj to the connection manager.
                case MSG_AUTH_CODE_RESULT: {
                    logger.error(TAG, "auth code message.arg1 " + msg.arg1);
                    if (msg.arg1 == 0) {
                        session.connectionManager.disconnectDevice();
                        session.sendSelfMessage(MSG_DISCONNECT);
                        return true;
                    }
                    AuthenticationInfo info = (AuthenticationInfo) msg.obj;
                    session.connectionManager.notifyStartAuth(info.getAuthCode());
                    return true;
                }
                case MSG_KIT_AUTH_CONTINUE:
                    session.connectionManager.continueToAuth();
                    return true;
                // Deferring the message lets DisconnectingState handle the same MSG_DISCONNECT
                // after the transition and stop the modules. Teardown here comes first, so RTSP
                // and links close before the modules stop.
                case MSG_DISCONNECT:
                    session.removeMessages(MSG_CONNECT_TIMEOUT);
                    notifyState(session, STATE_DISCONNECTING);
                    session.rtspClient.teardown();
                    session.linkMonitor.shutdown();
                    session.deferMessage(msg);
                    session.transitionTo(session.disconnectingState);
                    return true;
                // Full cleanup for a connect that did not finish within 60 s. The device gets
                // CONNECTFAILED with event type 1 and leaves the registry, and every module is
                // stopped before returning to disconnected.
                case MSG_CONNECT_TIMEOUT:
                    updateDevStatus(session, session.activeDevice, TorriNiaManager.EhiSightDevStatus.CONNECTFAILED, 1);
                    session.deviceRegistry.removeDevice(session.activeDevice);
                    session.mediaManager.stop();
                    session.rtspSession.stop();
                    session.remoteControlServer.stop();
                    session.rtspClient.teardown();
                    session.linkMonitor.shutdown();
                    session.playerControlServer.stop();
                    session.transitionTo(session.disconnectedState);
                    session.networkDfxReporter.reportConnectEvent(5, 30, 0);
                    return true;
                // Posted when onData reports result 0. It starts RTSP to the active device and
                // sends the resulting port through the connection manager. A failed start, a port
                // of 0 or less, or a failed send reports CONNECTFAILED with event 10 and moves to
                // DisconnectingState with a disconnect queued.
                case MSG_AUTH_SUCCESS: {
                    CastPlusReportUtil.getEntry().setRtspStart(System.currentTimeMillis());
                    int port;
                    boolean isPortSent;
                    if (session.rtspClient.start(session.activeDevice)
                            && (port = session.rtspClient.getPort()) > 0) {
                        isPortSent = session.connectionManager.sendConsultationInfo(port);
                    } else {
                        isPortSent = false;
                    }
                    if (!isPortSent) {
                        session.networkDfxReporter.reportConnectEvent(4, 29, 0);
                        session.removeMessages(MSG_CONNECT_TIMEOUT);
                        notifyState(session, STATE_DISCONNECTING);
                        updateDevStatus(session, session.activeDevice, TorriNiaManager.EhiSightDevStatus.CONNECTFAILED,
                                10);
                        session.rtspClient.teardown();
                        session.linkMonitor.shutdown();
                        session.sendSelfMessage(MSG_DISCONNECT);
                        session.transitionTo(session.disconnectingState);
                    }
                    return true;
                }
                // Maps the connection codes to event types: 4 stays 4, 9 gives 1, 10 gives 5 and
                // 11 gives 6. Any other code is ignored. A mapped code reports CONNECTFAILED and
                // posts MSG_DISCONNECT.
                case MSG_AUTH_FAILED: {
                    logger.error(TAG, "handleAuthFailed, message.arg1 = " + msg.arg1);
                    int eventType = 4;
                    switch (msg.arg1) {
                        case 4:
                            break;
                        case 9:
                            eventType = 1;
                            break;
                        case 10:
                            eventType = 5;
                            break;
                        case 11:
                            eventType = 6;
                            break;
                        default:
                            return true;
                    }
                    updateDevStatus(session, session.activeDevice, TorriNiaManager.EhiSightDevStatus.CONNECTFAILED,
                            eventType);
                    session.sendSelfMessage(MSG_DISCONNECT);
                    return true;
                }
                // Play, pause and cast codes are held until connected; other unknown messages are
                // left to the parent states.
                default:
                    if (getMsgNameStatic(msg.what) != null) {
                        session.deferMessage(msg);
                        return true;
                    }
                    return false;
            }
            return true;
        }
    }

    private final class ConnectedState extends State {
        ConnectedState() {
            super("TorriNia-" + TorriNiaSession.this.processId, "ConnectedState");
        }

        @Override
        public final void enter() {
            logger.debug(TAG, "ConnectedState enter.");
            TorriNiaSession session = TorriNiaSession.this;
            // The event type sent with STATE_CONNECTED is the allowance from onData.
            session.sendState(session.activeDevice, STATE_CONNECTED, session.allowedState);
            session.networkDfxReporter.setConnectState(7);
            session.networkDfxReporter.reportStatus(1, 1);
        }

        @Override
        public final void exit() {
            logger.debug(TAG, "ConnectedState exit.");
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.debug(TAG, "ConnectedState " + session.whatToString(msg.what));
            switch (msg.what) {
                // Notifies DISCONNECTING (cached only), tears down RTSP and links, and defers the
                // message so DisconnectingState stops the modules; then it reports the session
                // end.
                case MSG_DISCONNECT:
                    notifyState(session, STATE_DISCONNECTING);
                    session.rtspClient.teardown();
                    session.linkMonitor.shutdown();
                    session.deferMessage(msg);
                    session.transitionTo(session.disconnectingState);
                    session.networkDfxReporter.reportStatus(1, 2);
                    session.networkDfxReporter.reportSessionEnd();
                    break;
                // The Long in obj feeds the bitrate adjustment; a drop-packet callback sends 999.
                case MSG_REPORT: {
                    long latency = (Long) msg.obj;
                    session.mediaManager.updateBitrateByRtcp(latency);
                    break;
                }
                // Peer media actions arrive from notifyError for MODULE_MEDIA with the event in
                // arg1 and the text in obj.
                case MSG_MEDIA_RECV_ACTION_FROM_PEERS:
                    session.mediaManager.recvActionFromPeers(msg.arg1, (String) msg.obj);
                    break;
                case MSG_PC_PROJECTION_MODE_CHANGED:
                    session.mediaManager.pcProjectionModeChanged(msg.arg1);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Mirroring paused. It handles VTP setup results, RTSP play, sink triggers and resizes for
     * some device types, and defers cast play and stop until playing.
     */
    private final class PausedState extends State {
        PausedState() {
            super("TorriNia-" + TorriNiaSession.this.processId, "PausedState");
        }

        @Override
        public final void enter() {
            logger.debug(TAG, "PausedState enter.");
            TorriNiaSession session = TorriNiaSession.this;
            // A failed media pause posts a disconnect. The failure code is a setup code before
            // connectSucceeded and a media channel break after; the same rule applies in
            // PlayingState.
            if (session.mediaManager.pause()) {
                notifyState(session, STATE_PAUSED);
            } else {
                logger.error(TAG, "media manager pause error, so disconnect.");
                ApDfxConstants.AsSetupCode code = ApDfxConstants.AsSetupCode.MEDIA_CONNECT_FAILED;
                String status = "TorriNiaLinkStatusCode:" + code.getValue();
                session.manager.notifySessionStatus(status, deviceExtInfo);
                if (!session.connectSucceeded) {
                    ProcessReportUtil.getDfxEntry().setAsSetupCode(code.getValue(), true);
                    ProcessReportUtil.reportFailed(ApDfxConstants.E2eFailType.MEDIA_STATUS, "" + code.getValue());
                } else {
                    ProcessReportUtil.getDfxEntry().setLinkFailCode(ApDfxConstants.AsBreakCode.MEDIA_CHANNEL_BREAK.getValue(),
                            true);
                }
                session.sendSelfMessage(MSG_DISCONNECT);
                session.networkDfxReporter.reportError(1, 3);
            }
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.debug(TAG, "PausedState " + session.whatToString(msg.what));
            switch (msg.what) {
                // Media success here follows a VTP start requested on MSG_PLAY_REQ and moves on to
                // playing.
                case MSG_SETUP_SUCCESS:
                    if (msg.arg1 == MODULE_MEDIA) {
                        logger.debug(TAG, "media start vtp success.");
                        session.transitionTo(session.playingState);
                    }
                    break;
                // Media failure reports MEDIA_CONNECT_FAILED or a media channel break, by
                // connectSucceeded, then posts a disconnect; failures of other modules are
                // consumed without action.
                case MSG_SETUP_FAILED:
                    if (msg.arg1 == MODULE_MEDIA) {
                        logger.error(TAG, "media start vtp failed.");
                        ApDfxConstants.AsSetupCode code = ApDfxConstants.AsSetupCode.MEDIA_CONNECT_FAILED;
                        String status = "TorriNiaLinkStatusCode:" + code.getValue();
                        session.manager.notifySessionStatus(status, deviceExtInfo);
                        if (!session.connectSucceeded) {
                            ProcessReportUtil.getDfxEntry().setAsSetupCode(code.getValue(), true);
                            ProcessReportUtil.reportFailed(ApDfxConstants.E2eFailType.MEDIA_STATUS,
                                    "" + code.getValue());
                        } else {
                            ProcessReportUtil.getDfxEntry().setLinkFailCode(
                                    ApDfxConstants.AsBreakCode.MEDIA_CHANNEL_BREAK.getValue(), true);
                        }
                        session.sendSelfMessage(MSG_DISCONNECT);
                    }
                    break;
                // Moves to playing only if RTSP play was sent; otherwise the state stays paused.
                case MSG_PLAY:
                    if (session.rtspClient.play()) {
                        session.transitionTo(session.playingState);
                    } else {
                        logger.error(TAG, "rtsp send play error.");
                    }
                    break;
                case MSG_PROCESS_TRIGGER_REQ:
                    logger.info(TAG, "Sink trigger " + msg.arg1);
                    // Sink trigger 101 restarts VTP when VTP is supported; other values are only
                    // logged.
                    if (msg.arg1 == 101 && FtSocket.isSupportVtp()) {
                        session.mediaManager.restartVtp();
                    }
                    break;
                case MSG_RESIZE_SOURCE_DISPLAY:
                    // Resizing while paused is limited to device type 5 with sub-type 51, and to
                    // types 1001 and 1002.
                    if (session.deviceType == 5 && session.subDeviceType == 51
                            || session.deviceType == 1001 || session.deviceType == 1002) {
                        logger.debug(TAG, "resizeDisplay in paused state,only pad support this function currently");
                        session.mediaManager.resizeSourceDisplay((JSONObject) msg.obj);
                    }
                    break;
                // With a valid port and VTP-capable params, it starts VTP and waits for the media
                // success message; a start result of -1 disconnects. Without VTP it moves to
                // playing at once.
                case MSG_PLAY_REQ: {
                    StreamParams params = (StreamParams) msg.obj;
                    int port = msg.arg1;
                    if (port != -1 && params != null && params.isVtpSupported()) {
                        if (session.mediaManager.startVtp(session.activeDevice, params, port) == -1) {
                            logger.error(TAG, "ts port is mandatory in sink.");
                            session.sendSelfMessage(MSG_DISCONNECT);
                        }
                    } else {
                        session.transitionTo(session.playingState);
                    }
                    break;
                }
                case MSG_PLAY_RSP:
                    break;
                // Cast play and stop are held while paused.
                case MSG_CAST_PLAY:
                case MSG_CAST_STOP:
                    session.deferMessage(msg);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * Mirroring playing. It handles RTSP pause, sink triggers, resizes and the peer's pause
     * request, and moves to AppStreamState on a cast play.
     */
    private final class PlayingState extends State {
        PlayingState() {
            super("TorriNia-" + TorriNiaSession.this.processId, "PlayingState");
        }

        @Override
        public final void enter() {
            logger.debug(TAG, "PlayingState enter.");
            TorriNiaSession session = TorriNiaSession.this;
            // A failed media play reports the failure, posts MSG_DISCONNECT and reports error code
            // 4.
            if (session.mediaManager.play()) {
                notifyState(session, STATE_PLAYING);
            } else {
                logger.error(TAG, "media manager play error, so disconnect.");
                ApDfxConstants.AsSetupCode code = ApDfxConstants.AsSetupCode.MEDIA_CONNECT_FAILED;
                String status = "TorriNiaLinkStatusCode:" + code.getValue();
                session.manager.notifySessionStatus(status, deviceExtInfo);
                if (!session.connectSucceeded) {
                    ProcessReportUtil.getDfxEntry().setAsSetupCode(code.getValue(), true);
                    ProcessReportUtil.reportFailed(ApDfxConstants.E2eFailType.MEDIA_STATUS, "" + code.getValue());
                } else {
                    ProcessReportUtil.getDfxEntry().setLinkFailCode(ApDfxConstants.AsBreakCode.MEDIA_CHANNEL_BREAK.getValue(),
                            true);
                }
                session.sendSelfMessage(MSG_DISCONNECT);
                session.networkDfxReporter.reportError(1, 4);
            }
        }

        @Override
        public final void exit() {
            logger.debug(TAG, "PlayingState exit.");
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.debug(TAG, "PlayingState " + session.whatToString(msg.what));
            switch (msg.what) {
                // Moves to paused only if RTSP pause was sent.
                case MSG_PAUSE:
                    if (session.rtspClient.pause()) {
                        session.transitionTo(session.pausedState);
                    } else {
                        logger.error(TAG, "rtsp send pause error.");
                    }
                    break;
                case MSG_PROCESS_TRIGGER_REQ:
                    logger.info(TAG, "Sink trigger " + msg.arg1);
                    // Sink trigger 1 requests an IDR frame; other values are only logged.
                    if (msg.arg1 == 1) {
                        session.mediaManager.requestIdrFrame();
                    }
                    break;
                case MSG_RESIZE_SOURCE_DISPLAY:
                    session.mediaManager.resizeSourceDisplay((JSONObject) msg.obj);
                    break;
                // A pause requested by the peer moves to paused without sending RTSP pause.
                case MSG_PAUSE_REQ:
                    session.transitionTo(session.pausedState);
                    break;
                case MSG_PAUSE_RSP:
                    break;
                // Switches to AppStreamState first and defers the message, so the new state runs
                // the cast play.
                case MSG_CAST_PLAY:
                    session.transitionTo(session.appStreamState);
                    session.deferMessage(msg);
                    break;
                // Cast stop waits while mirroring plays.
                case MSG_CAST_STOP:
                    session.deferMessage(msg);
                    break;
                default:
                    return false;
            }
            return true;
        }
    }

    /**
     * App stream casting: mirroring media is paused and playerControlServer carries out every cast
     * command. A peer play request or a successful cast stop leaves this state.
     */
    private final class AppStreamState extends State {
        AppStreamState() {
            super("TorriNia-" + TorriNiaSession.this.processId, "AppStreamState");
        }

        @Override
        public final void enter() {
            logger.debug(TAG, "AppStreamState enter.");
            TorriNiaSession session = TorriNiaSession.this;
            // Uses the same media pause as PausedState and reports PAUSED; a failure posts
            // MSG_DISCONNECT.
            if (session.mediaManager.pause()) {
                notifyState(session, STATE_PAUSED);
            } else {
                logger.error(TAG, "media manager pause error, so disconnect.");
                session.sendSelfMessage(MSG_DISCONNECT);
                session.networkDfxReporter.reportError(1, 3);
            }
        }

        @Override
        public final void exit() {
            logger.debug(TAG, "AppStreamState exit.");
            // A screen-off countdown during video casting ends the session when app-stream ends.
            // Both flags reset on every exit.
            if (appStreamVideoPlaying && screenOffCountDown) {
                logger.debug(TAG,
                        "screen off more than 30 minutes,and appstream video play finished,then disconnect.");
                TorriNiaSession.this.sendSelfMessage(MSG_DISCONNECT);
            }
            appStreamVideoPlaying = false;
            screenOffCountDown = false;
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.debug(TAG, " AppStreamState " + session.whatToString(msg.what));
            // Every message handled here is reported before dispatch, including unknown ones.
            session.networkDfxReporter.reportCastMessage(msg);
            switch (msg.what) {
                case MSG_PLAY_REQ:
                    session.transitionTo(session.playingState);
                    break;
                case MSG_CAST_PLAY:
                    // Success sets the player state to PLAYING; a failure is only logged and
                    // leaves the state unchanged.
                    if (session.playerControlServer.castPlay(msg.arg1, (PlayInfo) msg.obj)) {
                        session.playerControlServer.setPlayState(PlayerControlServer.PlayState.PLAYING);
                        logger.info(TAG, "castPlay success at app stream state.");
                    } else {
                        logger.error(TAG, "castPlay failed at app stream state.");
                    }
                    break;
                // A successful stop returns to paused mirroring and marks the player STOPPED; a
                // failed stop keeps the app stream.
                case MSG_CAST_STOP:
                    if (session.playerControlServer.castStop(msg.arg1)) {
                        session.transitionTo(session.pausedState);
                        session.playerControlServer.setPlayState(PlayerControlServer.PlayState.STOPPED);
                        logger.info(TAG, "castStop success at app stream state.");
                    } else {
                        logger.error(TAG, "castStop failed at app stream state.");
                    }
                    break;
                case MSG_CAST_PAUSE:
                    if (session.playerControlServer.castPause(msg.arg1)) {
                        logger.info(TAG, "castPause success at app stream state.");
                    } else {
                        logger.error(TAG, "castPause failed at app stream state.");
                    }
                    break;
                case MSG_CAST_RESUME:
                    if (session.playerControlServer.castResume(msg.arg1)) {
                        logger.info(TAG, "castResume success at app stream state.");
                    } else {
                        logger.error(TAG, "castResume failed at app stream state.");
                    }
                    break;
                case MSG_CAST_SEEK:
                    if (session.playerControlServer.castSeekTo(msg.arg1, msg.arg2)) {
                        logger.info(TAG, "castSeekTo success at app stream state.");
                    } else {
                        logger.error(TAG, "castSeekTo failed at app stream state.");
                    }
                    break;
                case MSG_CAST_SET_VOLUME:
                    if (session.playerControlServer.castSetVolume(msg.arg1, msg.arg2)) {
                        logger.info(TAG, "castSetVolume success at app stream state.");
                    } else {
                        logger.error(TAG, "castSetVolume failed at app stream state.");
                    }
                    break;
                case MSG_CAST_PREVIOUS:
                    if (session.playerControlServer.castPrevious(msg.arg1)) {
                        logger.info(TAG, "castPrevious success at app stream state.");
                    } else {
                        logger.error(TAG, "castPrevious failed at app stream state..");
                    }
                    break;
                case MSG_CAST_NEXT:
                    if (session.playerControlServer.castNext(msg.arg1)) {
                        logger.info(TAG, "castNext success at app stream state.");
                    } else {
                        logger.error(TAG, "castNext failed at app stream state..");
                    }
                    break;
                case MSG_CAST_SET_REPEAT_MODE:
                    if (session.playerControlServer.castSetRepeatMode(msg.arg1, (ERepeatMode) msg.obj)) {
                        logger.info(TAG, "setRepeatMode success at app stream state.");
                    } else {
                        logger.error(TAG, "setRepeatMode failed at app stream state.");
                    }
                    break;
                case MSG_CAST_PLAY_MEDIA_ITEM:
                    if (session.playerControlServer.castPlayMediaItem(msg.arg1, msg.arg2)) {
                        logger.info(TAG, "playMediaItem success at app stream state.");
                    } else {
                        logger.error(TAG, "playMediaItem failed at app stream state.");
                    }
                    break;
                case MSG_CAST_SET_VOLUME_MUTE:
                    if (session.playerControlServer.castSetVolumeMute(msg.arg1, (Boolean) msg.obj)) {
                        logger.info(TAG, "castSetVolumeMute success at app stream state.");
                    } else {
                        logger.error(TAG, "castSetVolumeMute failed at app stream state.");
                    }
                    break;
                case MSG_CAST_UPDATE_PLAY_INFO:
                    if (session.playerControlServer.castUpdatePlayInfo(msg.arg1, (PlayInfo) msg.obj)) {
                        logger.info(TAG, "castUpdatePlayInfo success at app stream state.");
                    } else {
                        logger.error(TAG, "castUpdatePlayInfo failed at app stream state.");
                    }
                    break;
                // Unknown messages are logged and left to the parent states.
                default:
                    logger.error(TAG,
                            "received unknown msg: " + session.whatToString(msg.what) + "at app stream state.");
                    return false;
            }
            return true;
        }
    }

    /**
     * Final stage of a disconnect. The MSG_DISCONNECT deferred by the state that started it stops
     * every module, removes the device and returns to disconnected.
     */
    private final class DisconnectingState extends State {
        DisconnectingState() {
            super("TorriNia-" + TorriNiaSession.this.processId, "DisconnectingState");
        }

        @Override
        public final void enter() {
            logger.debug(TAG, "DisconnectingState enter.");
            // Reports the disconnecting phase with code pair 4, 5 on entry.
            TorriNiaSession.this.networkDfxReporter.reportError(4, 5);
        }

        @Override
        public final boolean processMessage(Message msg) {
            TorriNiaSession session = TorriNiaSession.this;
            logger.debug(TAG, " DisconnectingState " + session.whatToString(msg.what));
            // Only MSG_DISCONNECT is handled; every other message goes to the parent states.
            if (msg.what != MSG_DISCONNECT) {
                return false;
            }
            // Relies on activeDevice being set, which holds on the paths that enter this state
            // after a connect started.
            session.activeDevice.setDisconnectTime(System.currentTimeMillis());
            session.mediaManager.stop();
            session.rtspSession.stop();
            session.remoteControlServer.stop();
            session.playerControlServer.stop();
            session.deviceRegistry.removeDevice(session.activeDevice);
            session.linkMonitor.shutdown();
            session.transitionTo(session.disconnectedState);
            return true;
        }
    }

    /**
     * Forwards the first sent frame to the manager as a session status with the current extra
     * info.
     */
    private final class FirstFrameSendListener implements FirstFrameListener {
        FirstFrameSendListener() {}

        @Override
        public final void onFirstFrameSend() {
            TorriNiaSession session = TorriNiaSession.this;
            // Sends only when a manager exists and the report entry is available.
            if (session.manager != null && ProcessReportUtil.isEntryAvailable()) {
                logger.info(TAG, "onFirstFrameSend...");
                session.manager.notifySessionStatus("onFirstFrameSend:0", deviceExtInfo);
            }
        }
    }

    public interface FirstFrameListener {
        void onFirstFrameSend();
    }

    /**
     * Reacts to magic link status changes: it passes every code to the manager except those
     * matching the pattern below, and on status 0 or 1 records the failure and disconnects.
     */
    private final class LinkStatusListener implements ResultCallback {
        LinkStatusListener() {}

        @Override
        public final void onResult(int code, int status, String linkName) {
            logger.info(TAG, "onLinkStatusChange in," + linkName.substring(33) + ", status:" + status);
            TorriNiaSession session = TorriNiaSession.this;
            if (session.manager != null) {
                // Codes of six digits that start with 6 and end in 0005 are ignored, for example
                // 610005 and 690005; 6100050 does not match.
                if (Pattern.compile("^6[0-9]0005").matcher("" + code).matches()) {
                    logger.info(TAG, "onLinkStatusChange in,code:" + code + ",not disconnect.");
                    return;
                }
                String linkStatus = "MagicLinkStatusCode:" + code;
                session.manager.notifySessionStatus(linkStatus, deviceExtInfo);
                // Status 0 or 1 records a setup code and sub-code before connectSucceeded, or a
                // link failure code and sub-code after, then posts MSG_DISCONNECT; other statuses
                // only notify the manager.
                if (status == 0 || status == 1) {
                    int errorCode = getMagicLinkErrorCode(session, linkName);
                    if (!session.connectSucceeded) {
                        ProcessReportUtil.getDfxEntry().setAsSetupCode(errorCode, false);
                        ProcessReportUtil.getDfxEntry().setAsSetupSubCode(code);
                        ProcessReportUtil.reportFailed(ApDfxConstants.E2eFailType.MAGIC_LINK, "" + code);
                    } else {
                        ProcessReportUtil.getDfxEntry().setLinkFailCode(errorCode, false);
                        ProcessReportUtil.getDfxEntry().setLinkFailSubCode(code);
                    }
                    session.sendSelfMessage(MSG_DISCONNECT);
                }
            }
        }
    }

    /**
     * Connection manager events: service conflicts go to the manager or the control center, and
     * connection results become status updates or auth messages.
     */
    private final class DeviceInfoListener implements ConnectionListener {
        DeviceInfoListener() {}

        @Override
        public final void onError(int binderCode, String serviceName) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.manager != null && session.context != null) {
                ControlCenterAdapter adapter = ControlCenterAdapter.getInstance();
                // Nothing happens when no service info is found.
                List serviceInfos = ControlCenterAdapter.queryServiceInfo(session.context, serviceName);
                if (serviceInfos != null && !serviceInfos.isEmpty()) {
                    logger.debug(TAG, "serviceInfos size : " + serviceInfos.size());
                    String info = UtilTools.buildServiceConflictMessage(session.context, serviceInfos);
                    boolean isControlCenter = UtilTools.isControlCenterStateOn(session.manager.getCapability());
                    // Binder code 101 with the control center on replies a failure through the
                    // control center; every other case goes to the manager's conflict handler.
                    if (binderCode != 101) {
                        session.manager.handleConnectConflict(info);
                    } else if (isControlCenter) {
                        ControlCenterAdapter.getInstance().replyFailResult(info);
                    } else {
                        session.manager.handleConnectConflict(info);
                    }
                }
            } else {
                logger.error(TAG, "TorriNiaManager or context is null");
            }
        }

        /**
         * Merges non-empty strings from the payload into the session, then maps the result code to
         * a status update or message. Results 3, 5, 13 and 14, and codes above 17, are ignored.
         */
        @Override
        public final void onData(int result, JSONObject object) {
            TorriNiaSession session = TorriNiaSession.this;
            if (object != null) {
                // Empty or missing values keep the earlier ones, so a partial payload cannot erase
                // the package, version or product name.
                session.devicePackageName = TextUtils.isEmpty(object.optString("packageName"))
                        ? session.devicePackageName : object.optString("packageName");
                session.kitVersionName = TextUtils.isEmpty(object.optString("castpluskitVersionName"))
                        ? session.kitVersionName : object.optString("castpluskitVersionName");
                session.productName = TextUtils.isEmpty(object.optString("productName"))
                        ? session.productName : object.optString("productName");
                String productId = TextUtils.isEmpty(object.optString("productId"))
                        ? null : object.optString("productId");
                // A product id is stored as the active device's pairing code, but only when a
                // device is active.
                if (session.activeDevice != null && productId != null) {
                    session.activeDevice.setPairingCode(productId);
                    logger.debug(TAG, "productId: " + session.activeDevice.getPairingCode());
                }
                // Missing allowedAlways counts as true, giving 14.
                session.allowedState = object.optBoolean("allowedAlways", true) ? 14 : 13;
            }
            logger.error(TAG, "result: " + result + ", packageName: " + session.devicePackageName
                    + ", versionName: " + session.kitVersionName + ", allowance: " + session.allowedState);
            TorriNiaManager.EhiSightDevStatus notCertified = TorriNiaManager.EhiSightDevStatus.CONNECTING_KIT_NOT_CERTIFIED;
            TorriNiaManager.EhiSightDevStatus pinRequired = TorriNiaManager.EhiSightDevStatus.CONNECTING_PIN_REQ;
            TorriNiaManager.EhiSightDevStatus connectFailed = TorriNiaManager.EhiSightDevStatus.CONNECTFAILED;
            switch (result) {
                // Result 0 starts RTSP through MSG_AUTH_SUCCESS; 1 and 2 report CONNECTFAILED with
                // event types 3 and 2.
                case 0:
                    session.sendSelfMessage(MSG_AUTH_SUCCESS);
                    break;
                case 1:
                    updateDevStatus(session, session.activeDevice, connectFailed, 3);
                    break;
                case 2:
                    updateDevStatus(session, session.activeDevice, connectFailed, 2);
                    break;
                case 4:
                case 9:
                case 10:
                case 11:
                    // The failure is reported first; the connecting state then turns the posted
                    // code into a status and a disconnect.
                    handleConnectError(session, result, session.activeDevice);
                    session.sendSelfMessageWithArg(MSG_AUTH_FAILED, result);
                    break;
                // Result 6 reports CONNECTING with event type 1; 7 and 8 report a PIN requirement
                // with event types 2 and 1.
                case 6:
                    updateDevStatus(session, session.activeDevice, TorriNiaManager.EhiSightDevStatus.CONNECTING, 1);
                    break;
                case 7:
                    updateDevStatus(session, session.activeDevice, pinRequired, 2);
                    break;
                case 8:
                    updateDevStatus(session, session.activeDevice, pinRequired, 1);
                    break;
                // A virgin sink flag in the payload triggers a one-off report with the stored
                // names.
                case 12:
                    if (object != null && object.optBoolean("isVirginSink", false)) {
                        ReporterUtil.reportSinkVirginDevice(session.context, session.devicePackageName,
                                session.kitVersionName, session.productName);
                    }
                    break;
                // Result 15 reports the kit as not certified (event 11) and continues; 16 does the
                // same with event 12, then disconnects through both the connection manager and the
                // state machine.
                case 15:
                    logger.debug(TAG, "KIT_AUTH_ALTER in");
                    updateDevStatus(session, session.activeDevice, notCertified, 11);
                    break;
                case 16:
                    logger.debug(TAG, "KIT_AUTH_DENY in");
                    updateDevStatus(session, session.activeDevice, notCertified, 12);
                    session.connectionManager.disconnectDevice();
                    session.sendSelfMessage(MSG_DISCONNECT);
                    break;
                case 17:
                    updateDevStatus(session, session.activeDevice, connectFailed, 7);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Media callbacks. onStart posts media setup failure and onStop posts media setup success.
     * onPause, onRelease and onError post MSG_DISCONNECT, while onResume and onFlush only log.
     * Frame, output buffer and resize events go to remote control, and setState sends a media
     * event to the peer.
     */
    private final class MediaEventListener implements CastCallback {
        MediaEventListener() {}

        @Override
        public final void onStart() {
            logger.debug(TAG, "MediaManager media onConnectedFail.");
            TorriNiaSession session = TorriNiaSession.this;
            // The failure message reaches ConnectingState or PausedState, which decide between
            // stopping modules and disconnecting.
            session.sendSelfMessageWithArg(MSG_SETUP_FAILED, MODULE_MEDIA);
            session.networkDfxReporter.reportError(0, 0);
        }

        @Override
        public final void onStop() {
            logger.debug(TAG, "MediaManager onConnectedSuccess.");
            TorriNiaSession.this.sendSelfMessageWithArg(MSG_SETUP_SUCCESS, MODULE_MEDIA);
        }

        @Override
        public final void onPause() {
            logger.error(TAG, "onHostNetworkUnreachable");
            TorriNiaSession session = TorriNiaSession.this;
            session.sendSelfMessage(MSG_DISCONNECT);
            // The disconnect comes with error code pair 0, 2; onRelease reports 0, 1 and onError
            // reports nothing.
            session.networkDfxReporter.reportError(0, 2);
        }

        @Override
        public final void onResume() {
            logger.debug(TAG, "onLocalNetworkUnreachable");
        }

        @Override
        public final void onRelease() {
            logger.error(TAG, "MediaManager onDataError ");
            TorriNiaSession session = TorriNiaSession.this;
            session.sendSelfMessage(MSG_DISCONNECT);
            session.networkDfxReporter.reportError(0, 1);
        }

        @Override
        public final void onFrameReady(FrameInfo frame) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.remoteControlServer != null) {
                session.remoteControlServer.onFrameReady(frame);
            }
        }

        @Override
        public final void setState(int state) {
            // The state value is sent to the peer only if sendEventChange accepts it.
            TorriNiaSession.this.sendEventChange(MODULE_MEDIA, state);
        }

        @Override
        public final void onOutputBuffer(FrameInfo frame) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.remoteControlServer != null) {
                session.remoteControlServer.onOutputBuffer(frame);
            }
        }

        @Override
        public final void onFlush() {
            logger.debug(TAG, "onNetworkUnreachable");
        }

        @Override
        public final void onError() {
            logger.error(TAG, "MediaManager onServerError");
            TorriNiaSession.this.sendSelfMessage(MSG_DISCONNECT);
        }

        @Override
        public final void onResize(int width, int height) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.remoteControlServer != null) {
                session.remoteControlServer.onResize(width, height);
            }
        }
    }

    /**
     * Remote-control callbacks. onStart means failure, posted as a setup failure while connecting
     * and as a disconnect while cast-active, and ignored in other states. onStop means setup
     * success, onReset disconnects, and onStateChanged passes the value to the media manager.
     */
    private final class RemoteControlListener implements StateListener {
        RemoteControlListener() {}

        @Override
        public final void onStart() {
            logger.debug(TAG, "RemoteControl onConnectedFail.");
            TorriNiaSession session = TorriNiaSession.this;
            if (session.getCurrentState() instanceof ConnectingState) {
                session.sendSelfMessageWithArg(MSG_SETUP_FAILED, MODULE_REMOTE_CONTROL);
            } else if (session.isCastActive()) {
                session.sendSelfMessage(MSG_DISCONNECT);
                session.networkDfxReporter.reportError(3, 0);
            }
        }

        @Override
        public final void onStop() {
            logger.debug(TAG, "RemoteControl onConnectedSuccess.");
            TorriNiaSession session = TorriNiaSession.this;
            session.networkDfxReporter.reportStatus(2, 5);
            // Reports status 2, 5 before posting success, so the report precedes the state change.
            session.sendSelfMessageWithArg(MSG_SETUP_SUCCESS, MODULE_REMOTE_CONTROL);
        }

        @Override
        public final void onReset() {
            logger.debug(TAG, "RemoteControl onDisconnected.");
            TorriNiaSession.this.sendSelfMessage(MSG_DISCONNECT);
        }

        @Override
        public final void onStateChanged(int state) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.mediaManager != null) {
                session.mediaManager.pcProjectionModeChanged(state);
            }
        }
    }

    /**
     * RTSP callbacks turned into messages. containsPath posts setup while connecting, addPath
     * posts peer render ready, and removePath and pause post play and pause requests while active.
     * setMode posts a sink trigger, reset and setEnabled disconnect, and setAddress answers custom
     * negotiation and sends the M4 request.
     */
    private final class RtspEventListener implements SessionController {
        RtspEventListener() {}

        @Override
        public final void addPath(StreamParams param, int path) {
            TorriNiaSession session = TorriNiaSession.this;
            // path becomes arg1, read as the ready flag in ConnectingState.
            session.sendMessage(session.obtainMessage(MSG_PEER_RENDER_READY, path, 0, param));
        }

        @Override
        public final void notifyError(int module, int event, String msg) {
            // A module or event of -1 is only logged. RTSP events are logged, media events are
            // posted for ConnectedState, cast-control events go to notifyCastControlData, and
            // other modules are logged.
            if (module != -1 && event != -1) {
                logger.info(TAG, "Notify event change module " + module + " event " + event);
                if (module != MODULE_RTSP) {
                    TorriNiaSession session = TorriNiaSession.this;
                    if (module != MODULE_MEDIA) {
                        if (module != MODULE_CAST_CONTROL) {
                            logger.error(TAG, "Unknown module notify event change module " + module);
                        } else {
                            logger.info(TAG, "Cast control notify event change, module " + module);
                            session.notifyCastControlData(msg);
                        }
                    } else if (session.mediaManager != null) {
                        logger.info(TAG, "Media notify event change, module " + module);
                        session.sendSelfMessageWithObj(MSG_MEDIA_RECV_ACTION_FROM_PEERS, event, msg);
                    }
                } else {
                    logger.info(TAG, "Rtsp notify event change, module " + module);
                }
                return;
            }
            logger.error(TAG, "Notify event change fail, module " + module + " event " + event + " param " + msg);
        }

        /**
         * path becomes arg1, read as the VTP port in PausedState.
         */
        @Override
        public final boolean removePath(StreamParams param, int path) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.isSessionActive()) {
                session.sendMessage(session.obtainMessage(MSG_PLAY_REQ, path, 0, param));
                return true;
            }
            logger.debug(TAG, "play request failed, state error: " + session.getCurrentStateName());
            return false;
        }

        /**
         * Marks the disconnect as not normal before posting it, unlike setEnabled.
         */
        @Override
        public final void reset() {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.activeDevice != null) {
                session.activeDevice.setNormalDisconnect(false);
            }
            logger.error(TAG, "notifyError .");
            session.sendSelfMessage(MSG_DISCONNECT);
        }

        @Override
        public final void setMode(int mode) {
            TorriNiaSession.this.sendSelfMessageWithArg(MSG_PROCESS_TRIGGER_REQ, mode);
        }

        /**
         * Marks the disconnect as normal. With isTearDown, a RECEIVE_TEARDOWN code is recorded, as
         * a setup failure before connectSucceeded and as a link failure after. The disconnect is
         * posted either way.
         */
        @Override
        public final void setEnabled(boolean isTearDown) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.activeDevice != null) {
                session.activeDevice.setNormalDisconnect(true);
            }
            if (isTearDown) {
                if (!session.connectSucceeded) {
                    ProcessEntry reporter = ProcessReportUtil.getDfxEntry();
                    ApDfxConstants.AsSetupCode code = ApDfxConstants.AsSetupCode.RECEIVE_TEARDOWN;
                    reporter.setAsSetupCode(code.getValue(), true);
                    ProcessReportUtil.reportFailed(ApDfxConstants.E2eFailType.MEDIA_STATUS, "" + code.getValue());
                } else {
                    ProcessReportUtil.getDfxEntry().setLinkFailCode(ApDfxConstants.AsBreakCode.RECEIVE_TEARDOWN.getValue(),
                            true);
                }
            }
            session.sendSelfMessage(MSG_DISCONNECT);
            logger.debug(TAG, "receive tearDown");
        }

        /**
         * Builds custom negotiation strings from the active device's type and the video argument
         * for media, and from the audio argument for player control. It sends M4 even when neither
         * part applies. activeDevice must be set.
         */
        @Override
        public final void setAddress(String audioAddr, String videoAddr) {
            TorriNiaSession session = TorriNiaSession.this;
            int deviceType = session.activeDevice.getDeviceType();
            logger.info(TAG, "notifyModuleCustomParamsNegotiation in, deviceType " + deviceType);
            if (session.mediaManager != null) {
                String vendorExts = MediaManager.handleCustomNegotiationParams(deviceType, videoAddr);
                session.rtspClient.setMediaCapability(vendorExts);
            }
            if (session.playerControlServer != null) {
                String vendorExts = session.playerControlServer.handleCustomNegotiationParams(audioAddr);
                session.rtspClient.setPlayerControllerCapability(vendorExts);
            }
            session.rtspClient.sendM4Request();
        }

        /**
         * Posts MSG_SETUP with the peer port in arg1 only while connecting, and returns false in
         * every other state.
         */
        @Override
        public final boolean containsPath(StreamParams param, int path) {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.getCurrentState() instanceof ConnectingState) {
                session.sendMessage(session.obtainMessage(MSG_SETUP, path, -1, param));
                if (session.deviceType == 7) {
                    CastPlusReportUtil.getEntry().setRtspEnd(System.currentTimeMillis());
                }
                return true;
            }
            logger.error(TAG, "state error, " + session.getCurrentState());
            return false;
        }

        /**
         * Accepted in any active state; the queued MSG_PAUSE_REQ acts only in PlayingState.
         */
        @Override
        public final boolean pause() {
            TorriNiaSession session = TorriNiaSession.this;
            if (session.isSessionActive()) {
                session.sendSelfMessage(MSG_PAUSE_REQ);
                return true;
            }
            logger.debug(TAG, "pause request failed, state error: " + session.getCurrentStateName());
            return false;
        }
    }

    /**
     * RTCP metrics: a bandwidth change posts the fixed value 999 and a jitter change posts its
     * value, both as MSG_REPORT for the media manager; offset changes are only logged.
     */
    private final class BitrateReportListener implements MetricsListener {
        BitrateReportListener() {}

        @Override
        public final void onBandwidthChanged(double bandwidth) {
            logger.debug(TAG, "onReport for drop pkt, should decrease bitrate " + bandwidth);
            Long latency = 999L;
            TorriNiaSession session = TorriNiaSession.this;
            session.sendMessage(session.obtainMessage(MSG_REPORT, latency));
        }

        @Override
        public final void onLatencyChanged(long offset) {
            logger.debug(TAG, "onOffSet." + offset);
        }

        @Override
        public final void onJitterChanged(long latency) {
            logger.debug(TAG, "onUpdateLatency: " + latency);
            Long value = latency;
            TorriNiaSession session = TorriNiaSession.this;
            session.sendMessage(session.obtainMessage(MSG_REPORT, value));
        }
    }

    /**
     * Reports error 101 to the manager for the pid whose media player listener is no longer
     * registered.
     */
    private final class PlayerControlListener implements PlayerListener {
        PlayerControlListener() {}

        @Override
        public final void onError(int pid) {
            logger.info(TAG, "onError in, callingPid" + pid
                    + ", errorCode: 101, errorDescriptionIAidlMediaPlayerListener unregistered.");
            TorriNiaSession.this.manager.notifyErrorInfo(pid, 101, "IAidlMediaPlayerListener unregistered.");
        }
    }

    /**
     * Per-module setup phase in ConnectingState; IDLE also means the module was never started.
     */
    private enum ModuleState {
        STATE_IDLE,
        STATE_STARTING,
        STATE_START_SUCCESS,
        STATE_START_FAILED
    }
}
