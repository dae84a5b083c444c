/*
 * Reads Intent.ACTION_USER_SWITCHED reflectively and returns it as a String, or null when a
 * reflection error is caught.
 */
package app.reflect;

import android.content.Intent;

import zenravik.util.Logger;

public final class ReflectIntent {
    private static final Logger log = Logger.getInstance();
    private static Class intentClass = null;

    public static String getUserSwitchedAction() {
        try {
            if (intentClass == null) {
                intentClass =Intent.class;
            }
            // String.valueOf turns a null field value into the text "null" rather than null, so
            // only the catch paths return a real null.
            return String.valueOf(intentClass.getField("ACTION_USER_SWITCHED").get(String.class));
        } catch (IllegalArgumentException e) {
            log.error("ReflectIntent", "IllegalArgumentException");
        } catch (SecurityException e) {
            log.error("ReflectIntent", "SecurityException");
        } catch (NoSuchFieldException e) {
            log.error("ReflectIntent", "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            log.error("ReflectIntent", "IllegalAccessException");
        }
        return null;
    }
}
