/*
 * Reads typed values from an Android Bundle without letting a null bundle or a runtime exception
 * during the read reach the caller. Each getter checks the bundle for null and wraps the Bundle
 * call in a try block. On either failure it logs a warning or error and returns a fallback: false,
 * an empty byte array, the caller's default or an empty string.
 */
package connection;

import zenravik.util.Logger;
import android.os.Bundle;

public final class BundleUtils {
    private static Logger logger = Logger.getInstance();

    /**
     * Reads the fixed key AUTHRESULT, so a missing key also yields false and looks the same as a
     * failed read.
     */
    public static boolean getAuthResult(Bundle bundle) {
        if (bundle != null) {
            try {
                return bundle.getBoolean("AUTHRESULT", false);
            } catch (RuntimeException e) {
                logger.error("TorriNia-BundleUtils", "getBoolean RuntimeException");
            }
        } else {
            logger.warn("TorriNia-BundleUtils", "getBoolean bundle is null");
        }
        return false;
    }

    /**
     * The empty array covers only a null bundle or a caught exception; a missing key still gives
     * whatever Bundle returns for an absent entry, which is null.
     */
    public static byte[] getByteArray(String key, Bundle bundle) {
        if (bundle != null) {
            try {
                return bundle.getByteArray(key);
            } catch (ArrayIndexOutOfBoundsException e) {
                logger.error("TorriNia-BundleUtils", "getByteArray ArrayIndexOutOfBoundsException");
            } catch (RuntimeException e) {
                logger.error("TorriNia-BundleUtils", "getByteArray RuntimeException");
            }
        } else {
            logger.warn("TorriNia-BundleUtils", "getByteArray intent is null");
        }
        return new byte[0];
    }

    public static int getInt(Bundle bundle, String key, int defaultValue) {
        if (bundle != null) {
            try {
                return bundle.getInt(key, defaultValue);
            } catch (RuntimeException e) {
                logger.error("TorriNia-BundleUtils", "getInt RuntimeException");
            }
        } else {
            logger.warn("TorriNia-BundleUtils", "getInt intent is null");
        }
        return defaultValue;
    }

    /**
     * As with getByteArray, an absent key gives Bundle's null rather than the empty-string
     * fallback.
     */
    public static String getString(String key, Bundle bundle) {
        if (bundle != null) {
            try {
                return bundle.getString(key);
            } catch (RuntimeException e) {
                logger.error("TorriNia-BundleUtils", "getBoolean RuntimeException");
            }
        } else {
            logger.warn("TorriNia-BundleUtils", "getBoolean bundle is null");
        }
        return "";
    }
}
