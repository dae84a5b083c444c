/*
 * Each entry point works out whose call it is, checks the arguments where a validator applies,
 * maps client device ids to real ones, and then makes one PlayerManager call whose result it
 * returns unchanged. The pid is either the argument the caller passed or Binder.getCallingPid,
 * which means the binder caller only while the incoming transaction is being handled on this
 * thread. A failed AidlPlayerManagerValidator check returns false before the manager sees the
 * call. Every ProjectionDevice handed to the manager goes through realDevice first.
 */
package playback;

import android.content.Context;
import android.os.Binder;
import android.os.Handler;

import app.player.bridge.EventListenerProxy;
import app.player.bridge.PlayerManager;
import app.util.AidlPlayerManagerValidator;
import app.util.UtilTools;
import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.AuthenticationInfo;
import com.hihonor.android.zenravik.api.CapabilityResponse;
import com.hihonor.android.zenravik.api.ColorSet;
import com.hihonor.android.zenravik.api.ConfigInfo;
import com.hihonor.android.zenravik.api.ConnectInfo;
import com.hihonor.android.zenravik.api.ConnectionInfo;
import com.hihonor.android.zenravik.api.DialogInfo;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.ERepeatMode;
import com.hihonor.android.zenravik.api.ERequestedCapability;
import com.hihonor.android.zenravik.api.HwMediaInfo;
import com.hihonor.android.zenravik.api.HwMediaPosition;
import com.hihonor.android.zenravik.api.HwServer;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor;
import com.hihonor.android.zenravik.client.AidlHwListener;
import com.hihonor.android.zenravik.client.IAidlHwPlayerManager;
import zenravik.util.Logger;

/**
 * The service end of IAidlHwPlayerManager: the stub decodes each transaction and calls the
 * method of the same name here, which checks the arguments and hands the call to the
 * PlayerManager. Calls whose transaction carries no pid act for the binder caller's pid.
 * Legacy codes whose arguments the stub drops (login, logout, queryDevices, updatePosition,
 * updateTransportState) and those the PlayerManager has no operation for (setResolution,
 * switchMosaic, setScreenEncryptForbid, isHdcpSupported, isMirrorHasAudio) have nothing to act on.
 */
public class PlayerManagerService extends IAidlHwPlayerManager.PlayerManagerStub {
    /**
     * Shared static logger; in this class only registerListener's null check writes to it.
     */
    private static Logger logger = Logger.getInstance();
    protected final Context context;
    protected final PlayerManager playerManager;
    /**
     * Protected and final together with context and playerManager, so subclasses can reach all
     * three.
     */
    protected final Handler serviceHandler;

    public PlayerManagerService(Context context, PlayerManager playerManager, Handler serviceHandler) {
        this.context = context;
        this.playerManager = playerManager;
        this.serviceHandler = serviceHandler;
    }

    /**
     * Outside an incoming transaction, for example after a hand-off to serviceHandler, this
     * returns this process's own pid, so it has to be read on the binder thread.
     */
    private static int callerPid() {
        return Binder.getCallingPid();
    }

    public void login() {
    }

    public void logout() {
    }

    public void queryDevices() {
    }

    /** Subscribes the caller's pid to the server types it names (the device picker uses "2561234"). */
    @Override
    public void setSessionName(int pid, String serverType) {
        // Subscribes rather than storing a name; setMediaPath below is the unsubscribe that takes
        // the same two arguments.
        playerManager.subscribeServers(pid, serverType);
    }

    public void setMediaPath(int pid, String serverType) {
        playerManager.unsubscribeServers(pid, serverType);
    }

    @Override
    public void registerListener(int pid, AidlHwListener listener) {
        // A null listener is logged and ignored, not taken as unregistering;
        // registerMediaPlayerListener, by contrast, unregisters on null.
        if (listener == null) {
            logger.warn("PlayerManagerService", "registerListener: listener is null");
            return;
        }
        // Registered by pid, both as given and wrapped in an EventListenerProxy.
        playerManager.registerListener(listener, pid, new EventListenerProxy(listener));
    }

    @Override
    public void unregisterListener(int pid, AidlHwListener listener) {
        // Removes by pid alone; the listener argument is not used.
        playerManager.unregisterListener(pid);
    }

