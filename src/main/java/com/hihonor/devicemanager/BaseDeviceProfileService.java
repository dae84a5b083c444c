/*
 * Android service base whose lifecycle drives a binder made by the subclass: onCreate gets it from
 * createPlayer, stores it and starts it, onBind returns it, and onDestroy releases it.
 */
package com.hihonor.devicemanager;

import android.content.Intent;
import android.os.IBinder;

import zenravik.util.Logger;

public abstract class BaseDeviceProfileService extends android.app.Service {
    private static final Logger LOG = Logger.getInstance();

    protected DeviceProfileBinder binder;

    @Override
    public final IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        LOG.info("DeviceProfileService", "onCreate");
        DeviceProfileBinder provider = createPlayer();
        // A null from createPlayer is stored as is, so onBind then returns null and neither start
        // nor release is called.
        binder = provider;
        if (provider != null) {
            provider.start();
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        DeviceProfileBinder binder = this.binder;
        if (binder != null) {
            binder.release();
        }
    }

    protected abstract DeviceProfileBinder createPlayer();
}
