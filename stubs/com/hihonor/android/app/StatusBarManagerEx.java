package com.hihonor.android.app;

import android.app.StatusBarManager;
import android.content.Context;

/**
 * Stand-in for the phone firmware's StatusBarManagerEx: hands on to Android's StatusBarManager.
 */
public final class StatusBarManagerEx {
    private StatusBarManagerEx() {
    }

    public static void collapsePanels(Context context) {
        StatusBarManager manager = context == null ? null : context.getSystemService(StatusBarManager.class);
        if (manager != null) {
            manager.collapsePanels();
        }
    }
}