    public boolean playMedia(int pid, HwMediaInfo mediaInfo) {
        // Validation needs the context and pid as well as the media; a rejection returns false
        // without contacting the manager.
        if (!AidlPlayerManagerValidator.validatePlayMedia(context, pid, mediaInfo)) {
            return false;
        }
        return playerManager.playMedia(pid, mediaInfo);
    }

    public HwMediaPosition getPosition(int pid) {
        // The pid is not passed on, so every caller gets the one current position.
        return playerManager.getPosition();
    }

    /** Seeks the pid's media to a time given as text, such as "0:01:40". */
    public boolean directPlay(int pid, String time) {
        // Unlike seek below, which takes milliseconds, the time stays text and is handed to the
        // manager unparsed.
        return playerManager.seek(pid, time);
    }

    public boolean canPause(int pid) {
        // canPause, canSeek and canSkip all reduce to whether the pid is connected; no check
        // specific to the capability is made.
        return playerManager.isConnected(pid);
    }

    public boolean canSeek(int pid) {
        return playerManager.isConnected(pid);
    }

    public boolean canSkip(int pid) {
        return playerManager.isConnected(pid);
    }

    public boolean canSkipBack() {
        // The skip checks carry no pid, so they use the binder caller's.
        return playerManager.isConnected(callerPid());
    }

    public boolean canSkipForward() {
        return playerManager.isConnected(callerPid());
    }

    public void pause() {
        playerManager.pause(callerPid());
    }

    public void resume() {
        playerManager.resume(callerPid());
    }

    public int getVolume(int pid) {
        return playerManager.getVolume(pid);
    }

    public boolean setVolume(int pid, int volume) {
        return playerManager.setVolume(pid, volume);
    }

    /** Seeks the pid's media to the position in milliseconds. */
    public void seek(int pid, int position) {
        playerManager.seekTo(pid, position);
    }

    public void updatePosition() {
    }

    public void updateTransportState() {
    }

    public HwServer getServer() {
        // Returns the server that is rendering now, not one tied to the caller.
        return playerManager.getRenderingServer();
    }

    public boolean setMute(int pid, boolean mute) {
        return playerManager.setMuted(pid, mute);
    }

    public boolean isProjectionSupported(int pid) {
        // The pid is ignored: any caller gets the service's readiness.
        return playerManager.isServiceReady();
    }

    @Override
    public boolean connectDevice(int pid, ProjectionDevice device) {
        // connectDevice checks with validateDeviceForProjection, while startProjection uses
        // validateDeviceForCast; both then call connectWithMode, and this one passes null info.
        if (!AidlPlayerManagerValidator.validateDeviceForProjection(pid, context, device)) {
            return false;
        }
        return playerManager.connectWithMode(pid, realDevice(pid, device), null);
    }

    /** A client names devices by the ids it was given; the source manager knows the real ones. */
    private ProjectionDevice realDevice(int pid, ProjectionDevice device) {
        // Null stays null without calling UtilTools, so callers without a validator, such as
        // stopProjection, can pass a missing device through.
        return device == null ? null : UtilTools.getRealProjectionDevice(pid, context, device);
    }

    @Override
    public boolean isRunning(int pid) {
        return playerManager.isConnected(pid);
    }

    public String getSinkDeviceId() {
        return playerManager.getCurrentDeviceId();
    }

    public String getSinkDeviceName() {
        return playerManager.getCurrentDeviceName();
    }

    public boolean isMirroringByType(int type) {
        // type picks which business is checked; no pid is involved.
        return playerManager.isSpecificBusinessInProcess(type);
    }

    public boolean isHdcpSupported() {
        return false;
    }

    public boolean castMedia(int pid, HwMediaInfo mediaInfo, ProjectionDevice device) {
        // Checks the media and the device together before casting.
        if (!AidlPlayerManagerValidator.validatePlay(context, pid, mediaInfo, device)) {
            return false;
        }
        return playerManager.playMediaToDevice(pid, mediaInfo, realDevice(pid, device));
    }

    public boolean isMirrorScreen() {
        // Reports the display connection state, which does not depend on the caller.
        return playerManager.isDisplayConnected();
    }

    public boolean isMirrorHasAudio() {
        return false;
    }

    public ProjectionDevice getSinkDevice() {
        return playerManager.getCurrentDevice();
    }

    public int getProjectionState() {
        // The state comes from the manager's getTorriNiaStatus for the caller's pid.
        return playerManager.getTorriNiaStatus(callerPid());
    }

