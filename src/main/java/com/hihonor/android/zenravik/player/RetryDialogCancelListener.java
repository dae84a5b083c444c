/*
 * Cancel button of the retry dialog. It disconnects, reports status 3102 to all Miracast callbacks
 * for the device captured when the dialog was built, and dismisses the owner's retry dialog.
 */
package com.hihonor.android.zenravik.player;

import android.view.View;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

final class RetryDialogCancelListener implements View.OnClickListener {
    final AuthCenter owner;
    final RemoteDeviceInfo deviceInfo;

    RetryDialogCancelListener(AuthCenter authCenter, RemoteDeviceInfo device) {
        this.owner = authCenter;
        this.deviceInfo = device;
    }

    @Override
    public final void onClick(View v) {
        owner.connectionManager.disconnectCurrentProcess();
        MiracastCallbackManager.getInstance().dispatchEventToAll(new ConnectionStatusEvent(3102, deviceInfo.createProjectionDevice()));
        owner.retryDialog.dismiss();
    }
}
