/*
 * Connects PlayerService binding to the activity. On connect it stores the binder and checks
 * network and Bluetooth, or whether the launch extras waive that check. It then initialises
 * deviceBusiness and registers the screen and home receivers. Finally it either replays a connect
 * start for an active Miracast session or starts scanning once the manager is ready, and ends by
 * queueing one list update.
 */
package com.hihonor.android.zenravik.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;

import com.hihonor.android.zenravik.player.ProjectionService;
import com.hihonor.android.zenravik.netwrokmgr.NetworkMgr;
import app.util.UtilTools;

final class ZenraVikServiceConnection implements ServiceConnection {
    final DeviceListActivity activity;

    ZenraVikServiceConnection(DeviceListActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onServiceConnected(ComponentName name, IBinder service) {
        DeviceListActivity.logger.info("ZenraVik_ServiceConnection", "onServiceConnected with service[" + service + "].");
        activity.serviceBound = true;
        // A binder of any other type finishes the activity before anything is initialised.
        if (service instanceof ProjectionService) {
            activity.serviceBinder = (ProjectionService) service;
        } else {
            activity.finish();
            return;
        }

        NetworkMgr networkMgr = NetworkMgr.getInstance(activity.context);
        // Initialisation goes ahead when network type 2 and Bluetooth are both on, when WLAN was
        // already opened, or when openWirelessProjection is false. Otherwise the service's
        // network-disabled handling takes over and the picker closes.
        if ((networkMgr.isNetTypeEnabled(2) && UtilTools.isBluetoothEnabled())
            || activity.alreadyOpenWlan || !activity.openWirelessProjection) {
            DeviceListActivity.logger.info("ZenraVik_ServiceConnection", "network is already Enable ");
            activity.deviceBusiness.init(activity.context, activity.serviceBinder);
            activity.alreadyOpenWlan = false;

        } else {
            DeviceListActivity.logger.info("ZenraVik_ServiceConnection", "service, network is not Enable ");
            activity.serviceBinder.handleNetworkDisabled(activity.reconnectDevice);
            activity.dialog.dismiss();
            activity.finish();
            return;
        }

        DeviceListActivity.logger.info("ZenraVik_ServiceConnection", "network is active");
        DeviceListActivity.registerScreenReceiver(activity);
        activity.registerHomePressReceiver();
        // An active Miracast session is replayed as a connect-start message so the connecting view
        // appears at once.
        if (activity.deviceBusiness.isMiracastActive()) {
            Message startMessage = activity.messageHandler.obtainMessage();
            startMessage.what = 1;
            Bundle bundle = new Bundle();
            RemoteDeviceInfo connectedDevice = activity.deviceBusiness.getConnectedDevice();
            bundle.putString("device_name", connectedDevice != null ? connectedDevice.getDeviceName() : null);
            startMessage.setData(bundle);
            activity.messageHandler.sendMessage(startMessage);
        } else {
            DeviceListActivity.logger.info("ZenraVik_ServiceConnection", "connect service success and refresh Device");
            // The wait sleeps between polls, so it runs on its own thread instead of the main
            // thread.
            new Thread(new ServiceReadyWaiter(this)).start();

        }

        // Removing first keeps a single list update queued.
        activity.messageHandler.removeMessages(4);
        Message updateMessage = activity.messageHandler.obtainMessage();
        updateMessage.what = 4;
        activity.messageHandler.sendMessage(updateMessage);
    }

    @Override
    public final void onServiceDisconnected(ComponentName name) {
        DeviceListActivity.logger.info("ZenraVik_ServiceConnection", "onServiceDisconnected.");
        // Only the flag changes; serviceBinder keeps its last value.
        activity.serviceBound = false;
    }
}
