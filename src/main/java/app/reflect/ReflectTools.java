/*
 * Resolves Android framework classes and members by name at run time and calls them for service
 * lookups, receiver and observer registration, constant reads, KeyEvent creation and notification
 * naming. Each public method lazily loads a Class and, where it needs one, a Method. It keeps them
 * in static fields that later calls reuse, then invokes or reads the member and converts the
 * result. The caught reflection exceptions are logged by type only and turned into a null, empty
 * or missing result, so callers must check what comes back. No call order is required.
 */
package app.reflect;

import zenravik.util.Logger;

import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.UserHandle;
import android.view.KeyEvent;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public final class ReflectTools {
    /**
     * Shared logger; each catch block writes only the exception type's name, without message or
     * stack trace.
     */
    private static final Logger log = Logger.getInstance();

    /**
     * Class handles stay null until the first successful Class.forName. serviceManagerClass serves
     * both binder lookups and contextClass serves both the receiver registration and the status
     * bar constant, so whichever method runs first fills the field for the other.
     */
    private static Class settingsGlobalClass = null;
    private static Class serviceManagerClass = null;
    private static Class keyEventClass = null;
    private static Class contextClass = null;
    private static Class contentResolverClass = null;
    private static Class notificationBuilderClass = null;

    /**
     * Method handles are filled on first use and reused afterwards; a failed lookup leaves the
     * field null, so the next call retries it. Assignment takes no lock, so concurrent first calls
     * may each resolve an equivalent handle.
     */
    private static Method serviceManagerMethod = null;
    private static Method getServiceMethod = null;
    private static Method obtainKeyEventMethod = null;
    private static Method registerReceiverAsUserMethod = null;
    private static Method registerContentObserverMethod = null;
    private static Method setAppNameMethod = null;

    /** reflect */
    public static IBinder getDdmpDataBusService() {
        // Asks ServiceManager.checkService for the binder registered under the fixed name
        // DdmpDataBusService. Returns null when the class or method cannot be resolved, the call
        // fails, or nothing is registered.
        IBinder binder = null;
        try {
            if (serviceManagerClass == null) {
                serviceManagerClass = Class
                        .forName("android.os.ServiceManager");
            }

            if (serviceManagerMethod == null) {
                serviceManagerMethod = serviceManagerClass
                        .getDeclaredMethod("checkService",
                                new Class[]{String.class});
            }
            // checkService is static, so the receiver is null; the name goes in as the single
            // argument.
            Object result = serviceManagerMethod.invoke(null,
                    "DdmpDataBusService");
            // instanceof is false for null, so an empty lookup leaves binder null.
            if (result instanceof IBinder) {
                binder = (IBinder) result;
            }
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d("ReflectTools", "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("ReflectTools", "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }

        // Reached both after a caught exception and after an empty lookup, so a failed call can
        // log twice: once with the exception type, then here.
        if (binder == null) {
            log.d("ReflectTools", "Can not findDdmpDataBusService"
                    + "from ServiceManager");
            return null;
        }
        return binder;
    }

    /** reflect */
    public static void registerContentObserver(ContentResolver cr, Uri uri,
            ContentObserver observer) {
        // Calls the four-argument registerContentObserver with true for the boolean and -1 for the
        // int. Nothing is returned and failures are only logged, so the caller cannot tell whether
        // registration happened.
        try {
            if (contentResolverClass == null) {
                contentResolverClass = Class
                        .forName("android.content.ContentResolver");
            }
            if (registerContentObserverMethod == null) {
                // getDeclaredMethod matches only members declared on ContentResolver itself with
                // exactly this parameter list; without that overload the result is
                // NoSuchMethodException.
                registerContentObserverMethod = contentResolverClass
                        .getDeclaredMethod(
                                "registerContentObserver",
                                new Class[]{Uri.class, boolean.class,
                                        ContentObserver.class, int.class});
            }
            // A null cr makes invoke throw NullPointerException, which is not among the caught
            // types, so it reaches the caller.
            registerContentObserverMethod.invoke(cr, uri, true, observer,
                    -1);
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d("ReflectTools", "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("ReflectTools", "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }
    }

    /** reflect */
    public static void registerReceiverAsUser(Context context,
            BroadcastReceiver observer, UserHandle userHandle,
            IntentFilter filter) {

        // Registers the receiver for the given user with a fixed permission string as the String
        // argument and null for the Handler. Listed exceptions are logged and swallowed, so the
        // receiver may silently stay unregistered.
        try {
            if (contextClass == null) {
                contextClass = Class.forName("android.content.Context");
            }

            if (registerReceiverAsUserMethod == null) {
                // The method is looked up on Context, and Method.invoke dispatches to the override
                // in the concrete context passed in.
                registerReceiverAsUserMethod = contextClass.getDeclaredMethod(
                        "registerReceiverAsUser",
                        new Class[]{BroadcastReceiver.class, UserHandle.class,
                                IntentFilter.class, String.class,
                                Handler.class, });
            }
            Object object = registerReceiverAsUserMethod.invoke(context,
                    observer, userHandle, filter,
                    "hihonor.intent.permissions.APS_RESOLUTION_CHANGE_ACTION",
                    null);

            if (object instanceof Intent) {
                object = (Intent) object;
            }
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d("ReflectTools", "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("ReflectTools", "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }
    }

    /** reflect */
    public static String getStatusBarService() {
        // Reads the public static Context.STATUS_BAR_SERVICE as text, or returns an empty string
        // when the field cannot be found or read.
        String statusBarService = "";
        try {
            if (contextClass == null) {
                contextClass = Class.forName("android.content.Context");
            }

            Field statusBarServicefield = contextClass
                    .getField("STATUS_BAR_SERVICE");
            // Field.get ignores its argument for a static field. String.valueOf turns a null value
            // into the text null, not a null reference.
            Object obj = statusBarServicefield.get(String.class);
            statusBarService = String.valueOf(obj);
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }
        catch (NoSuchFieldException e) {
            log.d("ReflectTools", "NoSuchFieldException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        return statusBarService;
    }

    /** reflect */
    public static String getWifiDisplayOnSetting() {
        // Starts from null, so unlike getStatusBarService a failure returns null rather than an
        // empty string.
        String wifiDisplayOnSetting = null;

        try {
            if (settingsGlobalClass == null) {
                // Class.forName needs the binary name of a nested class, with $; the dotted form
                // would throw ClassNotFoundException.
                settingsGlobalClass = Class
                        .forName("android.provider.Settings$Global");
            }

            Field wifiDisplayOnSettingField = settingsGlobalClass
                    .getField("WIFI_DISPLAY_ON");
            wifiDisplayOnSetting = String.valueOf(wifiDisplayOnSettingField
                    .get(String.class));
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }
        catch (NoSuchFieldException e) {
            log.d("ReflectTools", "NoSuchFieldException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        return wifiDisplayOnSetting;
    }

    /** reflect */
    public static IBinder getService(String name) {
        // Looks up any named service through ServiceManager.getService, sharing the cached class
        // with getDdmpDataBusService but using its own Method handle. Returns null on failure or a
        // non-binder result, without the extra not-found log line.
        IBinder binder = null;
        try {
            if (serviceManagerClass == null) {
                serviceManagerClass = Class
                        .forName("android.os.ServiceManager");
            }

            if (getServiceMethod == null) {
                getServiceMethod = serviceManagerClass
                        .getDeclaredMethod("getService",
                                new Class[]{String.class});
            }
            // If the framework call throws, its exception arrives wrapped in
            // InvocationTargetException and is only logged.
            Object result = getServiceMethod.invoke(null, name);
            if (result instanceof IBinder) {
                binder = (IBinder) result;
            }
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d("ReflectTools", "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("ReflectTools", "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }

        return binder;
    }

    /** reflect */
    public static KeyEvent obtainKeyEvent(long downTime, long eventTime,
            int action, int code, int metaState, int device, int displayId) {
        // Builds a KeyEvent through a twelve-parameter static obtain overload; returns null if
        // that overload is missing or the call fails.
        KeyEvent event = null;
        try {
            if (keyEventClass == null) {
                keyEventClass = Class.forName("android.view.KeyEvent");
            }

            if (obtainKeyEventMethod == null) {
                obtainKeyEventMethod = keyEventClass.getDeclaredMethod(
                        "obtain",
                        new Class[]{long.class, long.class, int.class,
                                int.class, int.class, int.class, int.class,
                                int.class, int.class, int.class, int.class,
                                String.class, });
            }

            // Argument mapping: downTime, eventTime, action and code fill positions one to four,
            // metaState and device fill six and seven, and displayId fills eleven. Positions five,
            // eight, nine and ten are fixed at 0, and the final String is null.
            Object result = obtainKeyEventMethod.invoke(null, downTime,
                    eventTime, action, code, 0, metaState, device, 0, 0, 0,
                    displayId, null);
            if (result instanceof KeyEvent) {
                event = (KeyEvent) result;
            }
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d("ReflectTools", "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("ReflectTools", "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }

        return event;
    }

    /**
     * Sets the application name on the given builder through setAppName(CharSequence), which a
     * String satisfies. Nothing is returned, a failure is only logged, and a null builder throws
     * an uncaught NullPointerException from invoke.
     */
    public static void setAppName(Notification.Builder builder, String appName) {
        try {
            if (notificationBuilderClass == null) {
                notificationBuilderClass = Class
                        .forName("android.app.Notification$Builder");
            }

            if (setAppNameMethod == null) {
                setAppNameMethod = notificationBuilderClass.getDeclaredMethod(
                        "setAppName", new Class[]{CharSequence.class});
            }

            Object object = setAppNameMethod.invoke(builder, appName);

            if (object instanceof Notification.Builder) {
                builder = (Notification.Builder) object;
            }
        }
        catch (IllegalArgumentException e) {
            log.d("ReflectTools", "IllegalArgumentException");
        }
        catch (NoSuchMethodException e) {
            log.d("ReflectTools", "NoSuchMethodException");
        }
        catch (IllegalAccessException e) {
            log.d("ReflectTools", "IllegalAccessException");
        }
        catch (InvocationTargetException e) {
            log.d("ReflectTools", "InvocationTargetException");
        }
        catch (SecurityException e) {
            log.d("ReflectTools", "SecurityException");
        }
        catch (ClassNotFoundException e) {
            log.d("ReflectTools", "ClassNotFoundException");
        }
    }
}
