/*
 * Binds a DeviceDetailWatcher and a map so that each PlaybackListener passed to accept gets a
 * profile notification: kind 0 reports a property change, any other kind an event change.
 */
package com.hihonor.devicemanager.device;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import app.listeners.PlaybackListener;

public final class DeviceMapConsumer implements Consumer {
    public final int kind;
    public final DeviceDetailWatcher stats;
    public final Map map;

    public DeviceMapConsumer(DeviceDetailWatcher stats, HashMap map, int kind) {
        this.kind = kind;
        this.stats = stats;
        // The caller's HashMap is kept as given, not copied.
        this.map = map;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                DeviceDetailWatcher.notifyProfilePropertyChanged(this.stats, this.map, (PlaybackListener) obj);
                return;
            default:
                DeviceDetailWatcher.notifyProfileEventChanged(this.stats, this.map, (PlaybackListener) obj);
                return;
        }
    }
}
