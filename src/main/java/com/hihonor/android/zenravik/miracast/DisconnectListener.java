package com.hihonor.android.zenravik.miracast;

import android.net.wifi.p2p.WifiP2pManager;

final class DisconnectListener
        implements WifiP2pManager.ActionListener
{
    final MiraCastEngine engine;

    // The one-shot channel of this removeGroup call, closed once the result arrives.
    final WifiP2pManager.Channel channel;

    DisconnectListener(MiraCastEngine wifiDisplayController, WifiP2pManager.Channel channel)
    {
        this.engine = wifiDisplayController;
        this.channel = channel;
    }

    public final void onFailure(int reason)
    {
        // A failed group removal makes the next disconnectP2PConnection skip the removal once.
        engine.p2pDisconnectFailed = true;
        MiraCastEngine.logger.info("MiraCastEngine", "disconnectCurrentP2PConnection onFailure reason: " +  reason);
        channel.close();
    }

    public final void onSuccess()
    {
        MiraCastEngine.logger.debug("MiraCastEngine", "disconnectCurrentP2PConnection onSuccess.");
        channel.close();
    }
}
