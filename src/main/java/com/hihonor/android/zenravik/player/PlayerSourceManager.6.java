package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.view.Display;
import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.CapabilityResponse;
import com.hihonor.android.zenravik.api.ConnectionInfo;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ERequestedCapability;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.HwMediaPosition;
import com.hihonor.android.zenravik.api.ProjectionCallback;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.android.zenravik.miracast.HwMiracastStateCallback;
import com.hihonor.android.zenravik.miracast.MiraCastEngine;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;
import com.hihonor.android.zenravik.welink.HwWelinkManager;
import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import app.logging.LogMessages;
import projection.HonorDevice;
import app.reflect.ReflectDisplayManager;
import app.torrinia.reporter.CastPlusReportUtil;
import app.util.UtilTools;
import zenravik.util.CastUtils;
import zenravik.util.Logger;

/**
 * Routes casting requests to the DLNA, Miracast, TorriNia and Welink managers and tracks the
 * current client and target device. A client pid must be registered through registerListener
 * before play or playMedia will accept it.
 */
public final class PlayerSourceManager implements PlayerStateChangedListener, SyncFailedListener, HwMiracastStateCallback, DeviceManager.DeviceListener {
    static Logger logger = Logger.getInstance();
    private EngineHandler messageHandler = new EngineHandler();
    DlnaControllerManager dlnaManager = DlnaControllerManager.getInstance();
    MiraCastEngine miracastManager2 = MiraCastEngine.getInstance();
    private HwWelinkManager welinkManager = HwWelinkManager.getInstance();
    private TorriNiaManager torriNiaManager = TorriNiaManager.getInstance();
    private MiracastCallbackManager miracastManager = MiracastCallbackManager.getInstance();
    private final PlayerMediaInfo mediaInfo = new PlayerMediaInfo();
    private int activePid = -1;
    private WifiP2pManager wifiP2pManager;

    public interface ConnectionCallback {
        void onConnectionChanged(boolean isConnect);

        void onDeviceAdded(String ip);

        void onDeviceError(DeviceInfo2 device, String error);

        void onConnecting(DeviceInfo2 device);

        void onDeviceIdChanged(String deviceId);

        void onAllDisconnected();

        void onConnectingDevice(DeviceInfo2 device);

        void onConnectFailed(DeviceInfo2 device);
    }

    /**
     * Starts all engines off the main thread. isStarting is cleared on the background thread once
     * startup returns. onPostExecute logs the elapsed milliseconds.
     */
    private final class DlnaStartTask extends AsyncTask<Void, Void, Void> {
        private long startTime = 0;

        DlnaStartTask() {
        }

        @Override
        protected final Void doInBackground(Void... params) {
            PlayerSourceManager.startAllEngines(PlayerSourceManager.this);
            PlayerSourceManager.this.isStarting = false;
            return null;
        }

        @Override
        protected final void onPreExecute() {
            this.startTime = System.currentTimeMillis();
        }

        @Override
        protected final void onPostExecute(Void result) {
            PlayerSourceManager.logger.debug("PlayerSourceManager", "dlna started, duration = " + (System.currentTimeMillis() - this.startTime));
        }
    }

    private String playUrl;
    DeviceManager deviceManager;
    private HwMediaInfo currentMediaInfo;
    private ReflectDisplayManager currentDevice = null;
    private List listeners = Collections.synchronizedList(new ArrayList(10));
    /**
     * Maps each client pid to the ProjectionCallback it registered.
     */
    private final Map deviceMap = Collections.synchronizedMap(new HashMap(10));
    private Context context;
    private PositionInfo positionInfo = new PositionInfo();
    private int leftTime = -1;
    private int mediaType = 1;
    private boolean isScanning = false;
    private int counter = 0;
    private HwMiracastStateCallback.EMiracastStatus miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
    private boolean connecting = false;
    private EventHandler eventHandler = null;

    public interface PlayerEventListener {
        default void onConnected(int pid, DeviceInfo2 device) {
        }

        default void onDeviceUpdated(int pid, DeviceInfo2 device) {
        }

        default void onDeviceConnected(int pid, DeviceInfo2 device) {
        }

        default void onDeviceDisconnected(DeviceInfo2 device) {
        }

        default void onDeviceConnecting(int pid, DeviceInfo2 device) {
        }

        default void onDeviceConnected2(int pid, DeviceInfo2 device) {
        }

        default void onDeviceDisconnected2(DeviceInfo2 device) {
        }

        default void onError(String errorMsg) {
        }

        default void onDeviceStateChanged(int pid, DeviceInfo2 device) {
        }
    }

