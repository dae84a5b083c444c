package com.hihonor.android.app;

import android.util.Log;

/**
 * Stand-in for the phone firmware's HiLog authorisation log: writes one line to android.util.Log
 * under the label's tag.
 */
public final class HiLog {
    private HiLog() {
    }

    public static int authPrintf(HiLogLabel label, String feature, String event, String packageName,
            String action, String message, Object[] args) {
        String text = feature + "|" + event + "|" + packageName + "|" + action + "|"
                + (args == null || args.length == 0 ? message : String.format(message, args));
        return Log.i(label.tag, text);
    }
}
