package com.hihonor.android.zenravik.player;

import com.hihonor.devicemanager.o_2;

/**
 * Only writes log lines on connect and disconnect; it keeps no state.
 */
final class DeviceManagerListener implements o_2.b_2 {
    @Override
    public final void a() {
        SuperDeviceManager.logger.info("Zenravik_SuperDeviceManager", "deviceManager connect success");
    }

    @Override
    public final void b() {
        SuperDeviceManager.logger.info("Zenravik_SuperDeviceManager", "deviceManager disconnect");
    }
}
