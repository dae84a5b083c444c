package com.hihonor.android.zenravik.player;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.connection.ConnectionManager;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.hihonor.android.net.wifi.WifiManagerEx;
import com.hihonor.android.os.UserHandleEx;

import control.CastController;
import zenravik.util.CastUtils;
import zenravik.util.Logger;
import device.TorriNiaDevice;
import projection.HonorDevice;
import app.logging.LogMessages;
import nearby.NearbyManager;
import app.reflect.ReflectDisplayManager;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.ReporterUtil;
import app.util.UtilTools;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central coordinator for projection. It receives DLNA player state, sync failures, Miracast state
 * and device events, and chooses a route for each device: DLNA over WLAN or P2P, Miracast, or
 * Cast+/TorriNia. Static helpers read the single instance held in instance.
 */
public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback,
        DeviceManager.DeviceListener {
    static Logger logger = Logger.getInstance();

    private static PlayerSourceManager instance = null;

    private AsyncTask primaryTask;

    private AsyncTask secondaryTask;

    private String playUrl;

    private WifiP2pManager wifiP2pManager;

    private BroadcastReceiver apReceiver;

    private Context context;

    private ConfigInfo configInfo;

    DeviceManager deviceManager;

    private NetworkMgr networkManager;

    private int activePid = -1;

    private WifiP2pManager.Channel p2pChannel = null;

    private boolean apInitialized = false;

    private ReflectDisplayManager currentDevice = null;

    private List listeners = Collections.synchronizedList(new ArrayList(10));

    private final Map deviceMap = Collections.synchronizedMap(new HashMap(10));

    private MediaStateListener networkListener = new MediaStateListener();

    private PositionInfo positionInfo = new PositionInfo();

    private boolean isActive = false;

    private boolean pendingFlag = false;

    private int playCount = 0;

    private ETransportState transportState = ETransportState.STOPPED;

    private int playRate = 1;

    private int appStreamPid = 0;

    private boolean pushPending = false;

    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();

    private int mirrorCount = 0;

    private HwMiracastStateCallback.EMiracastStatus miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;

    /**
     * -1 means no connected pid. The same holds for activePid and waitingPid.
     */
    private int connectedPid = -1;

    private int waitingPid = -1;

    private EProjectionMode projectionMode = EProjectionMode.MIRROR;

    private DeviceInfo2 waitingDevice = null;

    private String connectType = "UNKNOW";

    private String currentDeviceName = "UNKNOW";

    private long connectStartTime = 0;

    private int deviceFlag = 0;

    private boolean apWaiting = false;

    private EngineHandler messageHandler = new EngineHandler();

    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();

    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();

    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();

    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();

    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();

    private CastController castController = CastController.getInstance();

    private PlaybackManager playbackManager = PlaybackManager.getInstance();

    private ConnectionManager connectionManager = ConnectionManager.getInstance();

    private EventReporter eventReporter = EventReporter.getInstance();

    public interface ConnectionCallback {
        void onConnectFailed(String reason);

        void onProjectionStateChanged(boolean isProjecting);

        void onDisconnected(String reason);

        void onDeviceConnected(DeviceInfo2 device);

        void onDeviceDisconnected(DeviceInfo2 device);

        void onConnectingDevice(DeviceInfo2 device);

        void onDeviceError(DeviceInfo2 device, String message);

        void onReset();
    }

    /**
     * startTime is set in onPreExecute and read in onPostExecute to log how long engine startup
     * took. isStarting is cleared only after all engines start.
     */
    private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0L;

        DlnaStartTask() {}

        @Override
        protected final Void doInBackground(Void... params) {
            PlayerSourceManager sourceManager = PlayerSourceManager.this;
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
     * 0 means no app stream pid is recorded, so then no pid ever matches.
     */
    private boolean isCurrentPid(int pid) {
        return appStreamPid != 0 && pid == appStreamPid;
    }

    /**
     * Checks the disclaimer before any scan. When it is not agreed, or the hotspot is on, this
     * returns without scanning.
     */
    private void privacyDeclaration(boolean isScan, int pid, int type, ConnectInfo connectInfo) {
        logger.debug("PlayerSourceManager", "privacy declaration in.");
        this.pendingFlag = isScan;
        this.activePid = type;
        boolean isAgreed = UtilTools.isDisclaimerAgreed(this.context);
        String processName = UtilTools.getProcessName(this.context, pid);
        miracastManager.setIsUserAgreeDisclaimer(isAgreed);
        // The dmsdp process is never shown the dialog, even without agreement.
        if (!isAgreed && !"com.hihonor.dmsdp".equalsIgnoreCase(processName)) {
            miracastManager.onEventUpdate(3500, "NOTICE_DIALOG_SHOW");
            // Message 15 carries type, pid and connectInfo so the scan request can be handled
            // after the dialog.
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
            miracastManager.setMsdpPid(pid);
        }
        miracastManager.onEventUpdate(3501, "NOTICE_DIALOG_NOT_SHOW");
        WifiManager wifiMgr = (WifiManager) this.context.getSystemService("wifi");
        if (wifiMgr != null && WifiManagerEx.isWifiApEnabled(wifiMgr)) {
            logger.info("PlayerSourceManager", "wifiAp is opening, we should close it now");
            WifiManagerEx.stopSoftAp(wifiMgr);
            // apWaiting records that the scan was put off because the hotspot was being stopped.
            this.apWaiting = true;
            return;
        }
        // The P2P channel must exist before refreshing. If initialize returns null, no scan is
        // started.
        p2pChannel = wifiP2pManager.initialize(this.context, context.getMainLooper(), null);
        if (null != p2pChannel) {
            logger.error("PlayerSourceManager", "privacyDeclaration WIFI initialize success, we will start scan");
            deviceManager.refreshDevice(type, isScan);
        }
    }

    /**
     * When cast+ is not enabled, the protocol is forced to Miracast. If the device lacks the
     * requested ability, a placeholder target is stored and the call returns without connecting.
     */
    private void connectDevice(DeviceInfo2 hwTv, String name, EProjectionMode mode, EProjectionProtocol protocol) {
        logger.info("PlayerSourceManager", "now is connecting hwTv:" + hwTv);
        if (!CastUtils.isCastFeatureEnabled) {
            logger.info("PlayerSourceManager", "source prop doesn't cast+ .");
            protocol = EProjectionProtocol.MIRACAST;
        }

        // hwTv must be a HonorDevice, otherwise this cast throws ClassCastException.
        HonorDevice honorDevice = (HonorDevice) hwTv;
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

            // The name is kept in playUrl because the actual connect happens later, from message
            // 17.
            playUrl = name;
            Message msg = messageHandler.obtainMessage();
            msg.what = 17;
            msg.obj = hwTv;
            Bundle data = new Bundle();
            data.putParcelable("PROJECTION_MODE", mode);
            msg.setData(data);
            // Removing the pending message first keeps at most one message 17 queued, so repeated
            // calls push the retry back by 1 s instead of stacking.
            messageHandler.removeMessages(17);
            messageHandler.sendMessageDelayed(msg, 1000L);
            return;
        }

        if (!honorDevice.isMiracast() && protocol == EProjectionProtocol.MIRACAST) {
            // Listeners hear about the connecting device before the toast and the timers.
            for (ConnectionCallback callback : (List<ConnectionCallback>) instance.listeners) {
                callback.onConnectingDevice((HonorDevice) hwTv);
            }
            UtilTools.showToast(context, 1004);
            ProjectionDevice needConnectDevice =
                    new ProjectionDevice(honorDevice.getDeviceName(), honorDevice.getDeviceId(),
                            honorDevice.getPriority(), 1, 2);
            deviceManager.setNeedConnectDevice(needConnectDevice);
            sendDelayedMessage(handler, 0, 30000L);
            sendDelayedMessage(handler, 2, 1000L);
            return;
        }

        boolean result = connectHonorDevice(honorDevice, name, mode, protocol);
        logger.info("PlayerSourceManager", result ? "connect honor device success" : "connect honor device fail");
    }

    /**
     * Returns false when deviceInfo2 is null. Sync with the previous target's DMR is stopped, and
     * its position is carried into positionInfo.
     */
    static boolean playDevice(PlayerSourceManager playerSourceManager, int pid, HwMediaInfo mediaInfo,
                              ProjectionDevice projectionDevice, DeviceInfo2 deviceInfo2) {
        boolean success = false;
        if (deviceInfo2 == null) {
            logger.warn("PlayerSourceManager", "playDevice is null");
            return false;
        }
        DeviceInfo2 previousDevice = playerSourceManager.deviceManager.getTargetDevice();
        if (previousDevice != null && previousDevice.getDmrDevice() != null) {
            IRemoteDmrDevice dmrDevice = previousDevice.getDmrDevice();
            DlnaControllerManager.stopSyncDevice(dmrDevice);
            playerSourceManager.positionInfo.setRelTime(mediaInfo.getPosition());
        }

        // The media info is copied under its own lock so readers never see a half-updated title or
        // MIME type.
        synchronized (playerSourceManager.mediaInfo) {
            playerSourceManager.mediaInfo.setAllMediaInfo(pid, mediaInfo, false);
            playerSourceManager.mediaInfo.setMimeType(mediaInfo.getMimeType());
            playerSourceManager.mediaInfo.setTitle(mediaInfo.getTitle());
        }

        ReporterUtil.doReportConnectEvent(playerSourceManager.context, deviceInfo2, true);
        success = playerSourceManager.pushMedia(pid, mediaInfo);
        if (success) {
            // The target device is read again here, after the push, and onMediaPushed runs only on
            // success.
            playerSourceManager.onMediaPushed(pid, playerSourceManager.deviceManager.getTargetDevice(),
                mediaInfo.getMediaInfoType());
        }
        LogMessages.infoConcatBool("Play out res=", success, logger, "PlayerSourceManager");
        return success;
    }

    /**
     * Returns false for a non-Cast+ device, so the caller must pick another route.
     */
    private boolean castToTorriNia(int playerPid, DeviceInfo2 deviceInfo2, EProjectionMode mode) {
        if (deviceInfo2.isCastPlus()) {
            logger.debug("PlayerSourceManager", "doCastingSync TorriNia device ");
            TorriNiaDevice torriNiaDevice = deviceInfo2.getCastPlusDevice();
            torriNiaDevice.setTimestamp(System.currentTimeMillis());
            if (configInfo != null) {
                torriNiaDevice.setSecret(configInfo.getAuthData());
                torriNiaDevice.setStatus(configInfo.getTriggerType());
                // configInfo is used once. Clearing it keeps its auth data out of later
                // connections.
                configInfo = null;
            }
            // Type 7 stops both scans before connecting and sets the target device. Other types
            // record connectedPid instead.
            if (torriNiaDevice.getDeviceType() == 7) {
                if (miracastManager2 != null) {
                    miracastManager2.stopScan();
                }
                torriNiaManager.stopDiscovery();
                torriNiaManager.connectDevice(torriNiaDevice, mode);
                setTargetDevice(deviceInfo2);
            } else {
                torriNiaManager.connectDevice(torriNiaDevice, mode);
                LogMessages.warnConcatInt("doCastingSync TorriNia device, pid ", playerPid, logger, "PlayerSourceManager");
                connectedPid = playerPid;
            }
            return true;
        }
        return false;
    }

    /**
     * The global setting is written before the broadcast, so receivers that read it see the new
     * value. Only holders of the permission receive it, for all users.
     */
    private void notifyUiStatusChanged(boolean isOpen) {
        logger.info("PlayerSourceManager", "notifyUIStatusChanged, isOpen = " + isOpen);
        Intent intent = new Intent("com.android.tv.settings.action.WIRELESS_VOTING_SCREEN");
        intent.putExtra("isOpen", isOpen);
        Settings.Global.putInt(context.getContentResolver(), "wireless_projection_state", isOpen ? 1 : 0);
        context.sendBroadcastAsUser(intent, UserHandleEx.ALL,
            "com.android.permission.zenravik_play_interface");
    }

    /**
     * The refresh runs on a new thread, while the privacy check runs on the calling thread. With
     * no deviceManager, nothing happens.
     */
    static void handleRefreshDeviceEvent(PlayerSourceManager sourceManager, boolean isScan, int pid, int type) {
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

    /**
     * Lookup order matters, and the first match wins. A Honor TV with deviceFlag 0 is looked up by
     * UDID, then capability bit 1 by address, bit 4 by UDN, then bits 16/32 as Cast+. For example,
     * caps 5 takes the address path, caps 6 the UDN path, and caps 2 returns null.
     */
    private DeviceInfo2 findDevice(int pid, ProjectionDevice pd, String name) {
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
        if (pd.isHonorTv() && deviceFlag == 0) {
            return deviceManager != null ? deviceManager.getHonorDeviceByUdid(addr) : null;
        }

        int caps = pd.getCapability();
        if ((caps & 1) == 1) {
            return findDisplayDeviceByAddress(addr);
        }

        if ((caps & 4) == 4) {
            if (!TextUtils.isEmpty(addr)) {
                for (DeviceInfo2 candidate : (CopyOnWriteArrayList<DeviceInfo2>) deviceManager.getDevices()) {
                    if (addr.equals(candidate.getUdn())) {
                        logger.info("PlayerSourceManager", "getMirrorDevByUdn out");
                        return candidate;
                    }
                }
                return null;
            }
            logger.info("PlayerSourceManager", "udn is null");
            return null;
        } else if ((caps & 48) != 0) {
            if (pd.getDeviceType() == 7) {
                String serial = pd.getIndication();
                if (!TextUtils.isEmpty(serial)) {
                    for (DeviceInfo2 candidate : (CopyOnWriteArrayList<DeviceInfo2>) deviceManager.getDevices()) {
                        if (candidate.getCastPlusDevice() != null
                                && serial.equals(candidate.getCastPlusDevice().getSerialNumber())) {
                            return candidate;
                        }
                    }
                }
                return null;
            }

            // A Cast+ device of any type other than 7 is built from the caller's data and is not
            // taken from the device list.
            TorriNiaDevice device = new TorriNiaDevice(pd.getDeviceType(), pid, pd.getDeviceName(), pd.getIndication(),
                    pd.getLocalIpAddress());
            device.setSerial(pd.getRemoteIpAddress());
            device.setSubDeviceType(pd.getDeviceSubtype());
            device.setCapability(pd.getCapability());
            device.setPayload(pd.getSessionKey());
            // deviceFlag is used once as the retry count and then reset to 0, so it affects only
            // this lookup.
            device.setRetryCount(deviceFlag);
            device.setMessage(name);
            deviceFlag = 0;
            // Wipe the session key held by the caller's device object
            if (pd.getSessionKey() != null) {
                byte[] bytes = new byte[pd.getSessionKey().length];
                pd.setSessionKey(bytes);
            }
            // A retry count of 101 yields the HonorDevice subclass, which
            // connectDevice casts to.
            return device.getRetryCount() == 101 ? new HonorDevice(device) : new DeviceInfo2(device);
        } else {
            LogMessages.debugConcatInt("capability is invalid : ", caps, logger, "PlayerSourceManager");
            return null;
        }
    }

    /**
     * A WLAN-ready device connects at once. Otherwise the device is registered, DLNA is started,
     * and message 1 follows in 5 s.
     */
    static void playOverWlan(PlayerSourceManager sourceManager, int pid, DeviceInfo2 deviceInfo, HwMediaInfo mediaInfo) {
        if (deviceInfo.isWlanDlnaReady()) {
            sourceManager.handleConnectDlna(pid, mediaInfo, deviceInfo);
        } else {
            sourceManager.registerDevice(4, mediaInfo, deviceInfo);
            sourceManager.startDlna();
            sendDelayedMessage(sourceManager.handler, 1, 5000L);
        }
    }

    private DeviceInfo2 findDisplayDeviceByAddress(String address) {
        if (TextUtils.isEmpty(address)) {
            logger.warn("PlayerSourceManager", "devAddr is null");
            return null;
        }
        for (DeviceInfo2 candidate : (CopyOnWriteArrayList<DeviceInfo2>) deviceManager.getDevices()) {
            if (address.equals(candidate.getAddress())) {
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
    static void playOverP2p(PlayerSourceManager sourceManager, int pid, DeviceInfo2 deviceInfo, HwMediaInfo mediaInfo) {
        if (deviceInfo.isP2pDlnaReady()) {
            sourceManager.handleConnectDlna(pid, mediaInfo, deviceInfo);
        } else if ((sourceManager.miracastStatus = sourceManager.miracastManager2.getStatus())
                != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                && !sourceManager.torriNiaManager.isConnecting(android.os.Process.myPid())) {
            if (sourceManager.miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
                logger.debug("PlayerSourceManager", "start dlna over p2p protocol stack");
                sourceManager.registerDevice(8, mediaInfo, deviceInfo);
                sourceManager.startDlnaOverP2p();
                sendDelayedMessage(sourceManager.handler, 1, 5000L);
            } else if (sourceManager.torriNiaManager.isConnected(android.os.Process.myPid())) {
                if (deviceInfo.getCastPlusDevice() == null) {
                    logger.warn("PlayerSourceManager", "cast+ is connected, but torrinia device is null");
                } else if (NearbyManager.getInstance().getConnectInfo() == null) {
                    logger.warn("PlayerSourceManager", "cast+ is connected, but no connect info");
                } else if ("P2P".equals(NearbyManager.getInstance().getConnectInfo().getType().name())) {
                    logger.debug("PlayerSourceManager", "nearby start dlna over p2p");
                    sourceManager.registerDevice(8, mediaInfo, deviceInfo);
                    sourceManager.startDlnaOverP2p();
                    sendDelayedMessage(sourceManager.handler, 1, 5000L);
                }
            } else {
                // No link exists yet, so Miracast is started with a 30 s message 0 scheduled.
                sourceManager.connectMiracast(deviceInfo, UtilTools.getProcessName(sourceManager.context, pid), 16);
                sendDelayedMessage(sourceManager.handler, 0, 30000L);
            }
        } else {
            logger.debug("PlayerSourceManager", "miracast or torrinia is connecting, waiting connected");
        }
    }

    /**
     * A zero-sized overlay view is added and removed at once on the display context, so nothing
     * stays on screen. BadToken and IllegalArgument failures are logged only.
     */
    static void refreshPhoneView(PlayerSourceManager sourceManager) {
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
            // The inner URI is percent-encoded so it stays a single query value. UTF-8 is always
            // supported, so the catch should not run.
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

    /**
     * Resets the waiting state to the field defaults: no device, pid -1, MIRROR mode.
     */
    static void clearWaitingDevice(PlayerSourceManager sourceManager) {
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
        logger.info("PlayerSourceManager", "disconnectWeLink in");
        // Acts only when a WeLink external display is connected.
        if (welinkManager == null || !HwWelinkManager.isExtDisplayConnected()) {
            return;
        }

        Settings.Global.putInt(context.getContentResolver(), "wireless_projection_state", 1);
        launchWeLink(context);
    }

    // Reports a device switch when the connected device name changes from a known one
    private void updateDeviceName(String deviceName) {
        this.currentDeviceName = deviceName;
        // The initial "UNKNOW" suppresses the first report, and the same name is never reported
        // twice. For example, UNKNOW to TV-A gives no report, while TV-A to TV-B reports TV-A to
        // TV-B. A null deviceName throws here.
        if (!deviceName.equals(connectType) && !"UNKNOW".equals(connectType)) {
            ReporterUtil.doSwitchConnectEventReporter(context, connectType, this.currentDeviceName);
        }
        connectType = this.currentDeviceName;
    }
}
