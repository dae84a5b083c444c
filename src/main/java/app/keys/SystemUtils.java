/*
 * Computes the lowercase hex SHA-256 of the first signing certificate of an installed package,
 * either a fixed package or the caller's own. Missing input, an unknown package or absent
 * signatures give an empty string, and a failed digest gives null. It also has two methods that
 * each enter and leave a shared private monitor.
 */
package app.keys;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.text.TextUtils;
import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public final class SystemUtils {
    /**
     * Indexed by a nibble value from 0 to 15 to give one lowercase hex character, so the hex
     * output is always twice the byte length.
     */
    private final static char[] hexDigits = "0123456789abcdef".toCharArray();

    private final static Object lock = new Object();

    /**
     * 获取指定包名的签名的哈希值
     * @param applicationContext applicationContext
     * @return sha-256 hexadecimal string
     */
    public static String getPackageSignatureHash(Context applicationContext) {
        // Looks up a fixed package name rather than the caller's own, with the same empty-or-null
        // results as getSignatureHash.
        return getSignatureHash(applicationContext, "com.hihonor.nearby");
    }

    /**
     * SHA-256 hexadecimal string of this app's own signature (same rules as getPackageSignatureHash)
     */
    public static String getSignature(Context context) {
        // A null context passes a null name, which getSignatureHash rejects with an empty string
        // before it touches the context.
        return getSignatureHash(context, context == null ? null : context.getPackageName());
    }

    private static String getSignatureHash(Context applicationContext, String packageName) {
        if (applicationContext == null || TextUtils.isEmpty(packageName)) {
            Log.e("SystemUtils", "getPackageSignature invalid input");
            return "";
        }

        PackageManager packageManager = applicationContext.getPackageManager();
        Signature[] sig;
        try {
            // Only the first element of the signatures array is hashed below, so a package signed
            // with several certificates is identified by the first one alone.
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            if (packageInfo == null) {
                Log.e("SystemUtils", "getPackageSignature package info");
                return "";
            }

            sig = packageInfo.signatures;
            if (sig == null || sig.length == 0) {
                Log.e("SystemUtils", "null sign info");
                return "";
            }
        } catch (PackageManager.NameNotFoundException exc) {
            Log.e("SystemUtils", "failed to get packageInfo:" + exc.getMessage());
            return "";
        }

        byte[] certBytes = sig[0].toByteArray();
        byte[] sha256Result;
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            digester.update(certBytes, 0, certBytes.length);
            sha256Result = digester.digest();
        } catch (NoSuchAlgorithmException exc) {
            Log.e("SystemUtils", "no algo supported");
            // An empty digest fails the check below and leaves result null, so this path returns
            // null rather than an empty string.
            sha256Result = new byte[0];
        }

        // The do/while(false) block lets the input check break out early and fall through to the
        // single return.
        String result = null;
        do {
            if (sha256Result == null || sha256Result.length == 0) {
                Log.e("SystemUtils", "byteArrayToHexString input invalid");
                break;
            }

            char[] hexResult = new char[sha256Result.length * 2];
            for (int i = 0; i < sha256Result.length; i++) {
                // Masking with 0xff turns a negative byte into 0..255; for example byte -1 becomes
                // 255, which gives nibbles 15 and 15 and the text ff.
                int unsignVal = sha256Result[i] & 0xff;
                hexResult[i * 2] = hexDigits[unsignVal >>> 4];
                hexResult[i * 2 + 1] = hexDigits[unsignVal & 0x0f];
            }
            result = new String(hexResult);
        } while (false);
        return result;
    }

    public static void awaitLock() {
        synchronized (lock) {
        }
    }

    public static void releaseLock() {
        synchronized (lock) {
        }
    }
}
