/*
 * Keeps one process-wide DLNA controller that pushes media to a single remote renderer and passes
 * playback events on to whichever client app last started playback. A client registers an
 * AidlMediaPlayerListener under its pid. play then converts the client's PlayInfo to a MediaInfo
 * and pushes it through the device's transport controller. On success that pid becomes the owner,
 * so later pause, resume, seek and volume calls from the same pid are accepted. The notify methods
 * turn state, position and volume updates into NotificationInfo callbacks on the owner's listener,
 * while clearRenderingInfo drops the owner, the listener and the cached position, volume and seek
 * data whenever a DLNA system event fires, a push fails or the device disconnects.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.os.RemoteException;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.AidlMediaPlayerListener;
import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.NotificationInfo;
import com.hihonor.android.zenravik.api.PlayInfo;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.ETransportState;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.DlnaManager;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.DlnaSystemEventListener;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.EDlnaInitMode;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.ESystemEventType;
import com.hihonor.android.multiscreen.dlna.sdk.dlnamanager.IDlnaManager;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.sync.FirstSeek;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkInfo;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.DlnaNetworkPolicy;
import com.hihonor.android.multiscreen.dlna.sdk.networkmanager.ENetworkType;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.LogMessages;
import zenravik.util.CastUtils;
import zenravik.util.TorriNiaAuthLogger;
import zenravik.util.Logger;
import zenravik.util.TimeUtils;

public final class DlnaControllerManager {
    /**
     * Set once under the class lock in getInstance; volatile so the unlocked first check sees a
     * fully built object.
     */
    private static volatile DlnaControllerManager sInstance = null;
    private static Logger mLogger = Logger.getInstance();

    /**
     * Guards only mConnectionStateListener, so setting, clearing and notifying it cannot
     * interleave.
     */
    private final Object mInstanceLock = new Object();

    private Context mContext;

    private PlayerSourceManager.ConnectionStateListener mConnectionStateListener = null;

    /**
     * The renderer that every control command goes to; set by connectDevice or a successful push,
     * and set to null only by the two disconnect methods.
     */
    private IRemoteDmrDevice mConnectedDevice = null;

    /**
     * Pid of the client that owns playback; 0 means no owner, and isCallingPidValid rejects every
     * pid while it is 0.
     */
    private int mCurrPid = 0;

    private IDlnaManager mDlanContext = DlnaManager.getInstance();

    /**
     * Any DLNA system event, whatever its type or parameter, drops the current playback state.
     */
    private DlnaSystemEventListener mDlnaEventListener = new DlnaSystemEventListener() {
        @Override
        public void onEvent(ESystemEventType type, Object param) {
            clearRenderingInfo();
        }
    };

    /**
     * Last known position; notifyPositionChanged compares each new report against it to filter out
     * small changes.
     */
    private PositionInfo mPositionInfo = new PositionInfo();

    private VolumeInfo mVolumeInfo = new VolumeInfo();

    /**
     * Listener of the owning pid, picked from mMappedListeners in play and cleared with the
     * rendering info; all callbacks go to it alone.
     */
    private AidlMediaPlayerListener mCurrAppListener = null;

    /**
     * Listeners keyed by Integer pid; registering again under the same pid replaces the earlier
     * listener.
     */
    private Map mMappedListeners = Collections.synchronizedMap(new HashMap(16));

    /**
     * Holds only the type, name and url of the last successful push, copied into a fresh object.
     */
    private MediaInfo mCurrentMedia;

    /**
     * Start position sent with a push that has a seek time; cleared before every push and together
     * with the rendering info.
     */
    private FirstSeek mSeekInfo = new FirstSeek();

    private DlnaControllerManager() {
    }

    /**
     * Pid 0 never passes, so after pushDefaultImage, which pushes as pid 0, no client can control
     * playback until it calls play.
     */
    private boolean isCallingPidValid(int pid) {
        return this.mCurrPid != 0 && this.mCurrPid == pid;
    }

    /**
     * Stores the new volume first, so the PLAYING notification in notifyStateChanged reports it
     * even when no listener is set yet.
     */
    public void notifyVolumeChanged(VolumeInfo volumeInfo) {
        this.mVolumeInfo = volumeInfo;
        int i = volumeInfo.getCurrentVolume();
        LogMessages.infoConcatInt("notifyVolumeChanged volume = ", i, mLogger, "DlnaControllerManager");
        if (this.mCurrAppListener == null) {
            mLogger.error("DlnaControllerManager", "notifyVolumeChanged failed because mCurrAppListener is null");
            return;
        }
        try {
            this.mCurrAppListener.onPlayStateChanged(i);
        } catch (RemoteException localRemoteException) {
            mLogger.error("DlnaControllerManager", "notifyVolumeChanged throw RemoteException");
        }
    }

    public boolean hasListener(int pid) {
        return this.mMappedListeners.containsKey(Integer.valueOf(pid));
    }

    /**
     * Tells the owner that the renderer was taken over, with error code 203; no state in this
     * class changes.
     */
    public void notifyMediaChanged() {
        mLogger.info("DlnaControllerManager", "onMediaChanged in");
        if (this.mCurrAppListener == null) {
            mLogger.error("DlnaControllerManager", "onMediaChanged failed because of mCurrAppListener is null");
            return;
        }
        com.hihonor.android.zenravik.api.NotificationInfo localNotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
        localNotificationInfo.setErrorCode(203);
        localNotificationInfo.setErrorDescription("dmr has been preempted.");
        try {
            this.mCurrAppListener.onInfoChanged(localNotificationInfo);
        } catch (RemoteException localRemoteException) {
            mLogger.error("DlnaControllerManager", "onMediaChanged throw RemoteException");
        }
    }

    /**
     * Returns false only for a null report or a missing listener; otherwise the report is stored
     * and true is returned whether or not the listener is called.
     */
    public boolean notifyPositionChanged(PositionInfo positionInfo) {
        if (positionInfo == null) {
            mLogger.error("DlnaControllerManager", "notifyPositionChanged failed because of positionInfo is null");
            return false;
        }
        if (this.mCurrAppListener == null) {
            mLogger.error("DlnaControllerManager", "notifyPositionChanged failed because of mCurrAppListener is null");
            return false;
        }
        // The previous and new relative times are both turned into milliseconds by multiplying the
        // parsed seconds by 1000.
        int i = TimeUtils.parseSeconds(this.mPositionInfo.getRelTime());
        i *= 1000;
        int j = TimeUtils.parseSeconds(positionInfo.getRelTime());
        j *= 1000;
        // Stored before the threshold check, so each report becomes the base for the next
        // comparison.
        this.mPositionInfo = positionInfo;
        // Jumps under two seconds count as normal progress. For example, parsed values 65 and 66
        // give 65000 and 66000, a gap of 1000, so there is no callback. Values 65 and 70 differ by
        // 5000 and report onSeekComplete(70000).
        if (Math.abs(i - j) < 2000){
            return true;
        }
        try {
            this.mCurrAppListener.onSeekComplete(j);
        } catch (RemoteException localRemoteException) {
            mLogger.error("DlnaControllerManager", "notifyPositionChanged throw RemoteException");
        }
        mLogger.info("DlnaControllerManager", LogMessages.concatIntPair("notifyPositionChanged position = ", j, ", previousRealTime = ", i));
        return true;
    }

    /**
     * Maps transport states to player states: 1 stopped, 2 playing, 3 paused and 4 buffering. Any
     * other state still sends a notification, with no player state set.
     */
    public void notifyStateChanged(ETransportState state) {
        mLogger.info("DlnaControllerManager", "notifyStateChanged state = " + state.name());
        if (this.mCurrAppListener == null) {
            mLogger.error("DlnaControllerManager", "notifyStateChanged failed because mCurrAppListener is null");
            return;
        }
        com.hihonor.android.zenravik.api.NotificationInfo localNotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
        switch (state) {
            case STOPPED:
                localNotificationInfo.setPlayerState(1);
                break;
            case PLAYING:
                // Playing refreshes the cached position from the device; if that query returns
                // null, the older cached value is reported.
                PositionInfo positionInfo = getPosition();
                if (positionInfo != null){
                    this.mPositionInfo = positionInfo;
                }
                localNotificationInfo.setPlayerState(2);
                localNotificationInfo.setCurrentSystemVolume(this.mVolumeInfo.getCurrentVolume());
                int currentPlayTime = TimeUtils.parseSeconds(this.mPositionInfo.getRelTime());
                currentPlayTime*= 1000;
                localNotificationInfo.setCurrPosition(currentPlayTime);
                int duration = TimeUtils.parseSeconds(this.mPositionInfo.getTrackDur());
                duration*= 1000;
                // A parsed duration of zero or less is reported as -1.
                if (duration <= 0){
                    localNotificationInfo.setDuration(-1);
                }else{
                    localNotificationInfo.setDuration(duration);
                }
                // The volume range is always stated as 0 to 100 alongside the current volume.
                localNotificationInfo.setMaxSystemVolume(100);
                localNotificationInfo.setMinSystemVolume(0);
                break;
            case PAUSED_PLAYBACK:
                localNotificationInfo.setPlayerState(3);
                break;
            case BUFFERING:
                localNotificationInfo.setPlayerState(4);
                break;
            default:
                break;
        }
        try {
            this.mCurrAppListener.onNotification(localNotificationInfo);
            return;
        } catch (RemoteException localRemoteException) {
            mLogger.error("DlnaControllerManager", "notifyStateChanged throw RemoteException");
        }
    }

    /**
     * pause, resume, seek and setVolume follow one pattern. Each rejects a non-owner pid, a
     * missing device or a DLNA stack that is not already running. It then sends the command and
     * reports a failed command to the owner with error code 1900.
     */
    public boolean pause(int PID) {
        mLogger.info("DlnaControllerManager", "pause in");
        boolean bool;
        if (!isCallingPidValid(PID)) {
            mLogger.error("DlnaControllerManager", "pause fail because callingPid is invalid");
            return false;
        }
        if (null == this.mConnectedDevice) {
            mLogger.error("DlnaControllerManager", "pause failed because mConnectedDevice is null");
            return false;
        }
        // A delay of 0 means no waiting: the command fails at once unless DLNA is already up.
        if (!waitForDlnaStart(0)) {
            mLogger.error("DlnaControllerManager", "pause failed because dlna is not started");
            return false;
        }
        bool = this.mConnectedDevice.getTransportController().pause();
        if (!bool) {
            com.hihonor.android.zenravik.api.NotificationInfo NotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
            NotificationInfo.setErrorCode(1900);
            try {
                if (this.mCurrAppListener != null) {
                    this.mCurrAppListener.onInfoChanged(NotificationInfo);
                }
            } catch (RemoteException RemoteException) {
                bool = false;
                mLogger.error("DlnaControllerManager", "notify user throw RemoteException when pause fail");
            }
        }
        return bool;
    }

    /**
     * Waits in 100 ms steps, so delay counts steps: 20 allows about two seconds. It waits only
     * while the stack reports it is starting; a stack that is neither started nor starting returns
     * false at once.
     */
    private boolean waitForDlnaStart(int delay) {
        if (isDlnaStarted()) {
            return true;
        }
        if (delay <= 0) {
            return false;
        }
        if (!this.mDlanContext.isStarting()) {
            return false;
        }
        while ((delay > 0) &&
                (!isDlnaStarted())) {
            SystemClock.sleep(100L);
            delay -= 1;
        }
        return isDlnaStarted();
    }

    public static DlnaControllerManager getInstance() {
        if (sInstance == null) {
            synchronized (DlnaControllerManager.class) {
                if (sInstance == null) {
                    sInstance = new DlnaControllerManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Takes the metadata entry at PLAY_START_INDEX and copies each field that is present and not
     * null; absent fields stay unset. Returns null for a null PlayInfo or a missing or empty
     * metadata array.
     */
    private static MediaInfo convertPlayInfoToMediaInfo(PlayInfo PlayInfo) {
        if (PlayInfo == null){
            return null;
        }
        JSONArray JSONArray = PlayInfo.getMediaMetadataArray();
        if ((JSONArray == null) || (JSONArray.length() == 0)){
            return null;
        }
        MediaInfo MediaInfo = null;
        try {
            MediaInfo = new MediaInfo();
            // An index outside the array throws JSONException here, which leaves a MediaInfo with
            // no fields set.
            JSONObject JSONObject = JSONArray.getJSONObject(PlayInfo.getInt("PLAY_START_INDEX"));
            if (!JSONObject.isNull("MEDIA_NAME")){
                MediaInfo.setName(JSONObject.getString("MEDIA_NAME"));
            }
            if (!JSONObject.isNull("MEDIA_TITLE")){
                MediaInfo.setTitle(JSONObject.getString("MEDIA_TITLE"));
            }
            // Media types not listed below fall back to IDLE.
            EMediaInfoType type = EMediaInfoType.IDLE;
            switch (PlayInfo.getPlayMediaType()){
                case IMAGE:
                    type = EMediaInfoType.IMAGE;
                    break;
                case VIDEO:
                    type = EMediaInfoType.VIDEO;
                    break;
                case AUDIO:
                    type = EMediaInfoType.AUDIO;
                    break;
                case FOLDER:
                    type = EMediaInfoType.FOLDER;
                    break;
                case IMAGE_VIDEO:
                    type = EMediaInfoType.IMAGE_VIDEO;
                    break;
                default:
                    break;
            }
            MediaInfo.setMediaInfoType(type);
            if (!JSONObject.isNull("MEDIA_URL")){
                MediaInfo.setUrl(JSONObject.getString("MEDIA_URL"));
            }
            if (!JSONObject.isNull("MEDIA_CREATION_DATE")){
                MediaInfo.setAddDate(JSONObject.getString("MEDIA_CREATION_DATE"));
            }
            if (!JSONObject.isNull("MEDIA_ICON_URL")){
                MediaInfo.setIconUri(JSONObject.getString("MEDIA_ICON_URL"));
            }
            if (!JSONObject.isNull("MEDIA_ARTIST")){
                MediaInfo.setArtist(JSONObject.getString("MEDIA_ARTIST"));
            }
            if (!JSONObject.isNull("MEDIA_SIZE")) {
                MediaInfo.setSize(JSONObject.getLong("MEDIA_SIZE"));
            }
        } catch (JSONException JSONException) {
            mLogger.error("DlnaControllerManager", "convertPlayInfoToMediaInfo throw JSONException");
        }
        // A partly filled media info is still returned after a JSON error
        return MediaInfo;
    }

    /**
     * Unlike the control commands, this method takes no pid and needs no ownership. It returns
     * null when no device is connected or DLNA is not already running; otherwise it returns
     * whatever the controller reports.
     */
    public PositionInfo getPosition() {
        mLogger.info("DlnaControllerManager", "getPosition in");
        if (this.mConnectedDevice == null) {
            mLogger.error("DlnaControllerManager", "getPosition failed because mConnectedDevice is null");
            return null;
        }
        if (!waitForDlnaStart(0)) {
            mLogger.error("DlnaControllerManager", "getPosition failed because dlna is not started");
            return null;
        }
        PositionInfo positionInfo = this.mConnectedDevice.getTransportController().getPositionInfo();
        return positionInfo;
    }

    public int getCurrentPid() {
        return this.mCurrPid;
    }

    /**
     * Returns true only when the device reports PLAYING; no device, DLNA not running or a null
     * state info all give false.
     */
    public boolean getTransportState() {
        mLogger.info("DlnaControllerManager", "getTransportStateInfo in");
        ETransportState state = null;
        if (mConnectedDevice == null) {
            mLogger.error("DlnaControllerManager", "getTransportStateInfo failed because mConnectedDevice is null");
        }
        else{
            if (!waitForDlnaStart(0)) {
                mLogger.error("DlnaControllerManager", "getTransportStateInfo failed because dlna is not started");
            }else{
                TransportStateInfo localTransportStateInfo = this.mConnectedDevice.getTransportController().getTransportStateInfo();
                if (localTransportStateInfo == null) {
                    mLogger.error("DlnaControllerManager", "getTransportStateInfo failed, playState == null");
                }else {
                    mLogger.info("DlnaControllerManager", "getTransportState = " + localTransportStateInfo.getTransportState());
                    state = localTransportStateInfo.getTransportState();
                }
            }
        }
        return state == ETransportState.PLAYING;
    }

    /**
     * Reads the volume from the device each time and does not update the cached mVolumeInfo;
     * returns null for a non-owner pid, no device or DLNA not running.
     */
    public VolumeInfo getVolume(int pid) {
        mLogger.info("DlnaControllerManager", "getVolume in");
        if (!isCallingPidValid(pid)) {
            mLogger.error("DlnaControllerManager", "getVolume fail because callingPid is invalid");
            return null;
        }
        if (this.mConnectedDevice == null) {
            mLogger.error("DlnaControllerManager", "getVolume failed because mConnectedDevice is null");
            return null;
        }
        if (!waitForDlnaStart(0)) {
            mLogger.error("DlnaControllerManager", "getVolume failed because because dlna is not started");
            return null;
        }
        VolumeInfo localVolumeInfo = this.mConnectedDevice.getTransportController().getVolume();
        if (localVolumeInfo != null) {
            return localVolumeInfo;
        }
        return null;
    }

    /**
     * Stores the context used by startDlna, push and the default image, and subscribes the system
     * event listener, which release removes again.
     */
    public void init(Context context) {
        this.mContext = context;
        this.mDlanContext.initContext(context);
        this.mDlanContext.addDlnaSystemEventListener(this.mDlnaEventListener);
    }

    public boolean isDlnaOverP2pStarted() {
        return this.mDlanContext.isDlnaOverP2pStarted();
    }

    public boolean isDlnaStarted() {
        // Counts as started when DLNA runs over either LAN or P2P.
        return (this.mDlanContext.isDlnaOverLanStarted()) || (isDlnaOverP2pStarted());
    }

    public boolean isStarting() {
        return this.mDlanContext.isStarting();
    }

    /**
     * Checks the capability bits of the connected device only; with no device, every type is
     * unsupported.
     */
    public boolean isSupportMediaType(EHwMediaInfoType EHwMediaInfoType) {
        if (this.mConnectedDevice == null){
            return false;
        }
        boolean bool = false;
        // Sink capability bits: 0x1 audio, 0x2 video, 0x4 image
        switch (EHwMediaInfoType) {
            case AUDIO:
                if ((this.mConnectedDevice.getSinkCapability() & 0x1) != 0) {
                    bool = true;
                }
                break;
            case VIDEO:
                if ((this.mConnectedDevice.getSinkCapability() & 0x2) != 0) {
                    bool = true;
                }
                break;
            case IMAGE:
                if ((this.mConnectedDevice.getSinkCapability() & 0x4) != 0) {
                    bool = true;
                }
                break;
            case IMAGE_VIDEO:
                // Either video or image support is enough: a capability of 0x2 gives 0x2 & 0x6 =
                // 2, so the result is true.
                if((this.mConnectedDevice.getSinkCapability() & 0x6) != 0){
                    bool = true;
                }
                break;
            default:
                mLogger.warn("DlnaControllerManager", "no support such mediatype");
                break;
        }
        LogMessages.infoConcatBool("isSupportThisMediaType return ", bool, mLogger, "DlnaControllerManager");
        return bool;
    }

    /**
     * Called from play before the listener is switched, so this notice, with error code 201,
     * reaches the app that is losing playback.
     */
    private void notifyProjectionPreempted(int currPid, int callingPid) {
        mLogger.info("DlnaControllerManager", LogMessages.concatIntPair("notifyProjectionPreempted in, currPid: ", currPid, ", callingPid: ", callingPid));
        if (this.mCurrAppListener == null) {
            mLogger.error("DlnaControllerManager", "notifyProjectionPreempted failed because of mCurrAppListener is null");
            return;
        }
        com.hihonor.android.zenravik.api.NotificationInfo NotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
        NotificationInfo.setErrorCode(201);
        NotificationInfo.setErrorDescription("projection server has been preempted.");
        try {
           this.mCurrAppListener.onInfoChanged(NotificationInfo);
        } catch (RemoteException RemoteException) {
            mLogger.error("DlnaControllerManager", "notifyProjectionPreempted throw RemoteException");
        }
    }

    /**
     * The seek time is PLAY_SEEK_POSITION formatted by TimeUtils. A null playInfo gives no seek
     * time and a null MediaInfo, so push then fails.
     */
    public boolean play(final int pid, PlayInfo playInfo) {
        String str;
        if (playInfo != null) {
            str = TimeUtils.formatTime(playInfo.getInt("PLAY_SEEK_POSITION"));
        } else {
            str = null;
        }
        MediaInfo localMediaInfo = convertPlayInfoToMediaInfo(playInfo);
        if (this.mConnectedDevice != null) {
            // Progress syncing for the previous media is stopped before the new push.
            stopSyncDevice(this.mConnectedDevice);
        }
        // Only a different, non-zero owner is warned; the same pid playing again, or a session
        // with no owner, gets no preemption notice.
        if ((this.mCurrPid != 0) && (this.mCurrPid != pid)) {
            notifyProjectionPreempted(this.mCurrPid, pid);
        }
        // A pid with no registered listener leaves the current listener null, so this play sends
        // no callbacks.
        this.mCurrAppListener = ((AidlMediaPlayerListener)this.mMappedListeners.get(Integer.valueOf(pid)));
        boolean bool = push(this.mConnectedDevice, localMediaInfo, str, pid);
        if (!bool) {
            com.hihonor.android.zenravik.api.NotificationInfo localNotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
            localNotificationInfo.setErrorCode(1900);
            try {
                if (this.mCurrAppListener != null) {
                    this.mCurrAppListener.onInfoChanged(localNotificationInfo);
                }
            } catch (RemoteException RemoteException) {
                mLogger.error("DlnaControllerManager", "notify user throw RemoteException when play fail");
                bool = false;
            }
        }
        return bool;
    }

    /**
     * Pushes to the given device, which need not be the connected one. On success that device
     * becomes the connected device and callingPid becomes the owner.
     */
    public boolean push(IRemoteDmrDevice IRemoteDmrDevice, MediaInfo MediaInfo, String seekTime, int callingPid) {
        boolean isSuccess = false;
        if ((IRemoteDmrDevice == null) || (MediaInfo == null)) {
            mLogger.error("DlnaControllerManager", "push failed because dmr is nul or media is null");
            clearRenderingInfo();
            return false;
        }
        // Unlike the control commands, push waits up to 20 steps of 100 ms for a DLNA stack that
        // is still starting.
        if (!waitForDlnaStart(20)) {
            mLogger.error("DlnaControllerManager", "push failed because dlna is not started");
            clearRenderingInfo();
            return false;
        }
        // Seek data from an earlier push is cleared so it is not reused here.
        clearSeekInfo();
        // Audio pushes take the name as title when the title is empty. They take a default artist
        // string when the artist is empty, and that default needs init to have set mContext.
        if (MediaInfo.getMediaInfoType() == EMediaInfoType.AUDIO) {
            if (TextUtils.isEmpty(MediaInfo.getTitle())) {
                mLogger.warn("DlnaControllerManager", "DLNA in audio mode and title is null, will use name as title");
                MediaInfo.setTitle(MediaInfo.getName());
            }
            if (TextUtils.isEmpty(MediaInfo.getArtist()) && (this.mContext != null)) {
                mLogger.warn("DlnaControllerManager", "DLNA in audio mode and artist is null");
                MediaInfo.setArtist(this.mContext.getResources().getString(R.string.dlna_default_artist));
            }
        }
        // A non-empty seek time goes along with the push as a first-seek position; otherwise the
        // plain push is used.
        if ((seekTime != null) && (seekTime.length() > 0)) {
            mSeekInfo.setPosition(seekTime);
            isSuccess = IRemoteDmrDevice.getTransportController().push(callingPid, MediaInfo, this.mSeekInfo);
        } else {
            isSuccess = IRemoteDmrDevice.getTransportController().push(callingPid, MediaInfo);
        }
        if (isSuccess) {
            this.mCurrPid = callingPid;
            this.mConnectedDevice = IRemoteDmrDevice;
            // A new object keeps only three fields, so later changes to the caller's MediaInfo do
            // not reach it.
            this.mCurrentMedia = new MediaInfo();
            this.mCurrentMedia.setMediaInfoType(MediaInfo.getMediaInfoType());
            this.mCurrentMedia.setName(MediaInfo.getName());
            this.mCurrentMedia.setUrl(MediaInfo.getUrl());
        } else {
            // Any failed push drops the current owner and listener.
            clearRenderingInfo();
        }
        if (MediaInfo.isLocalFile()) {
            TorriNiaAuthLogger.printCtaLog("DlnaControllerManager", "push", "读取媒体影音数据");
        }
        mLogger.info("DlnaControllerManager", "push returned with result[" + isSuccess + "].");
        return isSuccess;
    }

    /**
     * Shows a placeholder image on the device. Returns true without pushing when the connected
     * device lacks image support. Returns false when the argument is null or the image file cannot
     * be prepared, and otherwise returns the push result. The push uses pid 0, so it leaves
     * playback with no owner.
     */
    public boolean pushDefaultImage(IRemoteDmrDevice IRemoteDmrDevice) {
        boolean isSupportDefaultImage = isSupportMediaType(EHwMediaInfoType.IMAGE);
        if (!isSupportDefaultImage){
            return true;
        }
        if (IRemoteDmrDevice != null) {
            String defaultImagePath = getDefaultImagePath(this.mContext);
            if (!"".equals(defaultImagePath)) {
                MediaInfo MediaInfo = new MediaInfo();
                MediaInfo.setUrl(defaultImagePath);
                MediaInfo.setMediaInfoType(EMediaInfoType.IMAGE);
                // The name matches the cached file chosen in getDefaultImagePath, without its .png
                // extension.
                if (CastUtils.hasMusic4DlnaApp(this.mContext)){
                    MediaInfo.setName("dlna_default_image_new");
                }else{
                    MediaInfo.setName("hn_dlna_default_image");
                }
                isSupportDefaultImage = push(IRemoteDmrDevice, MediaInfo, null, 0);
            } else {
                isSupportDefaultImage = false;
            }
        } else {
            isSupportDefaultImage = false;
        }
        LogMessages.infoConcatBool("pushDefaultImage result = ", isSupportDefaultImage, mLogger, "DlnaControllerManager");
        return isSupportDefaultImage;
    }

    /**
     * Copies the default image from the assets into the cache directory if needed
     * and returns its path, or an empty string on failure.
     */
    private static String getDefaultImagePath(Context context) {
        String canonicalPath;
        // Locked on the utility class that also guards this cached file
        synchronized (TimeUtils.class) {
            // An image under the older name is removed, so only the current file stays in the
            // cache.
            File legacyFile = new File(context.getCacheDir(), "dlna_default_image.png");
            if (legacyFile.exists()) {
                legacyFile.delete();
            }
            // The file name, and the asset read below, both depend on CastUtils.hasMusic4DlnaApp.
            File imageFile = new File(context.getCacheDir(),
                    CastUtils.hasMusic4DlnaApp(context) ? "dlna_default_image_new.png" : "hn_dlna_default_image.png");
            try {
                canonicalPath = imageFile.getCanonicalPath();
            } catch (IOException e) {
                Log.e("ZenraVikPublic_Util", "getDefaultImagePath get a IOException");
                return "";
            }
            // An existing file is reused as is; the asset is copied only on the first call or
            // after a failed copy has deleted the file.
            if (!imageFile.exists()) {
                InputStream input = null;
                FileOutputStream output = null;
                try {
                    input = context.getAssets().open(
                            CastUtils.hasMusic4DlnaApp(context) ? "dlna_default_image_new.png" : "hn_dlna_default_image.png");
                    if (input == null) {
                        canonicalPath = "";
                    } else {
                        output = new FileOutputStream(imageFile);
                        byte[] buffer = new byte[8192];
                        int read;
                        // Copies in 8192-byte chunks until read returns -1.
                        while ((read = input.read(buffer, 0, 8192)) != -1) {
                            output.write(buffer, 0, read);
                        }
                    }
                } catch (FileNotFoundException e) {
                    Log.e("ZenraVikPublic_Util", "getDefaultImagePath get a FileNotFoundException");
                    // Either the asset or the output file can raise this; the empty path then
                    // makes pushDefaultImage return false.
                    canonicalPath = "";
                } catch (IOException e) {
                    Log.e("ZenraVikPublic_Util", "getDefaultImagePath get a IOException");
                    canonicalPath = "";
                    // A partly written file is deleted, so the next call copies the image again
                    // instead of reusing a truncated one.
                    imageFile.delete();
                } finally {
                    if (output != null) {
                        try {
                            output.close();
                        } catch (IOException e) {
                            Log.e("ZenraVikPublic_Util", "getDefaultImagePath get a IOException 3");
                        }
                    }
                    if (input != null) {
                        try {
                            input.close();
                        } catch (IOException e) {
                            Log.e("ZenraVikPublic_Util", "getDefaultImagePath get a IOException 2");
                        }
                    }
                }
            }
        }
        return canonicalPath;
    }

    public void removeConnectionStateListener() {
        synchronized (mInstanceLock) {
            this.mConnectionStateListener = null;
        }
    }

    public boolean resume(int callingPid) {
        mLogger.info("DlnaControllerManager", "resume in");
        boolean bool;
        if (!isCallingPidValid(callingPid)) {
            mLogger.error("DlnaControllerManager", "resume fail because callingPid is invalid");
            return false;
        }
        if (null == this.mConnectedDevice) {
            mLogger.error("DlnaControllerManager", "resume failed because mConnectedDevice is null");
            return false;
        }
        if (!waitForDlnaStart(0)) {
            mLogger.error("DlnaControllerManager", "resume failed because dlna is not started");
            return false;
        }
        bool = this.mConnectedDevice.getTransportController().play(callingPid);
        if (!bool) {
            com.hihonor.android.zenravik.api.NotificationInfo NotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
            NotificationInfo.setErrorCode(1900);
            try {
                if (this.mCurrAppListener != null) {
                    this.mCurrAppListener.onInfoChanged(NotificationInfo);
                }
            } catch (RemoteException RemoteException) {
                bool = false;
                mLogger.error("DlnaControllerManager", "notify user throw RemoteException when resume fail");
            }
        }
        return bool;
    }

    /**
     * time becomes the device's time string through TimeUtils.formatTime, the same formatter play
     * uses for its seek position.
     */
    public boolean seek(int callingPid, int time) {
        mLogger.info("DlnaControllerManager", "seek in");
        boolean bool;
        if (!isCallingPidValid(callingPid)) {
            mLogger.error("DlnaControllerManager", "seek fail because callingPid is invalid");
            return false;
        }
        if (this.mConnectedDevice == null) {
            mLogger.error("DlnaControllerManager", "seek failed because mConnectedDevice is null");
            return false;
        }
        if (!waitForDlnaStart(0)) {
            mLogger.error("DlnaControllerManager", "seek failed because dlna is not started");
            return false;
        }
        String str = TimeUtils.formatTime(time);
        bool = this.mConnectedDevice.getTransportController().seek(str);
        if (!bool) {
            com.hihonor.android.zenravik.api.NotificationInfo NotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
            NotificationInfo.setErrorCode(1900);
            try {
                if (this.mCurrAppListener != null) {
                    this.mCurrAppListener.onInfoChanged(NotificationInfo);
                }
            } catch (RemoteException RemoteException) {
                bool = false;
                mLogger.error("DlnaControllerManager", "notify user throw RemoteException when seek fail");
            }
        }
        return bool;
    }

    public void setConnectionStateListener(PlayerSourceManager.ConnectionStateListener connectionStateListener) {
        synchronized (mInstanceLock) {
            this.mConnectionStateListener = connectionStateListener;
        }
    }

    public boolean setVolume(int callingPid, int volume) {
        mLogger.info("DlnaControllerManager", "setVolume in");
        boolean bool;
        if (!isCallingPidValid(callingPid)) {
            mLogger.error("DlnaControllerManager", "setVolume fail because callingPid is invalid");
            return false;
        }
        if (this.mConnectedDevice == null) {
            mLogger.error("DlnaControllerManager", "setVolume failed because mConnectedDevice is null");
            return false;
        }
        if (!waitForDlnaStart(0)) {
            mLogger.error("DlnaControllerManager", "setVolume failed because dlna is not started");
            return false;
        }
        // volume is passed to the device unchanged.
        bool = this.mConnectedDevice.getTransportController().setVolume(volume);
        if (!bool) {
            com.hihonor.android.zenravik.api.NotificationInfo NotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
            NotificationInfo.setErrorCode(1900);
            try {
                if (this.mCurrAppListener != null) {
                    this.mCurrAppListener.onInfoChanged(NotificationInfo);
                }
            } catch (RemoteException RemoteException) {
                bool = false;
                mLogger.error("DlnaControllerManager", "notify user throw RemoteException when setVolume fail");
            }
        }
        return bool;
    }

    /**
     * Starts the DLNA stack in controller mode on the active network. It does nothing when the
     * stack is already started or starting, or when the network is inactive or of a type other
     * than 2 or 4. It also does nothing when the IP, MAC or network name is missing.
     */
    public void startDlna(String mode) {
        mLogger.info("DlnaControllerManager", "startDlna(String mode) with mode[" + mode + "].");
        TorriNiaAuthLogger.printCtaLog("DlnaControllerManager", "startDlna", "网络连接传送数据:DLNA");
        if (this.mDlanContext.isStarted()) {
            mLogger.info("DlnaControllerManager", "startDlna has started");
            return;
        }
        if (this.mDlanContext.isStarting()) {
            mLogger.info("DlnaControllerManager", "startDlna is starting");
            return;
        }
        NetworkMgr net = NetworkMgr.getInstance(this.mContext);
        DlnaNetworkInfo netInfo = new DlnaNetworkInfo();
        if ((net.isNetWorkActive()) && ((net.getActiveNetType() == 2) || (net.getActiveNetType() == 4))) {
            String ip = net.getActiveIpAddress();
            String mac = net.getActiveNetMac();
            String netssid = net.getActiveNetSsid();
            if ((ip == null) || (mac == null) || (netssid == null)) {
                mLogger.warn("DlnaControllerManager", "start dlna failed ip or mac address or interface is null");
                return;
            }
            netInfo.setIpAddress(ip);
            netInfo.setMacAddress(mac);
            netInfo.setNetworkName(netssid);
            // A network name starting with p2p is treated as Wi-Fi Direct; any other name is
            // treated as plain Wi-Fi.
            if (netssid.startsWith("p2p")) {
                netInfo.setNetworkType(ENetworkType.WIFI_DIRECT);
            } else {
                netInfo.setNetworkType(ENetworkType.WIFI);
            }
            this.mDlanContext.setCurrentActiveNetwork(netInfo);
            if (this.mDlanContext.startDlna(EDlnaInitMode.DMC)) {
                mLogger.info("DlnaControllerManager", "startDlna out.");
                // The policy is installed only after a successful start.
                this.mDlanContext.setDlnaNetworkPolicy(new NoContinueNetworkPolicy());
            } else {
                mLogger.warn("DlnaControllerManager", "startDlna failed");
            }
            return;
        }
        netInfo.setNetworkType(ENetworkType.NO_NETWORK);
        mLogger.warn("DlnaControllerManager", "startDlna isNetWorkActive == false");
    }

    /**
     * Registering does not make the pid the owner; that happens only through play.
     */
    public void registerMediaPlayerListener(int callingPid, AidlMediaPlayerListener aidlMediaPlayerListener) {
        LogMessages.infoConcatInt("registerMediaPlayerListener in, callingPid :", callingPid, mLogger, "DlnaControllerManager");
        this.mMappedListeners.put(Integer.valueOf(callingPid), aidlMediaPlayerListener);
        mLogger.info("DlnaControllerManager", "registerMediaPlayerListener out");
    }

    /**
     * After release, DLNA system events no longer clear the rendering info.
     */
    public void release() {
        stopDlna();
        this.mDlanContext.removeDlnaSystemEventListener(this.mDlnaEventListener);
    }

    /**
     * exitDlna is called only when the stack is fully started; a stack that is still starting is
     * left alone.
     */
    public void stopDlna() {
        if (this.mDlanContext.isStarted()) {
            this.mDlanContext.exitDlna();
        }
    }

    /**
     * Searching is skipped without error while the stack has not started.
     */
    public void searchDevice() {
        Log.d("DlnaControllerManager", "dlna searchDevice isStarted()=" + this.mDlanContext.isStarted());
        if (this.mDlanContext.isStarted()) {
            DlnaManager.getInstance().getDmcManager().searchDevice();
        }
    }

    /**
     * Null and empty paths return null without asking the DLNA stack.
     */
    public String convertFilePathToDmsUrl(String filePath) {
        if (filePath == null) {
            mLogger.info("DlnaControllerManager", "convertFilePathToDmsUrl failed, filePath is null");
            return null;
        }
        if (filePath.equalsIgnoreCase("")) {
            mLogger.info("DlnaControllerManager", "convertFilePathToDmsUrl failed, filePath is empty");
            return null;
        }
        return this.mDlanContext.convertFilePathToDmsUrl(filePath);
    }


    /**
     * Stops the media and its sync but keeps the device connected, unlike disconnect.
     */
    public void stopRendering() {
        mLogger.info("DlnaControllerManager", "stopRendering in");
        if (null == this.mConnectedDevice) {
            mLogger.info("DlnaControllerManager", "stop rendering fail because mConnectedDevice is null");
            return;
        }
        stop(this.mConnectedDevice);
        stopSyncDevice(this.mConnectedDevice);
        clearRenderingInfo();
    }

    /**
     * Removing the map entry does not clear mCurrAppListener, so an owner that unregisters still
     * receives callbacks until the rendering info is cleared.
     */
    public void unregisterMediaPlayerListener(int callingPid) {
        LogMessages.infoConcatInt("unregisterMediaPlayerListener in, callingPid: ", callingPid, mLogger, "DlnaControllerManager");
        if (this.mMappedListeners.containsKey(Integer.valueOf(callingPid))) {
            this.mMappedListeners.remove(Integer.valueOf(callingPid));
        }
        mLogger.info("DlnaControllerManager", "unregisterMediaPlayerListener out");
    }


    /**
     * Does nothing without a connected device or a listener; the lock keeps the listener from
     * being swapped between the check and the call.
     */
    public void notifyConnectionState(ConnectionState.EStatus status) {
        if (this.mConnectedDevice == null) {
            return;
        }
        synchronized (mInstanceLock) {
            if (this.mConnectionStateListener == null) {
                return;
            }
            // The protocol follows the device: devices connected over P2P report DLNA over P2P,
            // and all others report DLNA over LAN.
            ConnectionState ConnectionStatus = new ConnectionState(this.mConnectedDevice.getIndication(),
                    EProjectionMode.MEDIA_RESOURCE,
                    this.mConnectedDevice.isDlnaOverP2p() ? EProjectionProtocol.DLNA_OVER_P2P : EProjectionProtocol.DLNA_OVER_LAN,
                    status);
            this.mConnectionStateListener.onConnectionStateChanged(ConnectionStatus);
        }
    }

    /**
     * Leaves the connected device in place and resets only playback state; mPositionInfo and
     * mVolumeInfo are cleared in place rather than replaced.
     */
    public void clearRenderingInfo() {
        mLogger.info("DlnaControllerManager", "clearRenderingInfo in");
        this.mCurrentMedia = null;
        this.mCurrPid = 0;
        this.mCurrAppListener = null;
        this.mPositionInfo.clear();
        this.mVolumeInfo.clear();
        clearSeekInfo();
    }

    public IRemoteDmrDevice getConnectedDevice() {
        return this.mConnectedDevice;
    }

    /**
     * Replaces any previous device without stopping it, and reports CONNECTED if a
     * connection-state listener is set.
     */
    public void connectDevice(IRemoteDmrDevice device) {
        mLogger.info("DlnaControllerManager", "connect device " + device);
        this.mConnectedDevice = device;
        notifyConnectionState(ConnectionState.EStatus.CONNECTED);
    }

    /**
     * The steps run in this order so the device is still set when DISCONNECTED is reported, since
     * notifyConnectionState returns early once mConnectedDevice is null.
     */
    public void disconnect() {
        if (this.mConnectedDevice == null) {
            mLogger.error("DlnaControllerManager", "disconnect fail because mConnectedDevice is null");
            return;
        }
        mLogger.info("DlnaControllerManager", "disconnect in");
        stop(this.mConnectedDevice);
        stopSyncDevice(this.mConnectedDevice);
        clearRenderingInfo();
        notifyConnectionState(ConnectionState.EStatus.DISCONNECTED);
        this.mConnectedDevice = null;
    }

    /**
     * Leaves the media playing on the renderer and sends no DISCONNECTED notice; returns false
     * only when no device is connected.
     */
    public boolean disconnectWithoutStop() {
        if (this.mConnectedDevice == null) {
            mLogger.error("DlnaControllerManager", "disconnectWithoutSendStop fail because mConnectedDevice is null");
            return false;
        }
        mLogger.info("DlnaControllerManager", "disconnectWithoutSendStop in");
        stopSyncDevice(this.mConnectedDevice);
        clearRenderingInfo();
        boolean bool = true;
        this.mConnectedDevice = null;
        return bool;
    }


    /**
     * A failed stop is reported to the owner with error code 1900 but not returned; the rendering
     * info is left for the caller to clear.
     */
    public void stop(IRemoteDmrDevice dmrDevice) {
        mLogger.info("DlnaControllerManager", "stop in");
        if (dmrDevice == null) {
            mLogger.error("DlnaControllerManager", "stop failed because dmrDevice is null");
            return;
        }
        if (!waitForDlnaStart(20)) {
            mLogger.error("DlnaControllerManager", "stop failed because dlna is not started");
            return;
        }
        boolean bool = dmrDevice.getTransportController().stop();
        if (!bool) {
            com.hihonor.android.zenravik.api.NotificationInfo localNotificationInfo = new com.hihonor.android.zenravik.api.NotificationInfo();
            localNotificationInfo.setErrorCode(1900);
            try {
                if (this.mCurrAppListener != null) {
                    this.mCurrAppListener.onInfoChanged(localNotificationInfo);
                }
            } catch (RemoteException RemoteException) {
                mLogger.error("DlnaControllerManager", "notify user throw RemoteException when stop fail");
            }
        }
    }

    /**
     * Only switches the P2P preference in NetworkMgr; DLNA itself is not restarted here.
     */
    public void startNetworkListening() {
        NetworkMgr net = NetworkMgr.getInstance(this.mContext);
        if (net != null) {
            net.enableWifiP2pFirst();
        }
    }

    public void stopNetworkListening() {
        NetworkMgr net = NetworkMgr.getInstance(this.mContext);
        if (net != null) {
            net.disableWifiP2pFirst();
        }
    }

    /**
     * Seek data is cleared by push and by clearRenderingInfo, so these methods reflect only the
     * last push that carried a seek time.
     */
    public String getSeekPosition(){
        return mSeekInfo.getPosition();
    }

    public boolean isNeedSeekAgain(){
        return mSeekInfo.isNeedSeekAgain();
    }

    public void clearSeekInfo(){
        mSeekInfo.clear();
    }

    /**
     * Static, so sync can be stopped for any device; a null device is ignored.
     */
    public static void stopSyncDevice(IRemoteDmrDevice dmrDevice) {
        Log.d("DlnaControllerManager", "stopSync DLNA's progress/state");
        if (dmrDevice != null) {
            dmrDevice.getTransportController().stopSync();
        }
    }

    /**
     * Answers false for every pair of network infos passed to isContinueShare.
     */
    static final class NoContinueNetworkPolicy implements DlnaNetworkPolicy {
        @Override
        public boolean isContinueShare(DlnaNetworkInfo DlnaNetworkInfo1, DlnaNetworkInfo DlnaNetworkInfo2) {
            return false;
        }
    }
}
