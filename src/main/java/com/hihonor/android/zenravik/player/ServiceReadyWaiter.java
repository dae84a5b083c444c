/*
 * Waits on a background thread for the device manager inside deviceBusiness, then starts scanning
 * once through continueRefresh. If the manager is still null after about two seconds, the thread
 * ends without scanning.
 */
package com.hihonor.android.zenravik.player;

import android.os.SystemClock;

final class ServiceReadyWaiter implements Runnable {
    final ZenraVikServiceConnection connection;

    ServiceReadyWaiter(ZenraVikServiceConnection connection) {
        this.connection = connection;
    }

    @Override
    public final void run() {
        // Polls up to 20 times, 100 ms apart, until the device manager is available.
        for (int attempt = 1; attempt <= 20; attempt++) {
            if (connection.activity.deviceBusiness.deviceManager != null) {
                connection.activity.continueRefresh();
                break;
            }

            SystemClock.sleep(100);
        }

    }
}
