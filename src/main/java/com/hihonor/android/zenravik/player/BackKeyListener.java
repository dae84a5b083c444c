/*
 * Handles keys for the retry dialog. A back key (code 4, KeyEvent.KEYCODE_BACK) disconnects
 * through the owner's connection manager, dismisses the dialog and consumes the event by returning
 * true. Any other key returns false and gets the default handling.
 */
package com.hihonor.android.zenravik.player;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class BackKeyListener implements DialogInterface.OnKeyListener {
    final AuthCenter owner;

    BackKeyListener(AuthCenter authCenter) {
        this.owner = authCenter;
    }

    @Override
    public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (event.getKeyCode() == 4) {
            owner.connectionManager.disconnectCurrentProcess();
            dialog.dismiss();
            return true;
        } else {
            return false;
        }
    }
}
