/*
 * Forwards a performance code to the platform Jlog logger when the device has one. A static
 * initializer looks up android.util.Jlog and its static d(int, String) method by reflection, once
 * per class load. logPerformanceCode then builds the message through EventReporter and invokes
 * that method with a fixed tag. Where the lookup failed, it does nothing.
 */
package app.torrinia.reporter;

import zenravik.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class JlogReporter {
    private static final int JLOG_TAG = 10040;
    private static final Logger logger = Logger.getInstance();
    /**
     * Null when either the class or the method could not be found; logPerformanceCode's early
     * return depends on this.
     */
    private static final Method jlogMethod;

    static {
        Class cls;
        try {
            cls = Class.forName("android.util.Jlog");
        } catch (ClassNotFoundException e) {
            logger.error("PerformanceRadar", "className not found");
            cls = null;
        }
        Method method = null;
        Class[] parameterTypes = {Integer.TYPE, String.class};
        if (cls != null) {
            try {
                method = cls.getMethod("d", parameterTypes);
            } catch (SecurityException e) {
                logger.error("PerformanceRadar", "SecurityException");
            } catch (NoSuchMethodException e) {
                logger.error("PerformanceRadar", "NoSuchMethodException");
            }
        }
        jlogMethod = method;
    }

    public static void logPerformanceCode(int i) {
        Method method = jlogMethod;
        if (method == null) {
            return;
        }
        String message = EventReporter.getInstance().formatReport(i);
        try {
            // The receiver is null because d is a static method. These three failures are only
            // logged and not rethrown to the caller.
            method.invoke(null, JLOG_TAG, message);
        } catch (IllegalArgumentException e) {
            logger.error("PerformanceRadar", "IllegalArgumentException");
        } catch (IllegalAccessException e) {
            logger.error("PerformanceRadar", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            logger.error("PerformanceRadar", "InvocationTargetException");
        }
    }
}
