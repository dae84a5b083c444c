/*
 * Positive callback of the auth-code dialog. It hands the entered code to the connection manager,
 * reports status 3106 to all Miracast callbacks for the device captured when the dialog was built,
 * and then dismisses the dialog.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

final class ConfirmConnectListener implements AuthDialog.OnActionListener {
    final AuthCenter owner;
    final RemoteDeviceInfo deviceInfo;

    ConfirmConnectListener(AuthCenter authCenter, RemoteDeviceInfo device) {
        this.owner = authCenter;
        this.deviceInfo = device;
    }

    @Override
    public final void onAction() {
        AuthCenter center = owner;
        // The code is read here, before the dialog is dismissed below.
        center.connectionManager.sendAuthCode(center.torriNiaDialog.getAuthCode());
        MiracastCallbackManager.getInstance().dispatchEventToAll(new ConnectionStatusEvent(3106, deviceInfo.createProjectionDevice()));
        center.torriNiaDialog.dismiss();
    }
}
