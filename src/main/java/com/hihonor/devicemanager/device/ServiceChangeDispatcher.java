/*
 * Consumer bound to one DeviceServiceWatcher and one change list. It passes each observer, cast to
 * ProgressListener, to one of that watcher's static notify helpers.
 */
package com.hihonor.devicemanager.device;

import app.listeners.ProgressListener;

import java.util.List;
import java.util.function.Consumer;

public final class ServiceChangeDispatcher implements Consumer {
    public final int kind;
    public final DeviceServiceWatcher watcher;
    public final List changes;

public ServiceChangeDispatcher(DeviceServiceWatcher watcher, List changes, int callbackType) {
        this.kind = callbackType;
        this.watcher = watcher;
        this.changes = changes;
    }

    @Override
    public final void accept(Object observer) {
        int callbackType = this.kind;
        DeviceServiceWatcher watcher = this.watcher;
        List changes = this.changes;
        // Kind 0, used by dispatchEventChange, routes to notifyServiceChanged. Every other kind,
        // including 1 from dispatchPropertyChange, routes to notifyServiceEventChanged.
        switch (callbackType) {
            case 0:
                DeviceServiceWatcher.notifyServiceChanged(watcher, changes, (ProgressListener) observer);
                return;
            default:
                DeviceServiceWatcher.notifyServiceEventChanged(watcher, changes, (ProgressListener) observer);
                return;
        }
    }
}
