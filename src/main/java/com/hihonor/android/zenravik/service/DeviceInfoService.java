/*
 * Overrides createPlayer from the base device profile service: it logs entry and returns a new
 * DeviceServiceProvider bound to the application context.
 */
package com.hihonor.android.zenravik.service;

import com.hihonor.android.zenravik.player.DeviceServiceProvider;
import com.hihonor.devicemanager.BaseDeviceProfileService;

import zenravik.util.Logger;

public class DeviceInfoService extends BaseDeviceProfileService {
    private static Logger logger = Logger.getInstance();

    @Override
    protected final DeviceServiceProvider createPlayer() {
    	logger.info("Airshsaring_DeviceInfoService", "getServiceProvider in.");
        // A fresh provider is built on every call, and nothing here caches it.
        return new DeviceServiceProvider(getApplicationContext());
    }
}