    public void sendData(int type, byte[] data, int flag, long timestamp) {
        // The argument order differs from the manager's: sendFrame takes flag and timestamp before
        // the data.
        playerManager.sendFrame(callerPid(), type, flag, timestamp, data);
    }

    public void setRemoteCtrlEventProcessor(RemoteCtrlEventProcessor processor) {
        // A null tag marks the untagged registration; registerRemoteCtrlEventProcessor passes its
        // tag instead.
        playerManager.setDataListener(callerPid(), processor, null);
    }

    public int sendCommand(int type, int flag, byte[] payload) {
        return playerManager.sendData(callerPid(), type, flag, payload);
    }

    public boolean isSwitchResolutionComplete() {
        // Complete means the display is not in the middle of connecting.
        return !playerManager.isDisplayConnecting();
    }

    /** The Miracast engine's MSDP server port, which event 3300 (MSDP_PORT) announces; -1 when unknown. */
    public int getStreamMode() {
        return playerManager.getMsdpPort();
    }

    /** The media server's URL for a local file the caller wants to cast. */
    public String getDeviceId(String filePath) {
        return playerManager.getDlnaInfo(callerPid(), filePath);
    }

    public boolean setAuthenticationInfo(AuthenticationInfo authenticationInfo) {
        // Checks only the info, not the caller, and then authenticates under the caller's pid.
        if (!AidlPlayerManagerValidator.validateAuthenticationInfo(authenticationInfo)) {
            return false;
        }
        return playerManager.authenticate(callerPid(), authenticationInfo);
    }

    public ConnectionInfo getConnectionInfo() {
        return playerManager.getConnectionInfo();
    }

    /** Records the capability (scan type) the pid uses; false for one the service doesn't serve. */
    @Override
    public boolean canPlay(int pid, int capability) {
        // A rejected capability returns false before setUsingCapability, leaving the stored one
        // unchanged.
        if (!AidlPlayerManagerValidator.getInstance().isProjectionModeValid2(pid, capability)) {
            return false;
        }
        playerManager.setUsingCapability(pid, capability);
        return true;
    }

    public void setColorSet(ColorSet colorSet) {
        // A null color set is dropped without any signal to the caller.
        if (colorSet != null) {
            playerManager.setColorSet(colorSet);
        }
    }

    /** Hands the caller's Cast+ session the JSON data it sends; with no session, only MsgType 2 is kept. */
    public boolean isSessionPlaying(String jsonData) {
        return playerManager.notifyTorriNiaInfo(jsonData, callerPid());
    }

    public boolean connect(ConnectInfo connectInfo) {
        // The pid is read once so that validation and the device lookup refer to the same caller.
        int pid = callerPid();
        if (!AidlPlayerManagerValidator.validateCastConnect(context, pid, connectInfo)) {
            return false;
        }
        // connectInfo is dereferenced here only after validateCastConnect has accepted it; the new
        // ConnectInfo keeps the caller's projection mode with the real device.
        return playerManager.connect(pid,
                new ConnectInfo(realDevice(pid, connectInfo.getProjectionDevice()), connectInfo.getProjectionMode()));
    }

    public boolean play(PlayInfo playInfo) {
        int pid = callerPid();
        if (!AidlPlayerManagerValidator.validateCastPlay(context, pid, playInfo)) {
            return false;
        }
        return playerManager.playContent(pid, playInfo);
    }

    public boolean registerMediaPlayerListener(AidlMediaPlayerListener listener) {
        if (listener == null) {
            // A null listener unregisters the caller's media player listener.
            return playerManager.unregisterMediaPlayerListener(callerPid());
        }
        return playerManager.setEventListener(callerPid(), listener);
    }

    public boolean disconnect() {
        // Stops whatever device the caller uses; disconnectDevice below names the device instead.
        return playerManager.stopDevice(callerPid());
    }

    public boolean updatePlayInfo(PlayInfo playInfo) {
        int pid = callerPid();
        if (!AidlPlayerManagerValidator.validateUpdatePlayInfo(context, pid, playInfo)) {
            return false;
        }
        // Mapped to the manager's preparePlayback, not to playContent as play is.
        return playerManager.preparePlayback(pid, playInfo);
    }

    public boolean fastForward() {
        // fastForward and fastBackward move to the next and previous play-list item rather than
        // seeking within the media.
        return playerManager.playNext(callerPid());
    }

