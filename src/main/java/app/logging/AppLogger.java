package app.logging;

import android.util.Log;

/**
 * Static tag-and-message logger used by the device-manager client, the remote service connector
 * and the control-centre beans; writes straight through android.util.Log.
 */
public final class AppLogger {
    private AppLogger() {
    }

    public static void log(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
