/*
 * Cancel button action for the AuthCenter dialog. It stops the current connection process, sends
 * event 3102 built from the remote device to all Miracast callbacks, then dismisses the dialog, so
 * callbacks hear of it after the disconnect call.
 */
package com.hihonor.android.zenravik.player;

import android.view.View;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

final class KitDialogCancelListener implements View.OnClickListener {
    final AuthCenter dialog;

    final RemoteDeviceInfo device;

    KitDialogCancelListener(AuthCenter authCenter, RemoteDeviceInfo deviceInfo) {
        dialog = authCenter;
        device = deviceInfo;
    }

    @Override
    public final void onClick(View view) {
        dialog.connectionManager.disconnectCurrentProcess();

        // notify screencast device state change
        MiracastCallbackManager.getInstance().dispatchEventToAll(
            new ConnectionStatusEvent(3102,
                device.createProjectionDevice()
            )
        );
        dialog.kitDialog.dismiss();
    }
}
