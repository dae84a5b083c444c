/*
 * Dialog continue-button handler built with a PlayerSourceManager and a URL. On click it passes
 * the URL to the manager's Miracast reconnection state and then disconnects the current
 * projection, but only when the target device is a Miracast device.
 */
package com.hihonor.android.zenravik.player;

import android.content.DialogInterface;

final class ContinueClickListener implements DialogInterface.OnClickListener {
    final PlayerSourceManager manager;
    final String url;

    ContinueClickListener(PlayerSourceManager playerSourceManager, String str) {
        this.manager = playerSourceManager;
        this.url = str;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        RemoteDeviceInfo device = this.manager.deviceManager.getTargetDevice();
        // With no target device, or a non-Miracast one, the click does nothing.
        if (device != null && device.isMiracast()) {
            PlayerSourceManager.logger.debug("PlayerSourceManager", "choose continue");
            // The device list reopens for the calling package once the P2P link is down.
            this.manager.miracastManager2.setReconnectionInfo(this.url);
            this.manager.disconnectCurrentProcess();
        }
    }
}
