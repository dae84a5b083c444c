/*
 * Coordinates screen projection through one singleton, built by getInstance and wired by init,
 * which routes connect, play, control and disconnect requests to a Miracast engine
 * (miracastManager2), a DLNA controller (dlnaManager) and a TorriNia manager, while DeviceManager
 * holds the single target device. Public calls mostly validate input and post messages: DLNA and
 * connect work runs on DeviceEventHandler's own thread, engine start and stop, disconnects and
 * client events run on EngineHandler, and timeouts run on connectionTimeoutHandler. Engine
 * callbacks update shared state such as miracastStatus, positionInfo, leftTime and appStreamPid,
 * and report 2000–2010 events to the ProjectionCallback registered per pid in deviceMap. destroy
 * undoes init.
 */
package com.hihonor.android.zenravik.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.KeyguardManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.Process;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import app.database.ConnectionHistoryRecord;
import app.database.DataBaseManager;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.power.PowerKitHelper;
import app.reflect.ReflectActivityManager;
import app.reflect.ReflectDisplayManager;
import app.reflect.ReflectIntent;
import app.torrinia.reporter.CastPlusReportUtil;
import app.torrinia.reporter.DeviceStatistics;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.EventSender;
import app.torrinia.reporter.PerformanceStats;
import app.torrinia.reporter.ProcessReportUtil;
import app.torrinia.reporter.ReportInfo;
import app.torrinia.reporter.ReporterUtil;
import app.util.UtilTools;
import app.veltano.DeviceIeInfo;
import app.veltano.VeltaNoTool;
import com.hihonor.android.fsm.HwFoldScreenManagerEx;
import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.hihonor.android.net.wifi.WifiManagerEx;
import com.hihonor.android.os.Build;
import com.hihonor.android.os.UserHandleEx;
import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.CapabilityResponse;
import com.hihonor.android.zenravik.api.ColorSet;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.ConnectionInfo;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.DialogInfo;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.ERequestedCapability;
import com.hihonor.android.zenravik.api.ErrorInfoEvent;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.HwMediaPosition;
import com.hihonor.android.zenravik.api.NotificationInfo;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;
import com.hihonor.android.zenravik.connection.ConnectionManager;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.miracast.MiracastDisplay;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.netwrokmgr.WifiEngine;
import com.hihonor.android.zenravik.reported.ApDfxConstants;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;
import device.TorriNiaDevice;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import netstate.NetStateInfo;
import netstate.NetStateListener;
import org.json.JSONException;
import org.json.JSONObject;
import projection.HonorDevice;
import executor.TaskExecutor;
import zenravik.linkspeed.LinkSpeedManager;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import zenravik.util.LooperHandler;
import zenravik.util.TimeUtils;
import zenravik.util.TorriNiaAuthLogger;

/**
 * Besides serving clients, the instance is itself the listener for DLNA player state and sync
 * failures (onTransportStateChanged, onPositionChanged, onVolumeChanged, onFailed), for Miracast
 * status (onStatusChanged, onStartDlnaOverP2p, onStopDlnaOverP2p, onStateReset) and for
 * device-list changes from DeviceManager (onDeviceConnected, onDeviceUpdated, onDeviceListFlush).
 * init registers it with the Miracast engine and with DeviceManager, so these callbacks run on
 * whatever threads those components use and touch the same fields as the public methods.
 */
