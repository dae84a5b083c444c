/*
 * Handles the negative button of the WLAN-off dialog built in PlayerService by clearing the
 * handler's dialog field, so the next show request builds a new dialog.
 */
package com.hihonor.android.zenravik.service;

import android.content.DialogInterface;

final class DialogCancelListener implements DialogInterface.OnClickListener {
    private final PlayerService.ServiceHandler handler;

    DialogCancelListener(PlayerService.ServiceHandler serviceHandler) {
        this.handler = serviceHandler;
    }

    public final void onClick(DialogInterface dialog, int which) {
        this.handler.dialog = null;
    }
}
