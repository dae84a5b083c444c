package com.hihonor.android.app;

import android.content.pm.ActivityInfo;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the phone firmware's ActivityManagerEx activity notifiers. Registrations are kept;
 * the host reports no resumed activity of other apps.
 */
public final class ActivityManagerEx {
    private static final Map<IHwActivityNotifierEx, Object> NOTIFIERS = new ConcurrentHashMap<>();

    private ActivityManagerEx() {
    }

    public static boolean registerAppSwitchNotifier(IHwActivityNotifierEx notifier, AppNotifierFilter filter) {
        if (notifier == null || filter == null) {
            return false;
        }
        NOTIFIERS.put(notifier, filter);
        return true;
    }

    public static boolean unregisterAppSwitchNotifier(IHwActivityNotifierEx notifier) {
        return notifier != null && NOTIFIERS.remove(notifier) != null;
    }

    public static void registerHwActivityNotifier(IHwActivityNotifierEx notifier, String reason) {
        if (notifier != null && reason != null) {
            NOTIFIERS.put(notifier, reason);
        }
    }

    public static void unregisterHwActivityNotifier(IHwActivityNotifierEx notifier) {
        if (notifier != null) {
            NOTIFIERS.remove(notifier);
        }
    }

    public static ActivityInfo getLastResumedActivity() {
        return null;
    }
}
