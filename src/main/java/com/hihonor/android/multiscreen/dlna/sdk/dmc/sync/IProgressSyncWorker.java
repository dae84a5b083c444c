package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import com.hihonor.android.multiscreen.dlna.sdk.common.PositionInfo;

/**
 * IProgressSyncWorker
 *
 */
public interface IProgressSyncWorker extends ISyncTaskWorker {
    /**
     * startProcessSync
     */
    void startProcessSync();

    /**
     * stopProcessSync
     */
    void stopProcessSync();

    /**
     * lockProcess
     *
     * @return boolean
     */
    boolean lockProcess();

    /**
     * unlockProcess
     */
    void unlockProcess();

    /**
     * notifyPlay
     *
     * @param data data
     */
    void notifyPlay(String data);

    /**
     * getPositionInfo
     *
     * @param dlnaDeviceId dlnaDeviceId
     * @return PositionInfo
     */
    PositionInfo getPositionInfo(int dlnaDeviceId);

    /**
     * seek
     *
     * @param dlnaDeviceId      dlnaDeviceId
     * @param positionInfoFlag  positionInfoFlag
     * @param metadataParseFlag metadataParseFlag
     * @param position          position
     * @return boolean
     */
    boolean seek(int dlnaDeviceId, int positionInfoFlag, int metadataParseFlag, String position);

    /**
     * notifySeek
     *
     * @param milliSeconds milliSeconds
     */
    void notifySeek(int milliSeconds);
}
