/*
 * Calls StatusBarManager.expandNotificationsPanel reflectively on the instance given to the
 * constructor. The Method lookup is cached in a static field shared by every instance, while the
 * receiver is per instance.
 */
package app.reflect;

import android.app.StatusBarManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zenravik.util.Logger;

public final class ReflectStatusBarManager {
    private static final Logger log = Logger.getInstance();
    /**
     * Held as Object; a null value makes expandNotificationsPanel log an error and return before
     * any lookup.
     */
    private Object statusBarManager;
    private static Class statusBarManagerClass = null;
    private static Method expandNotificationsPanelMethod = null;

    public ReflectStatusBarManager(StatusBarManager statusBarManager) {
        this.statusBarManager = statusBarManager;
    }

    public final void expandNotificationsPanel() {
        try {
            if (statusBarManagerClass == null) {
                statusBarManagerClass = StatusBarManager.class;
            }
            if (this.statusBarManager == null) {
                log.error("ReflectStatusBarManager", "mStatusBarManager is null");
                return;
            }
            if (expandNotificationsPanelMethod == null) {
                // Looked up by name with no parameter types, so only a zero-argument method
                // declared directly on StatusBarManager matches; otherwise NoSuchMethodException
                // is logged.
                expandNotificationsPanelMethod = statusBarManagerClass.getDeclaredMethod("expandNotificationsPanel");
            }
            expandNotificationsPanelMethod.invoke(this.statusBarManager);
        } catch (IllegalArgumentException e) {
            log.error("ReflectStatusBarManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectStatusBarManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectStatusBarManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectStatusBarManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectStatusBarManager", "SecurityException");
        }
    }
}
