/*
 * Runnable that, holding the manager's lock, starts the engine only when the DLNA manager reports
 * it is not yet started, so runs after a successful start skip it.
 */
package com.hihonor.android.zenravik.player;

final class SyncCheckTask implements Runnable {
    final PlayerSourceManager manager;

    SyncCheckTask(PlayerSourceManager playerSourceManager) {
        this.manager = playerSourceManager;
    }

    @Override // java.lang.Runnable
    public final void run() {
        synchronized (this.manager.lock) {
            if (!this.manager.dlnaManager.isDlnaStarted()) {
                this.manager.startEngine();
            }
        }
    }
}