    public boolean fastBackward() {
        return playerManager.playPrevious(callerPid());
    }

    public boolean setRepeatMode(ERepeatMode repeatMode) {
        if (!AidlPlayerManagerValidator.validateRepeatMode(repeatMode)) {
            return false;
        }
        return playerManager.setRepeatMode(callerPid(), repeatMode);
    }

    /** Plays the item at this offset of the pid's play list. */
    public boolean setPlayMode(int offset) {
        return playerManager.playMediaItem(callerPid(), offset);
    }

    public boolean setResolution(int resolution) {
        return false;
    }

    /** Opens the device picker for the caller with the scan type of the config. */
    public boolean setConfigInfo(ConfigInfo configInfo) {
        // A null config is rejected before the validator sees it; a valid one opens the picker and
        // returns true whatever the manager does.
        if ((configInfo == null) || !AidlPlayerManagerValidator.getInstance().isScanTypeValid(configInfo)) {
            return false;
        }
        playerManager.startDeviceList(callerPid(), configInfo);
        return true;
    }

    /** Starts an active scan for the caller with this scan type (0, 16, 32 or 48). */
    public boolean setDisplayMode(int scanType) {
        if (!AidlPlayerManagerValidator.getInstance().isScanTypeSupported(scanType)) {
            return false;
        }
        // Unlike setConfigInfo, the manager's result is returned.
        return playerManager.refreshDevice(callerPid(), scanType, true);
    }

    public boolean setMirrorEnabled(boolean enabled) {
        // True resumes and false pauses the Wi-Fi display; neither depends on the caller.
        return enabled ? playerManager.resumeWifiDisplay() : playerManager.pauseWifiDisplay();
    }

    public boolean disconnectDevice(ProjectionDevice device) {
        int pid = callerPid();
        return playerManager.disconnectCast(pid, realDevice(pid, device));
    }

    public void setProjectionMode(ProjectionDevice device, EProjectionMode mode) {
        // Both arguments are required: with either one null nothing happens, and since the method
        // is void the connect result is dropped as well.
        if ((device != null) && (mode != null)) {
            int pid = callerPid();
            playerManager.connect(pid, new ConnectInfo(realDevice(pid, device), mode));
        }
    }

    public boolean isSupportOnePlusN(int pid) {
        // The pid is ignored.
        return playerManager.isCastToHwTv();
    }

    public boolean setExtraInfo(String key, String value) {
        // setExtraInfo and setProperty make the same call, with the pid placed between key and
        // value.
        return playerManager.applyExtendInfo(key, callerPid(), value);
    }

    public String getConfigValue(ConfigInfo configInfo) {
        // Reading a config value goes to the manager's setConfigInfo, which returns the string.
        return playerManager.setConfigInfo(configInfo);
    }

    public CapabilityResponse requestCapability(ERequestedCapability capability) {
        // A null capability gives null rather than a response.
        if (capability == null) {
            return null;
        }
        return playerManager.getCapability(capability);
    }

    public boolean showMsgDialog(DialogInfo dialogInfo) {
        return playerManager.showDialog(dialogInfo);
    }

    public boolean switchMosaic(int pid, int value) {
        return false;
    }

    public boolean setScreenEncryptForbid(int value) {
        return false;
    }

    public boolean startProjection(int pid, ProjectionDevice device, String info) {
        if (!AidlPlayerManagerValidator.validateDeviceForCast(pid, context, device)) {
            return false;
        }
        // Passes the info string that connectDevice replaces with null.
        return playerManager.connectWithMode(pid, realDevice(pid, device), info);
    }

    public boolean stopProjection(int pid, ProjectionDevice device, String info) {
        // No validation: the call goes straight to an asynchronous disconnect, and a null device
        // stays null.
        return playerManager.disconnectAsync(pid, realDevice(pid, device), info);
    }

    public int sendExtendedCommand(int type, int flag, byte[] payload, String tag) {
        // Sends exactly as sendCommand does; the tag is not passed on.
        return playerManager.sendData(callerPid(), type, flag, payload);
    }

    public void registerRemoteCtrlEventProcessor(RemoteCtrlEventProcessor processor, String tag) {
        playerManager.setDataListener(callerPid(), processor, tag);
    }

    public boolean setProperty(String key, String value) {
        return playerManager.applyExtendInfo(key, callerPid(), value);
    }
}
