package com.hihonor.android.zenravik.player;

import android.net.wifi.p2p.WifiP2pManager;
import app.logging.LogMessages;

/**
 * Result callback for removing the Wi-Fi P2P group. Both outcomes are only logged and the channel
 * closed, and nothing is retried or shown to the user.
 */
final class DisconnectActionListener implements WifiP2pManager.ActionListener {
    // The one-shot channel of this removeGroup call, closed once the result arrives.
    final WifiP2pManager.Channel channel;

    DisconnectActionListener(WifiP2pManager.Channel channel) {
        this.channel = channel;
    }

    @Override
    public final void onFailure(int i) {
        LogMessages.infoConcatInt("disconnectOtherWifiShare onFailure reason: ", i, DeviceListActivity.logger, "DeviceListActivity");
        channel.close();
    }

    @Override
    public final void onSuccess() {
        DeviceListActivity.logger.info("DeviceListActivity", "disconnectOtherWifiShare onSuccess.");
        channel.close();
    }
}
