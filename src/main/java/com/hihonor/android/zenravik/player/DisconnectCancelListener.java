/*
 * Handles the cancel button of the disconnect dialog by only clearing the shared dialogShown flag,
 * leaving any Wi-Fi P2P group untouched.
 */
package com.hihonor.android.zenravik.player;

import android.content.DialogInterface;

final class DisconnectCancelListener implements DialogInterface.OnClickListener {
    final DeviceListActivity.DeviceItemClickListener dialogState;

    DisconnectCancelListener(DeviceListActivity.DeviceItemClickListener listener) {
        this.dialogState = listener;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.dialogState.dialogShown = false;
    }
}
