package com.hihonor.android.zenravik.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.PowerManager;
import android.provider.Settings;
import app.keys.HwReflectUtil;
import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.NotificationInfo;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.os.UserHandleEx;
import zenravik.util.Logger;
import common.SysUtil;
import zenravik.util.TimeUtils;
import device.TorriNiaDevice;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import zenravik.linkspeed.LinkSpeedManager;
import app.logging.LogMessages;
import netstate.NetStateInfo;
import netstate.NetStateListener;
import app.reflect.ReflectDisplayManager;
import app.reflect.ReflectIntent;

/**
 * Central player-source state: it reacts to network, Wi-Fi, screen, fold and remote-player
 * callbacks and forwards events to the app stream pid.
 */
public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener,
        HwMiracastStateCallback, DeviceManager.DeviceListener {
    static Logger logger = Logger.getInstance();

    DeviceManager deviceManager;

    private Context context;

    private ConfigInfo configInfo;

    private int activePid = -1;

    private WifiP2pManager.Channel p2pChannel = null;

    private WifiP2pManager wifiP2pManager;

    private boolean apInitialized = false;

    private ReflectDisplayManager currentDevice = null;

    /**
     * The synchronized wrappers guard single calls only; iterating these collections still needs a
     * lock on the wrapper.
     */
    private List listeners = Collections.synchronizedList(new ArrayList(10));

    private final Map deviceMap = Collections.synchronizedMap(new HashMap(10));

    private final Map sessionMap = Collections.synchronizedMap(new HashMap(10));

    private MediaStateListener networkListener = new MediaStateListener();

    private PositionInfo positionInfo = new PositionInfo();

    private VolumeInfo volumeInfo = new VolumeInfo();

    boolean volumeChanged = false;

    private boolean connected = false;

    private boolean pendingFlag = false;

    private AsyncTask dlnaTask;

    private AsyncTask dlnaStopTask;

    /**
     * -1 means no position has been seen yet. A stop in that state is reported as play finished.
     */
    private int leftTime = -1;

    private ETransportState transportState = ETransportState.STOPPED;

    private int currentState = 1;

    private BroadcastReceiver apReceiver;

    /**
     * Every event send is guarded by appStreamPid > 0, so 0 means no app stream receives events.
     */
    private int appStreamPid = 0;

    private boolean pendingSeek = false;

    private boolean positionReportEnabled = false;

    private String playUrl;

    private NetworkMgr networkManager;

    private int retryCount = 0;

    public interface PlayerEventListener {
        default void onError(String errMessage){};
        default void onConnected(int pid, DeviceInfo2 deviceInfo){};
        default void onDeviceConnected(int pid, DeviceInfo2 deviceInfo){};
        default void onDeviceUpdated(int pid, DeviceInfo2 deviceInfo){};
        default void onDeviceDisconnected(DeviceInfo2 deviceInfo){};
        default void onDeviceConnecting(int pid, DeviceInfo2 deviceInfo){};
        default void onDeviceConnected2(int pid, DeviceInfo2 deviceInfo){};
        default void onDeviceDisconnected2(DeviceInfo2 deviceInfo){};
        default void onDeviceStateChanged(int type, DeviceInfo2 deviceInfo){};
    }

    public interface ConnectionStateListener {
        void onConnectionStateChanged(ConnectionState state);
    }

    public interface ConnectionCallback {
        void onDeviceAdded(String deviceName);

        void onDeviceIdChanged(String id);

        void onConnectingDevice(DeviceInfo2 deviceInfo);

        void onConnecting(DeviceInfo2 deviceInfo);

        void onConnectFailed(DeviceInfo2 deviceInfo);

        void onConnectionChanged(boolean istWifiP2p);

        void onAllDisconnected();

        void onDeviceError(DeviceInfo2 deviceInfo, String errMessage);
    }

    private boolean connecting = false;

    private String connectType = "UNKNOW";

    private String currentDeviceName = "UNKNOW";

    private volatile boolean isStarting = false;

    private long connectStartTime = 0L;

    private long connectDuration = 0L;

    private DeviceEventHandler eventHandler = null;

    private DeviceInfo2 currentPlayer = null;

    private boolean apWaiting = false;

    private EngineHandler messageHandler = new EngineHandler();

    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();

    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();

    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();

    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();

    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();

    private LinkSpeedManager castStateManager = LinkSpeedManager.getInstance();

    private AllConnectManager castNotifier = AllConnectManager.getInstance();

    private final class InitTask extends AsyncTask<Void, Void, Void> {
        InitTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Engines are stopped before the DLNA device list is cleared.
            stopAllEngines(PlayerSourceManager.this);
            if (deviceManager != null) {
                deviceManager.clearDlnaDevice();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
        }
    }

    private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0L;

        DlnaStartTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
            startAllEngines(PlayerSourceManager.this);
            // isStarting is cleared on the worker thread after all engines have started; it is
            // volatile so other threads see the change.
            isStarting = false;
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            long duration = System.currentTimeMillis() - startTime;
            logger.info("PlayerSourceManager", "dlna started, duration = " + duration);
        }

        @Override
        protected void onPreExecute() {
            // startTime is set on the UI thread before the background work, so the logged duration
            // covers the whole start.
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Network callbacks only queue delayed handler messages, so a quick connect and disconnect
     * pair can cancel each other before acting.
     */
    private final class MediaStateListener extends NetStateListener {
        MediaStateListener() {
        }

        @Override
        public final void onNetworkStateChanged(int stateType, NetStateInfo netStateInfo) {
            // Only WLAN (2) and Wi-Fi P2P (4) networks are handled
            if (netStateInfo.getNetType() != 2 && netStateInfo.getNetType() != 4) {
                logger.error("PlayerSourceManager", "onNetworkStateChangeCallback return with err, netType is invalid");
                return;
            }
            switch (stateType) {
                case 1:
                    logger.info("PlayerSourceManager", "NetworkConstant.NETWORKMGR_NET_STATE_CONNECTED.");
                    // Reconnecting with the same IP address cancels the queued messages 4 and 3
                    // left by an earlier disconnect. The 100 ms delays give a quick drop and
                    // reconnect time to cancel each other.
                    if (netStateInfo.getIpAddress() != null && netStateInfo.getLastIpAddress() != null
                            && netStateInfo.getIpAddress().equals(netStateInfo.getLastIpAddress())) {
                        messageHandler.removeMessages(4);
                        messageHandler.removeMessages(3);
                    }
                    // Message 2 is queued only while not connected. Every disconnect path removes
                    // it so it cannot fire after the link is lost.
                    if (!connected) {
                        messageHandler.sendEmptyMessageDelayed(2, 100L);
                    }
                    if (SysUtil.isEnterpriseWifi(context) && welinkManager != null) {
                        welinkManager.startDiscovery();
                    }
                    break;
                case 3:
                    logger.info("PlayerSourceManager", "NETWORKMGR_NET_STATE_DISCONNECTED");
                    messageHandler.removeMessages(2);
                    logger.info("PlayerSourceManager", "wifi state:" + networkManager.isNetTypeEnabled(2)
                                    + ", p2p state:" + networkManager.isNetTypeEnabled(4));
                    if (welinkManager != null) {
                        welinkManager.startDiscovery();
                    }
                    messageHandler.sendEmptyMessageDelayed(3, 100L);
                    break;
                case 7:
                    if (netStateInfo.getIpAddress() != null && netStateInfo.getIpAddress().equals("0.0.0.0")) {
                        logger.info("PlayerSourceManager", "mWifiListener.ipChanged disconnect ");
                        messageHandler.removeMessages(2);
                        // Message 4 is queued only when a device is connected; message 3 is queued
                        // on every loss.
                        if (hasConnectedDevice()) {
                            messageHandler.sendEmptyMessageDelayed(4, 100L);
                        }
                        messageHandler.sendEmptyMessageDelayed(3, 100L);
                    } else if (netStateInfo.getIpAddress() != null && !netStateInfo.getIpAddress().equals("0.0.0.0")) {
                        logger.info("PlayerSourceManager", "mWifiListener.ipChanged connected");
                        if (netStateInfo.getLastIpAddress() != null && netStateInfo.getIpAddress().equals(netStateInfo.getLastIpAddress())) {
                            messageHandler.removeMessages(4);
                            messageHandler.removeMessages(3);
                        } else {
                            messageHandler.sendEmptyMessageDelayed(3, 100L);
                        }
                        if (!connected) {
                            messageHandler.sendEmptyMessageDelayed(2, 100L);
                        }
                    }
                    break;
                default:
                    break;
            }
        }

        @Override
        public final void onWifiStateChanged(int wifiState) {
            switch (wifiState) {
                case 401:
                    logger.info("PlayerSourceManager", "NETWORKMGR_NET_WIFIP2P_ENABLED");
                    miracastManager2.setWifiDisplayEnable(true);
                    break;
                case 402:
                    logger.info("PlayerSourceManager", "NETWORKMGR_NET_WIFIP2P_DISABLED");
                    miracastManager2.setWifiDisplayEnable(false);
                    break;
                // When P2P becomes idle with a waiting player, the pending main-handler message 0
                // is dropped and event 307 is posted with no delay.
                case 403:
                    PlayerSourceManager ps = PlayerSourceManager.this;
                    if (ps.currentPlayer != null) {
                        logger.debug("PlayerSourceManager", "Wifip2p changed to idle, connect Miracast waiting device.");
                        ps.mainHandler.removeMessages(0);
                        PlayerSourceManager.sendDelayedMessage(ps, ps.eventHandler, 307, 0L);
                    }
                    break;
                // Unlike the network callbacks, these messages are sent at once, without the 100
                // ms delay.
                case 102:
                    if (PlayerSourceManager.this.hasConnectedDevice()) {
                        messageHandler.sendEmptyMessage(4);
                    }
                    messageHandler.sendEmptyMessage(3);

                    int _switchMode = Settings.Global.getInt(PlayerSourceManager.this.context.getContentResolver(),
                            "wireless_projection_state", 0);
                    if (_switchMode != 0) {
                        retryCount = _switchMode;
                    }
                    logger.info("PlayerSourceManager", "NETWORKMGR_NET_WIFI_STATE_DISABLED, switchMode=" + _switchMode);

                    Intent intent = new Intent("com.android.tv.settings.action.WIRELESS_VOTING_SCREEN");
                    intent.putExtra("isOpen", false);
                    PlayerSourceManager.this.context.sendBroadcastAsUser(intent, UserHandleEx.ALL,
                            "com.android.permission.zenravik_play_interface");

                    Settings.Global.putInt(PlayerSourceManager.this.context.getContentResolver(),
                            "wireless_projection_state", 0);
                    break;
                case 101:
                    LogMessages.debugAppendInt(new StringBuilder("NETWORKMGR_NET_WIFI_STATE_ENABLED, mSwitchMode="),
                            retryCount, logger, "PlayerSourceManager");
                    // Only a saved value of 1 restores the projection state and reopens the voting
                    // screen, and only that path clears retryCount.
                    if (retryCount == 1) {
                        Settings.Global.putInt(PlayerSourceManager.this.context.getContentResolver(),
                                "wireless_projection_state", 1);

                        Intent voteIntent = new Intent("com.android.tv.settings.action.WIRELESS_VOTING_SCREEN");
                        voteIntent.putExtra("isOpen", true);
                        PlayerSourceManager.this.context.sendBroadcastAsUser(voteIntent, UserHandleEx.ALL,
                                "com.android.permission.zenravik_play_interface");
                        retryCount = 0;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    private final class RemoteControlListener extends AidlMediaPlayerListener.Stub {
        RemoteControlListener() {
        }

        @Override
        public void onPlayStateChanged(int volume) {
            LogMessages.debugConcatInt("onVolumeChanged in, volume = ", volume, logger, "PlayerSourceManager");
            volumeInfo.setCurrentVolume(volume);
            volumeChanged = true;
            if (appStreamPid > 0) {
                sendEventMessage(appStreamPid, 2008, null);
            }
        }

        @Override
        public void onInfoChanged(NotificationInfo notificationInfo) {
            // Any info change while an app stream is active is treated as the stream being taken
            // over. The stop event is sent before local state is cleared and the cast is stopped.
            if (appStreamPid > 0) {
                sendEventMessage(appStreamPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_GRABED");

                clearAllInfo(appStreamPid);
                PlayerSourceManager.resetPlayState(PlayerSourceManager.this);

                torriNiaManager.castStop(android.os.Process.myPid());
            }
        }

        @Override
        public void onNotification(NotificationInfo notificationInfo) {
            if (notificationInfo != null) {
                int eventType = 0;
                String desc = null;
                currentState = notificationInfo.getPlayerState();
                LogMessages.warnAppendInt(new StringBuilder("onStateChanged = "), currentState, logger,
                        "PlayerSourceManager");
                switch (currentState) {
                    case 1:
                        transportState = ETransportState.STOPPED;
                        eventType = 2002;
                        LogMessages.warnAppendInt(new StringBuilder("onStateChanged state stop mLeftTime = "), leftTime,
                                logger, "PlayerSourceManager");
                        // leftTime is the seconds still left in the track at the last position
                        // update. Example: track 300 s, position 120 s gives 180, so the stop
                        // counts as grabbed. A value of 2 or less, including the initial -1,
                        // counts as play finished.
                        if (leftTime > 2) {
                            int realTime = TimeUtils.parseSeconds(positionInfo.getRelTime());
                            // A zero position with a known track URI is read as a finished track
                            // rather than a grabbed one.
                            if (realTime != 0 || positionInfo.getTrackURI() == null) {
                                LogMessages.debugConcatInt("onStateChanged state mLeftTime, realTime =", realTime, logger,
                                        "PlayerSourceManager");
                                desc = "EVENT_TYPE_PLAYER_MEDIA_STOP_GRABED";
                            } else {
                                logger.info("PlayerSourceManager", "onStateChanged state stop finish");
                                desc = "EVENT_TYPE_PLAYER_MEDIA_STOP_PLAYFINISH";
                            }
                        } else {
                            LogMessages.debugAppendInt(new StringBuilder("onStateChanged, trackDuration - realTime = "),
                                    leftTime, logger, "PlayerSourceManager");
                            desc = "EVENT_TYPE_PLAYER_MEDIA_STOP_PLAYFINISH";
                        }
                        break;
                    case 3:
                        transportState = ETransportState.PAUSED_PLAYBACK;
                        eventType = 2003;
                        break;
                    case 2:
                        transportState = ETransportState.PLAYING;

                        // A seek requested before playback started is replayed once the player
                        // reports playing, then cleared so it runs only once.
                        if (pendingSeek) {
                            seek(appStreamPid, positionInfo.getRelTime());
                            clearSeekState(PlayerSourceManager.this);
                        }

                        startPositionTimer(PlayerSourceManager.this);

                        // desc briefly holds the formatted position for positionInfo, then is
                        // overwritten with the play-start event text.
                        desc = TimeUtils.formatTime(notificationInfo.getCurrPosition());
                        String duration = TimeUtils.formatTime(notificationInfo.getDuration());
                        positionInfo.setRelTime(desc);
                        positionInfo.setTrackDur(duration);
                        volumeInfo.setCurrentVolume(notificationInfo.getCurrentSystemVolume());

                        // The notification's position and volume are fed through the same handlers
                        // the remote player calls, so leftTime and the volume event stay
                        // consistent.
                        onSeekComplete(notificationInfo.getCurrPosition());
                        onPlayStateChanged(notificationInfo.getCurrentSystemVolume());

                        eventType = 2001;
                        desc = "EVENT_TYPE_PLAYER_MEDIA_PLAY_PLAYSTART";
                        break;
                    // Unknown states set BUFFERING but leave eventType 0, so no event is sent.
                    default:
                        transportState = ETransportState.BUFFERING;
                        logger.error("PlayerSourceManager", "onStateChanged unknow state=" + notificationInfo.getPlayerState());
                        break;
                }
                if (eventType > 0 && appStreamPid > 0) {
                    sendEventMessage(appStreamPid, eventType, desc);
                }
                // States 3 and 4 never end the app stream here, whatever isEndingPlayback says.
                if (notificationInfo.getPlayerState() != 4 &&
                        notificationInfo.getPlayerState() != 3 &&
                        isEndingPlayback(PlayerSourceManager.this, notificationInfo) &&
                        appStreamPid > 0) {
                    logger.info("PlayerSourceManager", "AppStream playfinished");
                    torriNiaManager.castStop(android.os.Process.myPid());
                    clearAllInfo(appStreamPid);
                    PlayerSourceManager.resetPlayState(PlayerSourceManager.this);
                }
            }
        }

        @Override
        public void onInfo(NotificationInfo notificationInfo) {
        }

        @Override
        public void onTextInfo(String infoText, NotificationInfo notificationInfo) {
        }

        @Override
        public void onMuteChanged(boolean isMuted) {
        }

        @Override
        public void onMessage(String messageJson) {
        }

        @Override
        public void onVolumeChanged2(float fl) {
        }

        @Override
        public void onSeekComplete(int time) {
            // time is in milliseconds and is truncated to whole seconds: 95500 gives 95. With a
            // 300 s duration, leftTime becomes 205.
            int currPosition = time / 1000;
            int duration = TimeUtils.parseSeconds(positionInfo.getTrackDur());
            String relTime = TimeUtils.formatTime(time);

            // A zero duration together with a zero position is ignored, and leftTime keeps its old
            // value. A position past a non-zero duration is ignored as well.
            if (duration == 0 && currPosition == 0) {
                logger.error("PlayerSourceManager", "trackDuration is 0, it is invalid, realTime is 0.");
            } else if (duration == 0 || currPosition <= duration) {
                positionInfo.setRelTime(relTime);
                // Position events go out only while reporting is enabled and an app stream pid is
                // set.
                if (appStreamPid > 0 && positionReportEnabled) {
                    sendEventMessage(appStreamPid, 2004, null);
                }
                leftTime = duration - currPosition;
                LogMessages.debugAppendInt(new StringBuilder("onPositionChanged, trackDuration - realTime = "),
                        leftTime, logger, "PlayerSourceManager");
            }
        }
    }


    private final class MultiUserBroadcastReceiver extends BroadcastReceiver {
        private PowerManager.WakeLock wakeLock;

        MultiUserBroadcastReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                String action = intent.getAction();
                if (action != null) {
                    if (action.equals(ReflectIntent.getUserSwitchedAction())) {
                        disconnectCurrentProcess();
                        return;
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        logger.info("PlayerSourceManager", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_OFF, isInAppStreamStatusVideo="
                                        + (torriNiaManager == null ? false : torriNiaManager.isInAppStreamStatusVideo()));
                        DeviceInfo2 TargetDevice = deviceManager.getTargetDevice();
                        // Capability bit 0x1000 on a DMR target keeps a partial wake lock while
                        // the screen is off. The null check acquires it at most once; screen on
                        // releases it under the same condition.
                        if (TargetDevice != null && TargetDevice.isDmr() && (TargetDevice.getCapability() & 0x1000) != 0) {
                            logger.debug("PlayerSourceManager", "acquireWakeLock");
                            if (wakeLock == null) {
                                PowerManager.WakeLock lock = ((PowerManager) PlayerSourceManager.this.context
                                        .getSystemService(Context.POWER_SERVICE))
                                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                                                "ZenraVik:WakeLock");
                                wakeLock = lock;
                                if (lock != null) {
                                    lock.acquire();
                                }
                            }
                        }
                        PlayerSourceManager.onScreenOffStart(PlayerSourceManager.this);
                        // Sleep timer delay in ms: 1800000 (30 min) for DLNA or Cast+ targets,
                        // 180000 (3 min) for other connected targets, 10000 (10 s) with nothing
                        // connected.
                        int i;
                        if (hasConnectedDevice()) {
                            if (isCurrentDeviceDlna(PlayerSourceManager.this)) {
                                i = 1800000;
                            } else {
                                DeviceInfo2 dev = getCurrentTarget();
                                if (dev != null && dev.isCastPlus()) {
                                    i = 1800000;
                                } else {
                                    i = 180000;
                                }
                            }
                        } else {
                            i = 10000;
                        }
                        // The old timer is cancelled first so only one sleep timer is ever
                        // pending.
                        PlayerSourceManager.cancelSleepTimer(PlayerSourceManager.this);
                        PlayerSourceManager.scheduleSleepTimer(PlayerSourceManager.this, i);
                        return;
                    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        logger.info("PlayerSourceManager", "ScreenBroadcastReceiver onReceive ACTION_USER_PRESENT");
                        PlayerSourceManager.onScreenOn(PlayerSourceManager.this);
                        return;
                    } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        logger.info("PlayerSourceManager", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_ON");
                        if (torriNiaManager != null) {
                            torriNiaManager.setFlag(false);
                        }
                        DeviceInfo2 TargetDevice2 = deviceManager.getTargetDevice();
                        if (TargetDevice2 != null && TargetDevice2.isDmr() && (TargetDevice2.getCapability() & 0x1000) != 0) {
                            logger.debug("PlayerSourceManager", "releaseWakeLock");
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            }
                        }
                        // With the keyguard locked, screen-on handling waits for
                        // ACTION_USER_PRESENT, which calls onScreenOn unconditionally.
                        if (!PlayerSourceManager.isKeyguardLocked2(PlayerSourceManager.this)) {
                            PlayerSourceManager.onScreenOn(PlayerSourceManager.this);
                            return;
                        }
                        return;
                    } else if (action.equals(Intent.ACTION_SHUTDOWN) || action.equals(Intent.ACTION_REBOOT)) {
                        logger.debug("PlayerSourceManager", "onReceive ACTION_SHUTDOWN or ACTION_REBOOT :".concat(action));
                        // On shutdown or reboot both cast profiles are reported with the same
                        // status arguments.
                        SuperDeviceManager.getInstance().updateProfileStatus(PlayerSourceManager.this.context, "DccPhoneOrPadCastPlus", 0, "", 2);
                        SuperDeviceManager.getInstance().updateProfileStatus(PlayerSourceManager.this.context, "DccPhoneOrPadMiracast", 0, "", 2);
                        return;
                    } else {
                        return;
                    }
                }
                return;
            }
            logger.error("PlayerSourceManager", "MultiUserBroadcastReceiver onReceive error");
        }
    }

    private final class ApStateReceiver extends BroadcastReceiver {
        ApStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            int state = intent.getIntExtra("wifi_state", -1);
            LogMessages.errorConcatInt("wifi ap state in, state is ", state, logger, "PlayerSourceManager");
            // 11: Wi-Fi AP disabled
            if (state == 11 && wifiP2pManager != null) {
                logger.warn("PlayerSourceManager", "WIFI ap state is disabled, we will initialize it");
                // The P2P channel is re-created on every AP-disabled broadcast. A scan starts only
                // if one was waiting and the new channel is non-null, using the pid and flag saved
                // when the scan was deferred.
                PlayerSourceManager.this.p2pChannel = wifiP2pManager.initialize(PlayerSourceManager.this.context,
                        PlayerSourceManager.this.context.getMainLooper(), null);
                if (apWaiting) {
                    if (PlayerSourceManager.this.p2pChannel != null) {
                        PlayerSourceManager.onApInitialized(PlayerSourceManager.this);
                        logger.warn("PlayerSourceManager", "ApStatusReceiver WIFI initialize success, we will start scan");
                        deviceManager.refreshDevice(activePid, pendingFlag);
                        PlayerSourceManager.onScanStarted(PlayerSourceManager.this);
                    }
                }
            }
        }
    }

    private final class FoldDisplayListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        FoldDisplayListener() {
        }

        public final void onScreenDisplayModeChange(int i) {
            LogMessages.warnConcatInt("onScreenDisplayModeChange in, displayMode: ", i, logger,
                    "PlayerSourceManager");
            // Only display mode 2 (logged as DISPLAY_MODE_MAIN) disconnects the current process;
            // every other mode is ignored.
            if (i != 2) {
                logger.warn("PlayerSourceManager", "onScreenDisplayModeChange, not DISPLAY_MODE_MAIN.");
                return;
            }
            disconnectCurrentProcess();
            logger.debug("PlayerSourceManager", "onScreenDisplayModeChange out");
        }
    }

    private final class StatusReportRunnable implements Runnable {
        private ConnectionState.EStatus status;
        private TorriNiaDevice device;

        StatusReportRunnable() {
        }

        /**
         * status and device are both null after construction and must be assigned before run, or
         * the log line and the switch throw.
         */
        @Override
        public final void run() {
            logger.debug("PlayerSourceManager", "execute " + this.status + " status report runnable with device secondId: "
                    + HwReflectUtil.maskLastTwo(this.device.getDisplayName()));
            // Dispatch is on the enum's ordinal, so reordering the ConnectionState.EStatus
            // constants changes which branch runs. Only ordinals 2 and 0 act; every other status
            // is just logged.
            switch (status.ordinal()) {
                case 2:
                    // Register the device before notifying connect state 2, and notify state 0
                    // before unregistering, so the notifier knows the device for each call.
                    castNotifier.register(this.device.getDisplayName());
                    castNotifier.notifyConnectStateChange(device.getDisplayName(), 2);
                    break;
                case 0:
                    castNotifier.notifyConnectStateChange(
                            device.getDisplayName(), 0);
                    castNotifier.unregister(device.getDisplayName());
                    break;
                default:
                    logger.debug("PlayerSourceManager", "the current " +
                            this.status + " should not executed.");
                    break;
            }
        }
    }
}
