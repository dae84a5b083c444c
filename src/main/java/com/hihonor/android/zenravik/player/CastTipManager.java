/*
 * Shows short cast-state toasts through the application context. Each toast is posted to the main
 * handler, so any thread may call in. While the application context is unset, nothing is shown.
 */
package com.hihonor.android.zenravik.player;

import android.content.Context;
import android.widget.Toast;

import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.application.AirSharingApplication;

import executor.TaskExecutor;

/**
 * Shows the short cast-state tips (connected, connect failed) on the main thread.
 */
public final class CastTipManager {
    private static final CastTipManager INSTANCE = new CastTipManager();

    private CastTipManager() {
    }

    public static CastTipManager getInstance() {
        return INSTANCE;
    }

    public void showConnectedTip() {
        Context context = AirSharingApplication.getAppContext();
        if (context != null) {
            showTip(context.getString(R.string.conn_succ_subtitle));
        }
    }

    public void showTip(String text) {
        Context context = AirSharingApplication.getAppContext();
        if (context != null) {
            // Toasts must be made on a looper thread, so creation and showing both happen inside
            // the posted task.
            TaskExecutor.getMainHandler().post(() -> Toast.makeText(context, text, Toast.LENGTH_SHORT).show());
        }
    }
}
