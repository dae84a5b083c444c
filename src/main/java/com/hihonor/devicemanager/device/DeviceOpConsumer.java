/*
 * Binds a DeviceDetailWatcher and a device id so that each EventListener passed to accept is told
 * about that device. Kind 0 reports it offline, any other kind reports it removed.
 */
package com.hihonor.devicemanager.device;

import java.util.function.Consumer;

import app.listeners.EventListener;

public final class DeviceOpConsumer implements Consumer {
    public final int kind;
    public final DeviceDetailWatcher stats;
    public final String deviceId;

    public DeviceOpConsumer(DeviceDetailWatcher stats, String deviceId, int kind) {
        this.kind = kind;
        this.stats = stats;
        this.deviceId = deviceId;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // A listener of another type throws ClassCastException before the watcher is called.
        switch (this.kind) {
            case 0:
                DeviceDetailWatcher.notifyDeviceOffline(this.stats, this.deviceId, (EventListener) obj);
                return;
            default:
                DeviceDetailWatcher.notifyDeviceRemoved(this.stats, this.deviceId, (EventListener) obj);
                return;
        }
    }
}
