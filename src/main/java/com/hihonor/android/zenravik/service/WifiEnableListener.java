/*
 * Handles the positive button of the WLAN-off dialog. When a WifiManager is available, it turns on
 * Bluetooth and Wi-Fi, then opens DeviceListActivity with the device to reconnect.
 */
package com.hihonor.android.zenravik.service;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;

import com.hihonor.android.zenravik.player.DeviceListActivity;
import app.util.UtilTools;
import zenravik.util.TorriNiaAuthLogger;

final class WifiEnableListener implements DialogInterface.OnClickListener {
    private final WifiManager wifiManager;
    private final Context context;
    private final String reconnectDevice;

    WifiEnableListener(WifiManager wifiManager, Context context, String reconnectDevice) {
        this.wifiManager = wifiManager;
        this.context = context;
        this.reconnectDevice = reconnectDevice;
    }

    public final void onClick(DialogInterface dialog, int which) {
        PlayerService.logger.debug("PlayerService", "setWiFiEnabled");
        // With no WifiManager the click does nothing beyond the dialog closing.
        if (wifiManager != null) {
        	TorriNiaAuthLogger.printCtaLog("PlayerService", "onClick", "开启WLAN，开启无线外围接口:蓝牙");
            UtilTools.enableBluetooth();
            wifiManager.setWifiEnabled(true);

            Intent intent = new Intent(context, DeviceListActivity.class);
            // Tells the activity WLAN was already switched on, together with the reconnect target,
            // which may be empty.
            intent.putExtra("com.hihonor.zenravik.extra.EXTRA_ALREADY_OPEN_WLAN", true);
            intent.putExtra("com.hihonor.zenravik.extra.EXTRA_RECONNECTION_DEVICE", reconnectDevice);
            // 268435456 is FLAG_ACTIVITY_NEW_TASK, required because the context here is the
            // application context, not an activity.
            intent.addFlags(268435456);
            context.startActivity(intent);
        }
    }
}
