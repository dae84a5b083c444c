/*
 * Logs the device manager's connection state under the SuperDeviceManager tag, using that class's
 * shared logger; connecting and disconnecting trigger no other action.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.devicemanager.DeviceManager;

final class DeviceManagerListener implements DeviceManager.ConnectionListener {
    @Override
    public final void onConnected() {
        SuperDeviceManager.logger.info("Zenravik_SuperDeviceManager", "deviceManager connect success");
    }

    @Override
    public final void onDisconnected() {
        SuperDeviceManager.logger.info("Zenravik_SuperDeviceManager", "deviceManager disconnect");
    }
}
