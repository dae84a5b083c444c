package com.hihonor.android.zenravik.player;

import android.net.wifi.p2p.WifiP2pManager;
<<<<<<< HEAD:src/main/java/com/hihonor/android/airsharing/player/DisconnectActionListener.java
import app.logging.LogMessages;
=======
import com.hihonor.android.zenravik.player.LogUtilHolder;
>>>>>>> issue4:src/main/java/com/hihonor/android/zenravik/player/DisconnectActionListener.java

/**
 * Result callback for removing the Wi-Fi P2P group. Both outcomes are only logged, and nothing is
 * retried or shown to the user.
 */
final class DisconnectActionListener implements WifiP2pManager.ActionListener {
    DisconnectActionListener() {
    }

    @Override
    public final void onFailure(int i) {
        LogMessages.infoConcatInt("disconnectOtherWifiShare onFailure reason: ", i, DeviceListActivity.logger, "DeviceListActivity");
    }

    @Override
    public final void onSuccess() {
        DeviceListActivity.logger.info("DeviceListActivity", "disconnectOtherWifiShare onSuccess.");
    }
}
