package helper;

import android.content.Context;

import zenravik.util.Logger;

/**
 * Traces the device picker's button actions (the listeners name each: "CLOSE", "RETRY",
 * "CONFIRM TRUE", ...) in the log, with the package that shows the picker.
 */
public final class ContextHelper {
    private static Logger logger = Logger.getInstance();

    private ContextHelper() {
    }

    public static void handle(Context context, String action) {
        String pkg = (context != null) ? context.getPackageName() : "";
        logger.info("DeviceListActivity", "button action " + action + " in " + pkg);
    }
}
