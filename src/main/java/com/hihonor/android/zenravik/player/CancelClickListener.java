/*
 * Dialog cancel-button handler that only logs the choice through the PlayerSourceManager logger
 * and changes no other state.
 */
package com.hihonor.android.zenravik.player;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int i) {
        PlayerSourceManager.logger.debug("PlayerSourceManager", "choose cancel");
    }
}
