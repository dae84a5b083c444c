/*
 * Receives the disconnect broadcast sent by the projection notification's action button and ends
 * the current projection. A null intent, context or action is logged and ignored, and any other
 * action is ignored.
 */
package com.hihonor.android.zenravik.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import zenravik.util.Logger;
import com.hihonor.android.app.StatusBarManagerEx;

public class ZenraVikNotificationBroadcastReceiver extends BroadcastReceiver {
    private static Logger log = Logger.getInstance();
    private PlayerSourceManager playerManager = null;

    public ZenraVikNotificationBroadcastReceiver() {
        // The manager singleton is fetched once per receiver instance, at construction.
        PlayerSourceManager playerSourceManager = PlayerSourceManager.getInstance();
        this.playerManager = playerSourceManager;
    }

    @Override // android.content.BroadcastReceiver
    public final void onReceive(Context context, Intent intent) {
        if (intent == null || context == null) {
            log.error("ZenraVikNotificationBroadcastReceiver", "ZenraVikNotificationBroadcastReceiver onReceive error");
            return;
        }
        String action = intent.getAction();
        if (action == null) {
            log.error("ZenraVikNotificationBroadcastReceiver", "ZenraVikNotificationBroadcastReceiver action is null");
            return;
        }
        if (action.equals("com.hihonor.android.zenravik.NOTIFICATION_DISCONNECT_ACTION")) {
            log.debug("ZenraVikNotificationBroadcastReceiver", "ZenraVikNotificationBroadcastReceiver onReceive NOTIFICATION_DISCONNECT_ACTION");
            // Disconnects first, then collapses the status bar so the notification panel closes,
            // and finally writes 0 to the global wireless_projection_state setting.
            this.playerManager.disconnectCurrentProcess();
            StatusBarManagerEx.collapsePanels(context);
            Settings.Global.putInt(context.getContentResolver(), "wireless_projection_state", 0);
        }
    }
}
