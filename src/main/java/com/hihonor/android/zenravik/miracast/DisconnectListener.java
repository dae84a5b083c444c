package com.hihonor.android.zenravik.miracast;

import android.net.wifi.p2p.WifiP2pManager;

final class DisconnectListener
        implements WifiP2pManager.ActionListener
{
    final MiraCastEngine engine;

    DisconnectListener(MiraCastEngine wifiDisplayController)
    {
        this.engine = wifiDisplayController;
    }

    public final void onFailure(int reason)
    {
        // A failed group removal makes the next disconnectP2PConnection skip the removal once.
        engine.p2pDisconnectFailed = true;
        MiraCastEngine.logger.info("MiraCastEngine", "disconnectCurrentP2PConnection onFailure reason: " +  reason);
    }

    public final void onSuccess()
    {
        MiraCastEngine.logger.debug("MiraCastEngine", "disconnectCurrentP2PConnection onSuccess.");
    }
}