    /**
     * A type of 4 reports the CastPlus profile. Any other value reports Miracast.
     */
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
            // A device that is still pending always reports mediaInfoType 0, connectState 1
            // (connecting) and mediaType 2.
            ConnectionInfo connectionInfo = new ConnectionInfo(device.getDeviceName(), device.getIndication(), 0, 1, 2);
            this.logger.info("PlayerSourceManager", "getConnectionInfo out, connectionInfo = " + connectionInfo);
            return connectionInfo;
        } else if (this.miracastStatus == EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED && this.dlnaManager.getConnectedDevice() == null && !this.torriNiaManager.isConnected(Process.myPid())) {
            return null;
        } else {
            DeviceInfo2 targetDeviceInfo = this.deviceManager.getTargetDevice();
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
            // Maps to 1 for video, 2 for audio and 3 for image. Any other type, including null,
            // maps to 0.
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

    /**
     * Each check returns false before any connect or message is attempted. The pid must be
     * registered, the url, type and name must be non-null, and the url must be non-empty. PC cast
     * mode always refuses.
     */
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
            DeviceInfo2 playDevice = findDevice(pid, device, null);
            if (playDevice == null) {
                this.logger.warn("PlayerSourceManager", "playDevice is null");
                return false;
            }
            this.logger.info("PlayerSourceManager", "play in, connected device is " + this.dlnaManager.getConnectedDevice());
            this.logger.info("PlayerSourceManager", "play url: " + mediaInfo.getUrl());
            // When the existing DLNA session can take the media, it plays there directly with no
            // reconnect.
            if (tryPlayDlnaMedia(Process.myPid(), mediaInfo, EHwMediaInfoType.VIDEO)) {
                return playHwMediaInfo(pid, mediaInfo);
            }
            if (canPlayOn(playDevice)) {
                // Records the client pid before connecting, so that onDeviceConnected later
                // connects DLNA for this same client.
                synchronized (this.mediaInfo) {
                    this.mediaInfo.setCurrClientPid(pid);
                }
                return connectDlna(pid, playDevice, playDevice.getProtocol(EProjectionMode.MEDIA_RESOURCE), mediaInfo);
            }
            // The target cannot play DLNA directly, so the request is passed to the event handler
            // as message 302, carrying the media, device and pid. The method returns true here
            // without waiting for the outcome.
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
                // Drops any queued 302, so only the latest play request is handled.
                this.eventHandler.removeMessages(msg.what);
                this.eventHandler.sendMessage(msg);
            }
            return true;
        }
    }

    /**
     * Works like play, but always uses the current target device instead of a caller-supplied one.
     * It fails when no DeviceManager or target exists.
     */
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
            DeviceInfo2 playDevice = this.deviceManager.getTargetDevice();
            if (playDevice == null) {
                this.logger.warn("PlayerSourceManager", "play media failed , target device is null");
                return false;
            }
            this.logger.info("PlayerSourceManager", "playMedia in, connected device is " + this.dlnaManager.getConnectedDevice());
            this.logger.info("PlayerSourceManager", "playMedia url: " + mediaInfo.getUrl());
            if (tryPlayDlnaMedia(Process.myPid(), mediaInfo, EHwMediaInfoType.UNKNOWN)) {
                // A non-empty start position marks the session as seeking before playback starts.
                String position = mediaInfo.getPosition();
                if (position != null && position.length() > 0) {
                    this.isScanning = true;
                }
                return playHwMediaInfo(pid, mediaInfo);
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
        if (isAppStreamCasting(pid)) {
            return this.torriNiaManager.playMediaItem(pid, offset);
        }
        this.logger.error("PlayerSourceManager", "playMediaItem failed because mTorriNiaManager is null or not connected");
        return false;
    }

    public final boolean playPrevious(int pid) {
        if (isAppStreamCasting(pid)) {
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

    /**
     * Returns false only when no display device matches the address. True means the mirror connect
     * was scheduled, not that it has completed.
     */
    public final boolean startMirror(String deviceId, String nfcData) {
        DeviceInfo2 device = findDisplayDeviceByAddress(deviceId);
        if (device == null) {
            return false;
        }
        scheduleConnectDevice(Process.myPid(), device, nfcData, EProjectionMode.MIRROR);
        return true;
    }

    /**
     * Queues scan request 401. Any pending scan request is replaced, so only the latest start or
     * stop takes effect.
     */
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

    /**
     * The first listener registered for a pid is kept, and later calls for the same pid do not
     * replace it. A report entry is still created on every call.
     */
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
        if (isAppStreamCasting(pid)) {
            return this.torriNiaManager.registerMediaPlayerListener(pid, listener);
        }
        if (this.dlnaManager != null) {
            this.dlnaManager.registerMediaPlayerListener(pid, listener);
            return true;
        }
        this.logger.error("PlayerSourceManager", "registerMediaPlayerListener failed because both of mTorriNiaManagerand mDlnaPlayerControllerManager are null or not connected.");
        return false;
    }

    /**
     * -1 means the MSDP server port could not be obtained. It is returned unchanged to the caller.
     */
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
        if (isAppStreamCasting(Process.myPid())) {
            return mediaPosition;
        }
        // Without a DLNA device the result is always null, even if a position is cached.
        if (this.dlnaManager.getConnectedDevice() == null) {
            this.logger.warn("PlayerSourceManager", "getPosition falied. playerserivce is not connected any server");
            return null;
        }
        // DLNA is only queried when the cache is empty. A null reply keeps the old cache.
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

    public final void registerTorriNiaListener(PlayerEventListener listener) {
        this.torriNiaManager.removeListener(listener);
    }

    public final DeviceInfo2 getCurrentTarget() {
        if (this.deviceManager != null) {
            return this.deviceManager.getTargetDevice();
        }
        return null;
    }

    public final void removeStateListener(ConnectionCallback listener) {
        this.listeners.remove(listener);
    }

    /**
     * Returns an empty string, not null, when no DeviceManager exists.
     */
    public final String getCurrentDeviceId() {
        if (this.deviceManager != null) {
            return this.deviceManager.getTargetDeviceId();
        }
        return "";
    }

    /**
     * Clearing the pending device stops getConnectionInfo from reporting it. Message 0 is removed
     * so a queued connect step does not run afterwards.
     */
    public final void stopProjection() {
        if (this.deviceManager != null) {
            this.deviceManager.setNeedConnectDevice(null);
        }
        this.serviceHandler.removeMessages(0);
    }

    /**
     * Returns an empty string, not null, when no DeviceManager exists.
     */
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
        DeviceInfo2 device = this.deviceManager.getTargetDevice();
        if (device == null) {
            return null;
        }
        return device.createProjectionDevice();
    }

    /**
     * Only RENDERING_ON_VIRTUAL_DISPLAY is supported, and any other capability gets 101. The first
     * display named "CastPlusDisplay" supplies the id with code 1. If none exists, the result is
     * 103 with displayId -1.
     */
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

    /**
     * Picks the protocol from deviceType. 2048 selects CastPlus and 1 selects Miracast; these are
     * exact matches. Any type with bit 4 or 8 set (mask 12) selects DLNA. Before connecting, each
     * branch drops the pending messages tied to that protocol so a stale retry cannot follow the
     * connect. A null device is only logged.
     */
    @Override
    public final void onDeviceConnected(HonorDevice device, int deviceType) {
        LogMessages.infoConcatInt("onDeviceConnect, deviceType = ", deviceType, this.logger, "PlayerSourceManager");
        if (device == null) {
            this.logger.debug("PlayerSourceManager", "device is null");
        } else if (device.isCastPlusSupported() && deviceType == 2048) {
            this.messageHandler.removeMessages(17);
            connectHonorDevice(device, null, EProjectionMode.MIRROR, EProjectionProtocol.CASTPLUS);
        } else if (device.isMiracastSupported() && deviceType == 1) {
            this.serviceHandler.removeMessages(0);
            this.serviceHandler.removeMessages(2);
            connectHonorDevice(device, null, EProjectionMode.MIRROR, EProjectionProtocol.MIRACAST);
        } else if (device.isDlnaSupported() && (deviceType & 12) != 0) {
            // bit 8 marks a DLNA device reached over P2P, otherwise over LAN
            int currClientPid;
            // The client pid is read under the same mediaInfo lock that play and playMedia use to
            // write it, so a concurrent play cannot leave a half-updated pid.
            synchronized (this.mediaInfo) {
                currClientPid = this.mediaInfo.getCurrClientPid();
            }
            this.serviceHandler.removeMessages(1);
            EProjectionProtocol protocol = (deviceType & 8) != 0 ? EProjectionProtocol.DLNA_OVER_P2P : EProjectionProtocol.DLNA_OVER_LAN;
            synchronized (this.mediaInfo) {
                connectDlna(currClientPid, device, protocol, this.currentMediaInfo);
            }
        }
    }

    /**
     * Forwards the flush flag to every registered ConnectionCallback as a connection change.
     */
    @Override
    public final void onDeviceListFlush(boolean isFlush) {
        this.logger.debug("PlayerSourceManager", "onDeviceListFlush");
        for (ConnectionCallback listener : (List<ConnectionCallback>) this.listeners) {
            listener.onConnectionChanged(isFlush);
        }
    }
}
