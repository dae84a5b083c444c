/*
 * Wraps an untyped object meant to be an android.hardware.display.WifiDisplay and reads its state
 * by calling the framework's methods by name. Each accessor loads the WifiDisplay class and its
 * own Method on first use into static fields shared by every instance. It then checks the wrapped
 * object for null, invokes the method and converts the result. The caught failures are logged
 * under TAG and mapped to false, null or an empty string, depending on the accessor.
 */
package app.reflect;

import zenravik.util.Logger;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * reflect hide class
 **/
public final class WifiDisplayWrapper {
    /**
     * Having no elements, this shared array cannot be altered by callers, so one instance can
     * serve as any empty result.
     */
    public final static WifiDisplayWrapper[] EMPTY = new WifiDisplayWrapper[0];

    private final static Logger log = Logger.getInstance();

    private static final String TAG = "ReflectWifiDisplay";

    /**
     * Static handles are resolved once for all instances; each stays null until a lookup succeeds,
     * and a failed lookup is retried on the next call.
     */
    private static Class wifiDisplayClass = null;
    private static Method getDeviceAddressMethod = null;
    private static Method getDeviceNameMethod = null;
    private static Method getDeviceAliasMethod = null;
    private static Method isAvailableMethod = null;
    private static Method isRememberedMethod = null;
    private static Method canConnectMethod = null;
    private static Method toStringMethod = null;
    /**
     * Set only by the constructor and possibly null, which each reflective accessor checks before
     * invoking.
     */
    private Object display;

    /**
     * The type is not checked. An object that is not a WifiDisplay makes later invokes throw
     * IllegalArgumentException, which the accessors catch and turn into their default result.
     */
    public WifiDisplayWrapper(Object object) {
        this.display = object;
    }

    public static WifiDisplayWrapper[] wrapAll(Object[] wfds) {
        // Keeps order, so three raw displays give wrappers at indexes 0 to 2, and null elements
        // become wrappers around null. A null array throws NullPointerException, and an empty one
        // yields a new empty array rather than EMPTY.
        WifiDisplayWrapper[] array = new WifiDisplayWrapper[wfds.length];
        for (int i = 0; i < wfds.length; i++) {
            array[i] = new WifiDisplayWrapper(wfds[i]);
        }
        return array;
    }

