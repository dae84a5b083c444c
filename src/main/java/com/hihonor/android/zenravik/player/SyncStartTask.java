/*
 * Runnable that handles audio or video media only. It waits for the DLNA transport state, then
 * starts syncing playback progress and state from the target renderer back to the
 * PlayerSourceManager. It logs how long the wait and start took.
 */
package com.hihonor.android.zenravik.player;

import android.os.SystemClock;
import android.util.Log;

import com.hihonor.android.zenravik.api.EHwMediaInfoType;
import com.hihonor.android.multiscreen.dlna.sdk.dmc.IRemoteDmrDevice;

final class SyncStartTask implements Runnable {
    final RemoteDeviceInfo deviceInfo;
    final EHwMediaInfoType mediaType;
    final int pid;
    final PlayerSourceManager playerManager;

    SyncStartTask(int i, EHwMediaInfoType eHwMediaInfoType, RemoteDeviceInfo remoteDeviceInfo, PlayerSourceManager playerSourceManager) {
        this.playerManager = playerSourceManager;
        this.mediaType = eHwMediaInfoType;
        this.deviceInfo = remoteDeviceInfo;
        this.pid = i;
    }

    @Override // java.lang.Runnable
    public final void run() {
        long currentTimeMillis = System.currentTimeMillis();
        EHwMediaInfoType eHwMediaInfoType = this.mediaType;
        if (eHwMediaInfoType != null && (EHwMediaInfoType.AUDIO.equals(eHwMediaInfoType) || EHwMediaInfoType.VIDEO.equals(eHwMediaInfoType))) {
            // Poll the DLNA manager up to three times, one second apart.
            int i = 3;
            do {
                if (this.playerManager.dlnaManager.getTransportState()) {
                    break;
                }
                SystemClock.sleep(1000L);
            } while (--i > 0);
            this.playerManager.dlnaManager.getTransportState();
            RemoteDeviceInfo remoteDeviceInfo = this.deviceInfo;
            if (remoteDeviceInfo != null) {
                IRemoteDmrDevice device = remoteDeviceInfo.getDmrDevice();
                Log.d("DlnaControllerManager", "startSync DLNA's progress/state");
                if (device != null) {
                    // The manager is passed as both callback arguments, and sync starts even if
                    // the state check never succeeded.
                    device.getTransportController().startSync(this.pid, this.playerManager, this.playerManager);
                }
                // Cleared only when a device was given.
                this.playerManager.volumeChanged = false;
            }
            PlayerSourceManager.logger.debug("PlayerSourceManager", "play and sync duration = " + (System.currentTimeMillis() - currentTimeMillis));
        }
    }
}
