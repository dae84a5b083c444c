package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import com.hihonor.android.multiscreen.dlna.sdk.common.ESyncFailedType;
import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.PlayerStateChangedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFaildMessage;
import com.hihonor.android.multiscreen.dlna.sdk.common.SyncFailedListener;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;

/**
 * ISyncWorkerManager
 *
 */
public interface ISyncWorkerManager {
    /**
     * start
     */
    default void start() {
    }

    /**
     * start
     *
     * @param dlnaDeviceId dlnaDeviceId
     */
    default void start(final int dlnaDeviceId) {
    }

    /**
     * close
     */
    void close();

    /**
     * addFaildListener
     *
     * @param listener listener
     */
    void addFaildListener(SyncFailedListener listener);

    /**
     * addStateChangedListener
     *
     * @param listener listener
     */
    void addStateChangedListener(PlayerStateChangedListener listener);

    /**
     * removeFaildListener
     *
     * @param listener listener
     */
    void removeFaildListener(SyncFailedListener listener);

    /**
     * removeStateChangedListener
     *
     * @param listener listener
     */
    void removeStateChangedListener(PlayerStateChangedListener listener);

    /**
     * push
     *
     * @param dlnaDeviceId dlnaDeviceId
     * @param info         info
     * @param firstSeek    firstSeek
     * @return boolean
     */
    boolean push(int dlnaDeviceId, MediaInfo info, FirstSeek firstSeek);

    /**
     * play
     *
     * @param dlnaDeviceId dlnaDeviceId
     * @return boolean
     */
    boolean play(int dlnaDeviceId);

    /**
     * pause
     *
     * @return boolean
     */
    boolean pause();

    /**
     * stop
     *
     * @return boolean
     */
    boolean stop();

    /**
     * seek
     *
     * @param position position
     * @return boolean
     */
    boolean seek(String position);

    /**
     * setVolume
     *
     * @param volume volume
     * @return boolean
     */
    boolean setVolume(int volume);

    /**
     * setNextUri
     *
     * @param info info
     * @return boolean
     */
    boolean setNextUri(MediaInfo info);

    /**
     * startProcessSync
     */
    void startProcessSync();

    /**
     * stopProcessSync
     */
    void stopProcessSync();

    /**
     * setLocalNextUri
     *
     * @param nextUri nextUri
     * @return boolean
     */
    boolean setLocalNextUri(String nextUri);

    /**
     * setCurrentMedia
     *
     * @param currentMedia currentMedia
     */
    void setCurrentMedia(String currentMedia);

    /**
     * getCurrentMedia
     *
     * @return String
     */
    String getCurrentMedia();

    /**
     * getPositionInfo
     *
     * @return PositionInfo
     */
    PositionInfo getPositionInfo();

    /**
     * getTransportInfo
     *
     * @return TransportStateInfo
     */
    TransportStateInfo getTransportInfo();

    /**
     * getLastPlayState
     *
     * @return TransportStateInfo
     */
    TransportStateInfo getLastPlayState();

    /**
     * onPositionUnchanged
     *
     * @param notifyPositiontimeout notifyPositiontimeout
     */
    void onPositionUnchanged(PositionInfo notifyPositiontimeout);

    /**
     * performFaild
     *
     * @param faildType   faildType
     * @param failedInfor failedInfor
     */
    void performFaild(ESyncFailedType faildType, SyncFaildMessage failedInfor);

    /**
     * performPositionChanged
     *
     * @param notifyPositionInfo notifyPositionInfo
     */
    void performPositionChanged(PositionInfo notifyPositionInfo);

    /**
     * performMediaChanged
     *
     * @param notifyMediaInfo notifyMediaInfo
     */
    void performMediaChanged(MediaInfo notifyMediaInfo);

    /**
     * performTransportStateChanged
     *
     * @param stateInfo stateInfo
     */
    void performTransportStateChanged(TransportStateInfo stateInfo);

    /**
     * performVolumeChanged
     *
     * @param newVolumeInfor newVolumeInfor
     */
    void performVolumeChanged(VolumeInfo newVolumeInfor);

    /**
     * getVolume
     *
     * @return VolumeInfo
     */
    VolumeInfo getVolume();

}
