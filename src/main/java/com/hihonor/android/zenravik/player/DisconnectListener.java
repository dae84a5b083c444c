/*
 * Negative callback of the auth-code dialog: it disconnects, reports status 3102 to all Miracast
 * callbacks and dismisses. The device comes from the owner's deviceInfo field at click time, so a
 * later callback may already have replaced it.
 */
package com.hihonor.android.zenravik.player;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.miracast.MiracastCallbackManager;

final class DisconnectListener implements AuthDialog.OnActionListener {
    final AuthCenter owner;

    DisconnectListener(AuthCenter authCenter) {
        this.owner = authCenter;
    }

    @Override
    public final void onAction() {
        owner.connectionManager.disconnectCurrentProcess();
        MiracastCallbackManager.getInstance().dispatchEventToAll(new ConnectionStatusEvent(3102, owner.deviceInfo.createProjectionDevice()));
        owner.torriNiaDialog.dismiss();
    }
}
