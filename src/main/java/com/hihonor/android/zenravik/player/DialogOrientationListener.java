/*
 * Feeds device rotation to AuthDialog by turning each sensor angle into a quadrant stored in
 * lastOrientation, which adjustDialogPosition reads; it logs only on changes.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.view.OrientationEventListener;

import app.logging.LogMessages;

final class DialogOrientationListener extends OrientationEventListener {
    final AuthDialog dialog;

    DialogOrientationListener(AuthDialog dialog, Context context) {
        super(context);
        this.dialog = dialog;
    }

    @Override
    public final void onOrientationChanged(int orientation) {
        // Integer division: 100 gives 1, 275 gives 3, and the unknown angle -1 gives 0.
        int currentOrientation = orientation / 90;
        if (currentOrientation != dialog.lastOrientation) {
            LogMessages.debugAppendInt(new StringBuilder("onRotationChanged, orientation ").append(dialog.lastOrientation)
                    .append(", curr mode: "), dialog.displayMode, AuthDialog.log, "AuthDialog");
        }
        dialog.lastOrientation = currentOrientation;
    }
}
