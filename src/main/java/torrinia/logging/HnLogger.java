/*
 * Writes Android log lines with a fixed level prefix in front of each message. Debug output is
 * gated by one system property and info output by another set; both are read once through
 * reflection when the class loads. Warning and error output has no gate. The FromCaller variants
 * take the tag from the source file name of the code that called them, so they must be called
 * directly from the code whose name should appear.
 */
package torrinia.logging;

import android.text.TextUtils;
import android.util.Log;

import app.keys.HwReflectUtil;

public final class HnLogger {
    /**
     * True only when the property lookup returns exactly "1", so any other result, including the
     * default "0", leaves debug output off for the life of the process.
     */
    private static final boolean debuggable =
            "1".equals(HwReflectUtil.invokeMethodByClassName(null, "get",
                    new Class[]{String.class, String.class},
                    new Object[]{"hn.uikit.debuggable", "0"},
                    "com.hihonor.android.os.SystemPropertiesEx"));

    /**
     * Info output is on when ro.debuggable is "1" or ro.logsystem.usertype is "3" or "5"; the
     * usertype property is queried once for each of those two values.
     */
    private static final boolean infoEnabled =
            "1".equals(HwReflectUtil.invokeMethodByClassName(null, "get",
                    new Class[]{String.class, String.class},
                    new Object[]{"ro.debuggable", "0"},
                    "com.hihonor.android.os.SystemPropertiesEx"))
                    || "3".equals(HwReflectUtil.invokeMethodByClassName(null, "get",
                    new Class[]{String.class, String.class},
                    new Object[]{"ro.logsystem.usertype", "1"},
                    "com.hihonor.android.os.SystemPropertiesEx"))
                    || "5".equals(HwReflectUtil.invokeMethodByClassName(null, "get",
                    new Class[]{String.class, String.class},
                    new Object[]{"ro.logsystem.usertype", "1"},
                    "com.hihonor.android.os.SystemPropertiesEx"));

    // Source file name (without extension) of the caller of the public logging method
    private static String callerTag() {
        StackTraceElement[] stackTraceElements = new Throwable().getStackTrace();
        String fileName = "";

        if (stackTraceElements != null && stackTraceElements.length > 2) {
            // Frame 0 is this method and frame 1 is the public FromCaller method, so frame 2 is
            // the code that called it; routing callerTag through one more helper would shift the
            // tag to the wrong file.
            StackTraceElement stackTraceElement = stackTraceElements[2];
            if (stackTraceElement != null) {
                fileName = stackTraceElement.getFileName();
                // A frame that carries no file name gives an empty tag.
                if (TextUtils.isEmpty(fileName)) {
                    return "";
                }

                // Strips only the last extension, so "MultiPathPolicy.java" becomes
                // "MultiPathPolicy"; a name with no dot is kept whole.
                int index = fileName.lastIndexOf(".");
                if (index != -1) {
                    fileName = fileName.substring(0, index);
                }
            }
        }

        // Still empty when the stack has three or fewer frames or frame 2 is null.
        return fileName;
    }

    public static boolean isDebuggable() {
        return debuggable;
    }

    public static void debug(String tag, String message) {
        if (!debuggable) {
            return;
        }
        Log.d(tag, "Debug HnLogger : " + message, null);
    }

    public static void info(String tag, String message) {
        if (!infoEnabled) {
            return;
        }
        Log.i(tag, "Info HnLogger : " + message, null);
    }

    public static void warn(String tag, String message) {
        Log.w(tag, "Warning HnLogger : " + message, null);
    }

    public static void warnFromCaller(String message) {
        warn(callerTag(), message);
    }

    public static void error(String tag, String message, Exception e) {
        Log.e(tag, "Error HnLogger : " + message, e);
    }

    public static void errorFromCaller(String message) {
        error(callerTag(), message, null);
    }
}