    /**
     * The class loads before the null check, so a missing WifiDisplay class is logged even for a
     * null display, and the result is false either way.
     */
    public boolean canConnect() {
        boolean ret = false;
        try {
            if (wifiDisplayClass == null) {
                wifiDisplayClass = Class
                        .forName("android.hardware.display.WifiDisplay");
            }

            if (display == null) {
                log.d(TAG, "WifiDisplay is null");
                return false;
            }

            if (canConnectMethod == null) {
                canConnectMethod = wifiDisplayClass
                        .getDeclaredMethod("canConnect");
            }
            // invoke returns the boolean boxed, so the cast and unboxing meet a Boolean here.
            ret = (Boolean) canConnectMethod.invoke(display);

        }
        catch (IllegalArgumentException e) {
            log.d(TAG, "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d(TAG, "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d(TAG, "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d(TAG, "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d(TAG, "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return ret;
    }

    /**
     * Returns null for a null display or a caught failure.
     */
    public String getDeviceAddress() {
        String ret = null;
        try {
            if (wifiDisplayClass == null) {
                wifiDisplayClass = Class
                        .forName("android.hardware.display.WifiDisplay");
            }

            if (display == null) {
                log.d(TAG, "WifiDisplay is null");
                return null;
            }

            if (getDeviceAddressMethod == null) {
                getDeviceAddressMethod = wifiDisplayClass
                        .getDeclaredMethod("getDeviceAddress");
            }
            Object obj = getDeviceAddressMethod.invoke(display);
            // String.valueOf maps a null address to the text null, so a null return means only a
            // null display or a failure.
            ret = String.valueOf(obj);

        }
        catch (IllegalArgumentException e) {
            log.d(TAG, "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d(TAG, "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d(TAG, "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d(TAG, "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d(TAG, "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return ret;
    }

    /**
     * The same null rules apply as in getDeviceAddress, except that a null alias comes back as
     * null.
     */
    public String getDeviceAlias() {
        String ret = null;
        try {
            if (wifiDisplayClass == null) {
                wifiDisplayClass = Class
                        .forName("android.hardware.display.WifiDisplay");
            }

            if (display == null) {
                log.d(TAG, "WifiDisplay is null");
                return null;
            }

            if (getDeviceAliasMethod == null) {
                getDeviceAliasMethod = wifiDisplayClass
                        .getDeclaredMethod("getDeviceAlias");
            }
            Object obj = getDeviceAliasMethod.invoke(display);
            // The check must come before String.valueOf, which would otherwise produce the text
            // null.
            ret = obj == null ? null : String.valueOf(obj);

        }
        catch (IllegalArgumentException e) {
            log.d(TAG, "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d(TAG, "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d(TAG, "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d(TAG, "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d(TAG, "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return ret;
    }

    /**
     * Follows getDeviceAddress: null for a null display or failure, and the text null when the
     * framework returns null.
     */
    public String getDeviceName() {
        String ret = null;
        try {
            if (wifiDisplayClass == null) {
                wifiDisplayClass = Class
                        .forName("android.hardware.display.WifiDisplay");
            }

            if (display == null) {
                log.d(TAG, "WifiDisplay is null");
                return null;
            }

            if (getDeviceNameMethod == null) {
                getDeviceNameMethod = wifiDisplayClass
                        .getDeclaredMethod("getDeviceName");
            }
            Object obj = getDeviceNameMethod.invoke(display);
            ret = String.valueOf(obj);

        }
        catch (IllegalArgumentException e) {
            log.d(TAG, "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d(TAG, "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d(TAG, "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d(TAG, "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d(TAG, "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return ret;
    }

    /**
     * Gets the inner wifi display
     * 
     * @return WifiDisplay
     */
    public Object getDisplay() {
        // Returned as given to the constructor, possibly null and never type-checked.
        return display;
    }

    /**
     * Returns false both for an unavailable display and for a null display or failed lookup, so
     * false alone cannot tell these apart.
     */
    public boolean isAvailable() {
        boolean ret = false;
        try {
            if (wifiDisplayClass == null) {
                wifiDisplayClass = Class
                        .forName("android.hardware.display.WifiDisplay");
            }

            if (display == null) {
                log.d(TAG, "WifiDisplay is null");
                return false;
            }

            if (isAvailableMethod == null) {
                isAvailableMethod = wifiDisplayClass
                        .getDeclaredMethod("isAvailable");
            }
            ret = (Boolean) isAvailableMethod.invoke(display);

        }
        catch (IllegalArgumentException e) {
            log.d(TAG, "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d(TAG, "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d(TAG, "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d(TAG, "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d(TAG, "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return ret;

    }

    /**
     * Returns false for a null display or a caught failure, as isAvailable does.
     */
    public boolean isRemembered() {
        boolean ret = false;
        try {
            if (wifiDisplayClass == null) {
                wifiDisplayClass = Class
                        .forName("android.hardware.display.WifiDisplay");
            }

            if (display == null) {
                log.d(TAG, "WifiDisplay is null");
                return false;
            }

            if (isRememberedMethod == null) {
                isRememberedMethod = wifiDisplayClass
                        .getDeclaredMethod("isRemembered");
            }
            ret = (Boolean) isRememberedMethod.invoke(display);

        }
        catch (IllegalArgumentException e) {
            log.d(TAG, "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d(TAG, "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d(TAG, "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d(TAG, "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d(TAG, "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return ret;
    }

    /**
     * Returns an empty string for a null display or a caught failure. getDeclaredMethod finds
     * toString only if WifiDisplay itself declares it; an inherited one is not found, and the
     * result is empty.
     */
    @Override
    public String toString() {
        String ret = "";
        try {
            if (wifiDisplayClass == null) {
                wifiDisplayClass = Class
                        .forName("android.hardware.display.WifiDisplay");
            }

            if (display == null) {
                log.d(TAG, "WifiDisplay is null");
                return "";
            }

            if (toStringMethod == null) {
                toStringMethod = wifiDisplayClass
                        .getDeclaredMethod("toString");
            }
            Object obj = toStringMethod.invoke(display);
            ret = String.valueOf(obj);

        }
        catch (IllegalArgumentException e) {
            log.d(TAG, "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d(TAG, "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d(TAG, "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d(TAG, "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d(TAG, "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d(TAG, "ClassNotFoundException");
        }
        return ret;
    }
}
