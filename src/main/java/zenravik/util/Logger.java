/*
 * A single shared logger that forwards each call to android.util.Log under the tag the caller
 * passes. getInstance, create and getLogger all return the same object. debugEnabled and
 * verboseEnabled are set once, when the class loads, from Log.isLoggable for the tag "ZenraVik".
 * The write methods never read these flags, so a caller that wants to skip a message has to check
 * them first.
 */
package zenravik.util;

import android.util.Log;

/**
 * The app's logger: one shared instance that writes through android.util.Log.
 * The level flags are read by callers before building costly messages.
 */
public final class Logger {
    /**
     * These fields are public and not final, so code anywhere can switch a level on or off while
     * the app runs.
     */
    public static boolean debugEnabled = Log.isLoggable("ZenraVik", Log.DEBUG);
    public static boolean verboseEnabled = Log.isLoggable("ZenraVik", Log.VERBOSE);

    private static final Logger INSTANCE = new Logger();

    private Logger() {
    }

    public static Logger getInstance() {
        return INSTANCE;
    }

    public static Logger create() {
        return INSTANCE;
    }

    public static Logger getLogger() {
        return INSTANCE;
    }

    public void verbose(String tag, String msg) {
        // String.valueOf turns a null message into the text "null", so a null message never
        // reaches Log as null.
        Log.v(tag, String.valueOf(msg));
    }

    public void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public void d(String tag, String msg) {
        debug(tag, msg);
    }

    public void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public void warning(String tag, String msg) {
        warn(tag, msg);
    }

    public void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
