/*
 * Receives disconnect notifications from the emcom connection service. Each disconnectDevice call
 * ends the current process through the PlayerSourceManager singleton, or logs a warning when that
 * singleton is absent. Both arguments are ignored.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.emcom.IConnectCallback;

import zenravik.util.Logger;

public final class AllConnectCallback extends IConnectCallback.Stub {

    private static Logger log = Logger.getInstance();

    @Override
    public final void disconnectDevice(final String devId, final String serviceType) {
        PlayerSourceManager sourceManager = PlayerSourceManager.getInstance();
        if (sourceManager != null) {
            sourceManager.disconnectCurrentProcess();
        } else {
            log.warn("AllConnectCallback", "target sourceManager is not exist.");
        }
    }

}
