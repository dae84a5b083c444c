package com.hihonor.devicemanager.device;

import java.util.function.Consumer;

import app.listeners.EventListener;
import com.hihonor.devicemanager.ota.OtaListener;

/**
 * Kinds 0 and 1 treat target as DeviceDetailWatcher and report online and online status. Any other
 * kind treats target as a Consumer and the argument as an OtaListener.
 */
public final class DeviceTaskConsumer implements Consumer {
    public final int kind;
    public final Object target;

    public DeviceTaskConsumer(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                DeviceDetailWatcher.notifyDeviceOnline((DeviceDetailWatcher) this.target, (EventListener) obj);
                return;
            case 1:
                DeviceDetailWatcher.notifyDeviceOnlineStatus((DeviceDetailWatcher) this.target, (EventListener) obj);
                return;
            default:
                Consumer consumer = (Consumer) this.target;
                OtaListener otaListener = (OtaListener) obj;
                // Starts a new thread per call, so accept returns without waiting for the listener
                // to be handled.
                new Thread(new DeviceChangeTask(consumer, otaListener, 1)).start();
                return;
        }
    }
}
