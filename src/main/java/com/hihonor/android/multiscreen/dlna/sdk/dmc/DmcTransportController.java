/*
 * Implements transport control for one device id by checking arguments and delegating each call to
 * a SyncWorkerManager created for that id. Volume reports arrive through the DmcListenerManager
 * registration made in the constructor. They reach the caller only after startSync has stored a
 * PlayerStateChangedListener. stopSync unhooks both listeners from the sync manager and closes it.
 * push stops any running remote sync before sending new media.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.hihonor.android.multiscreen.dlna.sdk.common.EMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.sync.FirstSeek;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.sync.SyncWorkerManager;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAProtocolInfo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Title: DmcTransportController<br>
 * Description: Dmc设备Transport服务类<br>
 * 
 */
public class DmcTransportController implements IDmcTransportController, Parcelable {
    private int mDeviceID;

    /** 同步播放的管理器 **/
    private SyncWorkerManager syncWorkerManager;

    private PlayerStateChangedListener mPlayerStateChangedListener;

    private SyncFailedListener mSyncFailedListener;

    /**
     * Registration is keyed by deviceID, so a second controller for the same id replaces this
     * one's volume listener in the shared manager.
     */
    public DmcTransportController(int deviceID) {
        this.mDeviceID = deviceID;
        syncWorkerManager = new SyncWorkerManager(mDeviceID);
        DmcListenerManager.getInstance().addVolumeChangedListener(mDeviceID, new VolumeChangedListener() {
            @Override
            public void onVolumeChange(VolumeInfo volumeInfo) {
                // Checked on every report because volume changes can arrive before startSync sets
                // the listener or after stopSync clears it.
                if (mPlayerStateChangedListener != null) {
                    mPlayerStateChangedListener.onVolumeChanged(volumeInfo);
                }
            }
        });
    }

    private boolean checkTargetFormat(String target) {
        // Null or empty targets fail before the regex runs.
        if (TextUtils.isEmpty(target)) {
            return false;
        }
        // H:MM:SS.SSS
        String regulation = "(([0-9]){1,}:)?([0-5])?[0-9]:[0-5][0-9](\\.([0-9]){3})?";
        // Accepts an optional hours part of one or more digits, one- or two-digit minutes up to
        // 59, two-digit seconds up to 59 and an optional fraction of exactly three digits:
        // "1:02:03.456", "2:03" and "12:34:56" match, while "1:02:3", "2:60" and "1:02:03.45" do
        // not.
        Pattern p = Pattern.compile(regulation);
        Matcher m = p.matcher(target);
        return m.matches();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public PositionInfo getPositionInfo() {
        return syncWorkerManager.getPositionInfo();
    }

    @Override
    public DLNAProtocolInfo getProtocolInfo() {
        return syncWorkerManager.getProtocolInfo();
    }

    @Override
    public TransportStateInfo getTransportStateInfo() {
        return syncWorkerManager.getTransportInfo();
    }

    @Override
    public VolumeInfo getVolume() {
        return syncWorkerManager.getVolume();
    }

    @Override
    public boolean pause() {
        return syncWorkerManager.pause();
    }

    @Override
    public boolean play(int speed) {
        return syncWorkerManager.play(speed);
    }

    @Override
    public boolean push(int dmrDeviceId, MediaInfo mediaUri) {
        return this.push(dmrDeviceId, mediaUri, null);
    }

    @Override
    public boolean push(int dmrDeviceID, MediaInfo mediaUri, FirstSeek oFirstSeek) {
        // A null media object or media type is rejected before any sync state changes.
        if (mediaUri == null || mediaUri.getMediaInfoType() == null) {
            return false;
        }

        // The first-seek position is checked only for audio and video; other media types pass
        // oFirstSeek on unchecked, and a null oFirstSeek skips the check.
        if (mediaUri.getMediaInfoType() == EMediaInfoType.AUDIO
                || mediaUri.getMediaInfoType() == EMediaInfoType.VIDEO) {
            if (oFirstSeek != null) {
                String seekPosition = oFirstSeek.getPosition();
                if (!checkTargetFormat(seekPosition)) {
                    return false;
                }
            }
        }

        // Any running remote sync is stopped before the new push, even if the push itself then
        // fails.
        syncWorkerManager.stopProcessSync();
        return syncWorkerManager.push(dmrDeviceID, mediaUri, oFirstSeek);
    }

    @Override
    public boolean seek(String target) {
        if (!checkTargetFormat(target)) {
            return false;
        }
        return syncWorkerManager.seek(target);
    }

    @Override
    public boolean setNextUri(MediaInfo mediaUri) {
        if (null == mediaUri) {
            return false;
        }

        // Media with metadata goes through setNextUri; without metadata only the URL is passed to
        // setLocalNextUri.
        if (null != mediaUri.getMetaData()) {
            return syncWorkerManager.setNextUri(mediaUri);
        } else {
            return syncWorkerManager.setLocalNextUri(mediaUri.getUrl());
        }
    }

    @Override
    public boolean setVolume(int targetVolume) {
        // Only negative values are rejected here; any upper bound is left to the sync manager.
        if (targetVolume < 0) {
            return false;
        }
        return syncWorkerManager.setVolume(targetVolume);
    }

    @Override
    public void startProcessSync() {
        syncWorkerManager.startProcessSync();
    }

    @Override
    public void startSync(int dmrDeviceID, PlayerStateChangedListener listener,
            SyncFailedListener syncFailedListener) {
        // The stored listener also receives the volume forwarding set up in the constructor, and
        // these same references are the ones stopSync later removes.
        this.mPlayerStateChangedListener = listener;
        this.mSyncFailedListener = syncFailedListener;
        syncWorkerManager.addStateChangedListener(mPlayerStateChangedListener);
        syncWorkerManager.addFaildListener(this.mSyncFailedListener);
        syncWorkerManager.start(dmrDeviceID);
    }

    @Override
    public boolean stop() {
        return syncWorkerManager.stop();
    }

    @Override
    public void stopProcessSync() {
        syncWorkerManager.stopProcessSync();
    }

    @Override
    public void stopSync() {
        // Unhooks the listeners stored by startSync before closing; nulling the state listener
        // also stops volume forwarding, while the DmcListenerManager registration stays in place.
        syncWorkerManager.removeStateChangedListener(this.mPlayerStateChangedListener);
        syncWorkerManager.removeFaildListener(this.mSyncFailedListener);
        this.mPlayerStateChangedListener = null;
        syncWorkerManager.close();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }
}
