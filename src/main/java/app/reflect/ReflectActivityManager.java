/*
 * Reads the current user id by calling ActivityManager.getCurrentUser through reflection. The
 * Method is cached in a static field, so the lookup happens only until it first succeeds.
 */
package app.reflect;

import android.app.ActivityManager;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import zenravik.util.Logger;

public final class ReflectActivityManager {
    private static final Logger log = Logger.getInstance();
    private static Class activityManagerClass = null;
    private static Method getCurrentUserMethod = null;

    public static int getCurrentUser() {
        try {
            if (activityManagerClass == null) {
                activityManagerClass=ActivityManager.class;
            }
            if (getCurrentUserMethod == null) {
                // getDeclaredMethod finds only methods declared on ActivityManager itself, and no
                // setAccessible call is made, so a non-public target ends in
                // IllegalAccessException.
                getCurrentUserMethod=activityManagerClass.getDeclaredMethod("getCurrentUser");
            }
            // Method.invoke accepts a null receiver only for a static method.
            return ((Integer) getCurrentUserMethod.invoke(null)).intValue();
        } catch (IllegalArgumentException e) {
        log.error("ReflectActivityManager", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            log.error("ReflectActivityManager", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            log.error("ReflectActivityManager", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            log.error("ReflectActivityManager", "InvocationTargetException");
        } catch (SecurityException e) {
            log.error("ReflectActivityManager", "SecurityException");
        }
        // -1 signals any caught reflection failure, after the exception type has been logged.
        return -1;
    }
}
