/*
 * Key callback of the auth-code dialog: it disconnects the current process and dismisses the
 * owner's auth-code dialog without dispatching any status event.
 */
package com.hihonor.android.zenravik.player;

final class CancelListener implements AuthDialog.OnActionListener {
    final AuthCenter owner;

    CancelListener(AuthCenter authCenter) {
        this.owner = authCenter;
    }

    @Override
    public final void onAction() {
        owner.connectionManager.disconnectCurrentProcess();
        owner.torriNiaDialog.dismiss();
    }
}
