package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import com.hihonor.android.multiscreen.dlna.sdk.common.MediaInfo;
import com.hihonor.android.multiscreen.dlna.sdk.common.TransportStateInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAProtocolInfo;

/**
 * IPlayerStateWorker
 *
 */
public interface IPlayerStateWorker extends ISyncTaskWorker {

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
     * @param dlnaDeviceId dlnaDeviceId
     * @return boolean
     */
    boolean pause(int dlnaDeviceId);

    /**
     * stop
     *
     * @param dlnaDeviceId dlnaDeviceId
     * @return boolean
     */
    boolean stop(int dlnaDeviceId);

    /**
     * getProtocolInfo
     *
     * @param dlnaDeviceId dlnaDeviceId
     * @return DLNAProtocolInfo
     */
    DLNAProtocolInfo getProtocolInfo(int dlnaDeviceId);

    /**
     * getPlayerState
     *
     * @param dlnaDeviceId dlnaDeviceId
     * @return TransportStateInfo
     */
    TransportStateInfo getPlayerState(int dlnaDeviceId);

    /**
     * runSync
     *
     * @param dlnaDeviceId  dlnaDeviceId
     * @param changedResult changedResult
     */
    void runSync(int dlnaDeviceId, int changedResult);
}
