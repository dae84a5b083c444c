/*
 * Reaches android.hardware.display.DisplayManager members by reflection, covering constant
 * lookups, Wi-Fi display control, the display list and virtual display creation. The class object
 * and each Method are cached in static fields on first use and shared by all instances. The
 * receiver is the per-instance displayManager, passed to the constructor or created by
 * getDisplayManagerInstance. Every catch only logs the exception type, so callers see -1, null, an
 * empty array or a wrapper around null instead of an exception.
 */
package app.reflect;

import android.hardware.display.VirtualDisplay;
import android.hardware.display.VirtualDisplayConfig;
import android.os.Build;
import android.view.Display;
import android.view.Surface;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zenravik.util.Logger;

public final class ReflectDisplayManager {
    /**
     * Loaded by name on first use by any method and shared across all instances; every instance
     * method loads it before checking displayManager.
     */
    private static Class displayManagerClass = null;
    /**
     * Each cached Method below starts null and is looked up once, on the first call that reaches
     * its lookup; later calls reuse it.
     */
    private static Method getWifiDisplayStatusMethod = null;
    private static Method pauseWifiDisplayMethod = null;
    private static Method resumeWifiDisplayMethod = null;
    private static Method connectWifiDisplayMethod = null;
    private static Method disconnectWifiDisplayMethod = null;
    private static Method getDisplaysMethod = null;
    /**
     * Cached separately from the config variant because both target the overloaded name
     * createVirtualDisplay with different parameter lists.
     */
    private static Method createVirtualDisplayLegacyMethod = null;
    private static Method createVirtualDisplayConfigMethod = null;
    /**
     * Receiver for every reflective instance call; when it is null, those methods log and return
     * their default, except getWifiDisplayStatus, which returns silently.
     */
    private Object displayManager;
    private static final Logger log =Logger.getInstance();

    public ReflectDisplayManager(Object displayManagerInstance) {
        this.displayManager=displayManagerInstance;
    }

