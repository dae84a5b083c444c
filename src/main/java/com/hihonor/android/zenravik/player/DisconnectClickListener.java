package com.hihonor.android.zenravik.player;

import android.view.View;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

/**
 * Button action: releases the TorriNia process, sends event 3106 for the device to all Miracast
 * callbacks, then closes the dialog. Callbacks get the event after the release.
 */
final class DisconnectClickListener implements View.OnClickListener {
    final AuthCenter dialog;

    final RemoteDeviceInfo device;

    DisconnectClickListener(AuthCenter authCenter, RemoteDeviceInfo deviceInfo) {
        dialog = authCenter;
        device = deviceInfo;
    }

    @Override
    public final void onClick(View view) {
        dialog.connectionManager.releaseTorriNiaProcess();
        // notify screencast device state change
        MiracastCallbackManager.getInstance().dispatchEventToAll(
            new ConnectionStatusEvent(3106,
                device.createProjectionDevice()
            )
        );
        dialog.kitDialog.dismiss();
    }
}
