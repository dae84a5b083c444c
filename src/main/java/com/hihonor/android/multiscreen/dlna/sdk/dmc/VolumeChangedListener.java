package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;

/**
 * VolumeChangedListener
 *
 */
public interface VolumeChangedListener {
    /**
     * onVolumeChange
     *
     * @param volumeinfo volumeinfo
     */
    void onVolumeChange(VolumeInfo volumeinfo);
}
