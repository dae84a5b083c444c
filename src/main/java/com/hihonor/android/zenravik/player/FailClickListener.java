/*
 * Click handler for the fail dialog's single button. It disconnects, reports status 3102 for the
 * device captured when the dialog was built, and then dismisses the owner's current fail dialog.
 */
package com.hihonor.android.zenravik.player;

import android.view.View;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

final class FailClickListener implements View.OnClickListener {
    final AuthCenter owner;
    final RemoteDeviceInfo deviceInfo;

    FailClickListener(AuthCenter authCenter, RemoteDeviceInfo device) {
        this.owner = authCenter;
        this.deviceInfo = device;
    }

    @Override
    public final void onClick(View v) {
        owner.connectionManager.disconnectCurrentProcess();
        MiracastCallbackManager.getInstance().dispatchEventToAll(new ConnectionStatusEvent(3102, deviceInfo.createProjectionDevice()));
        owner.failDialog.dismiss();
    }
}
