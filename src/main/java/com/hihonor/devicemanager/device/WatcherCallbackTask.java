package com.hihonor.devicemanager.device;

/**
 * For kind 0, receiver must be a DeviceWatcher.RemoteWatcherStub. For every other kind it must be
 * the DeviceWatcher itself.
 */
public final class WatcherCallbackTask implements Runnable {
    public final int kind;
    public final Object receiver;
    
    public WatcherCallbackTask(int i, Object obj) {
        this.kind = i;
        this.receiver = obj;
    }

    @Override
    public final void run() {
        DeviceWatcher watcher;
        switch (kind) {
            case 0:
                DeviceWatcher.RemoteWatcherStub remoteStub = (DeviceWatcher.RemoteWatcherStub) receiver;
                Object lock = remoteStub.watcher.lock;
                // The null check and onServiceReady() run under the watcher's lock. A release that
                // synchronizes on the same lock cannot run between the two steps.
                synchronized (lock) {
                    if (remoteStub.watcher.serviceCallback != null) {
                        remoteStub.watcher.serviceCallback.onServiceReady();
                    }
                    return;
                }
            default:
                DeviceWatcher owner = (DeviceWatcher) receiver;
                watcher = owner;
                DeviceWatcher.notifyServiceCallback(watcher);
                return;
        }
    }
}
