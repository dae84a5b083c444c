package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;

/**
 * IVolumeSyncWorker
 *
 */
public interface IVolumeSyncWorker extends ISyncTaskWorker {

    /**
     * getVolumeInfo
     *
     * @param dlnaDeviceId     dlnaDeviceId
     * @param dlnaDeviceEnable dlnaDeviceEnable
     * @return VolumeInfo
     */
    VolumeInfo getVolumeInfo(int dlnaDeviceId, int dlnaDeviceEnable);

    /**
     * setVolume
     *
     * @param dlnaDeviceId     dlnaDeviceId
     * @param dlnaDeviceEnable dlnaDeviceEnable
     * @param volume           volume
     * @return boolean
     */
    boolean setVolume(int dlnaDeviceId, int dlnaDeviceEnable, int volume);
}
