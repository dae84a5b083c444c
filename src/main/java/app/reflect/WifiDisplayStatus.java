package app.reflect;

import zenravik.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * reflect hide class android.hardware.display.WifiDisplayStatus
 **/
public final class WifiDisplayStatus {
    private final static Logger log = Logger.getInstance();

    private static final String TAG = "ReflectWifiDisplayStatus";

    /**
     * Filled on first use and never cleared, like WifiDisplayWrapper's caches.
     */
    private static Class statusClass = null;

    /**
     * May be null. Every accessor checks this before invoking.
     */
    private final Object status;

    public WifiDisplayStatus(Object object) {
        this.status = object;
    }

    /**
     * The hidden class, or null when it cannot be loaded.
     */
    public static Class getStatusClass() {
        try {
            if (statusClass == null) {
                statusClass = Class.forName("android.hardware.display.WifiDisplayStatus");
            }
        } catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return statusClass;
    }

    /**
     * Value of the hidden class's static int constant, such as "DISPLAY_STATE_CONNECTED"; -1 when
     * it cannot be read.
     */
    public static int getStatusConstant(String name) {
        try {
            Class cls = getStatusClass();
            return cls == null ? -1 : cls.getField(name).getInt(null);
        } catch (NoSuchFieldException | IllegalAccessException | IllegalArgumentException e) {
            log.d(TAG, "getStatusConstant failed: " + name);
            return -1;
        }
    }

    public Object getRawStatus() {
        return status;
    }

    /**
     * getActiveDisplayState of the wrapped status; -1 for a null status or a caught failure.
     */
    public int getState() {
        Object ret = invoke("getActiveDisplayState");
        return ret instanceof Integer ? (Integer) ret : -1;
    }

    /**
     * getScanState of the wrapped status; -1 for a null status or a caught failure.
     */
    public int getScanState() {
        Object ret = invoke("getScanState");
        return ret instanceof Integer ? (Integer) ret : -1;
    }

    /**
     * Never null: with no active display the wrapper holds null.
     */
    public WifiDisplayWrapper getActiveDisplay() {
        return new WifiDisplayWrapper(invoke("getActiveDisplay"));
    }

    private Object invoke(String methodName) {
        if (status == null || getStatusClass() == null) {
            log.d(TAG, "WifiDisplayStatus is null");
            return null;
        }
        try {
            Method method = statusClass.getDeclaredMethod(methodName);
            return method.invoke(status);
        } catch (NoSuchMethodException | IllegalAccessException | InvocationTargetException
                | IllegalArgumentException | SecurityException e) {
            log.d(TAG, methodName + " failed: " + e.getClass().getSimpleName());
            return null;
        }
    }
}
