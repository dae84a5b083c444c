/*
 * Handles the confirm button of the disconnect dialog: it marks the shared dialog state, asks the
 * Wi-Fi P2P service to remove the current group on a new channel, and then resumes the activity's
 * refresh.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.content.DialogInterface;
import android.net.wifi.p2p.WifiP2pManager;

final class DisconnectConfirmListener implements DialogInterface.OnClickListener {
    final DeviceListActivity.DeviceItemClickListener dialogState;

    DisconnectConfirmListener(DeviceListActivity.DeviceItemClickListener listener) {
        this.dialogState = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        DeviceListActivity.DeviceItemClickListener deviceItemClickListener = this.dialogState;
        deviceItemClickListener.dialogShown = true;
        DeviceListActivity activity = deviceItemClickListener.activity;
        Context context = activity.getApplicationContext();
        WifiP2pManager wifiP2pManager = (WifiP2pManager) context.getSystemService("wifip2p");
        if (wifiP2pManager == null) {
            DeviceListActivity.logger.info("DeviceListActivity", "disconnectOtherWifiShare: wifiP2pManager is null");
        } else {
            // A fresh channel on the main looper is opened for each click, and
            // DisconnectActionListener closes it once removeGroup reports back.
            WifiP2pManager.Channel channel = wifiP2pManager.initialize(context, context.getMainLooper(), null);
            wifiP2pManager.removeGroup(channel, new DisconnectActionListener(channel));
        }
        // The refresh resumes even when the P2P service is missing, so the list goes on refreshing
        // in both cases.
        activity.continueRefresh();
    }
}
