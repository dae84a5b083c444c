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
        // Connection state is reset only on failure. Success just logs and leaves state to other
        // handlers.
        MiraCastEngine.resetConnectionState(engine);
        MiraCastEngine.getIssueMessage.info("MiraCastEngine", "disconnectCurrentP2PConnection onFailure reason: " +  reason);
    }

    public final void onSuccess()
    {
        MiraCastEngine.getIssueMessage.debug("MiraCastEngine", "disconnectCurrentP2PConnection onSuccess.");
    }
}
