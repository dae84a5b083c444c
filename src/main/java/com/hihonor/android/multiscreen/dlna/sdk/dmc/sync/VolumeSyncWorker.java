/*
 * Wraps the native volume calls for one device. getVolumeInfo turns a DLNAVolumeInfo whose return
 * value is 0 into a VolumeInfo and otherwise yields null. setVolume returns whether the native
 * call returned 0, and it records the level it set so getLastValue can return it.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc.sync;

import com.hihonor.android.multiscreen.dlna.sdk.common.VolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAVolumeInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.hihonor.android.multiscreen.dlna.sdk.util.DebugLog;

public class VolumeSyncWorker implements IVolumeSyncWorker {

    protected static final String TAG = "VolumeSyncWorker";

    private int deviceId;
    /**
     * Stays null until the first successful setVolume; reading the device's volume never updates
     * it.
     */
    private VolumeInfo lastSucessValue;

    /**
     * The manager argument is not stored.
     */
    public VolumeSyncWorker(ISyncWorkerManager root, int deviceId) {
        this.deviceId = deviceId;
    }

    @Override
    public VolumeInfo getVolumeInfo(int instanceid, int channel) {

        DLNAVolumeInfo dlnaVolumeInfo = DlnaUniswitch.getInstance().dlnaApiDmcGetVolume(deviceId,
                instanceid, channel);
        VolumeInfo volume = null;
        // A null native result or a nonzero return code yields null, and the caller in
        // SyncWorkerManager then skips the volume notification.
        if (dlnaVolumeInfo != null && dlnaVolumeInfo.getReturnValue() == 0) {
            volume = new VolumeInfo();
            volume.setCurrentVolume(dlnaVolumeInfo.getCurrentVolume());
        }

        return volume;
    }

    @Override
    public VolumeInfo getLastValue() {
        return lastSucessValue;
    }

    @Override
    public void runSync(int instanceId) {

    }

    @Override
    public boolean setVolume(int instanceId, int channel, int desiredVolume) {
        boolean setVolume = false;
        int ret = DlnaUniswitch.getInstance().dlnaApiDmcSetVolume(deviceId, instanceId, channel,
                desiredVolume);
        // Only status 0 counts as success; on failure lastSucessValue keeps its previous level.
        if (ret == 0) {
            setVolume = true;
            if (lastSucessValue == null) {
                lastSucessValue = new VolumeInfo();
            }
            lastSucessValue.setCurrentVolume(desiredVolume);
        }
        DebugLog.d(TAG, "desiredVolume:" + desiredVolume + ",setVolume:" + setVolume);
        return setVolume;
    }
}
