package com.hihonor.android.zenravik.player;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.database.ConnectionRecord2;
import app.database.DataBaseManager;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.ReportInfo;
import app.torrinia.reporter.ReporterUtil;
import app.keys.HwReflectUtil;
import app.logging.LogMessages;
import app.reflect.ReflectDisplayManager;
import zenravik.linkspeed.LinkSpeedManager;
import zenravik.util.CastUtils;
import zenravik.util.TorriNiaAuthLogger;
import zenravik.util.Logger;
import zenravik.util.TimeUtils;
import projection.HonorDevice;

import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.miracast.MiracastDisplay;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.zenravik.netwrokmgr.WifiEngine;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central source-side coordinator. It turns Miracast status changes into listener callbacks,
 * reports and connection records, and routes playback commands to either the DLNA controller or
 * the stream manager.
 */
public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback, DeviceManager.DeviceListener
{
    private static final String SOURCE_MIRACAST = "MIRACAST";

    static Logger logger = Logger.getInstance();

    /**
     * Static, so the value is shared by every instance; it decides whether a drop while waiting
     * for confirmation counts as a failure.
     */
    private static boolean audioEnabled = true;

    /**
     * Static and shared; passed to listeners when confirmation is requested.
     */
    private static String sessionCode;

    private String playUrl;

    private WifiP2pManager wifiP2pManager;

    private int activePid = -1;

    private boolean apInitialized = false;

    private ReflectDisplayManager currentDevice = null;

    private int deviceStatus;

    /**
     * A synchronized list; adding and iterating may happen on different threads.
     */
    private List<ConnectionCallback> listeners = Collections.synchronizedList(new ArrayList<>(10));

    private final Map sessionMap = Collections.synchronizedMap(new HashMap(10));

    private PositionInfo positionInfo = new PositionInfo();

    private VolumeInfo volumeInfo = new VolumeInfo();

    /**
     * While true, getVolume returns the cached value instead of querying the DLNA controller.
     */
    boolean volumeChanged = false;

    private int deviceSize = 0;

    private Handler serviceHandler = null;

    private boolean pendingFlag = false;

    private int mediaType = 1;

    private Context context;

    private boolean isScanning = false;

    DeviceManager deviceManager;

    private DelayConnectThread workerThread = null;

    private DataBaseManager deviceStatusManager = null;

    private BroadcastReceiver apReceiver;

    private ConfigInfo configInfo;

    private NetworkMgr networkManager;

    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();

    private int retryCount = 0;

    /**
     * Starts as disconnected; onStatusChanged compares incoming states against this value.
     */
    private HwMiracastStateCallback.EMiracastStatus miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;

    private EProjectionMode projectionMode = EProjectionMode.MIRROR;

    private String connectType = "UNKNOW";

    private String currentDeviceName = "UNKNOW";

    /**
     * Volatile because the background task clears it on a worker thread.
     */
    private volatile boolean isStarting = false;

    private long connectStartTime = 0L;

    private long connectDuration = 0L;

    private DeviceEventHandler eventHandler = null;

    private EngineHandler messageHandler = new EngineHandler();

    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();

    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();

    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();

    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();

    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();

    private LinkSpeedManager castStateManager = LinkSpeedManager.getInstance();

    private AllConnectManager castNotifier = AllConnectManager.getInstance();

    private EventReporter castPlusManager = EventReporter.getInstance();

    @Override
    public final void onStatusChanged(final MiracastDisplay paramMiracastDisplay, final HwMiracastStateCallback.EMiracastStatus paramEMiracastStatus) {
        logger.debug("PlayerSourceManager", "onConnectStatus, preState=" + miracastStatus + ", curState=" + paramEMiracastStatus);
        // dispatched on the declaration order of the status enum
        switch (paramEMiracastStatus.ordinal()) {
            case 0: {
                // disconnected
                if (deviceManager == null)
                {
                    // With no device manager, only the state is reset; no listener is told, and
                    // the steps at the end of this case still run.
                    miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
                    logger.debug("PlayerSourceManager", "onConnectStatusDisconnect in, retun EMIRACAST_STATUS_DISCONNECTED");
                } else {
                    DeviceInfo2 localDeviceInfo = deviceManager.getTargetDevice();
                    // Because && binds tighter than ||, audioEnabled gates only the
                    // waiting-confirm branch; a drop from the connecting state is treated as a
                    // failed connection whatever audioEnabled holds.
                    if (miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING
                            || miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM && audioEnabled)
                    {
                        // Failure is reported and the target is cleared only when the engine did
                        // not request the disconnect itself; a requested disconnect still notifies
                        // listeners below.
                        if (localDeviceInfo != null && miracastManager2 != null && !miracastManager2.isDisconnectRequested())
                        {
                            String irrReason;
                            // In the connecting stage the engine supplies the reason for the
                            // display's port; otherwise the drop happened while waiting for
                            // confirmation.
                            if (miracastStatus == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING) {
                                irrReason = MiraCastEngine.getIssueMessage(paramMiracastDisplay.getPort());
                            } else {
                                irrReason = "confirm timeout";
                            }
                            logger.debug("PlayerSourceManager", "miracast device connection failed, reason is " + irrReason);
                            ProjectionDevice projectionDevice = new ProjectionDevice(paramMiracastDisplay.getMacAddress(), paramMiracastDisplay.getDisplayName(), -1, 1, paramMiracastDisplay.getDeviceType());
                            miracastManager.onProjectionDeviceUpdate(3004, projectionDevice);
                            miracastManager.onDisplayEventReport(3004, -1, paramMiracastDisplay.getMacAddress(), paramMiracastDisplay.getDisplayName());
                            ReportInfo reportInfo = new ReportInfo();
                            reportInfo.setLastTime(localDeviceInfo.getUpdateTime());
                            reportInfo.setSessionActive(false);
                            reportInfo.setDeviceId(CastUtils.getDisplayAppName(playUrl));
                            reportInfo.setSessionId(playUrl);
                            reportInfo.setDeviceModel(SOURCE_MIRACAST);
                            reportInfo.setState(miracastManager2.getState());
                            reportInfo.setSourceName(irrReason);
                            reportInfo.setDebugMode(localDeviceInfo instanceof HonorDevice);
                            ReporterUtil.doConnectionStatusReporter(context, reportInfo);
                            deviceManager.setCustomizedDevice(null);
                            setTargetDevice(null);
                        }
                        // This uses the device read before the target was cleared above, so
                        // listeners still receive the device that failed.
                        if (localDeviceInfo != null)
                        {
                            for (ConnectionCallback callback : listeners)
                            {
                                callback.onConnectFailed(localDeviceInfo);
                            }
                        }
                        else
                        {
                            // A device is built from the display so listeners never receive null
                            // when no target is set.
                            DeviceInfo2 displayDevice = new DeviceInfo2();
                            displayDevice.setFromDisplay(paramMiracastDisplay);
                            for (ConnectionCallback callback : listeners)
                            {
                                callback.onConnectFailed(displayDevice);
                            }
                        }
                    }
                    logger.debug("PlayerSourceManager", "targetDevice = " + (localDeviceInfo == null ? "null" : localDeviceInfo));
                    // Only a Miracast target is cleared here, and any delayed connect for it is
                    // cancelled; targets of other kinds survive a Miracast disconnect.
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
                    // The state is reset only after the checks above, because they must read the
                    // state that was current before this disconnect arrived.
                    miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
                    logger.debug("PlayerSourceManager", "onConnectStatusDisconnect in, mCurrentDisplayState=" + miracastStatus);
                    if (dlnaManager.isDlnaOverP2pStarted())
                    {
                        stopDlnaPlayback();
                    }
                    AllConnectManager.notifyConnectStateChange(paramMiracastDisplay.getDisplayName(), 0);
                    AllConnectManager.unregister(paramMiracastDisplay.getDisplayName());
                    currentDeviceName = "UNKNOW";
                    connectType = "UNKNOW";
                    sendDelayedMessage(eventHandler, 306, 200L);
                }
                // These run on every disconnect, whether or not a device manager exists.
                castPlusManager.onMiracastDisconnected();
                SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadMiracast", 0, paramMiracastDisplay.getDisplayName(), 2);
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
                        // Same fallback as on disconnect: listeners get a device built from the
                        // display when there is no target.
                        DeviceInfo2 deviceInfo2 = new DeviceInfo2();
                        deviceInfo2.setFromDisplay(paramMiracastDisplay);
                        for (ConnectionCallback callback : listeners)
                        {
                            callback.onConnectingDevice(deviceInfo2);
                        }
                    }
                }
                if (miracastManager2 != null)
                {
                    miracastManager2.notifyConnecting();
                }
                castNotifier.register(paramMiracastDisplay.getDisplayName());
                AllConnectManager.notifyConnectStateChange(paramMiracastDisplay.getDisplayName(), 1);
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTING", "网络连接传送数据: Miracast connecting stage");
                // Case 0 relies on this state to decide whether a disconnect means the connection
                // failed.
                miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING;
                logger.debug("PlayerSourceManager", "onConnectStatus in EMIRACAST_STATUS_CONNECTING, mCurrentDisplayState=" + miracastStatus);
                SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadMiracast", 2, paramMiracastDisplay.getDisplayName(), 2);
                return;
            }
            case 2: {
                // connected
                if (deviceManager != null)
                {
                    DeviceInfo2 localDeviceInfo = deviceManager.getTargetDevice();
                    if (localDeviceInfo != null)
                    {
                        // Measured from connectStartTime to this callback; it is only logged when
                        // a target exists.
                        connectDuration = (System.currentTimeMillis() - connectStartTime);
                        logger.debug("PlayerSourceManager", "connect to " + HwReflectUtil.maskLastTwo(localDeviceInfo.getDeviceName()) + ", duration is " + connectDuration + "ms.");
                    }
                    for (ConnectionCallback callback : listeners)
                    {
                        callback.onAllDisconnected();
                    }
                    if (!CastUtils.isWfdPcMode)
                    {
                        sendDeviceInfoMessage();
                    }
                    String connTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis()));
                    if (deviceStatusManager != null)
                    {
                        int connStatus = deviceStatusManager.getConnectionStatus(paramMiracastDisplay.getDisplayName());
                        logger.debug("PlayerSourceManager", "miracast device connection success, lastConnTime is " + connTime);
                        LogMessages.debugAppendInt(LogMessages.buildWithInt("this device status=", connStatus, ", mDeviceStatus="), deviceStatus, logger, "PlayerSourceManager");
                        // A stored status of 1 is kept; any other stored value is replaced by
                        // deviceStatus. For example, stored 0 with deviceStatus 2 records 2, and
                        // stored 1 records 1.
                        int recordStatus = connStatus != 1 ? deviceStatus : connStatus;
                        ConnectionRecord2 localConnectionHistoryRecord = new ConnectionRecord2(paramMiracastDisplay.getMacAddress(), paramMiracastDisplay.getDisplayName(), connTime, recordStatus);
                        deviceStatusManager.saveConnectionRecord(localConnectionHistoryRecord);
                    }
                    if (castStateManager != null && miracastManager2 != null)
                    {
                        castStateManager.setP2pLinkInfo(miracastManager2.getLinkSpeed(), WifiEngine.isFiveGhzFrequency(miracastManager2.getP2pFrequency()));
                    }
                    if (miracastManager2 != null)
                    {
                        ProjectionDevice projectionDevice = new ProjectionDevice(paramMiracastDisplay.getMacAddress(), paramMiracastDisplay.getDisplayName(), 0, 1, paramMiracastDisplay.getDeviceType());
                        miracastManager.onProjectionDeviceUpdate(3003, projectionDevice);
                        miracastManager.onDisplayEventReport(3003, 0, paramMiracastDisplay.getMacAddress(), paramMiracastDisplay.getDisplayName());
                        String appName = CastUtils.getDisplayAppName(playUrl);
                        ReportInfo reportInfo = new ReportInfo();
                        if (localDeviceInfo != null) {
                            reportInfo.setLastTime(localDeviceInfo.getUpdateTime());
                        }
                        reportInfo.setSessionActive(true);
                        reportInfo.setDeviceId(appName);
                        reportInfo.setSessionId(playUrl);
                        reportInfo.setDeviceModel(SOURCE_MIRACAST);
                        reportInfo.setState(miracastManager2.getState());
                        reportInfo.setDebugMode(localDeviceInfo instanceof HonorDevice);
                        ReporterUtil.doConnectionStatusReporter(context, reportInfo);
                        resumeFrom(SOURCE_MIRACAST);
                    }
                    if (deviceManager.getCustomizedDevice() != null) {
                        deviceManager.setCustomizedDevice(null);
                    }
                    int cPid;
                    // The client pid is read under the lock on mediaInfo, which serialises it with
                    // other code that holds that lock.
                    synchronized (mediaInfo)
                    {
                        cPid = mediaInfo.getCurrClientPid();
                    }
                    // The target is read again here rather than reusing localDeviceInfo. Only
                    // targets of this device type get the play event, sent to the client pid read
                    // above.
                    if (deviceManager.getTargetDevice() instanceof HonorDevice)
                    {
                        logger.debug("PlayerSourceManager", "hwTv miracast connect success, ready to play");
                        sendEventMessage(cPid, 2000, null);
                    }
                }
                AllConnectManager.notifyConnectStateChange(paramMiracastDisplay.getDisplayName(), 2);
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTED", "网络连接传送数据:Miracast connected stage");
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTED", "录屏");
                TorriNiaAuthLogger.printCtaLog("PlayerSourceManager", "onConnectStatus.EMIRACAST_STATUS_CONNECTED", "本地录音");
                miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
                logger.debug("PlayerSourceManager", "onConnectStatus in EMIRACAST_STATUS_CONNECTED, mCurrentDisplayState=" + miracastStatus);
                SuperDeviceManager.getInstance().updateProfileStatus(context, "DccPhoneOrPadMiracast", 1, paramMiracastDisplay.getDisplayName(), 2);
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
                // This update is sent even when no device manager exists.
                ProjectionDevice projectionDevice = new ProjectionDevice(paramMiracastDisplay.getMacAddress(), paramMiracastDisplay.getDisplayName(), 0, 1, paramMiracastDisplay.getDeviceType());
                miracastManager.onProjectionDeviceUpdate(3007, projectionDevice);
                return;
            }
            case 4: {
                // waiting for confirmation
                int connStatus = 0;
                if (deviceStatusManager != null) {
                    connStatus = deviceStatusManager.getConnectionStatus(paramMiracastDisplay.getDisplayName());
                }
                LogMessages.infoConcatInt("EMIRACAST_WAITING_CONFIRM, status=", connStatus, logger, "PlayerSourceManager");
                // Listeners are asked for confirmation only when the stored status is 0, which is
                // also the value when no database manager exists. Only then does the state become
                // waiting-confirm, which is what lets a later disconnect be reported as a confirm
                // timeout.
                if (deviceManager != null && connStatus == 0)
                {
                    for (ConnectionCallback callback : listeners)
                    {
                        // The verification code is masked in the log and passed to listeners in
                        // clear.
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
     * Tried in order: the DLNA protocol, then this process's own stream when paramInt is the
     * current pid, then a ready session for paramInt. Returns false when none applies or the last
     * play fails.
     */
    public final boolean resume(int paramInt)
    {
        logger.info("PlayerSourceManager", "resume in");
        if (isDlnaProtocolActive())
        {
            return dlnaManager.resume(paramInt);
        }
        if ((isAppStreamCasting(android.os.Process.myPid())) && (isCurrentPid(paramInt)))
        {
            return torriNiaManager.play(android.os.Process.myPid());
        }
        if ((torriNiaManager != null) && (torriNiaManager.isSessionReady(paramInt)))
        {
            if (torriNiaManager.play(paramInt))
            {
                logger.info("PlayerSourceManager", "resume TorriNiaDevice success");
                return true;
            }
            logger.error("PlayerSourceManager", "resume TorriNiaDevice failed");
        }
        return false;
    }

    @Override
    public final void onDeviceUpdate(final MiracastDisplay paramDevice, HwMiracastStateCallback.EDevUpdateType paramEDevUpdateType)
    {

    }

    /**
     * A fetched value replaces the cache only when it is non-null, so a failed query returns the
     * last known volume. -1 means unknown.
     */
    public final int getVolume(int paramInt)
    {
        logger.debug("PlayerSourceManager", "getVolume in");
        if (!volumeChanged) {
            if (dlnaManager != null) {
                VolumeInfo localVolumeInfo = dlnaManager.getVolume2(paramInt);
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

    /**
     * The conflict dialog appears only while connected to the current target; with no target or no
     * device manager, nothing is shown.
     */
    @Override
    public final void onStateReset() {
        String callerPackage = miracastManager2.getCallerPackage();
        logger.debug("PlayerSourceManager", "pop dialog, callerPackage:" + callerPackage);

        if (deviceManager != null) {
            DeviceInfo2 localDeviceInfo = this.deviceManager.getTargetDevice();
            if (localDeviceInfo == null) {
                logger.warn("PlayerSourceManager", "onChannelConflict device is null.");
                return;
            }
            boolean isConnected = isConnectedTo(localDeviceInfo);
            logger.debug("PlayerSourceManager", "onChannelConflict deviceName = " + localDeviceInfo.getDeviceName() + ", isConnected = " + isConnected);
            if (isConnected) {
                // getIdentifier returns 0 when the style is absent.
                int themeId = context.getResources().getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
                AlertDialog.Builder localBuilder = new AlertDialog.Builder(context, themeId);
                localBuilder.setTitle(2131623966);
                localBuilder.setMessage(2131623983);
                localBuilder.setPositiveButton(2131623968, new ContinueClickListener(this, callerPackage));
                localBuilder.setNegativeButton(2131623969, new CancelClickListener());
                Dialog wifiChannelConflictDialog = localBuilder.create();
                logger.debug("PlayerSourceManager", "wifiChannelConflictDialog=" + wifiChannelConflictDialog);
                wifiChannelConflictDialog.getWindow().setType(2003);
                // The second call replaces the first, so only this window type is in effect. The
                // type has to be set before show().
                wifiChannelConflictDialog.getWindow().setType(2038);
                wifiChannelConflictDialog.show();
            }
        }
    }

    public final void scheduleConnectDevice(int paramInt, DeviceInfo2 paramDeviceInfo, String paramString, EProjectionMode paramEProjectionMode)
    {
        logger.info("PlayerSourceManager", "scheduleConnectDevice in");
        // This is stored before the message is queued because the Miracast status callbacks later
        // report against playUrl.
        playUrl = paramString;
        Message localMessage = messageHandler.obtainMessage();
        localMessage.what = 16;
        localMessage.obj = paramDeviceInfo;
        Bundle localBundle = new Bundle();
        localBundle.putInt("EVENT_CURR_PID", paramInt);
        localBundle.putParcelable("PROJECTION_MODE", paramEProjectionMode);
        localMessage.setData(localBundle);
        // Any connect request still queued is dropped first, so only the latest request is
        // handled, with the pid, device and mode given here.
        messageHandler.removeMessages(16);
        messageHandler.sendMessage(localMessage);
    }

    @Override
    public final void onStartDlnaOverP2p() {
        logger.info("PlayerSourceManager", "miracast connect success and start dlna over p2p stack now.");
        startDlnaOverP2pStack();
        // The stack is started first, then a message is posted to follow up 5000 ms later.
        sendDelayedMessage(mainHandler, 1, 5000L);
    }

    public final boolean seek(final int paramInt, String paramString) {
        logger.info("PlayerSourceManager", "seek in" + " targetPosition = " + paramString);
        // The parsed second count is scaled to milliseconds; for example, 90 seconds becomes
        // 90000.
        final int targetPosition = TimeUtils.parseSeconds(paramString) * 1000;
        // The stream path always seeks this process's own session; paramInt only decides whether
        // that path applies.
        if ((isAppStreamCasting(android.os.Process.myPid())) && (isCurrentPid(paramInt))) {
            if (!torriNiaManager.castSeekTo(android.os.Process.myPid(), targetPosition)) {
                return false;
            }
            return true;
        }
        return dlnaManager.seek2(paramInt, targetPosition);
    }

    @Override
    public final void onDeviceUpdated(int paramInt)
    {
        LogMessages.infoConcatInt("onDeviceUpdate in devType = ", paramInt, logger, "PlayerSourceManager");
        if (deviceManager == null)
        {
            logger.warn("PlayerSourceManager", "hasPlayer false, engine has not init");
            return;
        }
        CopyOnWriteArrayList devices = deviceManager.getDevices();
        // Type 11 is handled as the target going down, as the log below states: the pending
        // delayed connect is cancelled and the target is cleared.
        if (paramInt == 11)
        {
            logger.debug("PlayerSourceManager", "onDeviceUpdate MSG_TARGET_DEVICE_DOWN in");
            if (workerThread != null) {
                workerThread.cancel();
            }
            setTargetDevice(null);
        }
        // The device count is refreshed for every update type, including 11.
        deviceSize = devices.size();
        LogMessages.debugAppendInt(new StringBuilder("onDeviceUpdate mDeviceSize = "), deviceSize, logger, "PlayerSourceManager");
    }

    public final void addPlayerListener(final PlayerEventListener listener)
    {
        torriNiaManager.addListener(listener);
    }

    /**
     * Takes the position in milliseconds already, unlike seek, which parses a string.
     */
    public final boolean seekTo(final int paramInt1, int paramInt2)
    {
        logger.info("PlayerSourceManager", "seekTo in");
        if (isAppStreamCasting(paramInt1))
        {
            if (torriNiaManager.castSeekTo(paramInt1, paramInt2))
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
                dlnaManager.seek2(paramInt1, paramInt2);
            }
            logger.error("PlayerSourceManager", "seekTo failed because both of mTorriNiaManagerand mDlnaPlayerControllerManager are null or not connected.");
        }
        return false;
    }

    @Override
    public final void onStopDlnaOverP2p() {
        logger.info("PlayerSourceManager", "miracast connect failed.");
        stopDlnaPlayback();
    }

    public final void addStateListener(final ConnectionCallback callback)
    {
        // Duplicates are not checked; a callback added twice receives every event twice.
        listeners.add(callback);
    }

    public final void pushStreamData(int paramInt1, int paramInt2, int paramInt3, long paramLong, byte[] paramArrayOfByte)
    {
        // Data is silently dropped when there is no stream manager.
        if (torriNiaManager != null) {
            torriNiaManager.appendExtInfo(paramInt1, paramInt2, paramInt3, paramLong, paramArrayOfByte);
        }
    }

    final void sendAuthenticationInfo()
    {
        // Sent for this process's own pid only, with 0 and null as its contents.
        AuthenticationInfo info = new AuthenticationInfo(0, null);
        torriNiaManager.sendAuthInfo(android.os.Process.myPid(), info);
    }

    /**
     * Running is judged by whether the callback manager has listeners, not by miracastStatus.
     */
    public final boolean isMiracastRunning() {
        boolean result = false;
        if (miracastManager != null) {
            result = miracastManager.hasListeners();
        }
        return result;
    }

    public interface ConnectionCallback {
        public abstract void onConnectionChanged(boolean paramBoolean);

        public abstract void onDeviceAdded(String paramString);

        public abstract void onDeviceIdChanged(String paramString);

        public abstract void onAllDisconnected();

        public abstract void onConnecting(DeviceInfo2 paramDeviceInfo);

        public abstract void onConnectingDevice(DeviceInfo2 paramDeviceInfo);

        public abstract void onConnectFailed(DeviceInfo2 paramDeviceInfo);

        public abstract void onDeviceError(DeviceInfo2 paramDeviceInfo, String paramString);
    }

    public interface PlayerEventListener
    {
        default void onError(final String paramString) {}

        default void onConnected(final int paramInt, final DeviceInfo2 paramDevice) {}

        default void onDeviceConnected(final int paramInt, final DeviceInfo2 paramDevice) {}

        default void onDeviceUpdated(final int paramInt, final DeviceInfo2 paramDevice) {}

        default void onDeviceDisconnected(final DeviceInfo2 device) {}

        default void onDeviceConnecting(final int paramInt, final DeviceInfo2 paramDevice) {}

        default void onDeviceConnected2(final int paramInt, final DeviceInfo2 paramDevice) {}

        default void onDeviceDisconnected2(final DeviceInfo2 device) {}

        default void onDeviceStateChanged(final int paramInt, final DeviceInfo2 paramDevice) {}
    }

    /**
     * Starts all engines off the main thread and logs how long that took.
     */
    private final class DlnaStartTask extends AsyncTask<Void, Void, Void>
    {
        private long startTime = 0L;

        DlnaStartTask()
        {
        }

        @Override
        protected final Void doInBackground(Void... paramVarArgs)
        {
            startAllEngines(PlayerSourceManager.this);
            // Cleared on the worker thread once every engine has started; isStarting is volatile,
            // so other threads see the change.
            isStarting = false;
            return null;
        }

        @Override
        protected final void onPostExecute(Void paramVoid)
        {
            long l = System.currentTimeMillis() - startTime;
            logger.debug("PlayerSourceManager", "dlna started, duration = " + l);
        }

        @Override
        protected final void onPreExecute()
        {
            // Runs on the main thread before doInBackground, so the logged duration covers the
            // whole start.
            startTime = System.currentTimeMillis();
        }
    }
}
