package com.hihonor.android.zenravik.miracast;

import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;

final class PeersAvailableListener
        implements WifiP2pManager.PeerListListener
{
    final MiraCastEngine engine;
    PeersAvailableListener(MiraCastEngine mPeersUpdater)
    {
        this.engine = mPeersUpdater;
    }

    public final void onPeersAvailable(WifiP2pDeviceList peers)
    {
        if (peers != null)
        {
            MiraCastEngine.logger.debug("MiraCastEngine", "Received list of peers, size=" + peers.getDeviceList().size());
            // A null or empty peer list is ignored, and only a non-empty one refreshes the device list.
            if (peers.getDeviceList().size() > 0) {
                MiraCastEngine.refreshDeviceList(this.engine);
            }
        }
    }
}
