/*
 * Reads the public static ConnectivityManager.TYPE_WIFI_P2P constant through reflection, returning
 * -1 when the field cannot be read.
 */
package app.reflect;

import android.net.ConnectivityManager;

import zenravik.util.Logger;

public final class ReflectConnectivityManager {
    private static final Logger log = Logger.getInstance();
    private static Class connectivityManagerClass = null;

    public static int getWifiP2pType() {
        try {
            if (connectivityManagerClass == null) {
                connectivityManagerClass = ConnectivityManager.class;
            }
            // Field.get ignores its argument for a static field, so passing Integer.TYPE has no
            // effect on the value read; the field is looked up again on every call, since only the
            // class is cached.
            return ((Integer) connectivityManagerClass.getField("TYPE_WIFI_P2P").get(Integer.TYPE)).intValue();
        } catch (IllegalArgumentException e) {
            log.error("ReflectConnectivityManager", "IllegalArgumentException");
        } catch (SecurityException e) {
            log.error("ReflectConnectivityManager", "SecurityException");
        } catch (NoSuchFieldException e) {
            log.error("ReflectConnectivityManager", "NoSuchFieldException");
        } catch (IllegalAccessException e) {
            log.error("ReflectConnectivityManager", "IllegalAccessException");
        }
        return -1;
    }
}