    /**
     * getField finds only public fields, so an unknown or non-public name lands in
     * NoSuchFieldException and yields -1; a constant whose real value is -1 gives the same result
     * as a failure.
     */
    public static int getDisplayManagerIntField(String fieldName) {
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            // The argument to Field.get is ignored for a static field, so Integer.TYPE does not
            // affect the value read.
            return ((Integer) displayManagerClass.getField(fieldName).get(Integer.TYPE)).intValue();
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            log.error("ReflectDisplayManager", "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        }
        return -1;
    }

    /**
     * Returns the cached class, loading it first if needed; returns null when loading fails, and
     * the next call retries because the field stays null.
     */
    public static Class getDisplayManagerClass() {
        if (displayManagerClass == null) {
            try {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            } catch (IllegalArgumentException e) {
                log.error("ReflectDisplayManager", "IllegalArgumentException");
            } catch (SecurityException e) {
                log.error("ReflectDisplayManager", "SecurityException");
            } catch (ClassNotFoundException e) {
                log.error("ReflectDisplayManager", "ClassNotFoundException");
            }
        }
        // A caught failure leaves this null, and every other method in the class then repeats the
        // load attempt.
        return displayManagerClass;
    }

    /**
     * Same lookup as getDisplayManagerIntField, but for String constants, returning null on a
     * caught failure.
     */
    public static String getDisplayManagerStringField(String fieldName) {
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            // String.valueOf gives the text "null" for a null field value and the toString of a
            // non-String value, so a real null comes only from the catch paths.
            return String.valueOf(displayManagerClass.getField(fieldName).get(String.class));
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        } catch (NoSuchFieldException e) {
            log.error("ReflectDisplayManager", "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        }
        return null;
    }

    /**
     * Invokes connectWifiDisplay(String) with deviceAddress passed through unchanged. Every
     * failure is only logged, so callers cannot tell whether the request went through.
     */
    public final void connectWifiDisplay(String deviceAddress) {
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (this.displayManager == null) {
                log.error("ReflectDisplayManager", "DisplayManager is null");
                return;
            }
            if (connectWifiDisplayMethod == null) {
                // Matches only a method declared on DisplayManager itself with exactly one String
                // parameter; no setAccessible call is made, so a non-public target ends in
                // IllegalAccessException.
                connectWifiDisplayMethod = displayManagerClass.getDeclaredMethod("connectWifiDisplay", String.class);
            }
            // InvocationTargetException here means DisplayManager itself threw; only the wrapper
            // type is logged, not its cause.
            connectWifiDisplayMethod.invoke(this.displayManager, deviceAddress);
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
    }

    /**
     * Calls the six-argument createVirtualDisplay(String, int, int, int, Surface, int) and returns
     * the VirtualDisplay, or null when displayManager is null, the call fails, or the result is
     * not a VirtualDisplay.
     */
    public final VirtualDisplay createVirtualDisplay(String name, int width, int height, int density, Surface surface, int flags) {
        VirtualDisplay res=null;
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (this.displayManager == null) {
                log.error("ReflectDisplayManager", "DisplayManager is null");
                return null;
            }
            if (createVirtualDisplayLegacyMethod == null) {
                // The lookup requires an exact match of these six parameter types, with
                // Integer.TYPE denoting primitive int.
                createVirtualDisplayLegacyMethod = displayManagerClass.getDeclaredMethod("createVirtualDisplay", new Class[]{String.class, Integer.TYPE, Integer.TYPE, Integer.TYPE, Surface.class, Integer.TYPE});
            }
            // Arguments are boxed in declaration order (name, width, height, density, surface,
            // flags) to match the types looked up above; a mismatch surfaces as
            // IllegalArgumentException.
            Object obj = createVirtualDisplayLegacyMethod.invoke(this.displayManager, new Object[]{name, Integer.valueOf(width), Integer.valueOf(height), Integer.valueOf(density), surface, Integer.valueOf(flags)});
            if (obj instanceof VirtualDisplay) {
                res= (VirtualDisplay) obj;
            }
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
        return res;
    }

    /**
     * Below API 34 this returns null without logging anything. On 34 and later it builds a
     * VirtualDisplayConfig from the arguments and calls the one-parameter createVirtualDisplay
     * overload.
     */
    public final VirtualDisplay createVirtualDisplayWithConfig(String name, int width, int height, int densityDpi, Surface surface, int flags, int refreshRate) {
        VirtualDisplay res=null;
        try {
            if (Build.VERSION.SDK_INT >= 34) {
                if (displayManagerClass == null) {
                    displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
                }
                if (this.displayManager == null) {
                    log.error("ReflectDisplayManager", "DisplayManager is null");
                    return null;
                }
                // The config is built directly rather than by reflection, so only the
                // createVirtualDisplay call depends on reflective access.
                VirtualDisplayConfig.Builder displayConfigBuilder = new VirtualDisplayConfig.Builder(name, width, height, densityDpi);
                displayConfigBuilder.setFlags(flags);
                displayConfigBuilder.setSurface(surface);
                // setRequestedRefreshRate takes a float, so the int refreshRate is widened; for
                // example 60 becomes 60.0f.
                displayConfigBuilder.setRequestedRefreshRate(refreshRate);
                if (createVirtualDisplayConfigMethod == null) {
                    createVirtualDisplayConfigMethod = displayManagerClass.getDeclaredMethod("createVirtualDisplay", VirtualDisplayConfig.class);
                }
                // build() is called inline, so each call creates a new config from the current
                // arguments.
                Object obj = createVirtualDisplayConfigMethod.invoke(this.displayManager, displayConfigBuilder.build());
                if (obj instanceof VirtualDisplay) {
                    res= (VirtualDisplay) obj;
                }
            }
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
        return res;
    }

    /**
     * Invokes the zero-argument disconnectWifiDisplay on the held manager; like
     * connectWifiDisplay, it returns nothing and swallows every caught failure after logging it.
     */
    public final void disconnectWifiDisplay() {
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (this.displayManager == null) {
                log.error("ReflectDisplayManager", "DisplayManager is null");
                return;
            }
            if (disconnectWifiDisplayMethod == null) {
                // An empty Class array is equivalent to listing no parameter types.
                disconnectWifiDisplayMethod = displayManagerClass.getDeclaredMethod("disconnectWifiDisplay", new Class[0]);
            }
            disconnectWifiDisplayMethod.invoke(this.displayManager);
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
    }

    /**
     * Returns DisplayManager.getDisplays() through reflection, defaulting to an empty array rather
     * than null, so callers can iterate the result without a null check.
     */
    public final Display[] getDisplays() {
        Display[] displayArr=new Display[0];
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (this.displayManager == null) {
                log.error("ReflectDisplayManager", "DisplayManager is null");
                return displayArr;
            }
            if (getDisplaysMethod == null) {
                getDisplaysMethod = displayManagerClass.getDeclaredMethod("getDisplays");
            }
            // The returned Object is checked by type rather than cast directly, so an unexpected
            // type cannot throw ClassCastException.
            Object obj = getDisplaysMethod.invoke(this.displayManager);
            // A null or non-array result keeps the empty default.
            if (obj instanceof Display[]) {
                displayArr = (Display[]) obj;
            }
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
        return displayArr;
    }

    /**
     * Returns the held manager, creating one through a public no-argument constructor only when
     * none is held; if creation fails, the field stays null and the next call tries again.
     */
    public final Object getDisplayManagerInstance() {
        if (this.displayManager == null) {
            try {
                if (displayManagerClass == null) {
                    displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
                }
                // getConstructor finds only a public constructor; without one it throws
                // NoSuchMethodException, which is logged.
                this.displayManager=displayManagerClass.getConstructor().newInstance();
            } catch (IllegalArgumentException e) {
                log.error("ReflectDisplayManager", "IllegalArgumentException");
            } catch (NoSuchMethodException e) {
                log.error("ReflectDisplayManager", "NoSuchMethodException");
            } catch (IllegalAccessException e) {
                log.error("ReflectDisplayManager", "IllegalAccessException");
            } catch (InvocationTargetException e) {
                log.error("ReflectDisplayManager", "InvocationTargetException");
            } catch (SecurityException e) {
                log.error("ReflectDisplayManager", "SecurityException");
            } catch (ClassNotFoundException e) {
                log.error("ReflectDisplayManager", "ClassNotFoundException");
            } catch (InstantiationException e) {
                log.error("ReflectDisplayManager", "InstantiationException");
            }
        }
        return this.displayManager;
    }

    /**
     * Wraps the reflected getWifiDisplayStatus() result in WifiDisplayStatus. When displayManager
     * is null or any step fails, the wrapper holds null instead, so the returned object itself is
     * never null.
     */
    public final WifiDisplayStatus getWifiDisplayStatus() {
        WifiDisplayStatus wifiDisplayStatus = new WifiDisplayStatus(null);
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (this.displayManager == null) {
                // Unlike the other instance methods, a null manager here returns without logging.
                return wifiDisplayStatus;
            }
            if (getWifiDisplayStatusMethod == null) {
                getWifiDisplayStatusMethod = displayManagerClass.getDeclaredMethod("getWifiDisplayStatus");
            }
            wifiDisplayStatus = new WifiDisplayStatus(getWifiDisplayStatusMethod.invoke(this.displayManager));
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
        return wifiDisplayStatus;
    }

    /**
     * Invokes the zero-argument pauseWifiDisplay; resumeWifiDisplay below follows the same
     * sequence of class load, null check, cached lookup and invoke.
     */
    public final void pauseWifiDisplay() {
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (this.displayManager == null) {
                log.error("ReflectDisplayManager", "DisplayManager is null");
                return;
            }
            if (pauseWifiDisplayMethod == null) {
                pauseWifiDisplayMethod = displayManagerClass.getDeclaredMethod("pauseWifiDisplay");
            }
            pauseWifiDisplayMethod.invoke(this.displayManager);
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
    }

    /**
     * Counterpart of pauseWifiDisplay with its own cached Method; failures are logged and
     * otherwise ignored.
     */
    public final void resumeWifiDisplay() {
        try {
            if (displayManagerClass == null) {
                displayManagerClass = Class.forName("android.hardware.display.DisplayManager");
            }
            if (this.displayManager == null) {
                log.error("ReflectDisplayManager", "DisplayManager is null");
                return;
            }
            if (resumeWifiDisplayMethod == null) {
                resumeWifiDisplayMethod = displayManagerClass.getDeclaredMethod("resumeWifiDisplay");
            }
            resumeWifiDisplayMethod.invoke(this.displayManager);
        } catch (IllegalArgumentException e) {
            log.error("ReflectDisplayManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectDisplayManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectDisplayManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectDisplayManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectDisplayManager", "SecurityException");
        } catch (ClassNotFoundException e) {
            log.error("ReflectDisplayManager", "ClassNotFoundException");
        }
    }
}
