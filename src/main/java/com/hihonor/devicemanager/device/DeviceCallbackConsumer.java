/*
 * Adapts static helpers on DeviceDetailWatcher, DeviceServiceWatcher and DeviceWatcher to
 * Consumer. target and argument are fixed at construction, and each call to accept supplies the
 * listener as the helper's last argument.
 */
package com.hihonor.devicemanager.device;

import com.hihonor.devicemanager.Property;

import java.util.List;
import java.util.function.Consumer;

import app.listeners.DevicePropertyObserver;
import app.listeners.EventListener;
import app.listeners.StateListener;

/**
 * Kind decides what target and argument are. 0 sends a device update list, 1 and 3 hand argument
 * to executeOnThread, 2 reports a property change, and others go to DeviceWatcher.safeNotify. Mismatched
 * types throw ClassCastException.
 */
public final class DeviceCallbackConsumer implements Consumer {
    public final int kind;
    /**
     * Receiver handed to the static helper as its first argument; its required class depends on
     * kind.
     */
    public final Object target;
    /**
     * Fixed middle argument: a List for kind 0, a Property for 2, and a Consumer for 1, 3 and the
     * default.
     */
    public final Object argument;

    public DeviceCallbackConsumer(Object target, Object argument, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
    }

    @Override // java.util.function.Consumer
    public final void accept(Object obj) {
        // The listener passed in is cast per branch: EventListener for 0, DevicePropertyObserver
        // for 2 and StateListener for the default, while 1 and 3 pass it on uncast.
        switch (this.kind) {
            case 0:
                DeviceDetailWatcher.notifyDeviceUpdated((DeviceDetailWatcher) this.target, (List) this.argument, (EventListener) obj);
                return;
            case 1:
                DeviceDetailWatcher.executeOnThread((DeviceDetailWatcher) this.target, (Consumer) this.argument, obj);
                return;
            case 2:
                DeviceServiceWatcher.notifyPropertyChanged((DeviceServiceWatcher) this.target, (Property) this.argument, (DevicePropertyObserver) obj);
                return;
            case 3:
                DeviceServiceWatcher.executeOnThread((DeviceServiceWatcher) this.target, (Consumer) this.argument, obj);
                return;
            default:
                DeviceWatcher.safeNotify((DeviceWatcher) this.target, (Consumer) this.argument, (StateListener) obj);
                return;
        }
    }
}