public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback, DeviceManager.DeviceListener {


    /**
     * Created and registered in init only on vertical inward fold devices, and unregistered in
     * destroy. A change to display mode 2 tears down this process's projection through
     * disconnectCurrentProcess. Every other mode is only logged, so any transition that does not
     * end in mode 2 leaves the projection running.
     */
    private final class FoldDisplayListener implements HwFoldScreenManagerEx.FoldDisplayModeListener {
        FoldDisplayListener() {}

        public final void onScreenDisplayModeChange(int displayMode) {
            LogMessages.infoConcatInt("onScreenDisplayModeChange in, displayMode: ", displayMode, logger, "PlayerSourceManager");
            if (displayMode != 2) {
                logger.warn("PlayerSourceManager", "onScreenDisplayModeChange, not DISPLAY_MODE_MAIN.");
                return;
            }
            PlayerSourceManager.this.disconnectCurrentProcess();
            logger.info("PlayerSourceManager", "onScreenDisplayModeChange out");
        }
    }

    /**
     * Listener interface that TorriNiaManager calls back; addPlayerListener and
     * removePlayerListener hand listeners straight to it. Every method has an empty default body,
     * so an implementer overrides only the events it needs. The class's own implementation is the
     * playerEventListener field, added in init and removed in destroy.
     */
    public interface PlayerEventListener {
        default void onConnected(int pid, RemoteDeviceInfo device) {
        }

        default void onDeviceUpdated(int pid, RemoteDeviceInfo device) {
        }

        default void onDeviceConnected(int pid, RemoteDeviceInfo device) {
        }

        default void onDeviceDisconnected(RemoteDeviceInfo device) {
        }

        default void onDeviceConnecting(int pid, RemoteDeviceInfo device) {
        }

        default void onDeviceConnected2(int pid, RemoteDeviceInfo device) {
        }

        default void onDeviceDisconnected2(RemoteDeviceInfo device) {
        }

        default void onError(String errorMsg) {
        }

        default void onDeviceStateChanged(int pid, RemoteDeviceInfo device) {
        }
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
     * Callbacks for UI listeners kept in the copy-on-write listeners list through addStateListener
     * and removeStateListener. They are invoked from several threads in this file:
     * DelayConnectThread, the Miracast status callback, connectionTimeoutHandler and the connect
     * path, so an implementation must not assume a particular thread. onDeviceIdChanged carries a
     * service-conflict message text here, and onDeviceError carries the session code while
     * Miracast waits for confirmation.
     */
    public interface ConnectionCallback {
        void onConnectionChanged(boolean isConnect);

        void onDeviceAdded(String ip);

        void onDeviceError(RemoteDeviceInfo device, String error);

        void onConnecting(RemoteDeviceInfo device);

        void onDeviceIdChanged(String deviceId);

        void onAllDisconnected();

        void onConnectingDevice(RemoteDeviceInfo device);

        void onConnectFailed(RemoteDeviceInfo device);
    }

    /**
     * Carries one TorriNia status change to AllConnectManager on TaskExecutor.
     * reportConnectionStatus creates it and assigns device and status right after construction;
     * both must be set before run, which dereferences them at once. The display name of the
     * TorriNia device is the key for every AllConnectManager call.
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
            // Dispatches on the status enum's position: position 0 reports state 0 and then
            // unregisters the device, and position 2 registers it first and then reports state 2,
            // so registration always comes before a state-2 report for that name. Every other
            // position, including 1, is only logged.
            switch (status.ordinal()) {
                case 0:
                    AllConnectManager.notifyConnectStateChange(device.getDisplayName(), 0);
                    AllConnectManager.unregister(device.getDisplayName());
                    break;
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
     * One-shot background start of the DLNA engine. EngineHandler message 2 creates it only when
     * no stop task is unfinished and no start task is running, while startDlnaTask creates it
     * directly for message 310. onPreExecute and onPostExecute run on the main thread and only
     * measure the start time for the log.
     */
    private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0L;

        DlnaStartTask() {}

        @Override
        protected final Void doInBackground(Void... params) {
            PlayerSourceManager sourceManager = PlayerSourceManager.this;
            // startAllEngines holds the manager monitor and lock, so this start cannot overlap
            // stopAllEngines or destroy's release. isStarting is cleared afterwards whether or not
            // the engine actually started, which lets startDlnaOverLan and startDlnaOverP2pChecked
            // trigger another restart later.
            startAllEngines(sourceManager);
            sourceManager.isStarting = false;
            return null;
        }

        @Override
        protected final void onPostExecute(Void result) {
            long duration = System.currentTimeMillis() - startTime;
            logger.info("PlayerSourceManager", "dlna started, duration = " + duration);
        }

        @Override
        protected final void onPreExecute() {
            startTime = System.currentTimeMillis();
        }
    }

    /**
     * Handler on eventHandlerThread, the HandlerThread created in init, so the DLNA connect, play,
     * stop, scan and disconnect work posted by public methods runs off the caller's thread, one
     * message at a time and in posting order. Senders usually remove a pending message of the same
     * code first, so a burst of identical requests collapses into the latest one.
     */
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
            switch (msg.what) {
                // Code 401 comes from sendScanRequest. The Bundle carries the active-scan flag,
                // caller pid and scan device type; handleRefreshDeviceEvent refreshes Wi-Fi P2P on
                // a new thread and runs the privacy gate here, which may open the disclaimer,
                // defer the scan until the soft AP is off, or start the scan.
                case 401:
                    logger.info("PlayerSourceManager", "handle msg start scan");

                    if (data != null) {
                        PlayerSourceManager.handleRefreshDeviceEvent(PlayerSourceManager.this,
                            data.getBoolean("IS_ACTIVE_SCAN"),
                            data.getInt("EVENT_CURR_PID"),
                            data.getInt("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE"));
                    }
                    break;
                // Code 402 comes from notifyMediaEnded and stops both discovery paths, TorriNia
                // discovery and Miracast display scanning. Each is skipped when its manager is
                // null.
                case 402:
                    logger.info("PlayerSourceManager", "handle msg stop scan");
                    PlayerSourceManager.handleStopScanEvent(PlayerSourceManager.this);
                    break;
                // Code 301 comes from stopDevice when the pid is not app-stream casting.
                // stopRendering refuses unless this pid is the one DLNA renders for and a target
                // and connected device exist, so a stop from any other client has no effect.
                case 301:
                    logger.info("PlayerSourceManager", "handle msg dlna stop");
                    if (data != null) {
                        PlayerSourceManager.this.stopRendering(data.getInt("EVENT_CURR_PID"));
                    }
                    break;
                // Code 302 comes from play once findDevice resolved the named device and it is
                // already the connected DLNA device. CONNECTED is announced first when the device
                // differs from DeviceManager's target, so the connection state listener records
                // the DLNA link before the push. A failed push reports 2002 PUSH_FAILED to the
                // requesting pid.
                case 302:
                    logger.info("PlayerSourceManager", "handle msg dlna play");
                    if (data != null) {
                        Object target = msg.obj;
                        // A msg.obj that is not a RemoteDeviceInfo is ignored.
                        if (target instanceof RemoteDeviceInfo) {
                            RemoteDeviceInfo playDevice = (RemoteDeviceInfo) target;
                            if (dlnaManager != null && !isConnectedTo(playDevice)) {
                                dlnaManager.notifyConnectionState(ConnectionState.EStatus.CONNECTED);
                            }
                            int playPid = data.getInt("EVENT_CURR_PID");
                            HwMediaInfo playMediaInfo = data.getParcelable("HW_MEDIA_INFO");
                            ProjectionDevice projectionDevice = data.getParcelable("PROJECTION_DEVICE");
                            // Both Parcelables are required; when one is missing handling ends
                            // here and the requesting client receives no event at all.
                            if (playMediaInfo == null || projectionDevice == null) {
                                logger.error("PlayerSourceManager", "mediaInfo or device is null");
                                return;
                            }
                            if (!PlayerSourceManager.playDevice(PlayerSourceManager.this, playPid, playMediaInfo,
                                projectionDevice, playDevice)) {
                                sendEventMessage(playPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_PUSH_FAILED");
                            }
                        }
                    }
                    break;
                // Code 501 comes from connectDlna, including the path through onDeviceConnected.
                // PID defaults to this process when absent, and a missing PROTOCOL counts as DLNA
                // over LAN; any other protocol value takes the P2P path. MEDIA_READY_TO_PUSH may
                // be null, in which case the device is only connected and nothing is pushed.
                case 501:
                    logger.info("PlayerSourceManager", "handle msg dlna connect");
                    if (data != null) {
                        // Senders must put a RemoteDeviceInfo in msg.obj, because this cast is
                        // unchecked.
                        RemoteDeviceInfo connectDevice = (RemoteDeviceInfo) msg.obj;
                        int connectPid = data.getInt("PID", Process.myPid());
                        HwMediaInfo readyMediaInfo = data.getParcelable("MEDIA_READY_TO_PUSH");
                        EProjectionProtocol protocol = EProjectionProtocol.DLNA_OVER_LAN;
                        if (data.getInt("PROTOCOL", protocol.getProtocol()) == protocol.getProtocol()) {
                            PlayerSourceManager.playOverWlan(PlayerSourceManager.this, connectPid, connectDevice,
                                readyMediaInfo);
                        } else {
                            PlayerSourceManager.playOverP2p(PlayerSourceManager.this, connectPid, connectDevice,
                                readyMediaInfo);
                        }
                    }
                    break;
                // Code 304 drops the DLNA link; it comes from setTargetDevice(null),
                // disconnectAsync, disconnectSync and disconnectCast. Only with no Miracast link
                // and a target still set is 3102 sent and the target cleared. That clear posts
                // another 304, which then finds no target and stops there. The media stop is
                // reported on every pass.
                case 304:
                    logger.info("PlayerSourceManager", "handle msg dlna disconnect");
                    dlnaManager.disconnect();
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
                // Code 308 comes from stopAllEngines and disconnect. Clients get 2002 STOP_QUIT
                // only when disconnectWithoutStop reports that it acted, so an idle controller
                // produces no event.
                case 308:
                    logger.info("PlayerSourceManager", "handle msg dlna disconnect without send stop");
                    if (dlnaManager.disconnectWithoutStop()) {
                        miracastManager.onEventUpdate(2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_QUIT");
                    }
                    break;
                // Code 309 comes from needToConnectDlna when the controller holds a device other
                // than the one about to play. Only the DLNA link is dropped; the target device
                // stays set, and service message 4 follows when a service handler exists.
                case 309:
                    logger.info("PlayerSourceManager", "handle msg dlna only execute disconnect");
                    dlnaManager.disconnect();
                    if (serviceHandler != null) {
                        logger.info("PlayerSourceManager", "hide Notification when dlna disconnected");
                        serviceHandler.sendEmptyMessage(4);
                    }
                    break;
                // Code 303 comes from playMedia once a DLNA device is already connected. CONNECTED
                // is announced again before handlePlayMedia pushes the media to the current
                // target, and a failed push reports 2002 PUSH_FAILED to the pid.
                case 303:
                    logger.info("PlayerSourceManager", "handle msg dlna play media");
                    if (data != null) {
                        int dlnaMediaPid = data.getInt("EVENT_CURR_PID");
                        HwMediaInfo dlnaMediaInfo = data.getParcelable("HW_MEDIA_INFO");

                        if (dlnaMediaInfo == null) {
                            logger.error("PlayerSourceManager", "mediaInfo is null");
                            return;
                        }

                        if (dlnaManager != null && dlnaManager.getConnectedDevice() != null) {
                            dlnaManager.notifyConnectionState(ConnectionState.EStatus.CONNECTED);
                        }

                        if (!handlePlayMedia(dlnaMediaPid, dlnaMediaInfo)) {
                            sendEventMessage(dlnaMediaPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_PUSH_FAILED");
                        }
                    }
                    break;
                // Code 305 comes from castPlay with the pid in arg1 and the PlayInfo in obj.
                // Anything other than a PlayInfo is dropped; onMediaPushed, which sends PUSH_SUCC
                // and starts SyncStartTask, runs only after the controller accepts the play.
                case 305:
                    logger.debug("PlayerSourceManager", "handle msg dlna cast play");
                    Object playInfoObj = msg.obj;
                    if (playInfoObj instanceof PlayInfo) {
                        PlayInfo playInfo = (PlayInfo) playInfoObj;
                        int mediaPid = msg.arg1;
                        if (dlnaManager.play(mediaPid, playInfo)) {
                            RemoteDeviceInfo device = deviceManager.getTargetDevice();
                            onMediaPushed(mediaPid, device, playInfo.getPlayMediaType());
                        }
                    }
                    break;
                // Code 310 is a retry loop for DLNA over P2P while the controller is still
                // starting: arg1 counts attempts and arg2 is the delay in ms.
                // startDlnaOverP2pChecked posts (1, 100), so attempts 1 to 49 run every 100 ms,
                // roughly 4.9 s in all, and arg1 50 gives up without starting anything.
                case 310:
                    LogMessages.debugAppendInt(new StringBuilder("handle dlna delay over p2p, retry count: "),
                        msg.arg1, logger, "PlayerSourceManager");

                    if (msg.arg1 < 50) {
                        if (!dlnaManager.isStarting()) {
                            logger.info("PlayerSourceManager", "prepare to dlna over p2p.");
                            startDlnaOverP2p();
                            // The engine is started here only when neither this class nor the
                            // controller has it starting or started. isStarting is set before the
                            // task so a later 310 or startDlnaOverLan returns early; unlike
                            // message 2, this start does not wait for a running stop task.
                            if (!isStarting && !dlnaManager.isDlnaStarted()) {
                                isStarting = true;
                                startDlnaTask();
                                notifyDlnaStarting();
                            }
                            return;
                        } else {
                            eventHandler
                                .sendMessageDelayed(Message.obtain(eventHandler, 310, msg.arg1 + 1, msg.arg2), msg.arg2);
                        }
                    } else {
                        logger.warn("PlayerSourceManager", "wait dlna over lan starting too long, return");
                        return;
                    }
                    break;
                // Code 306 connects the device saved by connectCastPlus while a conflicting
                // projection was being torn down. It is posted 200 ms after a TorriNia disconnect,
                // a Miracast disconnect and a DLNA teardown in disconnectSync. The 5 s conflict
                // timer, connectionTimeoutHandler message 3, is cancelled first so it cannot clear
                // the device during the connect; the caller package is looked up again from
                // waitingPid.
                case 306:
                    logger.debug("PlayerSourceManager", "CONNECT_WAITING_DEVICE in");
                    connectionTimeoutHandler.removeMessages(3);
                    if (waitingDevice != null) {
                        boolean isDesktop = CastUtils.isDesktopMode;
                        PlayerSourceManager.connectCastPlus(PlayerSourceManager.this, waitingPid, waitingDevice,
                            UtilTools.getProcessName(context, waitingPid), projectionMode);
                        PlayerSourceManager.clearWaitingDevice(PlayerSourceManager.this);
                    } else {
                        logger.debug("PlayerSourceManager", "no waiting device exist.");
                    }
                    break;
                // Code 307 comes from engine state 403, Wi-Fi P2P turning idle, after
                // connectMiracast asked the engine to drop another P2P connection and parked the
                // device in currentPlayer. The connect is retried with the saved caller package
                // and the device's scene, and currentPlayer is cleared so a later idle does not
                // repeat it.
                case 307:
                    logger.debug("PlayerSourceManager", "CONNECT_MIRACAST_DEVICE in");
                    PlayerSourceManager.this.connectMiracast(currentPlayer, playUrl,
                        currentPlayer.getProjectionScene());
                    PlayerSourceManager.handleMiracastConnectStarted(PlayerSourceManager.this);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Stop counterpart of DlnaStartTask, created only by EngineHandler message 3 once any start
     * task has finished. stopAllEngines queues 308 and stops DLNA under the same monitor and lock
     * as the start, and then DLNA devices are removed from the device list.
     */
    private final class InitTask extends AsyncTask<Void, Void, Void> {
        InitTask() {
        }

        @Override
        protected Void doInBackground(Void... params) {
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

    /**
     * Runs the Miracast connect attempts for one device. Each pass issues a connect, sleeps one
     * second and ends if the engine reports connecting or connected. A pass with retryCount
     * already above 3 reports failure right after issuing its connect. cancel() is noticed at the
     * top of the next pass. connectMiracast creates a new thread for every connect and keeps the
     * latest in workerThread.
     */
    static final class DelayConnectThread extends Thread {
        private boolean stopped = false;
        private int retryCount = 0;
        private boolean running = false;
        private int connectMode;
        private MiraCastEngine miracastManager;
        private RemoteDeviceInfo device;
        private DeviceManager deviceManager;
        private Context context = null;
        private String traceTag;
        private EventSender reporter;
        private int deviceType = 1;
        private EventReporter eventReporter;

        /**
         * connectMode receives the stored connection status of the device from connectMiracast,
         * and eventCode becomes traceTag, which connectMiracast fills with the caller package
         * name; the reporter is the manager's EventSender created in init.
         */
        DelayConnectThread(
                MiraCastEngine miraCastEngine,
                RemoteDeviceInfo device,
                DeviceManager deviceManager,
                String eventCode,
                int connectMode,
                EventSender reporter) {
            super();
            this.device = device;
            miracastManager = miraCastEngine;
            this.deviceManager = deviceManager;
            traceTag = eventCode;
            this.connectMode = connectMode;
            this.eventReporter = EventReporter.getInstance();
            this.reporter = reporter;
        }

        /**
         * Read by isWorkerRunning. It becomes true on the first loop pass and false either at
         * cancel() or when the loop ends without a cancel.
         */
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
         * Only sets flags; nothing is interrupted. A connect call already issued still completes
         * and the current one-second sleep runs out, so one more status check can still end the
         * loop normally; otherwise the next pass sees stopped and runs the busy-service report
         * before leaving.
         */
        public final void cancel() {
            stopped = true;
            running = false;
        }

        @Override
        public final void run() {
            // A missing device ends the thread before any trace, report or cast state change.
            if (device == null) {
                return;
            }
            retryCount = 0;
            DeviceIeInfo connectInfo = null;
            if (deviceManager != null) {
                connectInfo = deviceManager.getCustomizedDevice();
            }
            // Cast state 3001 is pushed only for HonorDevice targets and only once, before the
            // first attempt.
            if (device instanceof HonorDevice) {
                UtilTools.notifyCastState(this.context, 3001);
            }
            eventReporter.beginTrace("miracast trace");
            // The event body is a small JSON text with two fields: whether the target is a
            // HonorDevice and the current trace id. It is logged at warn level and sent under
            // traceTag with type 1, after the trace has been begun.
            String trace =
                    String.format(
                            "{\"IsHwTv\":\"%s\",\"TraceId\":\"%s\"}",
                            Boolean.valueOf(device instanceof HonorDevice),
                            EventReporter.getTraceId());
            logger.warn("PlayerSourceManager", "miracast dft:" + trace);
            reporter.sendEvent(traceTag, 1, trace);
            // Busy services on the target are queried once, before the loop, and the same list is
            // reused both when the thread is cancelled and when it finally fails, so services that
            // change during the attempts are not seen.
            List serviceInfos =
                    ControlCenterAdapter.getInstance().queryServiceInfo(this.context, device.getDeviceId());
            while (true) {
                if (stopped) {
                    /* report services still busy on the target device before leaving */
                    if (serviceInfos != null && !serviceInfos.isEmpty()) {
                        logger.debug("PlayerSourceManager", "miracast serviceInfo size : " + serviceInfos.size());
                        String udid = Build.getUDID();
                        // No conflict is reported only when the list holds exactly one entry, that
                        // entry carries this device's own UDID, and its status is not 1. Two
                        // entries, a foreign UDID, or an own entry with status 1 all send event
                        // 3109 and onDeviceIdChanged with the built message text.
                        if (serviceInfos.size() != 1
                                || !((ServiceInfo) serviceInfos.get(0)).getDeviceUdid().equals(udid)
                                || ((ServiceInfo) serviceInfos.get(0)).getStatus() == 1) {
                            String serviceInfoText = UtilTools.buildServiceConflictMessage(this.context, serviceInfos);
                            MiracastCallbackManager.getInstance().onEventUpdate(3109, serviceInfoText);
                            // instance is the static singleton, so this static nested thread
                            // reaches the listeners of the manager that getInstance created.
                            for (ConnectionCallback callback : instance.listeners) {
                                callback.onDeviceIdChanged(serviceInfoText);
                            }
                        }
                    }
                    break;
                }
                running = true;
                // connectMode 1, a stored status of 1, always connects directly to the engine's
                // matching display and skips the customized device; any other mode uses the
                // customized device whenever DeviceManager holds one.
                if (connectMode == 1) {
                    MiraCastEngine miraCastEngine = miracastManager;
                    miraCastEngine.connectSpecMiraDevice(
                            miraCastEngine.findDevice(device.getMiracastDevice()), traceTag, deviceType);
                } else {
                    if (connectInfo != null) {
                        int ieType = VeltaNoTool.NONE;
                        /* random 4-character session code for the customized device */
                        char[] chars =
                                "0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();
                        // Each of the 4 characters is drawn uniformly from 36 symbols, so there
                        // are 36^4 = 1,679,616 possible codes. A new code is made on every pass of
                        // the loop.
                        SecureRandom random = new SecureRandom();
                        StringBuilder sb = new StringBuilder(4);
                        for (int i = 0; i < 4; ++i) {
                            char c = chars[random.nextInt(chars.length)];
                            sb.append(c);
                        }
                        // sessionCode is static: onStatusChanged hands it to onDeviceError while
                        // the connect waits for confirmation, and getSessionTag returns it.
                        // Because it is replaced on each retry pass, the code shown is always the
                        // one from the latest attempt.
                        sessionCode = sb.toString();
                        PlayerSourceManager.refreshSessionCode();
                        miracastManager.connectCustomizedDevice(
                                connectInfo.getDeviceId(), sessionCode, traceTag);
                    } else {
                        MiraCastEngine miraCastEngine = miracastManager;
                        miraCastEngine.connectSpecMiraDevice(
                                miraCastEngine.findDevice(device.getMiracastDevice()), traceTag, deviceType);
                    }
                }

                // retryCount runs 0 to 4 across five passes; on the fifth it is 4, so the failure
                // path runs right after that connect call, without sleeping or checking that
                // attempt's result.
                if (retryCount > 3) {
                    if (deviceManager != null) {
                        logger.debug("PlayerSourceManager", "onConnectFail");
                        // The current target, not this thread's device, decides which failure
                        // reports are made, while onConnectFailed still receives this thread's
                        // device.
                        RemoteDeviceInfo curDevice = deviceManager.getTargetDevice();
                        if (serviceInfos != null && !serviceInfos.isEmpty()) {
                            logger.debug("PlayerSourceManager", "miracast serviceInfo size : " + serviceInfos.size());
                            String udid = Build.getUDID();
                            if (serviceInfos.size() != 1
                                    || !((ServiceInfo) serviceInfos.get(0)).getDeviceUdid().equals(udid)
                                    || ((ServiceInfo) serviceInfos.get(0)).getStatus() == 1) {
                                String serviceInfoText = UtilTools.buildServiceConflictMessage(this.context, serviceInfos);
                                MiracastCallbackManager.getInstance().onEventUpdate(3109, serviceInfoText);
                                for (ConnectionCallback callback : instance.listeners) {
                                    callback.onDeviceIdChanged(serviceInfoText);
                                }
                            }
                        }
                        // A non-null target that is not Miracast gets no onConnectFailed here.
                        // With a null device manager, nothing is reported at all.
                        if (curDevice != null && curDevice.isMiracast()) {
                            // The failed device is reported with event 3004, with type 2 for a
                            // HonorDevice and 0 otherwise. The waiting device is cleared before
                            // listeners hear of the failure, so a deferred connect is dropped
                            // together with this one.
                            ProjectionDevice projectionDevice =
                                    new ProjectionDevice(
                                            curDevice.getDeviceName(),
                                            curDevice.getDeviceId(),
                                            curDevice.getCapability(),
                                            curDevice instanceof HonorDevice ? 2 : 0);
                            MiracastCallbackManager.getInstance()
                                    .onProjectionDeviceUpdate(3004, projectionDevice);
                            PlayerSourceManager.clearWaitingDevice(instance);
                            for (ConnectionCallback callback : instance.listeners) {
                                callback.onConnectFailed(device);
                            }
                        }
                        if (curDevice == null) {
                            for (ConnectionCallback callback : instance.listeners) {
                                callback.onConnectFailed(device);
                            }
                        }
                    }
                    break;
                }
                // An interrupt is only logged and the loop continues to the status check, so
                // interrupting this thread shortens one wait but does not stop it; cancel() is the
                // way to stop it.
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    logger.warn("PlayerSourceManager", "DelayConnectThread throws InterruptedException");
                }
                // Success is judged only by the engine status after the sleep. Reaching connecting
                // is enough to end the loop; a later failure arrives through onStatusChanged
                // rather than here.
                if (HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                        == miracastManager.getMiraDeviceStatus()
                        || HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED
                        == miracastManager.getMiraDeviceStatus()) {
                    break;
                }
                retryCount++;
            }
            // After cancel() running is already false, so only a loop that ended by itself needs
            // to clear it here.
            if (!stopped) {
                running = false;
            }
        }
    }

    /**
     * Serializes engine start (2) and stop (3), disconnects (4, 9, 10), screen-off exit checks
     * (11), the mirror resume after DLNA (12), the disclaimer (15) and CASTPLUS connects (16, 17)
     * on one looper, and forwards client events 2000–2010. Start and stop wait for each other's
     * AsyncTask through 100 ms re-posts, so an engine start and stop never run at the same time.
     */
    private final class EngineHandler extends LooperHandler {
        EngineHandler() {}

        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Start: while a stop task is unfinished it re-posts itself every 100 ms. A new
                // DlnaStartTask starts only when no start task is running, so a start request
                // arriving during a running start is dropped rather than queued.
                case 2:
                    logger.debug("PlayerSourceManager", "Start Task in");
                    PlayerSourceManager.this.messageHandler.removeMessages(
                            2
                    ); /* remove potential pending message */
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

                // Stop mirrors start: while a start task is unfinished it re-posts itself every
                // 100 ms, then runs InitTask unless one is already running. Because each branch
                // removes pending copies of its own code, repeated requests collapse into one.
                case 3:
                    logger.debug("PlayerSourceManager", "MSG_STOP_TASK in");
                    PlayerSourceManager.this.messageHandler.removeMessages(3);
                    if (dlnaTask != null && dlnaTask.getStatus() != AsyncTask.Status.FINISHED) {
                        logger.debug("PlayerSourceManager", "send stop tack msg delay ");
                        PlayerSourceManager.this.messageHandler.sendEmptyMessageDelayed(3, 100L);
                    } else if (dlnaStopTask == null
                            || dlnaStopTask.getStatus() != AsyncTask.Status.RUNNING) {
                        logger.debug("PlayerSourceManager", "send stop tack ");
                        dlnaStopTask = new InitTask().execute(new Void[0]);
                    }
                    break;

                // Posted 100 ms after losing the IP, or at once on Wi-Fi off, while a target
                // exists. disconnect() drops Miracast, queues 308 and clears the target; then the
                // waiting device is forgotten and service message 2 follows.
                case 4:
                    logger.debug("PlayerSourceManager", "MSG_DISCONNECT in mServiceHandler = " + serviceHandler);
                    PlayerSourceManager.this.messageHandler.removeMessages(4);
                    PlayerSourceManager.this.disconnect();
                    PlayerSourceManager.clearWaitingDevice(PlayerSourceManager.this);
                    if (serviceHandler != null) {
                        serviceHandler.sendEmptyMessage(2);
                    }
                    break;

                // Only applies a theme looked up by name to the context; getIdentifier returns 0
                // when no such style exists, and the message has no other effect.
                case 6:
                    logger.debug("PlayerSourceManager", "MSG_NETWORK_POOL in");
                    if (context != null) {
                        int styleId =
                                context.getResources()
                                        .getIdentifier(
                                                "androidhnext:style/Theme.Magic.Toast", null, null);
                        context.setTheme(styleId);
                        logger.debug("PlayerSourceManager", "network is pool");
                    }
                    break;

                // The retry thread is cancelled before the Miracast disconnect so no pending
                // attempt reconnects, and then the waiting device is forgotten.
                case 9:
                    if (workerThread != null) {
                        workerThread.cancel();
                    }
                    miracastManager2.disconnectMiraDevice();
                    PlayerSourceManager.clearWaitingDevice(PlayerSourceManager.this);
                    break;

                // Drops this process's projection through disconnectAsync and then notifies the
                // service with message 2, as case 4 does.
                case 10:
                    disconnectCurrentProcess();
                    if (serviceHandler != null) {
                        serviceHandler.sendEmptyMessage(2);
                    }
                    break;

                // Exit check posted by scheduleExitEngine with the type in the Bundle;
                // checkEngineExit acts only on type 100001 and only while the screen-off flag is
                // set.
                case 11: {
                    Bundle bundle = msg.getData();
                    if (bundle != null) {
                        PlayerSourceManager.checkEngineExit(
                                PlayerSourceManager.this, bundle.getInt("exit_engine_type"));
                    }
                    break;
                }

                // Posted by handleDisconnect when DLNA rendering ends on a HonorDevice whose
                // CASTPLUS session or Miracast link is still up. The rendering info is cleared and
                // the reported type goes back to that protocol, so updateDeviceName reports a
                // switch away from the DLNA type.
                case 12: {
                    if (dlnaManager != null) {
                        dlnaManager.clearRenderingInfo();
                    }
                    Object obj = msg.obj;
                    if (obj instanceof ConnectionState) {
                        ConnectionState state = (ConnectionState) obj;
                        if (state.getProtocol() == EProjectionProtocol.CASTPLUS) {
                            logger.info(
                                    "PlayerSourceManager",
                                    "switch dlna to cast+, waiting resume from hwTv");
                            updateDeviceName("TORRINIA");
                        } else if (state.getProtocol() == EProjectionProtocol.MIRACAST) {
                            logger.info(
                                    "PlayerSourceManager",
                                    "switch dlna to miracast, waiting resume from hwTv");
                            updateDeviceName("MIRACAST");
                        } else {
                            logger.info("PlayerSourceManager", "no mirror resume");
                        }
                    }
                    return;
                }

                // Posted by privacyDeclaration when the disclaimer has not been agreed. The
                // activity receives the scan type, caller pid and connect info so the request can
                // continue after agreement; a message without a Bundle is dropped.
                case 15: {
                    Bundle arg = msg.getData();
                    if (arg != null) {
                        int callingPid = arg.getInt("com.hihonor.zenravik.extra.EXTRA_CALLING_PID");
                        PlayerSourceManager.this.startDisclaimerActivity(
                                arg.getInt("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE"),
                                callingPid,
                                (ConnectInfo) arg.getParcelable("com.hihonor.zenravik.extra.EXTRA_CONNECT_INFO"));
                    }
                    break;
                }

                // Posted by scheduleConnectDevice, which removes an unprocessed 16 first, so only
                // the latest connect request runs. The connect event, trace, stage and status are
                // recorded before connectCastPlus chooses and starts a protocol, and the report is
                // flushed after it returns. obj must be a RemoteDeviceInfo because the cast is
                // unchecked.
                case 16: {
                    logger.info("PlayerSourceManager", "handle connect device");
                    Bundle data = msg.getData();
                    if (data == null) {
                        logger.error("PlayerSourceManager", "message is null");
                    } else {
                        RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo) msg.obj;
                        int currentPid = data.getInt("EVENT_CURR_PID");
                        EProjectionMode projectionMode =
                                (EProjectionMode) data.getParcelable("PROJECTION_MODE");
                        ReporterUtil.doReportConnectEvent(PlayerSourceManager.this.context, deviceInfo, false);
                        castPlusManager.beginTrace("castplus connect");
                        castPlusManager.setConnectInfo(currentPid, deviceInfo, projectionMode);
                        castPlusManager.setStage(6);
                        castPlusManager.setStatus(3, 0);
                        PlayerSourceManager.connectCastPlus(PlayerSourceManager.this, currentPid, deviceInfo, playUrl, projectionMode);
                        EventReporter.report();
                    }
                    break;
                }

                // Posted one second after connectDevice found a HonorDevice without the CASTPLUS
                // ability; onDeviceConnected removes it when the ability appears in time. On
                // firing, the need-connect device is cleared and handleConnectTimeout connects
                // over Miracast, using the PROJECTION_MODE the sender stored.
                case 17: {
                    logger.info("PlayerSourceManager", "handle timeout of hwDevice connecting Cast+");
                    Bundle bundle2 = msg.getData();
                    if (bundle2 == null) {
                        logger.error("PlayerSourceManager", "message is null");
                    } else {
                        RemoteDeviceInfo deviceInfo = (RemoteDeviceInfo) msg.obj;
                        EProjectionMode projectionMode =
                                (EProjectionMode) bundle2.getParcelable("PROJECTION_MODE");
                        PlayerSourceManager.this.deviceManager.setNeedConnectDevice(null);
                        if (projectionMode == null) {
                            logger.error("PlayerSourceManager", "projectionMode is null");
                        } else {
                            handleConnectTimeout(PlayerSourceManager.this, deviceInfo, playUrl, projectionMode);
                        }
                    }
                    break;
                }

                default:
                    // Codes 2000 to 2010 are client events queued by sendEventMessage; they are
                    // handed to notifyEvent, which posts them to looperHandler, where notifyClient
                    // calls the pid's callback. A missing Bundle sends pid 0 with a null type;
                    // every other unknown code is only logged.
                    if (msg.what < 2000 || msg.what > 2010) {
                        logger.warn("PlayerSourceManager", "unknow message id");
                    } else {
                        logger.debug(
                                "PlayerSourceManager",
                                "handleMessage notify event id = " + msg.what);
                        Bundle eventData = msg.getData();
                        int currentPid = 0;
                        String eventType = null;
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
     * Registered with NetworkMgr in init and removed in destroy. Network changes on WLAN (2) and
     * P2P (4) become delayed engine messages, 2 start, 3 stop and 4 disconnect, each 100 ms later,
     * with pending ones cancelled when a change makes them moot. Wi-Fi engine changes toggle the
     * Miracast display and save and restore the wireless_projection_state setting.
     */
    private final class MediaStateListener extends NetStateListener {
        MediaStateListener() {
        }

        @Override
        public final void onNetStateChange(int stateType, NetStateInfo netStateInfo) {
            // Only WLAN (2) and Wi-Fi P2P (4) networks are handled
            if (netStateInfo.getNetType() != 2 && netStateInfo.getNetType() != 4) {
                logger.error("PlayerSourceManager", "onNetworkStateChangeCallback return with err, netType is invalid");
                return;
            }
            switch (stateType) {
                // Connected: an unchanged IP cancels a pending disconnect and stop, so a brief
                // drop and return keeps the session. The engine is started only while the
                // screen-off flag connected is false, and HwWelinkManager discovery also starts
                // when CastUtils.isEmployeeWifi holds.
                case 1:
                    logger.info("PlayerSourceManager", "NetworkConstant.NETWORKMGR_NET_STATE_CONNECTED.");
                    if (netStateInfo.getNewIpAddress() != null && netStateInfo.getOldIpAddress() != null
                            && netStateInfo.getNewIpAddress().equals(netStateInfo.getOldIpAddress())) {
                        messageHandler.removeMessages(4);
                        messageHandler.removeMessages(3);
                    }
                    if (!connected) {
                        messageHandler.sendEmptyMessageDelayed(2, 100L);
                    }
                    if (CastUtils.isEmployeeWifi(context) && welinkManager != null) {
                        welinkManager.startDiscovery();
                    }
                    break;
                // Disconnected: a pending start is cancelled and a stop is queued; existing links
                // are not disconnected here, unlike the address-lost branch of case 7.
                // HwWelinkManager discovery restarts whenever its manager exists.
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
                    if (netStateInfo.getNewIpAddress() != null && netStateInfo.getNewIpAddress().equals("0.0.0.0")) {
                        logger.info("PlayerSourceManager", "mWifiListener.ipChanged disconnect ");
                        messageHandler.removeMessages(2);
                        if (hasConnectedDevice()) {
                            messageHandler.sendEmptyMessageDelayed(4, 100L);
                        }
                        messageHandler.sendEmptyMessageDelayed(3, 100L);
                    } else if (netStateInfo.getNewIpAddress() != null && !netStateInfo.getNewIpAddress().equals("0.0.0.0")) {
                        logger.info("PlayerSourceManager", "mWifiListener.ipChanged connected");
                        if (netStateInfo.getOldIpAddress() != null && netStateInfo.getNewIpAddress().equals(netStateInfo.getOldIpAddress())) {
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
        public final void onNetEngineStateChange(int wifiState) {
            switch (wifiState) {
                // Codes 401 and 402 turn the Miracast display feature on and off together with
                // Wi-Fi P2P.
                case 401:
                    logger.info("PlayerSourceManager", "NETWORKMGR_NET_WIFIP2P_ENABLED");
                    miracastManager2.setWifiDisplayEnable(true);
                    break;
                case 402:
                    logger.info("PlayerSourceManager", "NETWORKMGR_NET_WIFIP2P_DISABLED");
                    miracastManager2.setWifiDisplayEnable(false);
                    break;
                // P2P became idle: when connectMiracast parked a device in currentPlayer, its 30 s
                // timeout is cancelled and message 307 reconnects it at once.
                case 403:
                    PlayerSourceManager ps = PlayerSourceManager.this;
                    if (ps.currentPlayer != null) {
                        logger.debug("PlayerSourceManager", "Wifip2p changed to idle, connect Miracast waiting device.");
                        ps.connectionTimeoutHandler.removeMessages(0);
                        PlayerSourceManager.sendDelayedMessage(ps.eventHandler, 307, 0L);
                    }
                    break;
                // Wi-Fi off: disconnect if a target exists, stop the engines, and remember a
                // non-zero wireless_projection_state in retryCount before the setting is written 0
                // and the closed state is broadcast. Case 101 restores it when Wi-Fi returns.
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
                    // Only a remembered 1 is restored: the setting goes back to 1, the open state
                    // is broadcast, and the memory is cleared, so a second enable, or a remembered
                    // value other than 1, changes nothing.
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

    /**
     * Player listener registered with TorriNia for this process when an app-stream connection
     * comes up, in onDeviceUpdated of playerEventListener. It mirrors the remote player into
     * transportState, positionInfo and volumeInfo and forwards events to appStreamPid; with no
     * app-stream pid set, state is still cached but nothing is sent.
     */
    private final class RemoteControlListener extends AidlMediaPlayerListener.Stub {
        RemoteControlListener() {
        }

        /**
         * Receives a volume. Setting volumeChanged makes getVolume return this cached value
         * instead of asking DLNA, and 2008 tells the app-stream pid that the volume changed.
         */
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
            // Treated as the stream being taken over. clearAllInfo must run before resetPlayState,
            // because resetPlayState zeroes appStreamPid, the pid whose media clearAllInfo clears;
            // the local cast is stopped afterwards.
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
                // Player state 1 maps to stop (2002), 2 to playing (2001) and 3 to paused (2003);
                // any other state marks BUFFERING and sends nothing.
                switch (currentState) {
                    case 1:
                        transportState = ETransportState.STOPPED;
                        eventType = 2002;
                        LogMessages.warnAppendInt(new StringBuilder("onStateChanged state stop mLeftTime = "), leftTime,
                                logger, "PlayerSourceManager");
                        // A stop with more than 2 s left is GRABED unless the position is zero
                        // while a track URI is set. E.g. leftTime 30 at relTime 45 s is GRABED,
                        // leftTime 30 at 0 s with a URI is PLAYFINISH, and leftTime 1 or the
                        // unknown -1 is PLAYFINISH.
                        if (leftTime > 2) {
                            int realTime = TimeUtils.parseSeconds(positionInfo.getRelTime());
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

                        // pendingSeek is set by playMedia when a start position was given. The
                        // seek waits for the first PLAYING notice and targets positionInfo's
                        // relTime, which convertPlayToCastPlay filled from the requested position;
                        // the flag is then cleared so later PLAYING notices do not seek again.
                        if (pendingSeek) {
                            seek(appStreamPid, positionInfo.getRelTime());
                            clearSeekState(PlayerSourceManager.this);
                        }

                        startPositionTimer(PlayerSourceManager.this);

                        desc = TimeUtils.formatTime(notificationInfo.getCurrPosition());
                        String duration = TimeUtils.formatTime(notificationInfo.getDuration());
                        // Position and duration arrive in ms and are stored as formatted time
                        // text. onSeekComplete then recomputes leftTime and may send 2004, and
                        // onPlayStateChanged caches the volume and sends 2008, so one PLAYING
                        // notice can produce up to three client events.
                        positionInfo.setRelTime(desc);
                        positionInfo.setTrackDur(duration);
                        volumeInfo.setCurrentVolume(notificationInfo.getCurrentSystemVolume());

                        onSeekComplete(notificationInfo.getCurrPosition());
                        onPlayStateChanged(notificationInfo.getCurrentSystemVolume());

                        eventType = 2001;
                        desc = "EVENT_TYPE_PLAYER_MEDIA_PLAY_PLAYSTART";
                        break;
                    default:
                        transportState = ETransportState.BUFFERING;
                        logger.error("PlayerSourceManager", "onStateChanged unknow state=" + notificationInfo.getPlayerState());
                        break;
                }
                if (eventType > 0 && appStreamPid > 0) {
                    sendEventMessage(appStreamPid, eventType, desc);
                }
                // Ending is checked separately from the event above: for states other than 3 and
                // 4, isEndingPlayback requires state 1 with 0 ≤ leftTime < 2. E.g. a stop with
                // leftTime 1 stops the local cast and clears the app-stream state, while a stop
                // with leftTime 30 only sends the event.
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
            // time is in ms while the stored duration is in seconds: time 120500 with duration 300
            // gives currPosition 120 and leftTime 180. A position past a known duration is
            // ignored. An unknown duration of 0 accepts any position and makes leftTime negative,
            // e.g. -120.
            int currPosition = time / 1000;
            int duration = TimeUtils.parseSeconds(positionInfo.getTrackDur());
            String relTime = TimeUtils.formatTime(time);

            if (duration == 0 && currPosition == 0) {
                logger.error("PlayerSourceManager", "trackDuration is 0, it is invalid, realTime is 0.");
            } else if (duration == 0 || currPosition <= duration) {
                positionInfo.setRelTime(relTime);
                // 2004 is sent only after startPositionTimer enabled reports on the first PLAYING
                // notice, and only to a set app-stream pid.
                if (appStreamPid > 0 && positionReportEnabled) {
                    sendEventMessage(appStreamPid, 2004, null);
                }
                leftTime = duration - currPosition;
                LogMessages.debugAppendInt(new StringBuilder("onPositionChanged, trackDuration - realTime = "),
                        leftTime, logger, "PlayerSourceManager");
            }
        }
    }


    /**
     * Registered in init for user switch, screen off, user present, screen on, shutdown and
     * reboot, and unregistered in destroy. It sets the screen-off flag and the delayed exit check
     * that may later drop the projection, and holds a partial wake lock for some DMR targets while
     * the screen is off.
     */
    private final class MultiUserBroadcastReceiver extends BroadcastReceiver {
        private PowerManager.WakeLock wakeLock;

        MultiUserBroadcastReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent != null && context != null) {
                String action = intent.getAction();
                if (action != null) {
                    // A user switch drops this process's projection right away.
                    if (action.equals(ReflectIntent.getUserSwitchedAction())) {
                        disconnectCurrentProcess();
                        return;
                    } else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
                        logger.info("PlayerSourceManager", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_OFF, isInAppStreamStatusVideo="
                                        + (torriNiaManager == null ? false : torriNiaManager.hasLocalSession()));
                        RemoteDeviceInfo TargetDevice = deviceManager.getTargetDevice();
                        // Capability bit 0x1000 on a DMR target keeps a partial wake lock while
                        // the screen is off. The null check acquires it at most once; screen on
                        // releases any lock still held.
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
                        // The screen-off flag must be set before scheduling, because
                        // checkEngineExit only acts while it is set.
                        PlayerSourceManager.onScreenOffStart(PlayerSourceManager.this);
                        int i;
                        // Delay before the first exit check: 1800000 ms (30 min) when the target
                        // has a Miracast device (isCurrentDeviceDlna) or is CASTPLUS, 180000 ms (3
                        // min) for any other target, and 10000 ms (10 s) with no target.
                        if (hasConnectedDevice()) {
                            if (isCurrentDeviceDlna(PlayerSourceManager.this)) {
                                i = 1800000;
                            } else {
                                RemoteDeviceInfo dev = getCurrentTarget();
                                if (dev != null && dev.isCastPlus()) {
                                    i = 1800000;
                                } else {
                                    i = 180000;
                                }
                            }
                        } else {
                            i = 10000;
                        }
                        // Any pending check is removed before the new one, so exactly one message
                        // 11 is pending.
                        PlayerSourceManager.cancelSleepTimer(PlayerSourceManager.this);
                        PlayerSourceManager.scheduleSleepTimer(PlayerSourceManager.this, i);
                        return;
                    } else if (action.equals(Intent.ACTION_USER_PRESENT)) {
                        // Unlocking clears the screen-off flag, cancels the exit check and asks
                        // for an engine start through onScreenOn.
                        logger.info("PlayerSourceManager", "ScreenBroadcastReceiver onReceive ACTION_USER_PRESENT");
                        PlayerSourceManager.onScreenOn(PlayerSourceManager.this);
                        return;
                    } else if (action.equals(Intent.ACTION_SCREEN_ON)) {
                        // Screen on: the TorriNia flag set by checkEngineExit is cleared and any
                        // held wake lock released. The screen-off state ends here only when the
                        // keyguard is not locked; otherwise the later USER_PRESENT ends it.
                        logger.info("PlayerSourceManager", "ScreenBroadcastReceiver onReceive ACTION_SCREEN_ON");
                        if (torriNiaManager != null) {
                            torriNiaManager.setFlag(false);
                        }
                        RemoteDeviceInfo TargetDevice2 = deviceManager.getTargetDevice();
                        if (wakeLock != null || (TargetDevice2 != null && TargetDevice2.isDmr() && (TargetDevice2.getCapability() & 0x1000) != 0)) {
                            logger.debug("PlayerSourceManager", "releaseWakeLock");
                            if (wakeLock != null) {
                                wakeLock.release();
                                wakeLock = null;
                            }
                        }
                        if (!PlayerSourceManager.isKeyguardLocked2(PlayerSourceManager.this)) {
                            PlayerSourceManager.onScreenOn(PlayerSourceManager.this);
                            return;
                        }
                        return;
                    } else if (action.equals(Intent.ACTION_SHUTDOWN) || action.equals(Intent.ACTION_REBOOT)) {
                        // Both projection profiles are reported with status 0, an empty device id
                        // and type 2 before the device goes down.
                        logger.debug("PlayerSourceManager", "onReceive ACTION_SHUTDOWN or ACTION_REBOOT :".concat(action));
                        SuperDeviceManager.getInstance().updateProfileStatus(PlayerSourceManager.this.context, "DccPhoneOrPadCastPlus", 0, "", 2);
                        SuperDeviceManager.getInstance().updateProfileStatus(PlayerSourceManager.this.context, "DccPhoneOrPadMiracast", 0, "", 2);
                        return;
                    } else {
                        return;
                    }
                }
                // A null action is ignored silently; only a null intent or context is logged as an
                // error.
                return;
            }
            logger.error("PlayerSourceManager", "MultiUserBroadcastReceiver onReceive error");
        }
    }

    /**
     * Finishes a scan that privacyDeclaration deferred after stopping the soft AP and setting
     * apWaiting. State 11 closes and recreates the P2P channel in any case; the deferred scan runs
     * only while apWaiting is set, with the scan type saved in activePid and the flag saved in
     * pendingFlag, and apWaiting is cleared first so it runs once.
     */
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
                if (PlayerSourceManager.this.p2pChannel != null) {
                    PlayerSourceManager.this.p2pChannel.close();
                }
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

    // ==================== 成员 ====================

    private static String sessionCode;

    static Logger logger = Logger.getInstance();

    /**
     * a single instance of Singleton mode
     */
    private static PlayerSourceManager instance = null;

    /**
     * Static, changed by setMiracastAudioEnabled only when a Miracast engine exists.
     * onStatusChanged reads it: a disconnect while waiting for confirmation counts as a failed
     * connect only while this is true, whereas a disconnect while connecting always does.
     */
    private static boolean audioEnabled = true;

    /**
     * Handle of the last InitTask. EngineHandler checks its status together with dlnaTask, the
     * last DlnaStartTask, so an engine start and stop never run at once.
     */
    private AsyncTask dlnaStopTask;

    private AsyncTask dlnaTask;

    private PowerKitHelper powerKitHelper;

    /**
     * Holds a caller package name, set by connectDevice, connectCastPlus, connectMiracast and
     * scheduleConnectDevice. It names the session in connection reports and is returned by both
     * getDeviceName and getPlayUrl.
     */
    private String playUrl;

    private WifiP2pManager wifiP2pManager;

    /**
     * Set by setDeviceStatus. Connection records store it whenever the status already stored for
     * that device is not 1.
     */
    private int deviceStatus;

    private BroadcastReceiver apReceiver;

    private Context context;

    private ConfigInfo configInfo;

    /**
     * Created in init, so it is null before init and many methods test it. Its target device is
     * the single projection target that almost every decision in this class keys on; within this
     * class only setTargetDevice changes it.
     */
    DeviceManager deviceManager;

    private NetworkMgr networkManager;

    /**
     * Media parked by registerDevice while waiting for a DLNA device to appear; onDeviceConnected
     * passes it to connectDlna. Reads and writes hold the mediaInfo lock.
     */
    private HwMediaInfo currentMediaInfo;

    /**
     * Stores the scan type given to privacyDeclaration; ApStateReceiver reuses it for a scan
     * deferred by an active soft AP.
     */
    private int activePid = -1;

    /**
     * Each initialization, in init, privacyDeclaration and ApStateReceiver, closes the old channel
     * before creating a new one, so at most one channel from this class is open.
     */
    private WifiP2pManager.Channel p2pChannel = null;

    /**
     * Guards the AP receiver: registered once in init and unregistered once in destroy.
     */
    private boolean apInitialized = false;

    /**
     * Copy-on-write, so it can be iterated without a lock while other threads add or remove.
     */
    private List<ConnectionCallback> listeners = new CopyOnWriteArrayList<>();

    /**
     * pid to ProjectionCallback. registerListener keeps the first callback per pid,
     * unregisterListener removes it, and play and playMedia refuse pids absent here. Iteration
     * must hold the map's own lock, as notifyHwTvConnected and setTargetDevice do.
     */
    private final Map deviceMap = Collections.synchronizedMap(new HashMap<>(10));

    /**
     * pid to its using capability; setUsingCapability keeps the first value per pid.
     */
    private final Map sessionMap = Collections.synchronizedMap(new HashMap<>(10));

    private MediaStateListener networkListener = new MediaStateListener();

    /**
     * Last known play position. DLNA callbacks and getPosition replace the whole object, while the
     * app-stream path edits its fields. A null track URI marks it as empty, which getPosition and
     * the stop rules test.
     */
    private PositionInfo positionInfo = new PositionInfo();

    /**
     * Current volume; -1 means unknown and is set by clearAllInfo, setTargetDevice(null) and
     * destroy.
     */
    private VolumeInfo volumeInfo = new VolumeInfo();

    boolean enterDlna = false;

    /**
     * Holds the wireless_projection_state value remembered when Wi-Fi turned off in
     * MediaStateListener case 102, read and cleared in case 101.
     */
    private int retryCount = 0;
    /**
     * Taken inside the manager monitor by startAllEngines and stopAllEngines, and alone by
     * destroy's release job, so DLNA start, stop and release never overlap.
     */
    final Object lock = new Object();

    /**
     * Scan flag saved by privacyDeclaration for a scan deferred until the soft AP is off.
     */
    private boolean pendingFlag = false;

    /**
     * Set by setServiceHandle and may be null, so every use is guarded. Codes sent here: 2 after a
     * disconnect, 3 with device info, 4 on a cleared target or a DLNA-only disconnect, and 9 on a
     * new target.
     */
    private Handler serviceHandler = null;

    private boolean isStopping = false;

    private boolean isScanning = false;

    /**
     * Three worker threads, used for SyncStartTask after each successful push and for destroy's
     * DLNA release.
     */
    private ExecutorService executor = Executors.newFixedThreadPool(3);

    /**
     * Seconds left in the track, duration minus position; -1 means unknown and is set after every
     * push. Stops with more than 2 s left count as grabbed, and 0 ≤ leftTime < 2 counts as a
     * finished play.
     */
    private int leftTime = -1;
    private int mediaType = 1;

    /**
     * Last DLNA or app-stream transport state; checkEngineExit keeps a plain DLNA session while it
     * is PLAYING and not near the end.
     */
    private ETransportState transportState = ETransportState.STOPPED;

    /**
     * 101 when the latest connectDevice named a type 101 device, else 0. findDevice hands it to
     * the TorriNiaDevice it builds and then resets it.
     */
    private int deviceFlag = 0;

    /**
     * Consecutive screen-off checks that found no active play; the sixth disconnects, and a check
     * that finds playback resets it.
     */
    private int checkCount = 0;

    /**
     * Set when privacyDeclaration stopped the soft AP and deferred the scan; ApStateReceiver
     * clears it when it runs that scan.
     */
    private boolean apWaiting = false;

    /**
     * Once true, getVolume trusts volumeInfo and stops asking DLNA; set by both volume callbacks.
     */
    boolean volumeChanged = false;

    /**
     * The latest Miracast connect thread. It is cancelled before each Miracast disconnect so no
     * retry pass reconnects afterwards.
     */
    private DelayConnectThread workerThread = null;

    private MultiUserBroadcastReceiver multiUserReceiver = null;

    private DataBaseManager deviceStatusManager = null;

    /**
     * Callback hub for clients, which sends the 3xxx events and device updates; miracastManager2
     * is the Miracast engine itself.
     */
    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();

    private int deviceSize = 0;

    /**
     * Cached Miracast state, copied from the engine in init, updated by onStatusChanged and
     * refreshed by playOverP2p. Conflict handling, busy checks and getConnectionInfo read this
     * cache rather than the engine.
     */
    private HwMiracastStateCallback.EMiracastStatus miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;

    /**
     * Screen-off flag: true after screen off, false after unlock or any engine restart through
     * onScreenOn or getDlnaInfo. init starts it true when the screen is off or locked.
     */
    private boolean connected = false;

    /**
     * pid owning a TorriNia connection of a type other than 7, -1 when none; disconnectSync
     * disconnects that pid instead of this process, and conflict handling treats it as a CASTPLUS
     * predecessor.
     */
    private int connectedPid = -1;

    /**
     * With waitingDevice and projectionMode, describes a connect deferred until a conflicting
     * projection is torn down; clearWaitingDevice resets all three to -1, null and MIRROR.
     */
    private int waitingPid = -1;

    private EProjectionMode projectionMode = EProjectionMode.MIRROR;

    /**
     * Miracast device parked while another P2P connection is dropped; message 307 reconnects it
     * and then clears it.
     */
    private RemoteDeviceInfo currentPlayer = null;

    /**
     * Last connection type reported; UNKNOW means none, so the next type is not reported as a
     * switch. currentDeviceName holds the same value.
     */
    private String connectType = "UNKNOW";

    private String currentDeviceName = "UNKNOW";
    /**
     * Set while a DLNA engine restart is in flight; volatile because the start task clears it on
     * its own thread while handlers read it.
     */
    private volatile boolean isStarting = false;

    /**
     * Start time of the latest connectCastPlus; onStatusChanged measures the Miracast connect
     * duration from it.
     */
    private long connectStartTime = 0L;

    private long connectDuration = 0L;

    /**
     * Created in init on eventHandlerThread and cleared of messages in destroy; null before init.
     */
    private DeviceEventHandler eventHandler = null;

    private HandlerThread eventHandlerThread = null;

    private RemoteDeviceInfo waitingDevice = null;

    private int currentPid = 0;

    /**
     * True only while handleConnectDlna runs; getConnectionInfo reports connect state 1 meanwhile.
     */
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
                // Both codes are removed first, so after any 0 or 1 only one state of the renewal
                // chain remains pending.
                manager.kitHandler.removeMessages(0);
                manager.kitHandler.removeMessages(1);
                // apply again before the granted resource runs out
                if (manager.powerKitHelper != null && manager.powerKitHelper.applyResource()) {
                    // 1680000 ms is 28 minutes. The message re-posts itself only while
                    // applyResource() succeeds, so a single failure ends the renewal chain
                    // until message 0 is sent again.
                    manager.kitHandler.sendEmptyMessageDelayed(0, 1680000L);
                }
            } else if (what == 1) {
                logger.debug("PlayerSourceManager", "mKitHandler UNAPPLY_FOR_RESOURCE in");
                manager.kitHandler.removeMessages(0);
                manager.kitHandler.removeMessages(1);
                if (manager.powerKitHelper != null) {
                    manager.powerKitHelper.releaseResource();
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

    /**
     * Second hop of client events: the Bundle holds the pid and type, and notifyClient looks up
     * the pid's callback. A message without a Bundle is dropped.
     */
    private LooperHandler looperHandler = new LooperHandler() {
        @Override
        public final void handleMessage(Message message) {
            super.handleMessage(message);
            BaseBundle data = message.getData();
            int what = message.what;
            if (data != null) {
                int pid = data.getInt("EVENT_CURR_PID");
                String eventType = data.getString("EVENT_TYPE");
                notifyClient(PlayerSourceManager.this, pid, what, eventType);
            }
        }
    };

    /**
     * Timeouts, bound to the looper of the thread that first called getInstance. Code 0 is the 30
     * s Miracast connect timeout, 1 the 5 s DLNA timeout, 2 a scan start 1 s after a Miracast wait
     * begins, and 3 the 5 s limit on a deferred connect.
     */
    private Handler connectionTimeoutHandler = new Handler() {
        @Override
        public final void handleMessage(Message message) {
            int what = message.what;
            PlayerSourceManager manager = PlayerSourceManager.this;
            if (what == 0) {
                // 30 s passed without a Miracast result: the pending device is reported as
                // disconnected (3102) and failed (3004), offered back to listeners through
                // onDeviceAdded, scanning stops and the parked waitingDevice is dropped.
                logger.debug("PlayerSourceManager", "connectionTimeoutHandler miracast connect timeout");
                ProjectionDevice device = manager.deviceManager.getNeedConnectDevice();
                manager.deviceManager.setNeedConnectDevice(null);
                if (device != null) {
                    manager.miracastManager.dispatchEventToAll(
                        new ConnectionStatusEvent(3102, device, 0, EProjectionMode.MIRROR));
                    manager.miracastManager.onProjectionDeviceUpdate(3004, device);
                    manager.miracastManager.onDisplayEventReport(3004, -1, device.getDeviceName(), device.getIndication());
                    for (ConnectionCallback callback : manager.listeners) {
                        callback.onDeviceAdded(device.getDeviceName());
                    }
                }
                if (manager.miracastManager2 != null && manager.miracastManager2.isWifiDisplayScanning()) {
                    logger.debug("PlayerSourceManager", "miracast connect timeout, stop scan");
                    manager.miracastManager2.stopScan();
                }
                manager.waitingDevice = null;
            } else if (what == 1) {
                // 5 s passed without the DLNA device arriving: the parked device is dropped, push
                // failure goes to clients, and isStarting is cleared so a later start is not
                // blocked.
                manager.deviceManager.setNeedConnectDevice(null);
                manager.miracastManager.onEventUpdate(2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_PUSH_FAILED");
                manager.isStarting = false;
                logger.debug("PlayerSourceManager", "connectionTimeoutHandler, dlna play timeout");
            } else if (what == 2) {
                // Starts a scan for the HonorDevice that connectDevice is waiting on, unless one
                // is already running; onDeviceConnected finishes the connect when the device
                // appears.
                if (manager.miracastManager2 == null) {
                    logger.error("PlayerSourceManager", "mMiracastManager is null");
                    return;
                }
                boolean isScanning = manager.miracastManager2.isWifiDisplayScanning();
                logger.debug("PlayerSourceManager", "no miracast device, now isWifiDisplayScanning is " + isScanning);
                if (!isScanning) {
                    manager.miracastManager2.startScan();
                }
            } else if (what == 3) {
                // The deferred connect waited 5 s without message 306 using it, so it is dropped.
                logger.debug("PlayerSourceManager", "connectionTimeoutHandler conflict waiting timeout");
                clearWaitingDevice(manager);
            }
        }
    };

    /**
     * TorriNia events for this class, added in init. Each callback reports connection state
     * through notifyConnectionState and the super-device profile through handleProfileUpdate;
     * status codes passed there are 0 on disconnect or failure, 1 on connect and 2 while
     * connecting.
     */
    private PlayerEventListener playerEventListener = new PlayerEventListener() {
        // Handled as a disconnect: state DISCONNECTED, profile status 0 and an AllConnectManager
        // report. For a CASTPLUS target, a type 7 device also releases the app stream and the
        // target. Connection state is reset and 306 connects any waiting device 200 ms later.
        @Override
        public final void onDeviceConnected(int reason, RemoteDeviceInfo device) {
            logger.debug("PlayerSourceManager", "onDisconnected in");
            String deviceId = device.getDeviceId();
            ConnectionState.EStatus status = ConnectionState.EStatus.DISCONNECTED;
            PlayerSourceManager manager = PlayerSourceManager.this;
            notifyConnectionState(manager, deviceId, status);
            handleProfileUpdate(manager, device, 0);
            reportConnectionStatus(manager, device, status, reason);
            RemoteDeviceInfo target = manager.deviceManager.getTargetDevice();
            if (target != null && target.isCastPlus()) {
                logger.debug("PlayerSourceManager", "onDisconnected in, is torrinia device");
                if (device.getCastPlusDevice() != null && device.getCastPlusDevice().getDeviceType() == 7) {
                    releaseTorriNiaSession(manager);
                }
            }
            clearConnectionState(manager);
            sendDelayedMessage(manager.eventHandler, 306, 200L);
        }

        // Handled as a connect: state CONNECTED, profile status 1, an optional tip, an
        // AllConnectManager report, and the TorriNia device saved in connection history.
        @Override
        public final void onDeviceUpdated(int reason, RemoteDeviceInfo device) {
            logger.debug("PlayerSourceManager", "CAST+ connected.");
            String deviceId = device.getDeviceId();
            ConnectionState.EStatus status = ConnectionState.EStatus.CONNECTED;
            PlayerSourceManager manager = PlayerSourceManager.this;
            notifyConnectionState(manager, deviceId, status);
            // Status codes passed to handleProfileUpdate in this listener: 0 on disconnect or
            // failure, 1 on connect, 2 while connecting.
            handleProfileUpdate(manager, device, 1);
            if (UtilTools.isCastTipEnabled()) {
                CastTipManager.getInstance().showConnectedTip();
            }
            reportConnectionStatus(manager, device, status, reason);
            if (device.getCastPlusDevice() != null) {
                logger.info("PlayerSourceManager", "store Torrinia device as lastconnected devices.");
                saveTorriNiaConnectionRecord(manager, device.getCastPlusDevice());
            }
            RemoteDeviceInfo target = manager.deviceManager.getTargetDevice();
            // For a HonorDevice target the connected id is copied into its UDID when they differ,
            // and on a link that is not P2P, capability bit 8, which the log calls DLNA over P2P,
            // is removed and announced with 3008. Without connect info the rest of this method is
            // skipped.
            if (target instanceof HonorDevice) {
                if (!Objects.equals(target.getDeviceId(), device.getDeviceId())) {
                    ((HonorDevice) target).setUdid(device.getDeviceId());
                }
                if (connection.ConnectionManager.getInstance().getConnectInfo() == null) {
                    logger.warn("PlayerSourceManager", "cast+ is connected, but no connect info");
                    return;
                }
                if (!"P2P".equals(connection.ConnectionManager.getInstance().getConnectInfo().getType().name())) {
                    logger.info("PlayerSourceManager", "remove dlna over p2p capability of hwtv");
                    ((HonorDevice) target).removeCapability(8);
                    manager.miracastManager.onDeviceUpdateEvent(3008, target);
                }
            }
            // When this process is app-stream casting, a new RemoteControlListener is registered
            // so remote player state reaches appStreamPid; clients of the listed media apps are
            // then told 2000.
            if (manager.isCastPlusAppStreamConnected(android.os.Process.myPid())) {
                RemoteControlListener listener = manager.new RemoteControlListener();
                manager.registerMediaPlayerListener(android.os.Process.myPid(), listener);
                logger.info("PlayerSourceManager", "registerMediaPlayerListener");
            }
            notifyHwTvConnected(manager);
        }

        // Only sub type 156 devices push cast state 3002.
        @Override
        public final void onDeviceDisconnected(RemoteDeviceInfo device) {
            if (device.getCastPlusDevice() != null) {
                logger.info("PlayerSourceManager", "CAST+ onPause.");
                if (device.getCastPlusDevice().getSubDeviceType() == 156) {
                    UtilTools.notifyCastState(PlayerSourceManager.this.context, 3002);
                }
            }
        }

        // Handled as connecting: state CONNECTING and profile status 2; sub type 156 devices push
        // cast state 3001. A null device is ignored.
        @Override
        public final void onDeviceConnected2(int reason, RemoteDeviceInfo device) {
            logger.debug("PlayerSourceManager", "CAST+ onConnecting.");
            if (device != null) {
                String deviceId = device.getDeviceId();
                ConnectionState.EStatus status = ConnectionState.EStatus.CONNECTING;
                PlayerSourceManager manager = PlayerSourceManager.this;
                notifyConnectionState(manager, deviceId, status);
                handleProfileUpdate(manager, device, 2);
                if (device.getCastPlusDevice() == null) {
                    return;
                }
                if (device.getCastPlusDevice().getSubDeviceType() == 156) {
                    UtilTools.notifyCastState(manager.context, 3001);
                }
            }
        }

        // refreshPhoneView runs for any TorriNia device; cast state 3001 is pushed again only for
        // sub type 156.
        @Override
        public final void onDeviceDisconnected2(RemoteDeviceInfo device) {
            if (device.getCastPlusDevice() != null) {
                logger.info("PlayerSourceManager", "CAST+ onPlaying.");
                PlayerSourceManager manager = PlayerSourceManager.this;
                refreshPhoneView(manager);
                if (device.getCastPlusDevice().getSubDeviceType() == 156) {
                    UtilTools.notifyCastState(manager.context, 3001);
                }
            }
        }

        // Handled as a failed connect: state DISCONNECTED, profile status 0 and an optional
        // failure tip, followed by the reason rule below for a CASTPLUS target.
        @Override
        public final void onDeviceStateChanged(int reason, RemoteDeviceInfo device) {
            logger.debug("PlayerSourceManager", "onConnectFail in");
            String deviceId = device.getDeviceId();
            ConnectionState.EStatus status = ConnectionState.EStatus.DISCONNECTED;
            PlayerSourceManager manager = PlayerSourceManager.this;
            notifyConnectionState(manager, deviceId, status);
            handleProfileUpdate(manager, device, 0);
            if (UtilTools.isCastTipEnabled()) {
                CastTipManager.getInstance().showTip(manager.context.getString(R.string.cast_connect_failed_tip));
            }
            RemoteDeviceInfo target = manager.deviceManager.getTargetDevice();
            if (target != null && target.isCastPlus()) {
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
    /**
     * Shared by the Miracast engine, the DLNA controller and notifyConnectionState. Each state is
     * stored in ConnectionManager, which later answers getProtocol and getState per device id for
     * conflict handling, handleDisconnect, isDlnaProtocolActive and disconnectCast. A CONNECTED
     * state for an unknown device is only logged.
     */
    private ConnectionStateListener connectionListener = new ConnectionStateListener() {
        @Override
        public final void onConnectionStateChanged(ConnectionState state) {
            PlayerSourceManager manager = PlayerSourceManager.this;
            manager.connectionManager.updateState(state);
            if (state.getStatus() == ConnectionState.EStatus.CONNECTED
                    && manager.deviceManager.getDeviceById(state.getDeviceId()) == null) {
                PlayerSourceManager.logger.warn("PlayerSourceManager", "device is null");
            }
        }
    };

    /**
     * Current media of the DLNA path. It is also the lock for itself, for currentMediaInfo and for
     * reads of the current client pid.
     */
    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();

    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();

    /**
     * The Miracast engine; miracastManager is the separate client callback hub.
     */
    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();

    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();

    TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();

    private AllConnectManager castNotifier = AllConnectManager.getInstance();

    private ConnectionManager connectionManager = ConnectionManager.getInstance();

    private AsyncTask primaryTask;

    private AsyncTask secondaryTask;

    /**
     * Wraps the display service, created in init; requestCapability searches its displays by name.
     */
    private ReflectDisplayManager currentDevice = null;

    private boolean isActive = false;

    private int playCount = 0;

    private int playRate = 1;

    /**
     * Pid whose media plays as an app stream through TorriNia, 0 when none. Set by
     * convertPlayToCastPlay and reset by resetPlayState, pushMedia and stopDevice.
     */
    private int appStreamPid = 0;

    private boolean pushPending = false;

    private int mirrorCount = 0;
    private static boolean needStartEngine = true;
    private AsyncTask startEngineTask;
    private AsyncTask stopEngineTask;
    private String deviceId;
    private int lastPid = -1;
    private ReflectDisplayManager displayManager = null;
    private final Map clientMap = Collections.synchronizedMap(new HashMap<>(10));
    private boolean isSwitching = false;
    private boolean hasStopped = false;
    private String lastProtocol = "UNKNOW";
    private String currentProtocol = "UNKNOW";
    private RemoteDeviceInfo currentTarget = null;
    private AsyncTask dlnaStartTask;
    private EventSender deviceCapability;
    private AuthCenter serviceManager = AuthCenter.getInstance();
    private EventReporter castPlusManager = EventReporter.getInstance();
    /**
     * Set at the end of the first init pass and cleared in destroy; guards both and is polled by
     * disconnectAsyncDelayed.
     */
    private boolean initialized = false;
    private LinkSpeedManager castStateManager = LinkSpeedManager.getInstance();
    private int counter = 0;
    private static final String SOURCE_MIRACAST = "MIRACAST";

    private boolean pendingStop = false;
    private boolean flagEnabled = false;

    /**
     * Last player state received by onNotification of the app stream.
     */
    private int currentState = 1;

    private boolean pendingSeek = false;

    private boolean positionReportEnabled = false;

    /**
     * Private so getInstance is the only way to create the manager; init must run before most
     * other methods.
     */
    private PlayerSourceManager() {}

    static void reportConnectionStatus(PlayerSourceManager manager, RemoteDeviceInfo device,
        ConnectionState.EStatus status, int reason) {
        LogMessages.infoConcatInt("current reason: ", reason, logger, "PlayerSourceManager");
        // only TorriNia devices of type 7 and sub type 156 are reported; a connection only with reason 14
        if (!(status == ConnectionState.EStatus.CONNECTED && reason != 14 || device.getCastPlusDevice() == null
            || device.getCastPlusDevice().getDeviceType() != 7 || device.getCastPlusDevice().getSubDeviceType() != 156)) {
            // E.g. a type 7, sub type 156 device going DISCONNECTED is reported whatever the
            // reason, while CONNECTED with reason 3 is skipped. The report runs on TaskExecutor
            // rather than the caller's thread.
            StatusReportRunnable runnable = manager.new StatusReportRunnable();
            runnable.device = device.getCastPlusDevice();
            runnable.status = status;
            TaskExecutor.getInstance().execute(runnable);
        }
    }

    private void startDlnaOverLan() {
        logger.debug("PlayerSourceManager", "startDlnaOverLan");
        // Runs only when DLNA currently runs over P2P and nothing is starting; called after a
        // Miracast disconnect and when DLNA over P2P fails.
        if ((isStarting) || !dlnaManager.isDlnaOverP2pStarted() || dlnaManager.isStarting()) {
            return;
        }
        // Set before the restart so repeated calls return early. It is cleared at the end of
        // DlnaStartTask.doInBackground and by the DLNA play timeout.
        isStarting = true;
        // Network listening, turned on for the P2P start, is stopped before the restart.
        // stopEngine and startEngine only queue messages 3 and 2, and message 2 waits for the stop
        // task; if startEngine finds no active WLAN or P2P network it clears isStarting instead.
        dlnaManager.stopNetworkListening();
        stopEngine();
        startEngine();
    }

    static void saveTorriNiaConnectionRecord(PlayerSourceManager manager, TorriNiaDevice torriNiaDevice) {
        // The time is formatted before the null checks; with no device or no database nothing is
        // saved.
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
        // A stored status of 1 is kept; any other stored value is replaced by deviceStatus. E.g.
        // stored 0 with deviceStatus 1 saves 1.
        if (status != 1) {
            status = manager.deviceStatus;
        }
        ConnectionHistoryRecord record = new ConnectionHistoryRecord(torriNiaDevice.getName(), torriNiaDevice.getUuid(),
            currLastConnTime, status);
        manager.deviceStatusManager.saveConnectionRecord(record);
    }

    private boolean isSupportAppStream(int pid, HwMediaInfo hwMediaInfo, EHwMediaInfoType hwMediaInfoType) {
        // Decides whether a play goes as an app stream through TorriNia rather than DLNA. The
        // feature flag must be on, the target must carry a TorriNia device with a ready session
        // for this process, and that device must have capability bit 0x10.
        if (!CastUtils.isAppStreamEnabled) {
            logger.info("PlayerSourceManager", "does not support appStream capability, go by DLNA.");
            return false;
        }
        if (torriNiaManager == null || deviceManager.getTargetDevice() == null) {
            logger.info("PlayerSourceManager",
                "manager is null or target device is null, return.");
            return false;
        }
        RemoteDeviceInfo deviceInfo = deviceManager.getTargetDevice();
        if (deviceInfo.getCastPlusDevice() == null || !torriNiaManager.isSessionReady(pid)) {
            logger.info("PlayerSourceManager", "target device only support DLNA.");
            return false;
        }
        // 0x10: app stream capability of the target device
        if ((deviceInfo.getCastPlusDevice().getCapability() & 0x10) != 0) {
            // With bit 0x10 the type argument decides: UNKNOWN qualifies, VIDEO qualifies only for
            // a URL starting with '/', and any other type does not. play passes VIDEO and
            // playMedia passes UNKNOWN; both have already rejected a null URL.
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
        // Called by onStartDlnaOverP2p when the Miracast link is up. While the controller is still
        // starting, message 310 takes over with (1, 100 ms). Otherwise the P2P display or link
        // starts, and the engine restarts with network listening on unless it is already starting
        // or already over P2P.
        logger.debug("PlayerSourceManager",
            "startDlnaOverP2p, isStarting = " + this.isStarting
            + ", isDlnaOverP2pStarted = " + dlnaManager.isDlnaOverP2pStarted()
            + ", isDlnaStarting = " + dlnaManager.isStarting());
        if (dlnaManager.isStarting()) {
            Handler handler = this.eventHandler;
            Message msg = Message.obtain(handler, 310, 1, 100);
            handler.sendMessageDelayed(msg, 100L);
            return;
        }
        startDlnaOverP2p();
        if ((this.isStarting) || dlnaManager.isDlnaOverP2pStarted()
            || dlnaManager.isStarting()) {
            return;
        }
        this.isStarting = true;
        dlnaManager.startNetworkListening();
        stopEngine();
        startEngine();
    }

    /**
     * Acts only when the target is a HonorDevice.
     */
    static void notifyHwTvConnected(PlayerSourceManager manager) {
        // Acts on the HonorDevice connect: each registered client whose process is one of the
        // listed media, music or gallery packages gets event 2000, which the log describes as
        // ready to play. The deviceMap lock is held for the whole iteration.
        RemoteDeviceInfo target = manager.deviceManager.getTargetDevice();
        if (!(target instanceof HonorDevice)) {
            return;
        }
        logger.info("PlayerSourceManager", "hwTv connect success, ready to play");
        synchronized (manager.deviceMap) {
            for (Map.Entry entry : (Set<Map.Entry>) manager.deviceMap.entrySet()) {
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
                    manager.sendEventMessage(pid, 2000, null);
                }
            }
        }
    }

    private boolean isCurrentPid(int pid) {
        // False whenever no app stream is active, so pid 0 never matches.
        return appStreamPid != 0 && pid == appStreamPid;
    }

    private void privacyDeclaration(boolean isScan, int pid, int type, ConnectInfo connectInfo) {
        // Privacy gate before a scan. Without agreement, and for callers other than the dmsdp
        // process, the disclaimer is opened through message 15 and nothing is scanned now.
        // Otherwise an active soft AP is stopped and the scan deferred to ApStateReceiver, or the
        // P2P channel is recreated and DeviceManager scans with the type and flag.
        logger.debug("PlayerSourceManager", "privacy declaration in.");
        this.pendingFlag = isScan;
        this.activePid = type;
        boolean isAgreed = UtilTools.isDisclaimerAgreed(this.context);
        String processName = UtilTools.getProcessName(this.context, pid);
        miracastManager.setIsUserAgreeDisclaimer(isAgreed);
        if (!isAgreed && !"com.hihonor.dmsdp".equalsIgnoreCase(processName)) {
            miracastManager.onEventUpdate(3500, "NOTICE_DIALOG_SHOW");
            Message msg = messageHandler.obtainMessage();
            msg.what = 15;
            Bundle data = new Bundle();
            data.putInt("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", type);
            data.putInt("com.hihonor.zenravik.extra.EXTRA_CALLING_PID", pid);
            data.putParcelable("com.hihonor.zenravik.extra.EXTRA_CONNECT_INFO", connectInfo);
            msg.setData(data);
            messageHandler.sendMessage(msg);
            return;
        }
        if ("com.hihonor.dmsdp".equalsIgnoreCase(processName)) {
            // The dmsdp caller's pid is registered with the callback hub.
            miracastManager.setMsdpPid(pid);
        }
        miracastManager.onEventUpdate(3501, "NOTICE_DIALOG_NOT_SHOW");
        WifiManager wifiMgr = (WifiManager) this.context.getSystemService("wifi");
        if (wifiMgr != null && WifiManagerEx.isWifiApEnabled(wifiMgr)) {
            logger.info("PlayerSourceManager", "wifiAp is opening, we should close it now");
            WifiManagerEx.stopSoftAp(wifiMgr);
            this.apWaiting = true;
            return;
        }
        if (p2pChannel != null) {
            p2pChannel.close();
        }
        p2pChannel = wifiP2pManager.initialize(this.context, context.getMainLooper(), null);
        if (null != p2pChannel) {
            logger.error("PlayerSourceManager", "privacyDeclaration WIFI initialize success, we will start scan");
            deviceManager.refreshDevice(type, isScan);
        }
    }

    private void connectDevice(RemoteDeviceInfo hwTv, String name, EProjectionMode mode, EProjectionProtocol protocol) {
        // Connects a HonorDevice by protocol, casting it unchecked. When the wanted protocol's
        // ability has not yet been seen on the device, the connect is not made now: a wait is set
        // up, and onDeviceConnected or a timeout completes it.
        logger.info("PlayerSourceManager", "now is connecting hwTv:" + hwTv);
        if (!CastUtils.isCastFeatureEnabled) {
            logger.info("PlayerSourceManager", "source prop doesn't cast+ .");
            protocol = EProjectionProtocol.MIRACAST;
        }

        // hwTv must be a HonorDevice, otherwise this cast throws ClassCastException.
        HonorDevice honorDevice = (HonorDevice) hwTv;
        // CASTPLUS wait: a connecting notice shows, the device is recorded as need-connect with
        // type 2048, and message 17 falls back to Miracast after 1 s unless onDeviceConnected sees
        // the ability first.
        if (!honorDevice.isCastPlus() && protocol == EProjectionProtocol.CASTPLUS) {
            logger.info("PlayerSourceManager", "wait ability of Cast+ first.");
            if (torriNiaManager != null) {
                logger.info("PlayerSourceManager", "motify activity display when trying.");
                torriNiaManager.showNotifyConnecting(hwTv);
            }

            ProjectionDevice needConnectDevice = new ProjectionDevice(((HonorDevice) hwTv).getDeviceName(),
                    ((HonorDevice) hwTv).getDeviceId(),
                    ((HonorDevice) hwTv).getPriority(),
                    2048, 2);
            deviceManager.setNeedConnectDevice(needConnectDevice);

            playUrl = name;
            Message msg = messageHandler.obtainMessage();
            msg.what = 17;
            msg.obj = hwTv;
            Bundle data = new Bundle();
            data.putParcelable("PROJECTION_MODE", mode);
            msg.setData(data);
            messageHandler.removeMessages(17);
            messageHandler.sendMessageDelayed(msg, 1000L);
            return;
        }

        // Miracast wait: listeners are told of the connecting device, a toast shows, the
        // need-connect type is 1, a scan starts after 1 s and the connect times out after 30 s.
        if (!honorDevice.isMiracast() && protocol == EProjectionProtocol.MIRACAST) {
            for (ConnectionCallback callback : instance.listeners) {
                callback.onConnectingDevice((HonorDevice) hwTv);
            }
            UtilTools.showToast(context, 1004);
            ProjectionDevice needConnectDevice =
                    new ProjectionDevice(honorDevice.getDeviceName(), honorDevice.getDeviceId(),
                            honorDevice.getPriority(), 1, 2);
            deviceManager.setNeedConnectDevice(needConnectDevice);
            sendDelayedMessage(connectionTimeoutHandler, 0, 30000L);
            sendDelayedMessage(connectionTimeoutHandler, 2, 1000L);
            return;
        }

        boolean result = connectHonorDevice(honorDevice, name, mode, protocol);
        logger.info("PlayerSourceManager", result ? "connect honor device success" : "connect honor device fail");
    }

    /**
     * Returns false when deviceInfo is null. Sync with the previous target's DMR is stopped, and
     * its position is carried into positionInfo.
     */
    static boolean playDevice(PlayerSourceManager playerSourceManager, int pid, HwMediaInfo mediaInfo,
                              ProjectionDevice projectionDevice, RemoteDeviceInfo deviceInfo) {
        boolean success = false;
        if (deviceInfo == null) {
            logger.warn("PlayerSourceManager", "playDevice is null");
            return false;
        }
        RemoteDeviceInfo previousDevice = playerSourceManager.deviceManager.getTargetDevice();
        if (previousDevice != null && previousDevice.getDmrDevice() != null) {
            IRemoteDmrDevice dmrDevice = previousDevice.getDmrDevice();
            DlnaControllerManager.stopSyncDevice(dmrDevice);
            playerSourceManager.positionInfo.setRelTime(mediaInfo.getPosition());
        }

        // The shared record is updated under its lock before the connect report; pushMedia writes
        // the same values again before pushing.
        synchronized (playerSourceManager.mediaInfo) {
            playerSourceManager.mediaInfo.setAllMediaInfo(pid, mediaInfo, false);
            playerSourceManager.mediaInfo.setMimeType(mediaInfo.getMimeType());
            playerSourceManager.mediaInfo.setTitle(mediaInfo.getTitle());
        }

        ReporterUtil.doReportConnectEvent(playerSourceManager.context, deviceInfo, true);
        success = playerSourceManager.pushMedia(pid, mediaInfo);
        if (success) {
            playerSourceManager.onMediaPushed(pid, playerSourceManager.deviceManager.getTargetDevice(),
                mediaInfo.getMediaInfoType());
        }
        LogMessages.warnConcatBool("Play out res=", success, logger, "PlayerSourceManager");
        return success;
    }

    private boolean castToTorriNia(int playerPid, RemoteDeviceInfo deviceInfo, EProjectionMode mode) {
        // Returns false unless the device is CASTPLUS. A ConfigInfo from setConfigInfo is applied
        // once, its auth data and trigger type, then dropped. Type 7 stops both scans and becomes
        // the target at once; other types leave the target alone and record the caller in
        // connectedPid.
        if (deviceInfo.isCastPlus()) {
            logger.debug("PlayerSourceManager", "doCastingSync TorriNia device ");
            TorriNiaDevice torriNiaDevice = deviceInfo.getCastPlusDevice();
            torriNiaDevice.setTimestamp(System.currentTimeMillis());
            if (configInfo != null) {
                torriNiaDevice.setSecret(configInfo.getAuthData());
                torriNiaDevice.setStatus(configInfo.getTriggerType());
                configInfo = null;
            }
            if (torriNiaDevice.getDeviceType() == 7) {
                if (miracastManager2 != null) {
                    miracastManager2.stopScan();
                }
                torriNiaManager.stopDiscovery();
                torriNiaManager.connectDevice(torriNiaDevice, mode);
                setTargetDevice(deviceInfo);
            } else {
                torriNiaManager.connectDevice(torriNiaDevice, mode);
                LogMessages.warnConcatInt("doCastingSync TorriNia device, pid ", playerPid, logger, "PlayerSourceManager");
                connectedPid = playerPid;
            }
            return true;
        }
        return false;
    }

    private void notifyUiStatusChanged(boolean isOpen) {
        // Keeps the wireless_projection_state setting and the voting broadcast in step: 1 and
        // isOpen true when a target is set, 0 and false when cleared. Only receivers holding the
        // zenravik_play_interface permission get it.
        logger.info("PlayerSourceManager", "notifyUIStatusChanged, isOpen = " + isOpen);
        Intent intent = new Intent("com.android.tv.settings.action.WIRELESS_VOTING_SCREEN");
        intent.putExtra("isOpen", isOpen);
        Settings.Global.putInt(context.getContentResolver(), "wireless_projection_state", isOpen ? 1 : 0);
        context.sendBroadcastAsUser(intent, UserHandleEx.ALL,
            "com.android.permission.zenravik_play_interface");
    }

    static void handleRefreshDeviceEvent(PlayerSourceManager sourceManager, boolean isScan, int pid, int type) {
        // The P2P refresh runs on a new thread while privacyDeclaration continues on the event
        // thread, so the two are not ordered. No connect info is passed.
        logger.info("PlayerSourceManager", "in handleRefreshDeviceEvent");
        if (sourceManager.deviceManager == null) {
            logger.error("PlayerSourceManager", "device manager is null");
        } else {
            new Thread(new DeviceRefreshTask(sourceManager)).start();
            sourceManager.privacyDeclaration(isScan, pid, type, null);
        }
    }

    static void handleStopScanEvent(PlayerSourceManager sourceManager) {
        logger.info("PlayerSourceManager", "in handleStopScanEvent");
        TorriNiaManager torriNia = sourceManager.torriNiaManager;
        if (torriNia != null) {
            torriNia.stopDiscovery();
        }
        MiraCastEngine miracastEngine = sourceManager.miracastManager2;
        if (miracastEngine != null) {
            miracastEngine.stopScan();
        }
    }

    private RemoteDeviceInfo findDevice(int pid, ProjectionDevice pd, String name) {
        // Resolves a client ProjectionDevice by its indication string. Order: HonorDevice by UDID
        // unless deviceFlag is set, then capability bit 1 for Miracast by id, bit 4 for DLNA by
        // UDN, and bits 0x30 (48) for TorriNia. Null when nothing matches.
        if (pd == null) {
            logger.info("PlayerSourceManager", "device is null");
            return null;
        }

        String addr = pd.getIndication();
        if (TextUtils.isEmpty(addr)) {
            logger.info("PlayerSourceManager", "indication is null");
            return null;
        }

        logger.info("PlayerSourceManager", "device is hwTv : " + pd.isHonorTv());
        // deviceFlag 101, set by connectDevice for type 101 devices, skips the UDID lookup so the
        // device falls through to the capability checks.
        if (pd.isHonorTv() && deviceFlag == 0) {
            return deviceManager != null ? deviceManager.getHonorDeviceByUdid(addr) : null;
        }

        int caps = pd.getCapability();
        // The capability tests are exclusive and ordered: a value with bits 1 and 4, e.g. 5, is
        // only searched as Miracast.
        if ((caps & 1) == 1) {
            return findDisplayDeviceByAddress(addr);
        }

        if ((caps & 4) == 4) {
            if (!TextUtils.isEmpty(addr)) {
                for (RemoteDeviceInfo candidate : (CopyOnWriteArrayList<RemoteDeviceInfo>) deviceManager.getDevices()) {
                    if (addr.equals(candidate.getDmrUdn())) {
                        logger.info("PlayerSourceManager", "getMirrorDevByUdn out");
                        return candidate;
                    }
                }
                return null;
            }
            logger.info("PlayerSourceManager", "udn is null");
            return null;
        } else if ((caps & 48) != 0) {
            // Type 7 devices must already be listed and match by uuid; other TorriNia types are
            // built fresh from the client's data.
            if (pd.getDeviceType() == 7) {
                String serial = pd.getIndication();
                if (!TextUtils.isEmpty(serial)) {
                    for (RemoteDeviceInfo candidate : (CopyOnWriteArrayList<RemoteDeviceInfo>) deviceManager.getDevices()) {
                        if (candidate.getCastPlusDevice() != null
                                && serial.equals(candidate.getCastPlusDevice().getUuid())) {
                            return candidate;
                        }
                    }
                }
                return null;
            }

            // The local IP fills the device's address and the remote IP its serial; the session
            // key is handed over as payload before the caller's copy is wiped below.
            TorriNiaDevice device = new TorriNiaDevice(pd.getDeviceType(), pid, pd.getDeviceName(), pd.getIndication(),
                    pd.getLocalIpAddress());
            device.setSerial(pd.getRemoteIpAddress());
            device.setSubDeviceType(pd.getDeviceSubtype());
            device.setCapability(pd.getCapability());
            device.setPayload(pd.getSessionKey());
            // deviceFlag is handed on once and then reset to 0, so it affects only
            // this lookup.
            device.setDeviceFlag(deviceFlag);
            device.setMessage(name);
            deviceFlag = 0;
            // Wipe the session key held by the caller's device object
            if (pd.getSessionKey() != null) {
                byte[] bytes = new byte[pd.getSessionKey().length];
                pd.setSessionKey(bytes);
            }
            // A device flag of 101 yields the HonorDevice subclass, which
            // connectDevice casts to.
            return device.getDeviceFlag() == 101 ? new HonorDevice(device) : new RemoteDeviceInfo(device);
        } else {
            LogMessages.debugConcatInt("capability is invalid : ", caps, logger, "PlayerSourceManager");
            return null;
        }
    }

    static void playOverWlan(PlayerSourceManager sourceManager, int pid, RemoteDeviceInfo deviceInfo, HwMediaInfo mediaInfo) {
        // Already reachable for DLNA on the WLAN: connect now. Otherwise the device is parked with
        // type 4, the engine started and the 5 s timeout armed; onDeviceConnected with bit 4
        // connects it if it appears in time.
        if (deviceInfo.isWlanDlnaReady()) {
            sourceManager.handleConnectDlna(pid, mediaInfo, deviceInfo);
        } else {
            sourceManager.registerDevice(4, mediaInfo, deviceInfo);
            sourceManager.startEngine();
            sendDelayedMessage(sourceManager.connectionTimeoutHandler, 1, 5000L);
        }
    }

    private RemoteDeviceInfo findDisplayDeviceByAddress(String address) {
        // Linear search of the copy-on-write device list by Miracast id; the first match wins and
        // an empty address returns null.
        if (TextUtils.isEmpty(address)) {
            logger.warn("PlayerSourceManager", "devAddr is null");
            return null;
        }
        for (RemoteDeviceInfo candidate : (CopyOnWriteArrayList<RemoteDeviceInfo>) deviceManager.getDevices()) {
            if (address.equals(candidate.getMiracastId())) {
                logger.info("PlayerSourceManager", "getDisplayDevByAddress out");
                return candidate;
            }
        }
        return null;
    }

    /**
     * While Miracast or TorriNia is still connecting, nothing is done and the later connected state
     * is waited for.
     */
    static void playOverP2p(PlayerSourceManager sourceManager, int pid, RemoteDeviceInfo deviceInfo, HwMediaInfo mediaInfo) {
        // The else branch stores the engine status into miracastStatus as part of its test. A
        // connect in progress on either Miracast or TorriNia leaves everything to the later
        // connected callback.
        if (deviceInfo.isDlnaOverP2p()) {
            sourceManager.handleConnectDlna(pid, mediaInfo, deviceInfo);
        } else if ((sourceManager.miracastStatus = sourceManager.miracastManager2.getMiraDeviceStatus())
                != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                && !sourceManager.torriNiaManager.isCastSession(android.os.Process.myPid())) {
            // Miracast up: DLNA runs over that P2P link; the device is parked with type 8, the P2P
            // stack starts and the 5 s timeout is armed.
            if (sourceManager.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
                logger.debug("PlayerSourceManager", "start dlna over p2p protocol stack");
                sourceManager.registerDevice(8, mediaInfo, deviceInfo);
                sourceManager.startDlnaOverP2p();
                sendDelayedMessage(sourceManager.connectionTimeoutHandler, 1, 5000L);
            } else if (sourceManager.torriNiaManager.isConnected(android.os.Process.myPid())) {
                // TorriNia connected: DLNA over P2P is used only on a P2P link; otherwise, or
                // without a TorriNia device or connect info, nothing starts and the client gets no
                // report.
                if (deviceInfo.getCastPlusDevice() == null) {
                    logger.warn("PlayerSourceManager", "cast+ is connected, but torrinia device is null");
                } else if (connection.ConnectionManager.getInstance().getConnectInfo() == null) {
                    logger.warn("PlayerSourceManager", "cast+ is connected, but no connect info");
                } else if ("P2P".equals(connection.ConnectionManager.getInstance().getConnectInfo().getType().name())) {
                    logger.debug("PlayerSourceManager", "nearby start dlna over p2p");
                    sourceManager.registerDevice(8, mediaInfo, deviceInfo);
                    sourceManager.startDlnaOverP2p();
                    sendDelayedMessage(sourceManager.connectionTimeoutHandler, 1, 5000L);
                }
            } else {
                // No P2P link yet: Miracast is connected first with scene 16 and a 30 s timeout;
                // onStartDlnaOverP2p continues once it is up.
                sourceManager.connectMiracast(deviceInfo, UtilTools.getProcessName(sourceManager.context, pid), 16);
                sendDelayedMessage(sourceManager.connectionTimeoutHandler, 0, 30000L);
            }
        } else {
            logger.debug("PlayerSourceManager", "miracast or torrinia is connecting, waiting connected");
        }
    }

    static void refreshPhoneView(PlayerSourceManager sourceManager) {
        // Adds a zero-size overlay view on the display context and removes it at once. A missing
        // display context, or either call throwing one of the caught exceptions, ends it with a
        // log.
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        lp.gravity = 8388659;
        lp.flags = 40;
        lp.x = 0;
        lp.y = 0;
        lp.width = 0;
        lp.height = 0;
        try {
            Context context1 = UtilTools.getDisplayContext(sourceManager.context);
            if (context1 == null) {
                logger.error("PlayerSourceManager", "virtualContext is null");
                return;
            }
            WindowManager windowManager = UtilTools.getWindowManager(context1);
            if (windowManager != null) {
                logger.debug("PlayerSourceManager", "refreshPhoneView");
                View vm = new View(context1);
                windowManager.addView(vm, lp);
                windowManager.removeViewImmediate(vm);
            }
        } catch (WindowManager.BadTokenException | IllegalArgumentException e) {
            logger.error("PlayerSourceManager", "refreshPhoneView exception!");
        }
    }

    private static void launchWeLink(Context context) {
        try {
            logger.info("PlayerSourceManager", "launchWeLink");
            // The inner address is URL-encoded into the uri query parameter; UTF-8 is a charset
            // every Java platform must support, so the catch only logs.
            String host = URLEncoder.encode("ui://welink.wirelessdisplay/home", "utf-8");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse("welink://works.example?uri=" + host));
            intent.setFlags(335544320);
            intent.putExtra("src", 203);
            intent.putExtra("target", 103);
            context.startActivity(intent);
        } catch (UnsupportedEncodingException e) {
            logger.error("PlayerSourceManager", e.getLocalizedMessage());
        }
    }

    static void clearWaitingDevice(PlayerSourceManager sourceManager) {
        // Resets the deferred-connect triple to its idle values, here and in DeviceManager.
        logger.info("PlayerSourceManager", "clear mWaitingConnectDevice in.");
        sourceManager.waitingDevice = null;
        sourceManager.waitingPid = -1;
        sourceManager.projectionMode = EProjectionMode.MIRROR;
        DeviceManager manager = sourceManager.deviceManager;
        if (manager != null) {
            manager.setWaitingConnectDevice(null);
        }
    }

    private void disconnectWeLink() {
        // Acts only while HwWelinkManager reports an external display: the setting is set to 1 and
        // launchWeLink opens its home screen; no projection is torn down here.
        logger.info("PlayerSourceManager", "disconnectWeLink in");
        if (welinkManager == null || !HwWelinkManager.isExtDisplayConnected()) {
            return;
        }

        Settings.Global.putInt(context.getContentResolver(), "wireless_projection_state", 1);
        launchWeLink(context);
    }

    // Reports a device switch when the connected device name changes from a known one
    private void updateDeviceName(String deviceName) {
        this.currentDeviceName = deviceName;
        // E.g. connectType MIRACAST with a new DLNA_OVER_P2P reports a switch from MIRACAST; from
        // UNKNOW, or to the same type, nothing is reported. Both fields then hold the new type.
        if (!deviceName.equals(connectType) && !"UNKNOW".equals(connectType)) {
            ReporterUtil.doSwitchConnectEventReporter(context, connectType, this.currentDeviceName);
        }
        connectType = this.currentDeviceName;
    }

    public static synchronized PlayerSourceManager getInstance() {
        // Synchronized on the class, so concurrent first calls create one manager. Construction
        // only sets up fields; init wires the engines.
        if (instance == null) {
            instance = new PlayerSourceManager();
        }
        logger.debug("PlayerSourceManager", "getInstance");
        return instance;
    }

    public static EProjectionMode getProjectionMode(ProjectionDevice device) {
        // Bit 32 or bit 1 gives MIRROR, anything else MEDIA_RESOURCE; e.g. capability 16 gives
        // MEDIA_RESOURCE and 33 gives MIRROR.
        EProjectionMode mode = EProjectionMode.MEDIA_RESOURCE;
        if ((device.getCapability() & 32) != 0) {
            mode = EProjectionMode.MIRROR;
        } else if ((device.getCapability() & 1) != 0) {
            mode = EProjectionMode.MIRROR;
        } else {
            logger.info("PlayerSourceManager", "connectDevice choose app stream mode");
        }
        return mode;
    }

    private void registerDevice(int pid, HwMediaInfo mediaInfo, RemoteDeviceInfo targetDevice) {
        ProjectionDevice device = new ProjectionDevice(targetDevice.getDeviceName(), targetDevice.getDeviceId(), targetDevice.getPriority(), pid, 2);
        this.deviceManager.setNeedConnectDevice(device);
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
        context.sendBroadcast(intent.setAction("com.hihonor.zenravik.action.DEVICE_CASTPLUS_DISCONNECTED").putExtra("productId", productId).putExtra("uniqueId", uniqueId), "com.hihonor.zenravik.permission.RECEIVE_BROADCAST");
    }

    private void reportDlnaSwitchMode(RemoteDeviceInfo targetDevice) {
        if (targetDevice == null) {
            logger.error("PlayerSourceManager", "reportHonorDeviceSwitchDlnaMode failed because device is null");
        } else if (targetDevice.isDlnaOverP2p()) {
            updateDeviceName("DLNA_OVER_P2P");
        } else {
            updateDeviceName("DLNA_OVER_LAN");
        }
    }

    public static String getSessionTag() {
        return sessionCode;
    }

    static boolean isCurrentDeviceDlna(PlayerSourceManager sourceManager) {
        RemoteDeviceInfo deviceInfo = sourceManager.getCurrentTarget();
        if (deviceInfo == null || !deviceInfo.isMiracast()) {
            return false;
        }
        return true;
    }

    private void handleConnectDlna(int pid, HwMediaInfo mediaInfo, RemoteDeviceInfo targetDevice) {
        if (targetDevice.isDmr()) {
            this.connecting = true;
            ReportInfo reportInfo = new ReportInfo();
            this.dlnaManager.connectDevice(targetDevice.getDmrDevice());
            if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED && !this.torriNiaManager.isConnected(Process.myPid())) {
                setTargetDevice(targetDevice);
                notifyServiceDeviceInfo();
            }
            String processName = UtilTools.getProcessName(this.context, pid);
            reportInfo.setSessionId(processName);
            reportInfo.setPackageName(CastUtils.getDisplayAppName(processName));
            reportInfo.setDeviceCap(targetDevice.isDlnaOverP2p() ? "DLNA_OVER_P2P" : "DLNA_OVER_LAN");
            reportInfo.setUibcCapability(0);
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
            reportInfo.setConnectSuccess(true);
            ReporterUtil.doConnectionStatusReporter(this.context, reportInfo);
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
        if (this.dlnaManager.getCurrentPid() > 0 && this.dlnaManager.getCurrentPid() != pid) {
            sendEventMessage(this.dlnaManager.getCurrentPid(), 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
        }
        if (this.appStreamPid > 0) {
            sendEventMessage(this.appStreamPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
            this.torriNiaManager.castStop(Process.myPid());
            logger.info("PlayerSourceManager", "stop appstream, turn to DLNA");
            this.appStreamPid = 0;
        }
        synchronized (this.mediaInfo) {
            this.mediaInfo.setAllMediaInfo(pid, mediaInfo, false);
            this.mediaInfo.setMimeType(mediaInfo.getMimeType());
            this.mediaInfo.setTitle(mediaInfo.getTitle());
        }
        PlayerMediaInfo newMediaInfo = new PlayerMediaInfo();
        newMediaInfo.setAllMediaInfo(pid, mediaInfo, false);
        newMediaInfo.setMimeType(mediaInfo.getMimeType());
        newMediaInfo.setTitle(mediaInfo.getTitle());
        switch (newMediaInfo.getCurrMediaType()) {
            case AUDIO:
                res = this.dlnaManager.push(this.dlnaManager.getConnectedDevice(), newMediaInfo, newMediaInfo.getCurrPosition(), newMediaInfo.getCurrClientPid());
                if (this.deviceManager.getTargetDevice() instanceof HonorDevice) {
                    reportDlnaSwitchMode(this.deviceManager.getTargetDevice());
                }
                break;
            case VIDEO:
            case IMAGE:
            case IMAGE_VIDEO:
                res = this.dlnaManager.push(this.dlnaManager.getConnectedDevice(), newMediaInfo, newMediaInfo.getCurrPosition(), newMediaInfo.getCurrClientPid());
                if (this.deviceManager.getTargetDevice() instanceof HonorDevice) {
                    reportDlnaSwitchMode(this.deviceManager.getTargetDevice());
                }
                break;
            default:
                logger.error("PlayerSourceManager", "no support such mediatype");
                break;
        }
        this.leftTime = -1;
        ReporterUtil.doMediaTypeReporter(this.context, this.deviceManager.getTargetDevice(), mediaInfo.getMediaInfoType(), mediaInfo.getUrl(), res);
        return res;
    }

    static boolean isEndingPlayback(PlayerSourceManager manager, NotificationInfo notificationInfo) {
        if (notificationInfo.getPlayerState() != 1 || manager.leftTime < 0 || manager.leftTime >= 2) {
            return false;
        }
        return true;
    }

    private void handleDisconnect(RemoteDeviceInfo targetDevice) {
        boolean isHonorDevice = targetDevice instanceof HonorDevice;
        if (isHonorDevice) {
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
                handler.removeMessages(12);
                handler.sendMessage(msg);
            } else {
                this.connectionManager.popState(targetDevice.getDeviceId());
            }
        } else if (isHonorDevice) {
            logger.error("PlayerSourceManager", "not need push default image to honorTV");
        } else {
            this.dlnaManager.pushDefaultImage(targetDevice.getDmrDevice());
        }
    }

    static void onScreenOn(PlayerSourceManager manager) {
        manager.connected = false;
        manager.messageHandler.removeMessages(11);
        manager.startEngine();
    }

    private boolean handlePlayMedia(int pid, HwMediaInfo mediaInfo) {
        if (mediaInfo == null) {
            logger.error("PlayerSourceManager", "handlePlayMediaEvent , mediaInfo is null");
            return false;
        }
        RemoteDeviceInfo targetDevice = this.deviceManager.getTargetDevice();
        if (targetDevice == null) {
            logger.error("PlayerSourceManager", "PlayMedia failed , targetdevice is null");
            return false;
        }
        if (targetDevice.getDmrDevice() != null) {
            DlnaControllerManager.stopSyncDevice(targetDevice.getDmrDevice());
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
        LogMessages.warnConcatBool("PlayMedia out res=", res, logger, "PlayerSourceManager");
        return res;
    }

    static boolean isKeyguardLocked2(PlayerSourceManager manager) {
        if (manager.context != null) {
            return ((KeyguardManager) manager.context.getSystemService("keyguard")).isKeyguardLocked();
        }
        return false;
    }

    private void onMediaPushed(int pid, RemoteDeviceInfo targetDevice, EHwMediaInfoType mediaType) {
        if (pid >= 0 && targetDevice != null) {
            if (mediaType == EHwMediaInfoType.IMAGE) {
                this.transportState = ETransportState.STOPPED;
                if (this.connected) {
                    logger.debug("PlayerSourceManager", "play image and exit engine delayed.");
                    scheduleExitEngine(100001, 180000);
                }
            }
            if ((this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTED || this.torriNiaManager.isSessionReady(Process.myPid())) && (targetDevice instanceof HonorDevice)) {
                if (targetDevice.isDlnaOverP2p()) {
                    updateDeviceName("DLNA_OVER_P2P");
                }
                if (!targetDevice.isDlnaOverP2p()) {
                    updateDeviceName("DLNA_OVER_LAN");
                }
            }
            sendEventMessage(pid, 2001, "EVENT_TYPE_PLAYER_MEDIA_PLAY_PUSH_SUCC");
            this.executor.execute(new SyncStartTask(pid, mediaType, targetDevice, this));
        }
    }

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
        if (this.dlnaManager.getCurrentPid() != pid) {
            logger.warn("PlayerSourceManager", "stop fail because current rendering pid does not equal with pid");
            return false;
        }
        DeviceManager manager = this.deviceManager;
        if (manager == null) {
            logger.debug("PlayerSourceManager", "stop failed, mDeviceManager is null");
            return false;
        }
        RemoteDeviceInfo deviceInfo = manager.getTargetDevice();
        if (deviceInfo == null) {
            logger.debug("PlayerSourceManager", "stop failed, deviceInfo is null");
            return false;
        }
        if (this.dlnaManager.getConnectedDevice() == null) {
            logger.debug("PlayerSourceManager", "stop failed, renderingDev is null");
            return false;
        }
        this.dlnaManager.stopRendering();
        clearAllInfo(pid);
        handleDisconnect(deviceInfo);
        return true;
    }

    private void scheduleExitEngine(int exitType, int timeout) {
        this.messageHandler.removeMessages(11);
        Message msg = this.messageHandler.obtainMessage();
        msg.what = 11;
        Bundle data = new Bundle();
        data.putInt("exit_engine_type", exitType);
        msg.setData(data);
        this.messageHandler.sendMessageDelayed(msg, (long) timeout);
    }

    private void startDlnaOverP2p() {
        if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
            MiraCastEngine.startDlnaDisplay();
        } else if (this.torriNiaManager.isSessionReady(Process.myPid())) {
            if (connection.ConnectionManager.getInstance().getConnectInfo() == null) {
                logger.error("PlayerSourceManager", "cast+ is connected, but no connect info");
                return;
            }
            if ("P2P".equals(connection.ConnectionManager.getInstance().getConnectInfo().getType().name())) {
                logger.info("PlayerSourceManager", "start dlna over p2p by nearby link");
                this.torriNiaManager.startP2pDlna(Process.myPid());
            }
        }
    }

    private static void sendDelayedMessage(Handler handler, int what, long delay) {
        long delayMs = delay;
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
            if (manager.connected) {
                if (!manager.hasConnectedDevice()) {
                    logger.debug("PlayerSourceManager", "stopEngine");
                    manager.stopEngine();
                } else if (manager.getCurrentTarget() instanceof HonorDevice) {
                    if ((manager.dlnaManager == null || manager.dlnaManager.getConnectedDevice() == null) && (manager.torriNiaManager == null || !manager.torriNiaManager.hasLocalSession())) {
                        logger.info("PlayerSourceManager", "honor tv mirror or image playing now, disconnect.");
                        manager.disconnectCurrentProcess();
                    } else {
                        logger.info("PlayerSourceManager", "honor tv dlna or appstream video playing now, does not disconnect.");
                        if (manager.torriNiaManager.hasLocalSession()) {
                            manager.torriNiaManager.setFlag(true);
                        }
                    }
                } else if (isCurrentDeviceDlna(manager)) {
                    manager.disconnectCurrentProcess();
                } else if (manager.torriNiaManager.isConnected(Process.myPid())) {
                    logger.debug("PlayerSourceManager", "cast+ playing, do anything.");
                } else {
                    if (manager.transportState != ETransportState.PLAYING || (manager.leftTime >= 0 && manager.leftTime < 2)) {
                        LogMessages.debugAppendInt(new StringBuilder("mETransportState = ").append(manager.transportState).append(", mLeftTime="), manager.leftTime, logger, "PlayerSourceManager");
                        manager.checkCount = manager.checkCount + 1;
                        if (manager.checkCount >= 6) {
                            manager.checkCount = 0;
                            manager.disconnectCurrentProcess();
                            return;
                        }
                        manager.scheduleExitEngine(exitType, 20000);
                        return;
                    }
                    manager.checkCount = 0;
                    manager.scheduleExitEngine(exitType, 180000);
                }
            } else {
                logger.debug("PlayerSourceManager", "mIsScreenOff is false");
            }
        }
    }

    static void startAllEngines(PlayerSourceManager manager) {
        synchronized (manager) {
            if (ReflectActivityManager.getCurrentUser() != 0) {
                logger.error("PlayerSourceManager", "0");
            } else if (UtilTools.isDisclaimerAgreed(manager.context)) {
                logger.debug("PlayerSourceManager", "startAllEngines in");
                synchronized (manager.lock) {
                    manager.dlnaManager.startDlna(EDlnaInitMode.DMC.toString());
                }
            } else {
                logger.debug("PlayerSourceManager", "Need to agree disclaimer dialog first, do not start dlna engine");
            }
        }
    }

    private EProjectionProtocol resolveProtocol(int callingPid, RemoteDeviceInfo deviceInfo, EProjectionMode mode) {
        EProjectionProtocol protocol;
        protocol = deviceInfo.getProtocol(mode);
        if (mode == EProjectionMode.MEDIA_RESOURCE) {
            if (this.torriNiaManager.isSessionReady(Process.myPid())) {
                if (connection.ConnectionManager.getInstance().getConnectInfo() == null) {
                    logger.error("PlayerSourceManager", "cast+ is connected, but no connect info");
                } else if ("LAN".equals(connection.ConnectionManager.getInstance().getConnectInfo().getType().name())) {
                    logger.info("PlayerSourceManager", "cast+ is connected on lan");
                    protocol = EProjectionProtocol.DLNA_OVER_LAN;
                }
            }
        } else {
            String processName = UtilTools.getProcessName(this.context, callingPid);
            if (processName.equals(CastUtils.musicPackageName) || processName.equals("com.android.mediacenter")
                    || processName.equals(CastUtils.healthPackageName)) {
                protocol = EProjectionProtocol.MIRACAST;
            }
        }
        return protocol;
    }

    static void stopAllEngines(PlayerSourceManager instance) {
        synchronized (instance) {
            logger.debug("PlayerSourceManager", "stopAllEngines in");
            synchronized (instance.lock) {
                if (instance.eventHandler != null) {
                    sendDelayedMessage(instance.eventHandler, 308, 0);
                }
                instance.dlnaManager.stopDlna();
            }
            logger.debug("PlayerSourceManager", "stopAllEngines out");
        }
    }

    static void connectCastPlus(PlayerSourceManager instance, int callingPid, RemoteDeviceInfo newTarget, String playUrl, EProjectionMode mode) {
        boolean isConnected = false;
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
                            int deviceFlag = newTarget.getCastPlusDevice().getDeviceFlag();
                            boolean mIsControlCenterStatusOn = UtilTools.isControlCenterStateOn(instance.torriNiaManager.getCapability());
                            // Only device flag 101 with the control center on replies a failure to
                            // the control center; every other case is reported through
                            // TorriNiaManager.
                            if (deviceFlag != 101) {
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
                        for (ConnectionCallback il : PlayerSourceManager.instance.listeners) {
                            il.onDeviceIdChanged(mConflictInfo);
                        }
                        isConflicted = true;
                    }
                    break;
                default:
                    logger.debug("PlayerSourceManager", "conflict is not exist");
                    break;
            }
            if (isConflicted) {
                logger.error("PlayerSourceManager", "handle connect has conflict");
                return;
            }
            logger.debug("PlayerSourceManager", "handleProtocolConfliction in.");
            // Tears down a conflicting projection before the new target is connected.
            handleConfliction:
            if (instance.deviceManager != null && instance.torriNiaManager != null && instance.dlnaManager != null) {
                RemoteDeviceInfo targetDevice = instance.deviceManager.getTargetDevice();
                EProjectionProtocol preTargetProtocol;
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
                        // non-empty ext info.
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
                        if (preTargetProtocol == EProjectionProtocol.MIRACAST && targetDevice != null && targetDevice.getDeviceId().equalsIgnoreCase(newTarget.getDeviceId())) {
                            logger.debug("PlayerSourceManager", "MIRACAST Conflict with same device, ignore it.");
                            break;
                        }
                        isConnected = instance.disconnectSync(preTargetProtocol);
                        break;
                    case DLNA_OVER_LAN:
                        logger.debug("PlayerSourceManager", "DLNA over LAN conflicted.");
                        if (instance.connectedPid == -1 && (instance.miracastStatus != EMiracastStatus.EMIRACAST_STATUS_CONNECTED || targetDevice == null || !targetDevice.getDeviceId().equalsIgnoreCase(newTarget.getDeviceId()))) {
                            isConnected = instance.disconnectSync(preTargetProtocol);
                        }
                        break;
                    case DLNA_OVER_P2P:
                        logger.debug("PlayerSourceManager", "DLNA_OVER_P2P conflicted.");
                        if (instance.miracastStatus != EMiracastStatus.EMIRACAST_STATUS_CONNECTED || targetDevice == null || !targetDevice.getDeviceId().equalsIgnoreCase(newTarget.getDeviceId())) {
                            isConnected = instance.disconnectSync(preTargetProtocol);
                        }
                        break;
                    default:
                        logger.info("PlayerSourceManager", "no protocol available, connect device failed");
                        break;
                }
                if (!isConnected) {
                    logger.debug("PlayerSourceManager", "clear mWaitingConnectDevice in.");
                    instance.waitingDevice = null;
                    instance.waitingPid = -1;
                    instance.projectionMode = EProjectionMode.MIRROR;
                    if (instance.deviceManager != null) {
                        instance.deviceManager.setWaitingConnectDevice(null);
                    }
                }
                instance.connectionTimeoutHandler.removeMessages(3);
                instance.connectionTimeoutHandler.sendEmptyMessageDelayed(3, 5000L);
            }
            if (isConnected) {
                logger.error("PlayerSourceManager", "Conflict handler is working, wait system idled");
                return;
            }
            EProjectionProtocol protocol = instance.resolveProtocol(callingPid, newTarget, mode);
            instance.castPlusManager.reportProtocol(protocol);
            switch (protocol) {
                case CASTPLUS:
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
                        instance.connectMiracast(newTarget, playUrl, newTarget.getProjectionScene());
                        return;
                    }
                default:
                    logger.info("PlayerSourceManager", "no protocol available, connect device failed");
                    break;
            }
        }
    }

    private void setTargetDevice(RemoteDeviceInfo deviceInfo) {
        if (this.deviceManager == null) {
            logger.error("PlayerSourceManager", "setTargetDevice err, DeviceManager has not init");
            return;
        }
        synchronized (this.mediaInfo) {
            int currPid = this.mediaInfo.getCurrClientPid();
        }
        RemoteDeviceInfo lastTargetDevice = this.deviceManager.getTargetDevice();
        if (this.deviceManager.getTargetDevice() != null && deviceInfo == null) {
            logger.debug("PlayerSourceManager", "disconnect device and callback EVENT_ID_DEVICE_DISCONN_SUCC");
            this.miracastManager.onEventUpdate(3005, "");
        }
        this.deviceManager.setTargetDevice(deviceInfo);
        this.deviceManager.clearAllDeviceExceptDlna();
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
            if (deviceInfo.isDmr() && !(deviceInfo instanceof HonorDevice)) {
                notifyServiceDeviceInfo();
            }
            if (this.serviceHandler == null) {
                logger.warn("PlayerSourceManager", "mServiceHandler is null");
            } else {
                Message msg = this.serviceHandler.obtainMessage();
                msg.what = 9;
                this.serviceHandler.sendMessage(msg);
            }
            ReporterUtil.ElapsedTimer.startProjectTimer();
            this.kitHandler.sendEmptyMessage(0);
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
        if (this.connected) {
            scheduleExitEngine(100001, 0);
        }
        this.kitHandler.sendEmptyMessage(1);
    }

    private boolean connectDlna(int callingPid, RemoteDeviceInfo dlnaDevice, EProjectionProtocol protocol, HwMediaInfo mediaInfoCur) {
        logger.info("PlayerSourceManager", "connectDlna, projectionProtocol is " + protocol + ", pid is " + callingPid);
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
        this.eventHandler.removeMessages(message.what);
        this.eventHandler.sendMessage(message);
        return true;
    }

    private boolean connectHonorDevice(HonorDevice honorDevice, String mCallerPackageName, EProjectionMode projectionMode, EProjectionProtocol projectionProtocol) {
        if (honorDevice == null) {
            logger.error("PlayerSourceManager", "connect honor device, device is null");
            return false;
        } else if (projectionProtocol == EProjectionProtocol.CASTPLUS) {
            return castToTorriNia(Process.myPid(), honorDevice, projectionMode);
        } else {
            return connectMiracast(honorDevice, mCallerPackageName, honorDevice.getProjectionScene());
        }
    }

    private boolean isDlnaProtocolActive() {
        if (this.dlnaManager.getConnectedDevice() == null) {
            return false;
        }
        String curUuid = this.dlnaManager.getConnectedDevice().getIndication();
        EProjectionProtocol projectionProtocol = this.connectionManager.getProtocol(curUuid);
        if (projectionProtocol == EProjectionProtocol.DLNA_OVER_LAN || projectionProtocol == EProjectionProtocol.DLNA_OVER_P2P) {
            return true;
        }
        return false;
    }

    static void notifyEvent(PlayerSourceManager instance, int callingPid, int eventId, String eventData) {
        Message eventMsg = instance.looperHandler.obtainMessage();
        Bundle bundle = new Bundle();
        eventMsg.what = eventId;
        bundle.putString("EVENT_TYPE", eventData);
        bundle.putInt("EVENT_CURR_PID", callingPid);
        eventMsg.setData(bundle);
        instance.looperHandler.sendMessage(eventMsg);
    }

    private boolean connectMiracast(RemoteDeviceInfo miracastRealDevice, String callerPackageName, int deviceType) {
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
                if (this.miracastManager2.disconnectP2PConnection()) {
                    this.connectionTimeoutHandler.removeMessages(0);
                    this.connectionTimeoutHandler.sendEmptyMessageDelayed(0, 30000L);
                    logger.error("PlayerSourceManager", "remove other P2P connection first.");
                    return true;
                }
                logger.error("PlayerSourceManager", "Ignore situation of P2P Network.");
            }
            logger.debug("PlayerSourceManager", "connect miracast display device:" + miracastRealDevice);
            setTargetDevice(miracastRealDevice);
            this.miracastManager.onEventUpdate(3012, "");
            for (ConnectionCallback il : this.listeners) {
                il.onConnectingDevice(miracastRealDevice);
            }
            int status = 0;
            if (this.deviceStatusManager != null) {
                status = this.deviceStatusManager.getConnectionStatus(miracastRealDevice.getDeviceId());
            }
            this.workerThread = new DelayConnectThread(this.miracastManager2, miracastRealDevice, this.deviceManager, callerPackageName, status, this.deviceCapability);
            this.workerThread.setDeviceType(deviceType);
            this.workerThread.setContext(this.context);
            this.workerThread.start();
            return true;
        }
    }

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

    static void notifyConnectionState(PlayerSourceManager playerSourceManager, String str, ConnectionState.EStatus eStatus) {
        ConnectionState connectionState = new ConnectionState(str, EProjectionMode.MIRROR, EProjectionProtocol.CASTPLUS, eStatus);
        ConnectionStateListener listener = playerSourceManager.connectionListener;
        if (listener != null) {
            listener.onConnectionStateChanged(connectionState);
        }
    }

    static void handleProfileUpdate(final PlayerSourceManager playerSourceManager, RemoteDeviceInfo deviceInfo, final int i) {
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
        int conType = 2;
        if (i == 2) {
            if (castPlusDevice != null && "BLE".equals(castPlusDevice.getConnectionType())) {
                logger.info("PlayerSourceManager", "handleProfileUpdate, connecting is ble,  conType is 2");
            } else {
                conType = 4;
            }
            if (deviceInfo.getMiracastDevice() != null) {
                deviceId = deviceInfo.getMiracastDevice().getName();
            }
        } else {
            if (connection.ConnectionManager.getInstance().getConnectInfo() != null && "P2P".equals(connection.ConnectionManager.getInstance().getConnectInfo().getType().name())) {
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

    private boolean convertPlayToCastPlay(int pid, HwMediaInfo hwMediaInfo) {
        logger.info("PlayerSourceManager", "convertPlayToCastPlay in");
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
        if (torriNiaManager.castPlay(Process.myPid(), playInfo)) {
            int previousPid = appStreamPid;
            if (previousPid > 0 && previousPid != pid) {
                sendEventMessage(previousPid, 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
            }
            if (dlnaManager.getCurrentPid() > 0) {
                if (hwMediaInfo.getMediaInfoType() != EHwMediaInfoType.VIDEO) {
                    sendEventMessage(dlnaManager.getCurrentPid(), 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_SWITCH_PUSH");
                }
                stopRendering(dlnaManager.getCurrentPid());
                logger.info("PlayerSourceManager", "DLNA stop, turn to AppStream");
            }
            appStreamPid = pid;
            isScanning = false;
            sendEventMessage(pid, 2001, "EVENT_TYPE_PLAYER_MEDIA_PLAY_PUSH_SUCC");
            return true;
        }
        return false;
    }

    private boolean needToConnectDlna(RemoteDeviceInfo deviceInfo) {
        if (deviceInfo == null) {
            logger.warn("PlayerSourceManager", "playDevice is null in needToConnectDlna");
            return false;
        }
        if (dlnaManager.getConnectedDevice() != null) {
            String indication = dlnaManager.getConnectedDevice().getIndication();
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
            RemoteDeviceInfo targetDevice = deviceManager.getTargetDevice();
            if (targetDevice instanceof HonorDevice) {
                logger.info("PlayerSourceManager", "This is Example TV!");
            } else if (targetDevice != null) {
                isDlnaDevice = targetDevice.isDmr();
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
        if (welinkManager != null && HwWelinkManager.isExtDisplayConnected()) {
            disconnectWeLink();
            return false;
        }
        TorriNiaDevice connectedDevice = torriNiaManager.getConnectedDevice(i);
        // A non-empty str makes the device found by findDevice replace the TorriNia connected
        // device in the type check below.
        if (!TextUtils.isEmpty(str)) {
            PlayerSourceManager.logger.info("PlayerSourceManager", "disconnectAsy, by device.");
            RemoteDeviceInfo deviceInfo = findDevice(i, projectionDevice, str);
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
            if ("com.hihonor.dmsdp".equals(UtilTools.getProcessName(context2, i))) {
                RemoteDeviceInfo targetDevice = deviceManager.getTargetDevice();
                if (targetDevice == null || (targetDevice.getProjectionScene() != 2 && targetDevice.getProjectionScene() != 4)) {
                    return true;
                }
            }
            ProjectionDevice needConnectDevice = deviceManager.getNeedConnectDevice();
            if (needConnectDevice != null) {
                deviceManager.setNeedConnectDevice(null);
                PlayerSourceManager.logger.debug("PlayerSourceManager", "Clear NeedConnectDevice device and callback EVENT_ID_DEVICE_DISCONN_SUCC");
                miracastManager.onEventUpdate(3005, "");
                miracastManager.dispatchEventToAll(new ConnectionStatusEvent(3102, needConnectDevice, 0, EProjectionMode.MEDIA_RESOURCE));
            }
            deviceManager.setUdid(null);
            if (miracastManager2.getMiraDeviceStatus() != EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED) {
                // The worker thread is cancelled before disconnectMiraDevice so a delayed connect cannot
                // restart after the pending state is resolved.
                if (workerThread != null) {
                    workerThread.cancel();
                }
                miracastManager2.disconnectMiraDevice();
            }
            currentPlayer = null;
            connectionTimeoutHandler.removeMessages(0);
            connectionTimeoutHandler.removeMessages(2);
            if (eventHandler != null) {
                PlayerSourceManager.sendDelayedMessage(this.eventHandler, 304, 0);
            }
            return true;
        }
    }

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

    public final void disconnect() {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectAsyWithoutSendStop in");
        if ((deviceManager == null ? null : deviceManager.getTargetDevice()) == null) {
            PlayerSourceManager.logger.warn("PlayerSourceManager", "disconnectAsy failed device == null");
            return;
        }
        if (workerThread != null) {
            workerThread.cancel();
        }
        miracastManager2.disconnectMiraDevice();
        if (eventHandler != null) {
            PlayerSourceManager.sendDelayedMessage(eventHandler, 308, 0);
        }
        setTargetDevice(null);
    }

    final void releaseTorriNiaProcess() {
        torriNiaManager.startPlayback(Process.myPid());
    }

    public final boolean stopDevice(int i) {
        if (torriNiaManager == null) {
            return false;
        }
        if (isCastPlusAppStreamConnected(Process.myPid()) && isCurrentPid(i)) {
            appStreamPid = 0;
            clearAllInfo(i);
            return torriNiaManager.castStop(Process.myPid());
        } else if (isCastPlusAppStreamConnected(i)) {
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
                eventHandler.removeMessages(obtainMessage.what);
                eventHandler.sendMessage(obtainMessage);
            }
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

    public final boolean disconnectSync(EProjectionProtocol eProjectionProtocol) {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectSync in");
        disconnectWeLink();
        int ordinal = eProjectionProtocol.ordinal();
        if (ordinal == 1) {
            if (connectedPid != -1) {
                torriNiaManager.disconnectDevice(connectedPid);
            } else {
                torriNiaManager.disconnectDevice(Process.myPid());
            }
        } else if (ordinal == 2) {
            if (workerThread != null) {
                workerThread.cancel();
            }
            miracastManager2.disconnectMiraDevice();
        } else if (ordinal == 3) {
            if (eventHandler != null) {
                PlayerSourceManager.sendDelayedMessage(eventHandler, 304, 0);
                PlayerSourceManager.sendDelayedMessage(eventHandler, 306, 200);
            }
        } else if (ordinal == 4) {
            if (workerThread != null) {
                workerThread.cancel();
            }
            miracastManager2.disconnectMiraDevice();
        } else {
            PlayerSourceManager.logger.info("PlayerSourceManager", "no protocol available, disconnectSync failed");
            return false;
        }
        PlayerSourceManager.logger.debug("PlayerSourceManager", "disconnectSync started");
        setTargetDevice(null);
        return true;
    }

    public final boolean playNext(int i) {
        if (isCastPlusAppStreamConnected(i)) {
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
        if (isCastPlusAppStreamConnected(i)) {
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

    public final void handleAppStreamDevice(RemoteDeviceInfo deviceInfo) {
        if (deviceInfo.isAppStream()) {
            launchWeLink(context);
        }
    }

    public final boolean updatePlayInfo(int i, PlayInfo playInfo) {
        PlayerSourceManager.logger.info("PlayerSourceManager", "updatePlayInfo in, callingPid: " + i + ", playInfo: " + playInfo.toString());
        if (isCastPlusAppStreamConnected(i)) {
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
        if (isCastPlusAppStreamConnected(Process.myPid()) && isCurrentPid(i)) {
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

    public final void startDccCast(int type, int width) {
        SuperDeviceManager.getInstance().updateProfileStatus(this.context, type == 4 ? "DccPhoneOrPadCastPlus" : "DccPhoneOrPadMiracast", width, "", 2);
    }

    /**
     * Reports connection state in priority order. A pending device wins with fixed values.
     * Otherwise the result is null unless Miracast, DLNA or TorriNia is connected for this process.
     */
    public final ConnectionInfo getConnectionInfo() {
        this.logger.info("PlayerSourceManager", "getConnectionInfo in, CurrentDisplayState = " + this.miracastStatus + " CurrClientPid = " + this.mediaInfo.getCurrClientPid());
        if (this.deviceManager == null) {
            return null;
        }
        ProjectionDevice device = this.deviceManager.getNeedConnectDevice();
        if (device != null) {
            ConnectionInfo connectionInfo = new ConnectionInfo(device.getDeviceName(), device.getIndication(), 0, 1, 2);
            this.logger.info("PlayerSourceManager", "getConnectionInfo out, connectionInfo = " + connectionInfo);
            return connectionInfo;
        } else if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED && this.dlnaManager.getConnectedDevice() == null && !this.torriNiaManager.isConnected(Process.myPid())) {
            return null;
        } else {
            RemoteDeviceInfo targetDeviceInfo = this.deviceManager.getTargetDevice();
            if (targetDeviceInfo == null) {
                return null;
            }
            // connectState defaults to 2 (connected). It is 1 while connecting or in a TorriNia
            // cast session, 3 during RTSP setup and 4 while waiting for confirmation. The
            // connecting checks come first, so they override the RTSP and confirm states.
            int connectState = 2;
            if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_CONNECTING || this.connecting || this.torriNiaManager.isCastSession(Process.myPid())) {
                connectState = 1;
            } else if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_RTSP_CONNECTING) {
                connectState = 3;
            } else if (this.miracastStatus == EMiracastStatus.EMIRACAST_WAITING_CONFIRM) {
                connectState = 4;
            }
            // mediaType is 2 for a HonorDevice target and 0 for any other device.
            int mediaType = 0;
            if (targetDeviceInfo instanceof HonorDevice) {
                mediaType = 2;
            }
            int mediaInfoType = 0;
            if (this.mediaInfo.getMediaInfoType() == EMediaInfoType.VIDEO) {
                mediaInfoType = 1;
            } else if (this.mediaInfo.getMediaInfoType() == EMediaInfoType.AUDIO) {
                mediaInfoType = 2;
            } else if (this.mediaInfo.getMediaInfoType() == EMediaInfoType.IMAGE) {
                mediaInfoType = 3;
            }
            ConnectionInfo connectionInfo = new ConnectionInfo(targetDeviceInfo.getDeviceName(), targetDeviceInfo.getDeviceId(), mediaInfoType, connectState, mediaType);
            this.logger.info("PlayerSourceManager", "getConnectionInfo out, connectionInfo = " + connectionInfo);
            return connectionInfo;
        }
    }

    public final boolean pauseWifiDisplay() {
        if (this.miracastManager2 == null) {
            return false;
        }
        this.logger.debug("PlayerSourceManager", "pauseWifiDisplay in, mCurrentDisplayState = " + this.miracastStatus);
        this.miracastManager2.pause();
        return true;
    }

    public final String getPlayUrl() {
        return this.playUrl;
    }

    public final boolean play(int pid, HwMediaInfo mediaInfo, ProjectionDevice device) {
        if (device == null) {
            this.logger.warn("PlayerSourceManager", "Play failed device is null");
            return false;
        } else if (mediaInfo == null || pid < 0 || !this.deviceMap.containsKey(Integer.valueOf(pid))) {
            this.logger.warn("PlayerSourceManager", "Play failed, pid is " + pid + ", mListenerMap.containsKey(pid)= " + this.deviceMap.containsKey(Integer.valueOf(pid)));
            return false;
        } else if (mediaInfo.getUrl() == null || mediaInfo.getMediaInfoType() == null || mediaInfo.getName() == null) {
            this.logger.warn("PlayerSourceManager", "Play failed, mediaInfo's type or name is null");
            return false;
        } else if (mediaInfo.getUrl().equals("")) {
            this.logger.warn("PlayerSourceManager", "Play failed mediaInfo url is invalid");
            return false;
        } else if (UtilTools.isPcCastMode()) {
            this.logger.warn("PlayerSourceManager", "current mode is PcMode, return directly");
            return false;
        } else {
            RemoteDeviceInfo playDevice = findDevice(pid, device, null);
            if (playDevice == null) {
                this.logger.warn("PlayerSourceManager", "playDevice is null");
                return false;
            }
            this.logger.info("PlayerSourceManager", "play in, connected device is " + this.dlnaManager.getConnectedDevice());
            this.logger.info("PlayerSourceManager", "play url: " + mediaInfo.getUrl());
            if (isSupportAppStream(Process.myPid(), mediaInfo, EHwMediaInfoType.VIDEO)) {
                return convertPlayToCastPlay(pid, mediaInfo);
            }
            if (needToConnectDlna(playDevice)) {
                synchronized (this.mediaInfo) {
                    this.mediaInfo.setCurrClientPid(pid);
                }
                return connectDlna(pid, playDevice, playDevice.getProtocol(EProjectionMode.MEDIA_RESOURCE), mediaInfo);
            }
            this.miracastManager.onEventUpdate(3013, "");
            if (this.eventHandler != null) {
                Message msg = this.eventHandler.obtainMessage();
                msg.what = 302;
                msg.obj = playDevice;
                Bundle data = new Bundle();
                data.putParcelable("HW_MEDIA_INFO", mediaInfo);
                data.putParcelable("PROJECTION_DEVICE", device);
                data.putInt("EVENT_CURR_PID", pid);
                msg.setData(data);
                this.eventHandler.removeMessages(msg.what);
                this.eventHandler.sendMessage(msg);
            }
            return true;
        }
    }

    public final boolean playMedia(int pid, HwMediaInfo mediaInfo) {
        if (mediaInfo == null || pid < 0 || !this.deviceMap.containsKey(Integer.valueOf(pid)) || this.deviceManager == null) {
            this.logger.warn("PlayerSourceManager", "PlayMedia failed mediaInfo == null");
            return false;
        } else if (mediaInfo.getUrl() == null || mediaInfo.getMediaInfoType() == null || mediaInfo.getName() == null) {
            this.logger.warn("PlayerSourceManager", "PlayMedia failed mediaInfo's, type or name is null");
            return false;
        } else if (mediaInfo.getUrl().equals("")) {
            this.logger.warn("PlayerSourceManager", "PlayMedia failed mediaInfo url is null");
            return false;
        } else if (this.miracastManager2 == null) {
            this.logger.warn("PlayerSourceManager", "PlayMedia failed, mMiracastManager is null");
            return false;
        } else if (UtilTools.isPcCastMode()) {
            this.logger.warn("PlayerSourceManager", "current mode is PcMode, return directly");
            return false;
        } else {
            RemoteDeviceInfo playDevice = this.deviceManager.getTargetDevice();
            if (playDevice == null) {
                this.logger.warn("PlayerSourceManager", "play media failed , target device is null");
                return false;
            }
            this.logger.info("PlayerSourceManager", "playMedia in, connected device is " + this.dlnaManager.getConnectedDevice());
            this.logger.info("PlayerSourceManager", "playMedia url: " + mediaInfo.getUrl());
            if (isSupportAppStream(Process.myPid(), mediaInfo, EHwMediaInfoType.UNKNOWN)) {
                String position = mediaInfo.getPosition();
                if (position != null && position.length() > 0) {
                    this.pendingSeek = true;
                }
                return convertPlayToCastPlay(pid, mediaInfo);
            } else if (this.dlnaManager.getConnectedDevice() == null) {
                synchronized (this.mediaInfo) {
                    this.mediaInfo.setCurrClientPid(pid);
                }
                return connectDlna(pid, playDevice, playDevice.getProtocol(EProjectionMode.MEDIA_RESOURCE), mediaInfo);
            } else {
                Message msg = this.eventHandler.obtainMessage();
                msg.what = 303;
                Bundle data = new Bundle();
                data.putParcelable("HW_MEDIA_INFO", mediaInfo);
                data.putInt("EVENT_CURR_PID", pid);
                msg.setData(data);
                this.eventHandler.removeMessages(msg.what);
                this.eventHandler.sendMessage(msg);
                return true;
            }
        }
    }

    public final DeviceManager getProjectionConnector() {
        return this.deviceManager;
    }

    /**
     * Only works while this pid is casting an app stream over TorriNia. Otherwise it returns false.
     */
    public final boolean playMediaItem(int pid, int offset) {
        if (isCastPlusAppStreamConnected(pid)) {
            return this.torriNiaManager.playMediaItem(pid, offset);
        }
        this.logger.error("PlayerSourceManager", "playMediaItem failed because mTorriNiaManager is null or not connected");
        return false;
    }

    public final boolean playPrevious(int pid) {
        if (isCastPlusAppStreamConnected(pid)) {
            return this.torriNiaManager.playPrevious(pid);
        }
        this.logger.error("PlayerSourceManager", "previous failed because mTorriNiaManager is null or not connected");
        return false;
    }

    public final TorriNiaManager getTorriNiaManager() {
        return this.torriNiaManager;
    }

    /**
     * Returns -1 when no TorriNia manager exists.
     */
    public final int getTorriNiaStatus(int pid) {
        if (this.torriNiaManager != null) {
            return this.torriNiaManager.getPlaybackState(pid);
        }
        return -1;
    }

    public final TorriNiaManager.EhiSightDevStatus getTorriNiaDevStatus() {
        if (this.torriNiaManager != null) {
            return this.torriNiaManager.getDevStatus(Process.myPid());
        }
        this.logger.debug("PlayerSourceManager", "mTorriNiaManager is null");
        return null;
    }

    public final boolean startMirror(String deviceId, String nfcData) {
        RemoteDeviceInfo device = findDisplayDeviceByAddress(deviceId);
        if (device == null) {
            return false;
        }
        scheduleConnectDevice(Process.myPid(), device, nfcData, EProjectionMode.MIRROR);
        return true;
    }

    public final void sendScanRequest(int pid, int deviceType, boolean needStart) {
        if (this.eventHandler != null) {
            Message message = this.eventHandler.obtainMessage();
            Bundle data = new Bundle();
            message.what = 401;
            data.putBoolean("IS_ACTIVE_SCAN", needStart);
            data.putInt("EVENT_CURR_PID", pid);
            data.putInt("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", deviceType);
            message.setData(data);
            this.eventHandler.removeMessages(message.what);
            this.eventHandler.sendMessage(message);
        }
    }

    public final MiraCastEngine getMiracastManager() {
        return this.miracastManager2;
    }

    public final void registerListener(int mPid, ProjectionCallback listener) {
        this.logger.debug("PlayerSourceManager", "registerListener in pid = " + mPid + ", capability_level = " + CastUtils.superDeviceCapability + ", SUPERDEVICE_ENABLE = " + CastUtils.isSuperDeviceCapable);
        Integer pid = Integer.valueOf(mPid);
        if (!this.deviceMap.containsKey(pid)) {
            this.deviceMap.put(pid, listener);
        }
        CastPlusReportUtil.createEntry();
    }

    /**
     * TorriNia takes priority while this pid is app-stream casting. Otherwise the listener goes to
     * DLNA.
     */
    public final boolean registerMediaPlayerListener(int pid, AidlMediaPlayerListener listener) {
        if (isCastPlusAppStreamConnected(pid)) {
            return this.torriNiaManager.registerMediaPlayerListener(pid, listener);
        }
        if (this.dlnaManager != null) {
            this.dlnaManager.registerMediaPlayerListener(pid, listener);
            return true;
        }
        this.logger.error("PlayerSourceManager", "registerMediaPlayerListener failed because both of mTorriNiaManagerand mDlnaPlayerControllerManager are null or not connected.");
        return false;
    }

    public final int getMsdpPort() {
        int port = this.miracastManager2.getMsdpServerPort();
        if (port == -1) {
            this.logger.debug("PlayerSourceManager", "require msdp server port failed");
        }
        return port;
    }

    /**
     * The cached position is reused while it has a track URI. During TorriNia app casting, only
     * that cached value is returned, and it may be null.
     */
    public final HwMediaPosition getPosition() {
        this.logger.warn("PlayerSourceManager", "get Position in");
        HwMediaPosition mediaPosition = null;
        if (this.positionInfo.getTrackURI() != null) {
            mediaPosition = new HwMediaPosition();
            mediaPosition.setRelTime(this.positionInfo.getRelTime());
            mediaPosition.setTrackDur(this.positionInfo.getTrackDur());
            mediaPosition.setTrackURI(this.positionInfo.getTrackURI());
            mediaPosition.setTrackMetaData(this.positionInfo.getTrackMetaData());
        }
        if (isCastPlusAppStreamConnected(Process.myPid())) {
            return mediaPosition;
        }
        if (this.dlnaManager.getConnectedDevice() == null) {
            this.logger.warn("PlayerSourceManager", "getPosition falied. playerserivce is not connected any server");
            return null;
        }
        if (this.positionInfo.getTrackURI() == null) {
            PositionInfo position = this.dlnaManager.getPosition();
            if (position != null) {
                this.positionInfo = position;
            }
        }
        if (this.positionInfo.getTrackURI() != null) {
            mediaPosition = new HwMediaPosition();
            mediaPosition.setRelTime(this.positionInfo.getRelTime());
            mediaPosition.setTrackDur(this.positionInfo.getTrackDur());
            mediaPosition.setTrackURI(this.positionInfo.getTrackURI());
            mediaPosition.setTrackMetaData(this.positionInfo.getTrackMetaData());
        }
        return mediaPosition;
    }

    public final void removePlayerListener(PlayerEventListener listener) {
        this.torriNiaManager.removeListener(listener);
    }

    public final RemoteDeviceInfo getCurrentTarget() {
        if (this.deviceManager != null) {
            return this.deviceManager.getTargetDevice();
        }
        return null;
    }

    public final void removeStateListener(ConnectionCallback listener) {
        this.listeners.remove(listener);
    }

    public final String getCurrentDeviceId() {
        if (this.deviceManager != null) {
            return this.deviceManager.getTargetDeviceId();
        }
        return "";
    }

    public final void stopProjection() {
        if (this.deviceManager != null) {
            this.deviceManager.setNeedConnectDevice(null);
        }
        this.connectionTimeoutHandler.removeMessages(0);
    }

    public final String getCurrentDeviceName() {
        if (this.deviceManager != null) {
            return this.deviceManager.getTargetDeviceName();
        }
        return "";
    }

    public final ProjectionDevice getCurrentProjectionDevice() {
        if (this.deviceManager == null) {
            return null;
        }
        RemoteDeviceInfo device = this.deviceManager.getTargetDevice();
        if (device == null) {
            return null;
        }
        return device.createProjectionDevice();
    }

    public final CapabilityResponse requestCapability(ERequestedCapability erequestedcapability) {
        int displayId = -1;
        int resultCode;
        switch (erequestedcapability) {
            case RENDERING_ON_VIRTUAL_DISPLAY:
                resultCode = 1;
                Display[] displays = this.currentDevice.getDisplays();
                int length = displays.length;
                int i = 0;
                while (i < length) {
                    Display display = displays[i];
                    if (display.getName().equals("CastPlusDisplay")) {
                        displayId = display.getDisplayId();
                        break;
                    }
                    i++;
                }
                if (displayId <= -1) {
                    resultCode = 103;
                }
                break;
            default:
                resultCode = 101;
                break;
        }
        this.logger.info("PlayerSourceManager", "requestCapability " + erequestedcapability + ", displayId is " + displayId);
        return new CapabilityResponse(resultCode, displayId);
    }

    @Override
    public final void onDeviceConnected(HonorDevice device, int deviceType) {
        LogMessages.debugConcatInt("onDeviceConnect, deviceType = ", deviceType, this.logger, "PlayerSourceManager");
        if (device == null) {
            this.logger.debug("PlayerSourceManager", "device is null");
        } else if (device.isCastPlus() && deviceType == 2048) {
            this.messageHandler.removeMessages(17);
            connectHonorDevice(device, null, EProjectionMode.MIRROR, EProjectionProtocol.CASTPLUS);
        } else if (device.isMiracast() && deviceType == 1) {
            this.connectionTimeoutHandler.removeMessages(0);
            this.connectionTimeoutHandler.removeMessages(2);
            connectHonorDevice(device, null, EProjectionMode.MIRROR, EProjectionProtocol.MIRACAST);
        } else if (device.isDmr() && (deviceType & 12) != 0) {
            // bit 8 marks a DLNA device reached over P2P, otherwise over LAN
            int currClientPid;
            synchronized (this.mediaInfo) {
                currClientPid = this.mediaInfo.getCurrClientPid();
            }
            this.connectionTimeoutHandler.removeMessages(1);
            EProjectionProtocol protocol = (deviceType & 8) != 0 ? EProjectionProtocol.DLNA_OVER_P2P : EProjectionProtocol.DLNA_OVER_LAN;
            synchronized (this.mediaInfo) {
                connectDlna(currClientPid, device, protocol, this.currentMediaInfo);
            }
        }
    }

    @Override
    public final void onDeviceListFlush(boolean isFlush) {
        this.logger.debug("PlayerSourceManager", "onDeviceListFlush");
        for (ConnectionCallback listener : this.listeners) {
            listener.onConnectionChanged(isFlush);
        }
    }

    @Override
    public final void onStatusChanged(final MiracastDisplay display, final HwMiracastStateCallback.EMiracastStatus status) {
        logger.debug("PlayerSourceManager", "onConnectStatus, preState=" + miracastStatus + ", curState=" + status);
        // dispatched on the declaration order of the status enum
        switch (status.ordinal()) {
            case 0: {
                // disconnected
                if (deviceManager == null)
                {
                    miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
                    logger.debug("PlayerSourceManager", "onConnectStatusDisconnect in, retun EMIRACAST_STATUS_DISCONNECTED");
                } else {
                    RemoteDeviceInfo localDeviceInfo = deviceManager.getTargetDevice();
                    if (miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                            || miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM && audioEnabled)
                    {
                        if (localDeviceInfo != null && miracastManager2 != null && !miracastManager2.isConnectable())
                        {
                            String irrReason;
                            if (miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING) {
                                irrReason = MiraCastEngine.getIssueMessage(display.getPort());
                            } else {
                                irrReason = "confirm timeout";
                            }
                            logger.debug("PlayerSourceManager", "miracast device connection failed, reason is " + irrReason);
                            ProjectionDevice projectionDevice = new ProjectionDevice(display.getMacAddress(), display.getDisplayName(), -1, 1, display.getDeviceType());
                            miracastManager.onProjectionDeviceUpdate(3004, projectionDevice);
                            miracastManager.onDisplayEventReport(3004, -1, display.getMacAddress(), display.getDisplayName());
                            ReportInfo reportInfo = new ReportInfo();
                            reportInfo.setConnectStartTime(localDeviceInfo.getUpdateTime());
                            reportInfo.setConnectSuccess(false);
                            reportInfo.setPackageName(CastUtils.getDisplayAppName(playUrl));
                            reportInfo.setSessionId(playUrl);
                            reportInfo.setDeviceCap(SOURCE_MIRACAST);
                            reportInfo.setUibcCapability(miracastManager2.getUibcCapability());
                            reportInfo.setReason(irrReason);
                            reportInfo.setHwTv(localDeviceInfo instanceof HonorDevice);
                            ReporterUtil.doConnectionStatusReporter(context, reportInfo);
                            deviceManager.setCustomizedDevice(null);
                            setTargetDevice(null);
                        }
                        if (localDeviceInfo != null)
                        {
                            for (ConnectionCallback callback : listeners)
                            {
                                callback.onConnectFailed(localDeviceInfo);
                            }
                        }
                        else
                        {
                            RemoteDeviceInfo displayDevice = new RemoteDeviceInfo();
                            displayDevice.setMiracastDevice(display);
                            for (ConnectionCallback callback : listeners)
                            {
                                callback.onConnectFailed(displayDevice);
                            }
                        }
                    }
                    logger.debug("PlayerSourceManager", "targetDevice = " + (localDeviceInfo == null ? "null" : localDeviceInfo));
                    if (localDeviceInfo != null && localDeviceInfo.isMiracast()) {
                        if (workerThread != null)
                        {
                            workerThread.cancel();
                        }
                        setTargetDevice(null);
                    }
                    if (deviceManager.getCustomizedDevice() != null) {
                        deviceManager.setCustomizedDevice(null);
                    }
                    miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
                    logger.debug("PlayerSourceManager", "onConnectStatusDisconnect in, mCurrentDisplayState=" + miracastStatus);
                    if (dlnaManager.isDlnaOverP2pStarted())
                    {
                        startDlnaOverLan();
                    }
                    AllConnectManager.notifyConnectStateChange(display.getDisplayName(), 0);
                    AllConnectManager.unregister(display.getDisplayName());
                    currentDeviceName = "UNKNOW";
                    connectType = "UNKNOW";
                    sendDelayedMessage(eventHandler, 306, 200L);
                }
                castPlusManager.onMiracastDisconnected();
                SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadMiracast", 0, display.getDisplayName(), 2);
                return;
            }
            case 1: {
                // connecting
                if (deviceManager != null)
                {
                    if (deviceManager.getTargetDevice() != null)
                    {
                        for (ConnectionCallback callback : listeners)
                        {
                            callback.onConnectingDevice(deviceManager.getTargetDevice());
                        }
                    }
                    else
                    {
                        RemoteDeviceInfo deviceInfo = new RemoteDeviceInfo();
                        deviceInfo.setMiracastDevice(display);
                        for (ConnectionCallback callback : listeners)
                        {
                            callback.onConnectingDevice(deviceInfo);
                        }
                    }
                }
                castNotifier.register(display.getDisplayName());
                AllConnectManager.notifyConnectStateChange(display.getDisplayName(), 1);
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTING", "网络连接传送数据: Miracast connecting stage");
                miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING;
                logger.debug("PlayerSourceManager", "onConnectStatus in EMIRACAST_STATUS_CONNECTING, mCurrentDisplayState=" + miracastStatus);
                SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadMiracast", 2, display.getDisplayName(), 2);
                return;
            }
            case 2: {
                // connected
                if (deviceManager != null)
                {
                    RemoteDeviceInfo localDeviceInfo = deviceManager.getTargetDevice();
                    if (localDeviceInfo != null)
                    {
                        connectDuration = (System.currentTimeMillis() - connectStartTime);
                        logger.debug("PlayerSourceManager", "connect to " + HwReflectUtil.maskLastTwo(localDeviceInfo.getDeviceName()) + ", duration is " + connectDuration + "ms.");
                    }
                    for (ConnectionCallback callback : listeners)
                    {
                        callback.onAllDisconnected();
                    }
                    if (!CastUtils.isWfdPcMode)
                    {
                        notifyServiceDeviceInfo();
                    }
                    String connTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    if (deviceStatusManager != null)
                    {
                        int connStatus = deviceStatusManager.getConnectionStatus(display.getDisplayName());
                        logger.debug("PlayerSourceManager", "miracast device connection success, lastConnTime is " + connTime);
                        LogMessages.debugAppendInt(LogMessages.buildWithInt("this device status=", connStatus, ", mDeviceStatus="), deviceStatus, logger, "PlayerSourceManager");
                        int recordStatus = connStatus != 1 ? deviceStatus : connStatus;
                        ConnectionHistoryRecord localConnectionHistoryRecord = new ConnectionHistoryRecord(display.getMacAddress(), display.getDisplayName(), connTime, recordStatus);
                        deviceStatusManager.saveConnectionRecord(localConnectionHistoryRecord);
                    }
                    if (castStateManager != null && miracastManager2 != null)
                    {
                        castStateManager.setP2pLinkInfo(miracastManager2.getRemoteIp(), WifiEngine.isFiveGhzFrequency(miracastManager2.getP2pFrequency()));
                    }
                    if (miracastManager2 != null)
                    {
                        ProjectionDevice projectionDevice = new ProjectionDevice(display.getMacAddress(), display.getDisplayName(), 0, 1, display.getDeviceType());
                        miracastManager.onProjectionDeviceUpdate(3003, projectionDevice);
                        miracastManager.onDisplayEventReport(3003, 0, display.getMacAddress(), display.getDisplayName());
                        String appName = CastUtils.getDisplayAppName(playUrl);
                        ReportInfo reportInfo = new ReportInfo();
                        if (localDeviceInfo != null) {
                            reportInfo.setConnectStartTime(localDeviceInfo.getUpdateTime());
                        }
                        reportInfo.setConnectSuccess(true);
                        reportInfo.setPackageName(appName);
                        reportInfo.setSessionId(playUrl);
                        reportInfo.setDeviceCap(SOURCE_MIRACAST);
                        reportInfo.setUibcCapability(miracastManager2.getUibcCapability());
                        reportInfo.setHwTv(localDeviceInfo instanceof HonorDevice);
                        ReporterUtil.doConnectionStatusReporter(context, reportInfo);
                        updateDeviceName(SOURCE_MIRACAST);
                    }
                    if (deviceManager.getCustomizedDevice() != null) {
                        deviceManager.setCustomizedDevice(null);
                    }
                    int cPid;
                    synchronized (mediaInfo)
                    {
                        cPid = mediaInfo.getCurrClientPid();
                    }
                    if (deviceManager.getTargetDevice() instanceof HonorDevice)
                    {
                        logger.debug("PlayerSourceManager", "hwTv miracast connect success, ready to play");
                        sendEventMessage(cPid, 2000, null);
                    }
                }
                AllConnectManager.notifyConnectStateChange(display.getDisplayName(), 2);
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTED", "网络连接传送数据:Miracast connected stage");
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTED", "录屏");
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTED", "本地录音");
                miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
                logger.debug("PlayerSourceManager", "onConnectStatus in EMIRACAST_STATUS_CONNECTED, mCurrentDisplayState=" + miracastStatus);
                SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadMiracast", 1, display.getDisplayName(), 2);
                return;
            }
            case 3: {
                // RTSP connecting
                if (deviceManager != null)
                {
                    for (ConnectionCallback callback : listeners)
                    {
                        logger.debug("PlayerSourceManager", "EMIRACAST_STATUS_RTSP_CONNECTING");
                        callback.onConnecting(deviceManager.getTargetDevice());
                    }
                }
                ProjectionDevice projectionDevice = new ProjectionDevice(display.getMacAddress(), display.getDisplayName(), 0, 1, display.getDeviceType());
                miracastManager.onProjectionDeviceUpdate(3007, projectionDevice);
                return;
            }
            case 4: {
                // waiting for confirmation
                int connStatus = 0;
                if (deviceStatusManager != null) {
                    connStatus = deviceStatusManager.getConnectionStatus(display.getDisplayName());
                }
                LogMessages.debugConcatInt("EMIRACAST_WAITING_CONFIRM, status=", connStatus, logger, "PlayerSourceManager");
                if (deviceManager != null && connStatus == 0)
                {
                    for (ConnectionCallback callback : listeners)
                    {
                        logger.debug("PlayerSourceManager", "EMIRACAST_WAITING_CONFIRM, verificationCode=" + (sessionCode == null ? "null" : "******"));
                        callback.onDeviceError(deviceManager.getTargetDevice(), sessionCode);
                    }
                    miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM;
                    logger.debug("PlayerSourceManager", "onConnectStatus in EMIRACAST_WAITING_CONFIRM, mCurrentDisplayState=" + miracastStatus);
                }
                return;
            }
        }
    }

    /**
     * Tried in order: the DLNA protocol, then this process's own stream when pid is the
     * current pid, then a ready session for pid. Returns false when none applies or the last
     * play fails.
     */
    public final boolean resume(int pid)
    {
        logger.info("PlayerSourceManager", "resume in");
        if (isDlnaProtocolActive())
        {
            return dlnaManager.resume(pid);
        }
        if ((isCastPlusAppStreamConnected(android.os.Process.myPid())) && (isCurrentPid(pid)))
        {
            return torriNiaManager.play(android.os.Process.myPid());
        }
        if ((torriNiaManager != null) && (torriNiaManager.isSessionReady(pid)))
        {
            if (torriNiaManager.play(pid))
            {
                logger.info("PlayerSourceManager", "resume TorriNiaDevice success");
                return true;
            }
            logger.error("PlayerSourceManager", "resume TorriNiaDevice failed");
        }
        return false;
    }

    @Override
    public final void onDeviceUpdate(final MiracastDisplay display, HwMiracastStateCallback.EDevUpdateType updateType)
    {

    }

    public final int getVolume(int pid)
    {
        logger.debug("PlayerSourceManager", "getVolume in");
        if (!volumeChanged) {
            if (dlnaManager != null) {
                VolumeInfo localVolumeInfo = dlnaManager.getVolume(pid);
                if (localVolumeInfo != null) {
                    volumeInfo = localVolumeInfo;
                }
            }
        }
        logger.debug("PlayerSourceManager", "getVolume : " + volumeInfo.getCurrentVolume());
        if (volumeInfo.getCurrentVolume() != -1) {
            return volumeInfo.getCurrentVolume();
        }
        return -1;
    }

    public final boolean resumeWifiDisplay() {
        if (miracastManager2 == null) {
            return false;
        }
        logger.debug("PlayerSourceManager", "resumeWifiDisplay in, mCurrentDisplayState = " + miracastStatus);
        miracastManager2.resume();
        return true;
    }

    @Override
    public final void onStateReset() {
        String callerPackage = miracastManager2.getCastingPackage();
        logger.debug("PlayerSourceManager", "pop dialog, callerPackage:" + callerPackage);

        if (deviceManager != null) {
            RemoteDeviceInfo localDeviceInfo = this.deviceManager.getTargetDevice();
            if (localDeviceInfo == null) {
                logger.warn("PlayerSourceManager", "onChannelConflict device is null.");
                return;
            }
            boolean isConnected = isConnectedTo(localDeviceInfo);
            logger.debug("PlayerSourceManager", "onChannelConflict deviceName = " + localDeviceInfo.getDeviceName() + ", isConnected = " + isConnected);
            if (isConnected) {
                int themeId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(context, themeId);
                localBuilder.setTitle(R.string.wireless_projection);
                localBuilder.setMessage(R.string.channel_conflict_message);
                localBuilder.setPositiveButton(R.string.channel_conflict_continue, new ContinueClickListener(this, callerPackage));
                localBuilder.setNegativeButton(R.string.cancel, new CancelClickListener());
                Dialog wifiChannelConflictDialog = localBuilder.create();
                logger.debug("PlayerSourceManager", "wifiChannelConflictDialog=" + wifiChannelConflictDialog);
                wifiChannelConflictDialog.getWindow().setType(2003);
                wifiChannelConflictDialog.getWindow().setType(2038);
                wifiChannelConflictDialog.show();
            }
        }
    }

    public final void scheduleConnectDevice(int pid, RemoteDeviceInfo device, String callerPackage, EProjectionMode mode)
    {
        logger.info("PlayerSourceManager", "scheduleConnectDevice in");
        playUrl = callerPackage;
        Message message = messageHandler.obtainMessage();
        message.what = 16;
        message.obj = device;
        Bundle bundle = new Bundle();
        bundle.putInt("EVENT_CURR_PID", pid);
        bundle.putParcelable("PROJECTION_MODE", mode);
        message.setData(bundle);
        messageHandler.removeMessages(16);
        messageHandler.sendMessage(message);
    }

    @Override
    public final void onStartDlnaOverP2p() {
        logger.info("PlayerSourceManager", "miracast connect success and start dlna over p2p stack now.");
        startDlnaOverP2pChecked();
        sendDelayedMessage(connectionTimeoutHandler, 1, 5000L);
    }

    public final boolean seek(final int pid, String time) {
        logger.info("PlayerSourceManager", "seek in" + " targetPosition = " + time);
        final int targetPosition = TimeUtils.parseSeconds(time) * 1000;
        // The stream path always seeks this process's own session; pid only decides whether
        // that path applies.
        if ((isCastPlusAppStreamConnected(android.os.Process.myPid())) && (isCurrentPid(pid))) {
            if (!torriNiaManager.castSeekTo(android.os.Process.myPid(), targetPosition)) {
                return false;
            }
            return true;
        }
        return dlnaManager.seek(pid, targetPosition);
    }

    @Override
    public final void onDeviceUpdated(int changeType)
    {
        LogMessages.debugConcatInt("onDeviceUpdate in devType = ", changeType, logger, "PlayerSourceManager");
        if (deviceManager == null)
        {
            logger.warn("PlayerSourceManager", "hasPlayer false, engine has not init");
            return;
        }
        CopyOnWriteArrayList devices = deviceManager.getDevices();
        if (changeType == 11)
        {
            logger.debug("PlayerSourceManager", "onDeviceUpdate MSG_TARGET_DEVICE_DOWN in");
            if (workerThread != null) {
                workerThread.cancel();
            }
            setTargetDevice(null);
        }
        deviceSize = devices.size();
        LogMessages.debugAppendInt(new StringBuilder("onDeviceUpdate mDeviceSize = "), deviceSize, logger, "PlayerSourceManager");
    }

    public final void addPlayerListener(final PlayerEventListener listener)
    {
        torriNiaManager.addListener(listener);
    }

    public final boolean seekTo(final int pid, int position)
    {
        logger.info("PlayerSourceManager", "seekTo in");
        if (isCastPlusAppStreamConnected(pid))
        {
            if (torriNiaManager.castSeekTo(pid, position))
            {
                logger.info("PlayerSourceManager", "seekTo success");
                return true;
            }
            logger.error("PlayerSourceManager", "seekTo failed");
        }
        else
        {
            if (dlnaManager != null)
            {
                return dlnaManager.seek(pid, position);
            }
            logger.error("PlayerSourceManager", "seekTo failed because both of mTorriNiaManagerand mDlnaPlayerControllerManager are null or not connected.");
        }
        return false;
    }

    @Override
    public final void onStopDlnaOverP2p() {
        logger.info("PlayerSourceManager", "miracast connect failed.");
        startDlnaOverLan();
    }

    public final void addStateListener(final ConnectionCallback callback)
    {
        listeners.add(callback);
    }

    public final void pushStreamData(int pid, int type, int flag, long timestamp, byte[] data)
    {
        if (torriNiaManager != null) {
            torriNiaManager.appendExtInfo(pid, type, flag, timestamp, data);
        }
    }

    final void sendAuthenticationInfo()
    {
        AuthenticationInfo info = new AuthenticationInfo(0, null);
        torriNiaManager.sendAuthInfo(android.os.Process.myPid(), info);
    }

    public final boolean isMiracastRunning() {
        boolean result = false;
        if (miracastManager != null) {
            result = miracastManager.hasListeners();
        }
        return result;
    }

    final void sendAuthCode(String authCode) {
        AuthenticationInfo authInfo = new AuthenticationInfo(1, authCode);
        torriNiaManager.sendAuthInfo(android.os.Process.myPid(), authInfo);
    }

    public final boolean hasActivePlayer() {
        DeviceManager manager = deviceManager;
        if (manager == null) {
            logger.warn("PlayerSourceManager", "hasPlayer false, engine has not init");
            return false;
        }

        CopyOnWriteArrayList devices = manager.getDevices();
        if (devices.size() > 0) {
            Iterator deviceItor = devices.iterator();
            while (deviceItor.hasNext()) {
                RemoteDeviceInfo device = (RemoteDeviceInfo) deviceItor.next();
                if (device != null && (device.isDmr()
                        || (device instanceof HonorDevice))) {
                    return true;
                }
            }
        }
        return false;
    }

    public final boolean disconnectCast(int pid, ProjectionDevice deviceInfo) {
        logger.debug("PlayerSourceManager", "castDisconnectAsy in");
        if (welinkManager != null && HwWelinkManager.isExtDisplayConnected()) {
            disconnectWeLink();
            return false;
        }

        if (deviceManager == null || miracastManager2 == null || deviceInfo == null) {
            return false;
        }

        RemoteDeviceInfo targetDevice = deviceManager.getTargetDevice();
        logger.debug("PlayerSourceManager", "castDisconnectAsy in, getMiraDeviceStatus = "
                + miracastManager2.getMiraDeviceStatus());
        boolean featureEnabled = CastUtils.isDesktopMode;
        if ("com.hihonor.dmsdp".equals(
                UtilTools.getProcessName(context, pid))
                && !(targetDevice != null && (targetDevice.getProjectionScene() == 2
                || targetDevice.getProjectionScene() == 4))) {
            return true;
        }

        ProjectionDevice pendingDevice = deviceManager.getNeedConnectDevice();
        if (pendingDevice != null) {
            deviceManager.setNeedConnectDevice(null);
            logger.debug("PlayerSourceManager", "Clear NeedConnectDevice device and callback EVENT_ID_DEVICE_DISCONN_SUCC");
            miracastManager.onEventUpdate(3005, "");
            miracastManager.dispatchEventToAll(
                    new ConnectionStatusEvent(3102, pendingDevice, 0, EProjectionMode.MEDIA_RESOURCE));
        }

        connectionTimeoutHandler.removeMessages(0);
        connectionTimeoutHandler.removeMessages(2);

        if (targetDevice == null) {
            return false;
        }

        EProjectionProtocol projectionProtocol = connectionManager.getProtocol(targetDevice.getDeviceId());
        logger.debug("PlayerSourceManager", "castDisconnectAsy protocol is: " + projectionProtocol);
        int ordinal = projectionProtocol.ordinal();
        if (ordinal == 1) {
            disconnectTorriNia(pid);
        } else if (ordinal == 2) {
            DelayConnectThread thread = workerThread;
            if (thread != null) {
                thread.cancel();
            }
            miracastManager2.disconnectMiraDevice();
        } else if (ordinal == 3) {
            DeviceEventHandler handler = eventHandler;
            if (handler != null) {
                sendDelayedMessage(handler, 304, 0L);
            }
        } else if (ordinal == 4) {
            DelayConnectThread thread = workerThread;
            if (thread != null) {
                thread.cancel();
            }
            miracastManager2.disconnectMiraDevice();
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

        this.context = context.getApplicationContext();
        this.deviceCapability = EventSender.getInstance(this.context);
        this.networkManager = NetworkMgr.getInstance(this.context);
        this.networkManager.refreshWifiP2pInfo();
        this.networkManager.resetWifiLock();

        dlnaManager.init(context);
        miracastManager2.init(context, this);
        networkManager.registerListener(networkListener);
        miracastManager2.addStateCallback(this);
        torriNiaManager.addListener(playerEventListener);
        welinkManager.setContext(context);
        torriNiaManager.init(context, kitHandler, serviceHandler);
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
        connected = !screenUnlocked;

        logger.info("PlayerSourceManager", "registerMultiUserBroadcastReceiver in");
        if (multiUserReceiver == null && this.context != null) {
            multiUserReceiver = new MultiUserBroadcastReceiver();
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(ReflectIntent.getUserSwitchedAction());
            intentFilter.addAction(Intent.ACTION_USER_PRESENT);
            intentFilter.addAction(Intent.ACTION_SCREEN_OFF);
            intentFilter.addAction(Intent.ACTION_SCREEN_ON);
            intentFilter.addAction(Intent.ACTION_SHUTDOWN);
            intentFilter.addAction(Intent.ACTION_REBOOT);
            this.context.registerReceiver(multiUserReceiver, intentFilter, Context.RECEIVER_EXPORTED);
        }
        powerKitHelper = new PowerKitHelper(context);
        miracastStatus = miracastManager2.getMiraDeviceStatus();
        setUsingCapability(android.os.Process.myPid(), 45);

        eventHandlerThread = new HandlerThread("EventHandleThread");
        eventHandlerThread.start();
        eventHandler = new DeviceEventHandler(eventHandlerThread.getLooper());
        castPlusManager.init(context);
        miracastManager2.addDevConnStateListener(connectionListener);
        dlnaManager.setConnectionStateListener(connectionListener);
        miracastManager.setIsUserAgreeDisclaimer(UtilTools.isDisclaimerAgreed(this.context));
        currentDevice = new ReflectDisplayManager(this.context.getSystemService("display"));
        initialized = true;

        apReceiver = new ApStateReceiver();
        if (!apInitialized) {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.wifi.WIFI_AP_STATE_CHANGED");
            this.context.registerReceiver(apReceiver, filter, Context.RECEIVER_EXPORTED);
            apInitialized = true;
        }

        this.wifiP2pManager = (WifiP2pManager) this.context.getSystemService("wifip2p");
        if (this.p2pChannel != null) {
            this.p2pChannel.close();
        }
        this.p2pChannel = wifiP2pManager.initialize(this.context, this.context.getMainLooper(), null);

        SuperDeviceManager.getInstance().init(context);

        logger.debug("PlayerSourceManager", "registerVerticalInwardFoldListener in");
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
        return manager.sendRemoteCtrlData(pid, type, flag, data);
    }

    public final boolean castPlay(int pid, PlayInfo playInfo) {
        logger.info("PlayerSourceManager", "castPlay in");
        // When app stream over TorriNia is connected for this pid, it wins over DLNA.
        if (isCastPlusAppStreamConnected(pid)) {
            return torriNiaManager.castPlay(pid, playInfo);
        }
        DlnaControllerManager manager = dlnaManager;
        if (manager != null) {
            if (!manager.hasListener(pid)) {
                logger.error("PlayerSourceManager", "dlna play fail because caller has not register listener");
                MiracastCallbackManager.getInstance()
                        .dispatchEventToPid(pid, new ErrorInfoEvent(3600, 101, "IAidlMediaPlayerListener unregistered."));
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
            if (buttonClickEvent == 3) {
                releaseTorriNiaProcess();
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
            connectionNum = manager.getConnectedSessionNum();
        } else {
            connectionNum = 0;
        }
        boolean casting = isCasting();
        logger.info("PlayerSourceManager", "isBusinessInProcess, isCasting " + casting + ", connection num " + connectionNum);
        return casting || connectionNum != 0;
    }

    public final String setConfigInfo(ConfigInfo info) {
        logger.debug("PlayerSourceManager", "setConfigInfo in.");
        if (info == null) {
            return null;
        }
        configInfo = info;
        String deviceId = info.getDeviceId();
        return !UtilTools.isTrustedPackage(configInfo.getPackageName()) ? CastUtils.maskDeviceId(deviceId) : deviceId;
    }

    public final boolean isCastPlusAppStreamConnected(int pid) {
        if (!CastUtils.isAppStreamEnabled) {
            logger.info("PlayerSourceManager", "does not support appStream capability, go by DLNA.");
            return false;
        }
        if (torriNiaManager != null) {
            DeviceManager manager = deviceManager;
            if (manager != null && manager.getTargetDevice() != null) {
                PlayerMediaInfo info = mediaInfo;
                if (info != null && info.getCurrMediaType() == EHwMediaInfoType.VIDEO && info.getUrl() != null
                        && !info.getUrl().startsWith("/")) {
                    logger.info("PlayerSourceManager", "current resource play by DLNA.");
                    return false;
                }
                RemoteDeviceInfo targetDevice = deviceManager.getTargetDevice();
                if (torriNiaManager.isConnected(pid) && (targetDevice.getCapability() & 0x10) != 0) {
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
        dlnaManager.notifyMediaChanged();
    }

    @Override
    public final void onPositionChanged(PositionInfo position) {
        if (position == null) {
            logger.warn("PlayerSourceManager", "position is null, return directly.");
            return;
        }
        int realTime = TimeUtils.parseSeconds(position.getRelTime());
        int trackDuration = TimeUtils.parseSeconds(position.getTrackDur());
        if (trackDuration == 0 && realTime == 0) {
            logger.warn("PlayerSourceManager", "trackDuration is 0, it is invalid, realTime is 0.");
            return;
        }
        if (trackDuration != 0 && realTime > trackDuration) {
            positionInfo.setTrackDur(position.getTrackDur());
            positionInfo.setTrackMetaData(position.getTrackMetaData());
            positionInfo.setTrackURI(position.getTrackURI());
            return;
        }
        positionInfo = position;
        if (dlnaManager.notifyPositionChanged(position)) {
            return;
        }
        int duration = TimeUtils.parseSeconds(positionInfo.getTrackDur());
        int current = TimeUtils.parseSeconds(positionInfo.getRelTime());
        String trackURI = position.getTrackURI();
        String localIp = NetworkMgr.getInstance(context).getActiveIpAddress();
        MediaInfo info = new PlayerMediaInfo();
        synchronized (mediaInfo) {
            info.setUrl(mediaInfo.getUrl());
        }
        // the renderer is playing something other than the media this source sent
        if (trackURI != null && localIp != null && !((!info.isLocalFile() || trackURI.contains(localIp))
                && (info.isLocalFile() || trackURI.equals(info.getUrl())))) {
            logger.debug("PlayerSourceManager", "media stop grabed");
            if (dlnaManager.getCurrentPid() > 0) {
                sendEventMessage(dlnaManager.getCurrentPid(), 2002, "EVENT_TYPE_PLAYER_MEDIA_STOP_GRABED");
            }
            return;
        }
        if (dlnaManager.getCurrentPid() > 0) {
            sendEventMessage(dlnaManager.getCurrentPid(), 2004, null);
        }
        // Example: duration 300 and current 120 give leftTime 180, in seconds.
        leftTime = duration - current;
        LogMessages.debugAppendInt(new StringBuilder("onPositionChanged, trackDuration - realTime = "), leftTime, logger,
                "PlayerSourceManager");
    }

  @Override
  public final void onTransportStateChanged(final TransportStateInfo transportStateInfo) {
    if(transportStateInfo == null) {
      return;
    }
    this.transportState = transportStateInfo.getTransportState();
    logger.info("PlayerSourceManager", "onTransportStateChanged = " + this.transportState);
    boolean needClear = true;
    String eventName;
    int eventId;
    switch(this.transportState) {
      case STOPPED: {
        LogMessages.warnAppendInt(new StringBuilder("onTransportStateChanged state stop mLeftTime = "), this.leftTime, logger, "PlayerSourceManager");
        if(this.leftTime > 2) {
          int realTime = TimeUtils.parseSeconds(this.positionInfo.getRelTime());
          if(realTime != 0 || this.positionInfo.getTrackURI() == null) {
            LogMessages.debugConcatInt("onTransportStateChanged state mLeftTime, realTime =", realTime, logger, "PlayerSourceManager");
            eventName = "EVENT_TYPE_PLAYER_MEDIA_STOP_GRABED";
          }
          else {
            logger.debug("PlayerSourceManager", "onTransportStateChanged state stop finish");
            eventName = "EVENT_TYPE_PLAYER_MEDIA_STOP_PLAYFINISH";
          }
        }
        else {
          LogMessages.debugAppendInt(new StringBuilder("onTransportStateChanged, trackDuration - realTime = "), this.leftTime, logger, "PlayerSourceManager");
          eventName = "EVENT_TYPE_PLAYER_MEDIA_STOP_PLAYFINISH";
        }
        eventId = 2002;
        break;
      }
      case PLAYING: {
        if(this.dlnaManager.isNeedSeekAgain()) {
          logger.info("PlayerSourceManager", "seek when play state to PLAYING");
          this.seek(this.dlnaManager.getCurrentPid(), this.dlnaManager.getSeekPosition());
          this.dlnaManager.clearSeekInfo();
        }
        eventId = 2001;
        eventName = "EVENT_TYPE_PLAYER_MEDIA_PLAY_PLAYSTART";
        break;
      }
      case PAUSED_PLAYBACK: {
        eventName = null;
        eventId = 2003;
        break;
      }
      default: {
        eventName = null;
        logger.warn("PlayerSourceManager", "onTransportStateChanged unknow state=" + transportStateInfo.getTransportState());
        eventId = 0;
        break;
      }
    }
    this.dlnaManager.notifyStateChanged(this.transportState);
    if(eventId > 0 && this.dlnaManager.getCurrentPid() > 0) {
      this.sendEventMessage(this.dlnaManager.getCurrentPid(), eventId, eventName);
    }
    if(transportStateInfo.getTransportState() != ETransportState.BUFFERING && transportStateInfo.getTransportState() != ETransportState.PAUSED_PLAYBACK) {
      ETransportState eTransportState2 = transportStateInfo.getTransportState();
      if(eTransportState2 != null) {
        // Playback also counts as finished when the remaining time is nearly zero.
        if(eTransportState2 != ETransportState.STOPPED) {
          int remaining = this.leftTime;
          if(remaining <= 0 || remaining >= 2) {
            needClear = false;
          }
        }
      }
      else {
        needClear = false;
      }
      if(needClear) {
        DeviceManager deviceManager = this.deviceManager;
        if(deviceManager != null) {
          RemoteDeviceInfo target = deviceManager.getTargetDevice();
          if(target != null) {
            this.handleDisconnect(target);
            IRemoteDmrDevice dmrDevice = target.getDmrDevice();
            DlnaControllerManager.stopSyncDevice(dmrDevice);
          }
        }
        this.clearAllInfo(transportStateInfo.getPid());
      }
    }
  }

  @Override
  public final void onVolumeChanged(final VolumeInfo volumeInfo) {
    if(volumeInfo == null) {
      return;
    }
    logger.debug("PlayerSourceManager", "onVolumeChanged in, volume = " + volumeInfo.getCurrentVolume());
    this.volumeInfo = volumeInfo;
    this.volumeChanged = true;
    if(this.dlnaManager.getCurrentPid() > 0) {
      this.sendEventMessage(this.dlnaManager.getCurrentPid(), 2008, null);
      this.dlnaManager.notifyVolumeChanged(volumeInfo);
    }
  }

  public final void releaseDevice() {
    DeviceManager deviceManager = this.deviceManager;
    if(deviceManager != null) {
      deviceManager.clearAllDeviceExceptDlna();
    }
  }

  public final boolean hasConnectedDevice() {
    DeviceManager deviceManager = this.deviceManager;
    return deviceManager == null ? false : deviceManager.getTargetDevice() != null;
  }

  public final boolean applyExtendInfo(final String key, final String value) {
    logger.info("PlayerSourceManager", "extend info key is " + key);
    if("UDID".equals(key)) {
      this.miracastManager2.setHwTvUdid(value);
      return this.deviceManager.setUdid(value);
    }
    return false;
  }

  public final void clearAllInfo(final int pid) {
    logger.debug("PlayerSourceManager", "clsAllInfo");
    synchronized(this.mediaInfo) {
      if(this.mediaInfo.getCurrClientPid() == pid) {
        this.mediaInfo.clsAllMediaInfo();
      }
    }
    this.positionInfo.setTrackURI(null);
    this.volumeInfo.setCurrentVolume(-1);
  }

  public final boolean isConnected(final int pid) {
    logger.debug("PlayerSourceManager", "isConnected in, mCurrentDisplayState = " + this.miracastStatus);
    if(this.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
      return true;
    }
    if(this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_RTSP_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM) {
      if(this.deviceManager == null) {
        return false;
      }
      RemoteDeviceInfo target = this.deviceManager.getTargetDevice();
      if(target != null) {
        if(target.isCastPlus()) {
          return this.torriNiaManager.isSessionReady(Process.myPid());
        }
        if(target.isDmr()) {
          Context context = this.context;
          boolean isDesktopMode = CastUtils.isDesktopMode;
          if("com.hihonor.dmsdp".equals(UtilTools.getProcessName(context, pid))) {
            return false;
          }
        }
        return true;
      }
    }
    return false;
  }

  public final void forwardTorriNiaInfo(final int pid, final RemoteCtrlEventProcessor remoteCtrlEventProcessor, final String pkgName) {
    if(this.torriNiaManager == null) {
      return;
    }
    this.torriNiaManager.setRemoteCtrlEventProcessor(pid, remoteCtrlEventProcessor, pkgName);
  }

  public final void applyColorSet(final ColorSet colorSet) {
    if(this.serviceManager != null) {
      this.serviceManager.applyColorSet(colorSet);
    }
  }

  public final boolean isConnectedTo(final RemoteDeviceInfo device) {
    if(this.deviceManager == null) {
      return false;
    }
    RemoteDeviceInfo target = this.deviceManager.getTargetDevice();
    if(target == null) {
      return false;
    }
    if(!target.equals(device)) {
      boolean sameDevice = true;
      if(device.getDeviceId() != null && target.getDeviceId() != null) {
        if(device.getDeviceName() != null && target.getDeviceName() != null) {
          if(!device.getDeviceId().equals(target.getDeviceId()) || !device.getDeviceName().equals(target.getDeviceName())) {
            sameDevice = false;
          }
          if(!sameDevice) {
            return false;
          }
        }
        else {
          logger.info("PlayerSourceManager", "device name is null");
          return false;
        }
      }
      else {
        logger.info("PlayerSourceManager", "device indication is null");
        return false;
      }
    }
    logger.debug("PlayerSourceManager", "isConnected is true");
    return true;
  }

  public final boolean setRepeatMode(final int pid, final ERepeatMode repeatMode) {
    if(this.isCastPlusAppStreamConnected(pid)) {
      return this.torriNiaManager.setRepeatMode(pid, repeatMode);
    }
    logger.error("PlayerSourceManager", "setRepeatMode failed because mTorriNiaManager is null or not connected");
    return false;
  }

  public final void setMiracastAudioEnabled(final boolean enabled) {
    if(this.miracastManager2 != null) {
      PlayerSourceManager.audioEnabled = enabled;
    }
  }

  public final boolean isWaitingConfirm() {
    return this.deviceManager == null ? false : this.deviceManager.getCustomizedDevice() != null && this.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM;
  }

  public final void setServiceHandle(final Handler handler) {
    logger.debug("PlayerSourceManager", "setServiceHandle in");
    this.serviceHandler = handler;
  }

  public final boolean connectDevice(final int pid, final ConnectInfo connectInfo, final String pkgName) {
    if(connectInfo != null && connectInfo.getProjectionDevice() != null) {
      String versionName = "";
      try {
        if(this.context.getPackageManager() != null) {
          versionName = this.context.getPackageManager().getPackageInfo(this.context.getPackageName(), 16384).versionName;
        }
      }
      catch(PackageManager.NameNotFoundException unused_ex) {
        logger.warn("PlayerSourceManager", "getPackageInfo failed, no such application");
      }
      int deviceType = connectInfo.getProjectionDevice().getDeviceType();
      int deviceSubType = connectInfo.getProjectionDevice().getDeviceSubtype();
      if(deviceType == 5) {
        Logger logger0 = logger;
        StringBuilder stringBuilder0 = new StringBuilder("connectDevice deviceType:");
        stringBuilder0.append(deviceType);
        stringBuilder0.append(",deviceSubType:");
        stringBuilder0.append(deviceSubType);
        stringBuilder0.append(",and record process to report.");
        logger0.debug("PlayerSourceManager", stringBuilder0.toString());
        ProcessReportUtil.setEntryExist(true);
        if(deviceSubType == 0) {
          ProcessReportUtil.getDfxEntry().setBusinessType(ApDfxConstants.BusinessType.PHONE_PC_COLLABORATION.getValue());
          PerformanceStats.getInstance().setMode(1);
          DeviceStatistics.getInstance().setMode(1);
        }
        else if(deviceSubType == 51) {
          ProcessReportUtil.getDfxEntry().setBusinessType(ApDfxConstants.BusinessType.PHONE_PAD_COLLABORATION.getValue());
          PerformanceStats.getInstance().setMode(0);
          DeviceStatistics.getInstance().setMode(0);
        }
        ProcessReportUtil.getDfxEntry().setInitConnStartTime(System.currentTimeMillis());
        ProcessReportUtil.getDfxEntry().setE2eStartTime(System.currentTimeMillis());
        ProcessReportUtil.getDfxEntry().setLocalType(ApDfxConstants.LocalType.SOURCE.getValue());
      }
      else {
        Logger logger1 = logger;
        StringBuilder stringBuilder1 = new StringBuilder("connectDevice deviceType:");
        stringBuilder1.append(deviceType);
        stringBuilder1.append(",and noNeedReport.");
        logger1.debug("PlayerSourceManager", stringBuilder1.toString());
        ProcessReportUtil.setEntryExist(false);
      }
      Context context = this.context;
      boolean isDesktopMode = CastUtils.isDesktopMode;
      String callerPackage = UtilTools.getProcessName(context, pid);
      logger.info("PlayerSourceManager", LogMessages.concatFour("ZenraVik ", versionName, " connectDevice, callerPackage: ", callerPackage));
      TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "connectDevice", "WLAN\u7F51\u7EDC\u8FDE\u63A5\u4F20\u9001\u6570\u636E");
      ProjectionDevice projectionDevice = connectInfo.getProjectionDevice();
      int flag = (projectionDevice.getDeviceType() == 101 ? 101 : 0);
      this.deviceFlag = flag;
      if(flag == 101) {
        if(projectionDevice.getCapability() == 1) {
          this.deviceManager.setUdid(projectionDevice.getIndication());
          this.miracastManager2.setHwTvUdid(projectionDevice.getIndication());
          this.deviceFlag = 0;
          this.deviceManager.setNeedConnectDevice(projectionDevice);
          this.releaseDevice();
          this.sendScanRequest(pid, 0, false);
          this.connectionTimeoutHandler.removeMessages(0);
          this.connectionTimeoutHandler.sendEmptyMessageDelayed(0, 30000L);
          return true;
        }
        if((projectionDevice.getCapability() & 0x30) != 0 && !UtilTools.isDisclaimerAgreed(this.context) && (projectionDevice.getCapability() & 0x2000) == 0) {
          this.privacyDeclaration(false, pid, 0, connectInfo);
          return true;
        }
      }
      RemoteDeviceInfo connectingDevice = this.findDevice(pid, projectionDevice, pkgName);
      if(connectingDevice == null) {
        logger.error("PlayerSourceManager", "connectingDevice is null");
      }
      else {
        connectingDevice.setProjectionScene(projectionDevice.getProjectionScene());
        this.scheduleConnectDevice(pid, connectingDevice, callerPackage, connectInfo.getProjectionMode());
        return true;
      }
    }
    else {
      logger.error("PlayerSourceManager", "connInfo or projectionDevice is null");
    }
    return false;
  }

  public final boolean isDisplayConnected() {
    logger.debug("PlayerSourceManager", "isDisplayConnected in, mCurrentDisplayState = " + this.miracastStatus);
    return this.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
  }

  public final boolean isDisplayConnecting() {
    logger.debug("PlayerSourceManager", "isDisplayConnecting in, mCurrentDisplayState = " + this.miracastStatus);
    if(this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_RTSP_CONNECTING && this.miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM) {
      if(this.deviceManager == null) {
        return false;
      }
      RemoteDeviceInfo target = this.deviceManager.getTargetDevice();
      return target != null && target.isCastPlus() ? this.torriNiaManager.isCastSession(Process.myPid()) : false;
    }
    return true;
  }

  public final void setUsingCapability(final int pid, final int usingCapability) {
    if(!this.sessionMap.containsKey(pid)) {
      logger.info("PlayerSourceManager", LogMessages.concatIntPair("setUsingCapability pid = ", pid, ", usingCapability = ", usingCapability));
      this.sessionMap.put(pid, usingCapability);
    }
  }

  public final boolean setVolume(final int pid, final int volume) {
    logger.info("PlayerSourceManager", "setVolume in " + volume);
    // When this process itself is app-stream casting and the caller is the current pid, the volume
    // goes through this process's own session. The caller's own TorriNia session comes next, and
    // DLNA is the fallback.
    if(this.isCastPlusAppStreamConnected(Process.myPid()) && this.isCurrentPid(pid)) {
      return this.torriNiaManager.castSetVolume(Process.myPid(), volume);
    }
    if(this.isCastPlusAppStreamConnected(pid)) {
      if(this.torriNiaManager.castSetVolume(pid, volume)) {
        logger.info("PlayerSourceManager", "setVolume TorriNiaDevice success");
        return true;
      }
      logger.error("PlayerSourceManager", "setVolume TorriNiaDevice failed");
      return false;
    }
    DlnaControllerManager dlnaManager = this.dlnaManager;
    if(dlnaManager != null) {
      return dlnaManager.setVolume(pid, volume);
    }
    return false;
  }

  public final boolean isSpecialDevice() {
    RemoteDeviceInfo target = this.deviceManager.getTargetDevice();
    return target == null ? false : target instanceof HonorDevice;
  }

  public final boolean setVolumeMute(final int pid, final boolean isMute) {
    logger.info("PlayerSourceManager", "setVolumeMute in, callingPid: " + pid + ", isMute: " + isMute);
    if(this.isCastPlusAppStreamConnected(pid)) {
      return this.torriNiaManager.castSetVolumeMute(pid, isMute);
    }
    logger.error("PlayerSourceManager", "mTorriNiaManager is null or torrinia not connected");
    return false;
  }

  public final String getDlnaInfo(final String filePath) {
    DlnaControllerManager dlnaManager = this.dlnaManager;
    if(dlnaManager == null) {
      return null;
    }
    // The engine restarts only when it is neither starting nor started. Message 11 is removed first so
    // it does not fire against the new start.
    if(!dlnaManager.isStarting() && !this.dlnaManager.isDlnaStarted()) {
      logger.debug("PlayerSourceManager", "dlna stack is not start, restart engine now");
      this.connected = false;
      this.messageHandler.removeMessages(11);
      this.startEngine();
    }
    // Wait up to three seconds for the DLNA stack to come up.
    int attemptsLeft = 3;
    while(!this.dlnaManager.isDlnaStarted()) {
      SystemClock.sleep(1000L);
      --attemptsLeft;
      if(attemptsLeft <= 0) {
        break;
      }
    }
    this.dlnaManager.isDlnaStarted();
    return this.dlnaManager.convertFilePathToDmsUrl(filePath);
  }

  public final boolean isWorkerRunning() {
    DelayConnectThread workerThread = this.workerThread;
    return workerThread == null ? false : workerThread.isRunning();
  }

  public final void startDisclaimerActivity(final int scanDeviceType, final int callingPid, final ConnectInfo connectInfo) {
    Intent intent = new Intent(this.context, DisclaimerUniformActivity.class);
    intent.setFlags(0x14000000);
    intent.putExtra("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", scanDeviceType);
    intent.putExtra("com.hihonor.zenravik.extra.EXTRA_CALLING_PID", callingPid);
    intent.putExtra("com.hihonor.zenravik.extra.EXTRA_CONNECT_INFO", connectInfo);
    try {
      this.context.startActivity(intent);
    }
    catch(ActivityNotFoundException unused_ex) {
      logger.error("PlayerSourceManager", "DisclaimerUniformActivityNotFoundException");
    }
  }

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
            RemoteDeviceInfo target = deviceManager.getTargetDevice();
            if (target != null && target.isDmr()) {
                dlnaManager.stopSyncDevice(target.getDmrDevice());
            }
            setTargetDevice(null);
            deviceManager.clear();
        }

        miracastManager2.removeDevConnStateListener();
        dlnaManager.removeConnectionStateListener();

        if (apInitialized && apReceiver != null) {
            try {
                context.unregisterReceiver(apReceiver);
            } catch (IllegalArgumentException e) {
                logger.debug("PlayerSourceManager", "unregisterApReceiver IllegalArgumentException");
            }
            apInitialized = false;
            apReceiver = null;
        }

        messageHandler.removeMessages(11);
        miracastManager2.removeStateCallback(this);
        torriNiaManager.removeListener(playerEventListener);
        networkManager.unregisterListener(networkListener);

        miracastManager2.deInit();

        welinkManager.stopDiscovery();//停止welink

        torriNiaManager.deInit();
        castStateManager.unregister();
        serviceManager.unregisterListener();
        SuperDeviceManager.getInstance().deInit();
        // 注销内折监听
        logger.debug("PlayerSourceManager", "unregisterVerticalInwardFoldListener in");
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
        if (powerKitHelper != null) {
            powerKitHelper.releaseResource();
        }
        powerKitHelper = null;
        executor.execute(new Runnable() {
            /**
             * 要执行的操作
             */
            @Override
            public void run() {
                long beginTime = System.currentTimeMillis();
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
        kitHandler.sendEmptyMessage(1);

        synchronized (mediaInfo) {
            mediaInfo.clsAllMediaInfo();
        }

        positionInfo.setTrackURI(null);
        volumeInfo.setCurrentVolume(-1);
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
            RemoteDeviceInfo target = deviceManager.getTargetDevice();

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
        deviceListIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        deviceListIntent.putExtra("com.hihonor.zenravik.extra.SCAN_DEVICE_TYPE", scanConfigInfo.getScanType());
        deviceListIntent.putExtra("com.hihonor.zenravik.extra.EXTRA_CALLING_PID", currentPid);
        context.startActivity(deviceListIntent);
    }

    /**
     * Refreshes the Wi-Fi P2P state on its own thread before a scan, while the privacy check runs
     * on the calling thread.
     */
    static final class DeviceRefreshTask implements Runnable {
        private final PlayerSourceManager manager;

        DeviceRefreshTask(PlayerSourceManager manager) {
            this.manager = manager;
        }

        @Override
        public final void run() {
            if (manager.networkManager != null) {
                manager.networkManager.refreshWifiP2pInfo();
            }
        }
    }

    /**
     * True while a Miracast link is being set up or is up, a DLNA protocol is active, or any target
     * device is set.
     */
    public final boolean isCasting() {
        return isSpecificBusinessInProcess(0) || isDlnaProtocolActive() || hasConnectedDevice();
    }

    /**
     * Stops the DLNA and mirror engines once the service has been idle.
     */
    public final void stopDlnaMirror() {
        logger.debug("PlayerSourceManager", "stopDlnaMirror in");
        stopEngine();
    }

    /**
     * A type 7 Cast+ device went away: the app stream it carried and the target are released, as
     * disconnectAsync does after its own TorriNia disconnect.
     */
    static void releaseTorriNiaSession(PlayerSourceManager manager) {
        if (manager.appStreamPid > 0) {
            manager.clearAllInfo(manager.appStreamPid);
            resetPlayState(manager);
        }
        manager.setTargetDevice(null);
    }

    /**
     * Same reset as a Miracast disconnect: the reported protocol goes back to "UNKNOW", so the
     * next connection is not reported as a switch, and -1 means no connected pid.
     */
    static void clearConnectionState(PlayerSourceManager manager) {
        manager.currentDeviceName = "UNKNOW";
        manager.connectType = "UNKNOW";
        manager.connectedPid = -1;
    }

    /**
     * Message 17: the Cast+ ability of the device did not show up in time, so the device is
     * connected over Miracast instead.
     */
    static void handleConnectTimeout(PlayerSourceManager manager, RemoteDeviceInfo device, String callerPackage,
        EProjectionMode mode) {
        logger.info("PlayerSourceManager", "wait ability of Cast+ timeout, connect by miracast");
        manager.connectDevice(device, callerPackage, mode, EProjectionProtocol.MIRACAST);
    }

    /**
     * The waiting Miracast device has been handed to the connect, so a later P2P idle does not
     * connect it again.
     */
    static void handleMiracastConnectStarted(PlayerSourceManager manager) {
        manager.currentPlayer = null;
    }

    /**
     * The DLNA device is gone while no Miracast link is up, so the target is cleared.
     */
    static void notifyDlnaDisconnected(PlayerSourceManager manager) {
        manager.setTargetDevice(null);
    }

    private void startDlnaTask() {
        dlnaTask = new DlnaStartTask().execute(new Void[0]);
    }

    /**
     * The DLNA stack listens to network changes while it starts over P2P.
     */
    private void notifyDlnaStarting() {
        dlnaManager.startNetworkListening();
    }

    static void refreshSessionCode() {
        logger.debug("PlayerSourceManager", "session code is " + (sessionCode == null ? "null" : "refreshed"));
    }

    /**
     * connected holds whether the screen is off; checkEngineExit acts only while it is set.
     */
    static void onScreenOffStart(PlayerSourceManager manager) {
        manager.connected = true;
    }

    static void cancelSleepTimer(PlayerSourceManager manager) {
        manager.messageHandler.removeMessages(11);
    }

    static void scheduleSleepTimer(PlayerSourceManager manager, int delay) {
        manager.scheduleExitEngine(100001, delay);
    }

    /**
     * The deferred scan is about to run, so a later AP broadcast does not start it again.
     */
    static void onApInitialized(PlayerSourceManager manager) {
        manager.apWaiting = false;
    }

    static void onScanStarted(PlayerSourceManager manager) {
        manager.isScanning = true;
    }

    /**
     * The app stream has ended: no pid owns it and no seek or position report is pending.
     */
    static void resetPlayState(PlayerSourceManager manager) {
        manager.appStreamPid = 0;
        manager.pendingSeek = false;
        manager.positionReportEnabled = false;
    }

    static void clearSeekState(PlayerSourceManager manager) {
        manager.pendingSeek = false;
    }

    /**
     * Position events (2004) are sent from onSeekComplete once playback has started.
     */
    static void startPositionTimer(PlayerSourceManager manager) {
        manager.positionReportEnabled = true;
    }
}
