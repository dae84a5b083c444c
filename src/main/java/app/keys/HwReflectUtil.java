/*
 * Static helpers for several jobs: masking strings before they reach logs, gated log wrappers,
 * cached reflective reads of android.os.SystemProperties, generic reflection on fields, methods
 * and constructors, AES encryption and decryption in CTR or GCM mode with a 16-byte IV carried in
 * front of the ciphertext, index-to-key-name tables, and checks of an installed package against a
 * bundled JSON whitelist and its version name. The four property readers share one lazily loaded
 * class and four lazily resolved Method fields, so the first call pays for the lookup and later
 * calls reuse it. Most reflective and cryptographic failures are caught, logged and turned into a
 * fallback value such as null, an empty array, the supplied default or a fixed package name.
 * checkArgument and createDateFormat throw IllegalArgumentException on bad input.
 */
package app.keys;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.LogMessages;
import zenravik.util.Logger;

/**
 * Every member is static, so the cached reflection fields below are process-wide and shared by all
 * callers.
 */
public final class HwReflectUtil {
    /**
     * Only getCloudLinkPackageName uses this logger; the other helpers log through
     * android.util.Log directly.
     */
    private static final Logger LOG = Logger.getInstance();

    /**
     * While this is true, each log helper below writes without consulting Log.isLoggable. It
     * starts true, and enableLogging only sets it true again.
     */
    private static boolean force_logging = true;

    /**
     * Resolved on the first getSystemPropertyOrDefault call and then reused. It stays null if the
     * lookup failed, so the lookup is retried on the next call.
     */
    private static Method sGetStringWithDefaultMethod = null;

    /**
     * Cache for the one-argument get used by getSystemProperty; it follows the same
     * null-means-retry rule.
     */
    private static Method sGetMethod = null;

    /**
     * Cache for getBoolean(String, boolean), used only by getSystemBoolean.
     */
    private static Method sGetBooleanMethod = null;

    /**
     * Cache for getInt(String, int), used only by getLogSystemUserType.
     */
    private static Method sGetIntMethod = null;

    /**
     * Loaded by whichever property reader runs first and shared by all four; each reader checks it
     * for null before use.
     */
    private static Class mSystemPropertiesClass = null;

    /**
     * Forces logging on, so the log helpers bypass the Log.isLoggable check.
     */
    public static void enableLogging() {
        force_logging = true;
    }

    /**
     * Concatenates the parts in order with no separator: ("a", "b") gives "ab", and no arguments
     * give an empty string.
     */
    private static String joinStrings(String... strings) {
        StringBuilder sb = new StringBuilder();
        for (String s : strings) {
            sb.append(s);
        }
        return sb.toString();
    }

    /**
     * True only for a String of length one or more. Null, non-String objects such as a
     * StringBuilder, and "" all give false.
     */
    public static boolean isNonEmptyString(Object obj) {
        return obj instanceof String && !TextUtils.isEmpty((CharSequence) obj);
    }

    public static boolean isAlphanumeric(String text) {
        boolean result = false;
        // Null, empty and over-64-character texts are rejected before matching. So "abc123" is
        // true, while "", a 65-character string and "ab-1" are false.
        if (!TextUtils.isEmpty(text) && text.length() <= 64) {
            result = Pattern.matches("[A-Za-z0-9]*", text);
        }

        return result;
    }

    public static String maskToken(String token) {
        // Keeps the first and last five characters around seven asterisks: "ABCDEFGHIJKL" becomes
        // "ABCDE*******HIJKL".
        if (!TextUtils.isEmpty(token) && token.length() >= 5) {
            String headStr = token.substring(0, 5);
            String tailStr = token.substring(token.length() - 5);
            StringBuilder sb = new StringBuilder();
            sb.append(headStr);
            sb.append("*******");
            sb.append(tailStr);
            return sb.toString();
        }
        // Null, empty and tokens shorter than five characters are returned unchanged.
        return token;
    }

    public static String maskSegments(String input) {
        String segment = "";
        // Null and empty input both yield the literal word "empty", not an empty string.
        if (TextUtils.isEmpty(input)) {
            segment = "empty";
        } else if (input.length() >= 12) {
            StringBuilder builder = new StringBuilder(1);
            segment = builder.append(input.substring(0, 4)).append("*")
                    .append(input.substring(input.length() - 4)).toString();
        } else if (input.length() >= 6) {
            StringBuilder sb = new StringBuilder(1);
            segment = sb.append(input.substring(0, 2)).append("*")
                    .append(input.substring(input.length() - 2)).toString();
        } else if (input.length() >= 3) {
            StringBuilder sb = new StringBuilder(1);
            segment = sb.append(input.charAt(0)).append("*")
                    .append(input.substring(input.length() - 1)).toString();
        } else {
            // One or two characters are not cut; they are placed between two asterisks by the
            // LogMessages helper.
            segment = LogMessages.concatThree("*", input, "*");
        }
        return segment;
    }

    /**
     * Looks the field up only among cls's own declared fields, not inherited ones, so cls must be
     * the declaring class; target may be null for a static field. Any of the four caught failures
     * is logged and swallowed, and the field is left unchanged.
     */
    public static void setFieldValue(String fieldName, Object target, Object value, Class cls) {
        try {
            Field field = cls.getDeclaredField(fieldName);
            // Required to write private or otherwise inaccessible fields.
            field.setAccessible(true);
            field.set(target, value);
        } catch (NoSuchFieldException ex) {
            Log.e("HwReflectUtil", "In set object, No field in reflect " + fieldName);
        } catch (SecurityException ex) {
            Log.e("HwReflectUtil", "In set object, SecurityException in reflect " + fieldName);
        } catch (IllegalArgumentException ex) {
            Log.e("HwReflectUtil", "In set object, IllegalArgumentException in reflect " + fieldName);
        } catch (IllegalAccessException ex) {
            Log.e("HwReflectUtil", "In set object, IllegalAccessException in reflect " + fieldName);
        }
    }

    public static void logException(String msg, Exception exc) {
        // Level 2 is Log.VERBOSE, so with forced logging off this needs the LogUtil tag to be
        // loggable at verbose. The message goes out with the exception's stack trace under a fixed
        // tag.
        if (force_logging || Log.isLoggable("LogUtil", 2)) {
            Log.e("NearbyInterface", joinStrings(msg), exc);
        }
    }

    public static void appendObjectIdentity(Object obj, StringBuilder sb) {
        // Writes a short identity such as "Foo{1a2b3c" into sb: the class name, an opening brace
        // and the identity hash in hex. The brace is not closed here.
        if (obj == null) {
            sb.append("null");
        } else {
            String name = obj.getClass().getSimpleName();
            // Anonymous classes have an empty simple name, so the binary name is used with its
            // package stripped: "a.b.Outer$1" becomes "Outer$1".
            if (name.length() <= 0) {
                name = obj.getClass().getName();
                int lastindex = name.lastIndexOf('.');
                if (lastindex > 0) {
                    name = name.substring(lastindex + 1);
                }
            }
            sb.append(name);
            sb.append('{');
            // System.identityHashCode ignores any overridden hashCode, so two equal but distinct
            // objects still print different values.
            sb.append(Integer.toHexString(System.identityHashCode(obj)));
        }
    }

    public static void logDebug(String tag, String... messages) {
        // Logs the joined parts at debug (level 3). The loggability check uses the LogUtil tag,
        // not the tag passed in.
        if (force_logging || Log.isLoggable("LogUtil", 3)) {
            Log.d(tag, joinStrings(messages));
        }
    }

    public static void logInfo(String tag, String... messages) {
        // Same gate as logDebug, at info (level 4).
        if (force_logging || Log.isLoggable("LogUtil", 4)) {
            Log.i(tag, joinStrings(messages));
        }
    }

    public static void logWarning(String tag, String... messages) {
        // Same gate as logDebug, at warn (level 5).
        if (force_logging || Log.isLoggable("LogUtil", 5)) {
            Log.w(tag, joinStrings(messages));
        }
    }

    public static void logError(String tag, String... messages) {
        // Same gate as logDebug, at error (level 6).
        if (force_logging || Log.isLoggable("LogUtil", 6)) {
            Log.e(tag, joinStrings(messages));
        }
    }

    public static void checkArgument(boolean condition) {
        // The thrown IllegalArgumentException carries no message; a true condition does nothing.
        if (!condition) {
            throw new IllegalArgumentException();
        }
    }

    public static String maskMiddle(String source) {
        String arrangement = "";
        // Null gives "", and strings shorter than eight characters are returned as they are.
        if (source == null) {
            arrangement = "";
        } else if (source.length() < 8) {
            arrangement = source;
        } else {
            // Keeps four leading and five trailing characters: "abcdefghij" gives "abcd****fghij".
            arrangement = source.substring(0, 4) + "****" + source.substring(source.length() - 5);
        }
        return arrangement;
    }

    public static String maskLastTwo(String sourceText) {
        String text = "";
        // Null gives "", and strings shorter than five characters are returned unchanged.
        if (sourceText == null) {
            text = "";
        } else if (sourceText.length() < 5) {
            text = sourceText;
        } else {
            // Replaces only the last two characters: "abcdef" becomes "abcd**".
            text = sourceText.substring(0, sourceText.length() - 2) + "**";
        }
        return text;
    }

    public static String maskIpAddress(String ip) {
        String result;
        // The dot test runs before the colon test, so any input containing a dot takes the first
        // branch, even if it also has colons.
        if (ip == null) {
            result = "";
        } else if (ip.contains(".")) {
            result = ip.substring(0, ip.lastIndexOf(".")) + "***";
        } else if (ip.contains(":")) {
            // Input with colons but no dot is replaced entirely by a fixed phrase.
            result = " ipv6 address.";
        } else {
            result = " invalid address.";
        }
        return result;
    }

    /**
     * Calls SystemProperties.get(String) through the shared cache. The result is null only when
     * reflection fails; otherwise String.valueOf turns the reply into text.
     */
    public static String getSystemProperty(String propertyName) {
        String value = null;
        try {
            if (mSystemPropertiesClass == null) {
                // SystemProperties is not part of the public SDK, so it is reached by name.
                mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            }

            if (sGetMethod == null) {
                sGetMethod = mSystemPropertiesClass.getDeclaredMethod("get", String.class);
            }

            // get is static, so the receiver passed to invoke is null.
            value = String.valueOf(sGetMethod.invoke(null, propertyName));
        } catch (IllegalArgumentException ex) {
            logReflectError("IllegalArgumentException");
        } catch (NoSuchMethodException ex) {
            logReflectError("NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            logReflectError("IllegalAccessException");
        } catch (InvocationTargetException ex) {
            logReflectError("InvocationTargetException");
        } catch (SecurityException ex) {
            logReflectError("SecurityException");
        } catch (ClassNotFoundException ex) {
            logReflectError("ClassNotFoundException");
        }

        return value;
    }

    /**
     * Uses the two-argument get, so the platform supplies defaultValue for an unset key. If
     * reflection fails, the caller's default is returned unchanged.
     */
    public static String getSystemPropertyOrDefault(String propertyName, String defaultValue) {
        String value = defaultValue;
        try {
            if (mSystemPropertiesClass == null) {
                mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            }

            if (sGetStringWithDefaultMethod == null) {
                sGetStringWithDefaultMethod =
                        mSystemPropertiesClass.getDeclaredMethod("get", String.class,
                                String.class);
            }

            value = String.valueOf(sGetStringWithDefaultMethod.invoke(null, propertyName,
                    defaultValue));
        } catch (IllegalArgumentException ex) {
            logReflectError("IllegalArgumentException");
        } catch (NoSuchMethodException ex) {
            logReflectError("NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            logReflectError("IllegalAccessException");
        } catch (InvocationTargetException ex) {
            logReflectError("InvocationTargetException");
        } catch (SecurityException ex) {
            logReflectError("SecurityException");
        } catch (ClassNotFoundException ex) {
            logReflectError("ClassNotFoundException");
        }

        return value;
    }

    /**
     * defaultValue serves twice: the platform returns it for an unset key, and this method returns
     * it on any caught reflection failure.
     */
    public static boolean getSystemBoolean(String propertyName, boolean defaultValue) {
        boolean flag = defaultValue;
        try {
            if (mSystemPropertiesClass == null) {
                mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            }

            if (sGetBooleanMethod == null) {
                sGetBooleanMethod = mSystemPropertiesClass.getDeclaredMethod("getBoolean",
                        String.class, boolean.class);
            }

            // The boxed Boolean returned by invoke is unboxed by the cast.
            flag = (Boolean) sGetBooleanMethod.invoke(null, propertyName, defaultValue);
        } catch (IllegalArgumentException ex) {
            logReflectError("IllegalArgumentException");
        } catch (NoSuchMethodException ex) {
            logReflectError("NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            logReflectError("IllegalAccessException");
        } catch (InvocationTargetException ex) {
            logReflectError("InvocationTargetException");
        } catch (SecurityException ex) {
            logReflectError("SecurityException");
        } catch (ClassNotFoundException ex) {
            logReflectError("ClassNotFoundException");
        }

        return flag;
    }

    /**
     * Reads the int property ro.logsystem.usertype with 0 as its default. A reflection failure
     * also returns 0, so callers cannot tell the two cases apart.
     */
    public static int getLogSystemUserType() {
        int retInt = 0;
        try {
            if (mSystemPropertiesClass == null) {
                mSystemPropertiesClass = Class.forName("android.os.SystemProperties");
            }

            if (sGetIntMethod == null) {
                sGetIntMethod = mSystemPropertiesClass.getDeclaredMethod("getInt",
                        String.class, int.class);
            }

            retInt = (Integer) sGetIntMethod.invoke(null, "ro.logsystem.usertype", 0);
        } catch (IllegalArgumentException ex) {
            logReflectError("IllegalArgumentException");
        } catch (NoSuchMethodException ex) {
            logReflectError("NoSuchMethodException");
        } catch (IllegalAccessException ex) {
            logReflectError("IllegalAccessException");
        } catch (InvocationTargetException ex) {
            logReflectError("InvocationTargetException");
        } catch (SecurityException ex) {
            logReflectError("SecurityException");
        } catch (ClassNotFoundException ex) {
            logReflectError("ClassNotFoundException");
        }

        return retInt;
    }

    /**
     * Each call draws a fresh random 16-byte IV and returns the IV followed by the ciphertext.
     * With 20 bytes of content in CTR mode (algorithm 1), the result is 16 + 20 = 36 bytes; GCM
     * (algorithm 2) also appends its authentication tag.
     */
    public static byte[] encryptAes(int algorithm, byte[] content, byte[] secure_key) {
        byte[] data = new byte[0];
        // Any other algorithm value returns an empty array without touching the cipher.
        if (algorithm == 1 || algorithm == 2) {
            SecureRandom random = new SecureRandom();
            byte[] iv = new byte[16];
            random.nextBytes(iv);
            byte[] ret = encryptAesWithIv(algorithm, content, secure_key, iv);
            // encryptAesWithIv reports a failure as an empty array, not null
            if (ret != null && ret.length > 0) {
                // The layout is [16-byte IV][ciphertext], which decryptAes splits apart again. An
                // empty ciphertext leaves the result empty too.
                data = new byte[ret.length + 16];
                System.arraycopy(iv, 0, data, 0, 16);
                System.arraycopy(ret, 0, data, 16, ret.length);
            }
        }

        return data;
    }

    /**
     * Algorithm 1 selects AES/CTR/NoPadding and every other value selects AES/GCM/NoPadding. The
     * key must be exactly 16 bytes (AES-128). Null content, a null or wrong-length key and the
     * caught cipher exceptions are logged under the AesCtrAlgorithm tag and yield an empty array,
     * so callers test the length rather than null.
     */
    public static byte[] encryptAesWithIv(int algorithm, byte[] content, byte[] secureKey,
                                          byte[] iv) {
        // Starts as the zero-length failure value, so early returns and caught exceptions both
        // hand back an empty array.
        byte[] data = new byte[0];

        if (content == null) {
            Log.e("AesCtrAlgorithm", "encrypt data is null");
            return data;
        }

        if (secureKey == null) {
            Log.e("AesCtrAlgorithm", "encrypt secureKey is null");
            return data;
        }

        if (secureKey.length != 16) {
            Log.e("AesCtrAlgorithm", "encrypt secureKey length is not 16byte, secureKey: "
                    + secureKey.length);
            return data;
        }

        try {
            String paddingName = "GCM";
            if (algorithm == 1) {
                paddingName = "CTR";
            }

            // Both modes encrypt as a stream, so no padding is used and output length follows
            // input length, plus the tag in GCM.
            String trans = "AES/" + paddingName + "/NoPadding";

            Cipher cipher = Cipher.getInstance(trans);
            SecretKeySpec keySpec = new SecretKeySpec(secureKey, "AES");
            IvParameterSpec paramSpec = new IvParameterSpec(iv);
            cipher.init(Cipher.ENCRYPT_MODE, keySpec, paramSpec);
            data = cipher.doFinal(content);
        } catch (NoSuchAlgorithmException ex) {
            Log.e("AesCtrAlgorithm", "encrypt it isn't support this algorithm, error: "
                    + ex.getLocalizedMessage());
        } catch (InvalidKeyException ex) {
            Log.e("AesCtrAlgorithm", "encrypt security key is invalid, error: "
                    + ex.getLocalizedMessage());
        } catch (InvalidAlgorithmParameterException ex) {
            Log.e("AesCtrAlgorithm", "encrypt algorithm parameter is invalid, error: "
                    + ex.getLocalizedMessage());
        } catch (NoSuchPaddingException ex) {
            Log.e("AesCtrAlgorithm", "encrypt padding is invalid, error: "
                    + ex.getLocalizedMessage());
        } catch (BadPaddingException ex) {
            Log.e("AesCtrAlgorithm", "encrypt bad padding, error: "
                    + ex.getLocalizedMessage());
        } catch (IllegalBlockSizeException ex) {
            Log.e("AesCtrAlgorithm", "encrypt illegal block size, error: "
                    + ex.getLocalizedMessage());
        }

        return data;
    }

    /**
     * Searches only methods declared directly on class_name, with an exact parameter-type match,
     * and opens the result with setAccessible. A missing method gives null.
     */
    public static Method findMethod(Class<?> class_name, String methodName,
                                    Class[] paramTypes) {
        Method method = null;
        try {
            method = class_name.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
        } catch (NoSuchMethodException ex) {
            Log.e("HwReflectUtil", "there is no " + methodName + " method");
        }

        return method;
    }

    /**
     * Resolves className with Class.forName and then delegates; a missing class and a missing
     * method both yield null.
     */
    public static Method findMethodInClass(String methodName, Class[] paramTypes,
                                           String className) {
        Method method = null;
        try {
            method = findMethod(Class.forName(className), methodName, paramTypes);
        } catch (ClassNotFoundException ex) {
            Log.e("HwReflectUtil", "ClassNotFoundException in reflect call " + methodName);
        }

        return method;
    }

    /**
     * mine is null for a static method. Only access and invocation-target failures are caught and
     * turned into null, so a null result can also mean a void method or a genuine null return.
     */
    public static Object invokeReflectMethod(Object mine, Method m, Object[] params) {
        Object obj = null;
        try {
            obj = m.invoke(mine, params);
        } catch (IllegalAccessException ex) {
            Log.e("HwReflectUtil", "IllegalAccessException in reflect call " + m.getName());
        } catch (InvocationTargetException ex) {
            Log.e("HwReflectUtil", "InvocationTargetException in reflect call " + m.getName());
        }

        return obj;
    }

    /**
     * Looks up, opens and calls the method in one step, with no caching. As with
     * invokeReflectMethod, a null result can mean failure, void or a real null.
     */
    public static Object invokeMethod(Object mine, String methodName, Class[] paramTypes,
                                      Object[] params, Class<?> class_name) {
        Object obj = null;
        try {
            Method method = class_name.getDeclaredMethod(methodName, paramTypes);
            method.setAccessible(true);
            obj = method.invoke(mine, params);
        } catch (NoSuchMethodException ex) {
            Log.e("HwReflectUtil", "there is no " + methodName + " method");
        } catch (IllegalArgumentException ex) {
            Log.e("HwReflectUtil", "IllegalArgumentException in reflect call " + methodName);
        } catch (IllegalAccessException ex) {
            Log.e("HwReflectUtil", "IllegalAccessException in reflect call " + methodName);
        } catch (InvocationTargetException ex) {
            Log.e("HwReflectUtil", "InvocationTargetException in reflect call " + methodName);
        }

        return obj;
    }

    /**
     * Resolves the class by name and delegates to invokeMethod; an unknown class is logged and
     * gives null.
     */
    public static Object invokeMethodByClassName(Object mine, String methodName,
                                                 Class[] paramTypes, Object[] params,
                                                 String className) {
        Object obj = null;
        try {
            obj = invokeMethod(mine, methodName, paramTypes, params, Class.forName(className));
        } catch (ClassNotFoundException ex) {
            Log.e("HwReflectUtil", "callMethod: class not fount " + className);
        }

        return obj;
    }

    /**
     * Uses the declared constructor whose parameter types match exactly, opened with setAccessible
     * so private constructors work. Caught failures give null.
     */
    public static Object createInstance(Class<?> className, Class[] paramTypes,
                                        Object[] params) {
        Object obj = null;
        try {
            Constructor cons = className.getDeclaredConstructor(paramTypes);
            cons.setAccessible(true);
            obj = cons.newInstance(params);
        } catch (NoSuchMethodException ex) {
            Log.e("HwReflectUtil", "there is no " + className + " construct method");
        } catch (InvocationTargetException ex) {
            Log.e("HwReflectUtil", "InvocationTargetException in reflect call " + className);
        } catch (IllegalAccessException ex) {
            Log.e("HwReflectUtil", "IllegalAccessException in reflect call " + className);
        } catch (InstantiationException ex) {
            Log.e("HwReflectUtil", "IllegalAccessException in reflect call " + className);
        }

        return obj;
    }

    /**
     * Resolves the class by name and delegates to createInstance; an unknown class is logged and
     * gives null.
     */
    public static Object createInstanceByName(String className, Class[] paramTypes,
                                              Object[] params) {
        Object obj = null;

        try {
            obj = createInstance(Class.forName(className), paramTypes, params);
        } catch (ClassNotFoundException ex) {
            Log.e("HwReflectUtil", "ClassNotFoundException in reflect call " + className);
        }

        return obj;
    }

    /**
     * Reads a field declared on mClass itself; obj may be null for a static field. A null result
     * on failure cannot be told apart from a field that holds null.
     */
    public static Object getFieldValue(Object obj, String fieldName, Class<?> mClass) {
        Object result = null;
        try {
            Field field = mClass.getDeclaredField(fieldName);
            field.setAccessible(true);
            result = field.get(obj);
        } catch (NoSuchFieldException ex) {
            Log.e("HwReflectUtil", "In get object, No field in reflect " + fieldName);
        } catch (IllegalAccessException ex) {
            Log.e("HwReflectUtil", "In get object, IllegalAccessException in reflect "
                    + fieldName);
        }

        return result;
    }

    public static void logReflectError(String msg) {
        String new_msg = msg;
        // Messages over 1000 characters are cut to their first 1000, with a warning, before the
        // error is logged under a fixed tag.
        if (msg.length() > 1000) {
            new_msg = msg.substring(0, 1000);
            Log.w("ReflectSystemProperties", "msg length bigger than 1000");
        }
        // The capacity is the message length plus 50 spare characters; only new_msg is appended.
        int length = 50;
        if (new_msg != null) {
            length += new_msg.length();
        }
        StringBuilder temp = new StringBuilder(length);

        temp.append(new_msg);
        Log.e("ReflectSystemProperties", temp.toString());
    }

    /**
     * Builds a US-English pattern from two style codes that use DateFormat's values FULL (0), LONG
     * (1), MEDIUM (2) and SHORT (3). For example, (1, 2) yields "MMMM d, yyyy h:mm:ss a". A code
     * outside 0..3 throws IllegalArgumentException naming the bad value.
     */
    public static SimpleDateFormat createDateFormat(int dateStyle, int timeStyle) {
        StringBuilder sb = new StringBuilder();
        if (dateStyle == 0) {
            sb.append("EEEE, MMMM d, yyyy");
        } else if (dateStyle == 1) {
            sb.append("MMMM d, yyyy");
        } else if (dateStyle == 2) {
            sb.append("MMM d, yyyy");
        } else if (dateStyle != 3) {
            throw new IllegalArgumentException(LogMessages.concatWithInt("Unknown DateFormat style: ", dateStyle));
        } else {
            sb.append("M/d/yy");
        }
        sb.append(" ");
        // FULL and LONG time styles share one pattern, ending in the zone letter z.
        if (timeStyle == 0 || timeStyle == 1) {
            sb.append("h:mm:ss a z");
        } else if (timeStyle == 2) {
            sb.append("h:mm:ss a");
        } else if (timeStyle != 3) {
            throw new IllegalArgumentException(LogMessages.concatWithInt("Unknown DateFormat style: ", timeStyle));
        } else {
            sb.append("h:mm a");
        }
        // Locale.US fixes English month names and AM/PM markers regardless of the device locale.
        return new SimpleDateFormat(sb.toString(), Locale.US);
    }

    /**
     * Maps 0 and 2 to 10, 1 to 20, and any other value to 0.
     */
    public static int getDelayLevel(int i) {
        if (i == 0) {
            return 10;
        }
        if (i != 1) {
            return i != 2 ? 0 : 10;
        } else {
            return 20;
        }
    }

    /**
     * Maps indices 0..3 to fixed key strings; any other index returns "" rather than throwing.
     */
    public static String getDeviceKeyName(int i) {
        if (i == 0) {
            return "DEVTYPE";
        }
        if (i == 1) {
            return "DEVSUBTYPE";
        }
        if (i == 2) {
            return "CONNECTTYPE";
        }
        if (i != 3) {
            return "";
        }
        return "CAPABILITY";
    }

    /**
     * Maps indices 0..2 to fixed key strings; any other index returns "".
     */
    public static String getWifiKeyName(int i) {
        if (i == 0) {
            return "FREQ";
        }
        if (i == 1) {
            return "RSSI";
        }
        if (i != 2) {
            return "";
        }
        return "LINKSPEED";
    }

    /**
     * Maps 0..7 to key strings, with index 5 as AUTHMODE. Because of that, DEVINFO and WIFIINFO
     * sit one position later here than in getReportKeyName.
     */
    public static String getCommonKeyName(int i) {
        switch (i) {
            case 0:
                return "ERRCODE";
            case 1:
                return "SUBERRCODE";
            case 2:
                return "EXTERRINFO";
            case 3:
                return "VERSION";
            case 4:
                return "APK";
            case 5:
                return "AUTHMODE";
            case 6:
                return "DEVINFO";
            case 7:
                return "WIFIINFO";
            default:
                return "";
        }
    }

    /**
     * The same table as getCommonKeyName without AUTHMODE, so 5 and 6 are DEVINFO and WIFIINFO;
     * other indices give "".
     */
    public static String getReportKeyName(int i) {
        switch (i) {
            case 0:
                return "ERRCODE";
            case 1:
                return "SUBERRCODE";
            case 2:
                return "EXTERRINFO";
            case 3:
                return "VERSION";
            case 4:
                return "APK";
            case 5:
                return "DEVINFO";
            case 6:
                return "WIFIINFO";
            default:
                return "";
        }
    }

    /**
     * Maps 0..14 to key strings, with VERSION, APK, DEVINFO and WIFIINFO at 11..14; other indices
     * give "".
     */
    public static String getInputKeyName(int i) {
        switch (i) {
            case 0:
                return "ERRCODE";
            case 1:
                return "SUBERRCODE";
            case 2:
                return "INPUTCATEGORY";
            case 3:
                return "INPUTTYPE";
            case 4:
                return "SCREENHEIGHT";
            case 5:
                return "SCREENWIDTH";
            case 6:
                return "REMOTEHEIGHT";
            case 7:
                return "REMOTEWIDTH";
            case 8:
                return "ISSUPPORTUBIC";
            case 9:
                return "ISSUPPORTGENERIC";
            case 10:
                return "ISSUPPORTVENDOR";
            case 11:
                return "VERSION";
            case 12:
                return "APK";
            case 13:
                return "DEVINFO";
            case 14:
                return "WIFIINFO";
            default:
                return "";
        }
    }

    /**
     * Maps 0..7 to key strings; other indices give "".
     */
    public static String getPlayerKeyName(int i) {
        switch (i) {
            case 0:
                return "ERRCODE";
            case 1:
                return "ACTION";
            case 2:
                return "PLAYER";
            case 3:
                return "MEDIATYPE";
            case 4:
                return "MIMETYPE";
            case 5:
                return "VERSION";
            case 6:
                return "DEVINFO";
            case 7:
                return "WIFIINFO";
            default:
                return "";
        }
    }

    /**
     * Maps 0..2 to key strings; other indices give "".
     */
    public static String getPerfCountKeyName(int i) {
        if (i == 0) {
            return "CONNPERFCNT";
        }
        if (i == 1) {
            return "PLAYCTRLCNT";
        }
        if (i != 2) {
            return "";
        }
        return "MIRRORFRAMECNT";
    }

    /**
     * Maps 0..15 to key strings; other indices give "".
     */
    public static String getStatKeyName(int i) {
        switch (i) {
            case 0:
                return "VERSION";
            case 1:
                return "MIRRORCNT";
            case 2:
                return "MIRACASTCNT";
            case 3:
                return "WELINKCNT";
            case 4:
                return "DLNACNT";
            case 5:
                return "HISIGHTCNT";
            case 6:
                return "CONNCNT";
            case 7:
                return "CONNSUCCCNT";
            case 8:
                return "CONNECTINGDURA";
            case 9:
                return "CONNECTEDDURA";
            case 10:
                return "PLAYCTRLCNT";
            case 11:
                return "PLAYCTRLSUCCCNT";
            case 12:
                return "PLAYCTRLDURA";
            case 13:
                return "REMOTECTRLCNT";
            case 14:
                return "REMOTECTRLSUCCCNT";
            case 15:
                return "REMOTECTRLDURA";
            default:
                return "";
        }
    }

    /**
     * Reverses encryptAes. cipherText must be non-null and laid out as a 16-byte IV followed by
     * the body, so a 36-byte input splits into a 16-byte IV and 20 body bytes. Algorithm values
     * other than 1 (CTR) and 2 (GCM) give an empty array, and the key must be exactly 16 bytes.
     */
    public static byte[] decryptAes(int i, byte[] cipherText, byte[] secureKey) {
        if (i != 1 && i != 2) {
            return new byte[0];
        }
        int length = cipherText.length;
        // Fewer than 16 bytes cannot hold the IV. Exactly 16 bytes leaves an empty body.
        if (length < 16) {
            Log.e("AesCtrAlgorithm", "decrypt ciperText's length < 16");
            return new byte[0];
        }
        byte[] iv = new byte[16];
        byte[] content = new byte[(length - 16)];
        System.arraycopy(cipherText, 0, iv, 0, 16);
        System.arraycopy(cipherText, 16, content, 0, length - 16);
        if (secureKey == null) {
            Log.e("AesCtrAlgorithm", "decrypt secureKey is null");
            return new byte[0];
        } else if (secureKey.length != 16) {
            Log.e("AesCtrAlgorithm",
                    "decrypt secureKey length is not 16byte secureKey: " + secureKey.length);
            return new byte[0];
        } else {
            try {
                StringBuilder sb = new StringBuilder();
                sb.append("AES/");
                // CTR carries no integrity check, so a wrong key in mode 1 returns unreadable
                // bytes rather than failing.
                sb.append(i == 1 ? "CTR" : "GCM");
                sb.append("/NoPadding");
                Cipher instance = Cipher.getInstance(sb.toString());
                instance.init(Cipher.DECRYPT_MODE, new SecretKeySpec(secureKey, "AES"), new IvParameterSpec(iv));
                return instance.doFinal(content);
            } catch (NoSuchAlgorithmException e) {
                StringBuilder message = new StringBuilder();
                message.append("decrypt it isn't support this algorithm, error: ");
                message.append(e.getLocalizedMessage());
                Log.e("AesCtrAlgorithm", message.toString());
                return new byte[0];
            } catch (InvalidKeyException e) {
                StringBuilder message = new StringBuilder();
                message.append("decrypt security key is invalid, error: ");
                message.append(e.getLocalizedMessage());
                Log.e("AesCtrAlgorithm", message.toString());
                return new byte[0];
            } catch (InvalidAlgorithmParameterException e) {
                StringBuilder message = new StringBuilder();
                message.append("decrypt algorithm parameter is invalid, error: ");
                message.append(e.getLocalizedMessage());
                Log.e("AesCtrAlgorithm", message.toString());
                return new byte[0];
            } catch (NoSuchPaddingException e) {
                StringBuilder message = new StringBuilder();
                message.append("decrypt padding is invalid, error: ");
                message.append(e.getLocalizedMessage());
                Log.e("AesCtrAlgorithm", message.toString());
                return new byte[0];
            } catch (BadPaddingException e) {
                // In GCM mode, a failed tag check raises AEADBadTagException, a subclass of
                // BadPaddingException, so altered data or a wrong key ends here.
                StringBuilder message = new StringBuilder();
                message.append("decrypt bad padding, error: ");
                message.append(e.getLocalizedMessage());
                Log.e("AesCtrAlgorithm", message.toString());
                return new byte[0];
            } catch (IllegalBlockSizeException e) {
                StringBuilder message = new StringBuilder();
                message.append("decrypt illegal block size, error: ");
                message.append(e.getLocalizedMessage());
                Log.e("AesCtrAlgorithm", message.toString());
                return new byte[0];
            }
        }
    }

    /**
     * Checks the target package against a signature whitelist bundled in the app's assets and a
     * version-name rule. Nothing is returned; the outcome only decides whether the SystemUtils
     * lock calls at the end run. A null context skips every check.
     */
    public static void checkNearbyWhitelist(Context context) {
        boolean result = false;
        if (context == null) {
            SystemUtils.awaitLock();
        } else {
            // The asset is opened before the package is queried, so a missing asset, an
            // uninstalled package or malformed JSON all fall into the silent catch and leave
            // result false.
            try (InputStream stream = context.getAssets().open("com_hihonor_nearby_whitelist.json")) {
                context.getPackageManager().getPackageInfo("com.hihonor.nearby", 0);
                // The buffer is sized by available() and filled with a single read; nothing is
                // parsed if that read returns no bytes.
                byte[] buffer = new byte[stream.available()];
                int length = stream.read(buffer);
                if (length > 0) {
                    String str = new String(buffer, StandardCharsets.UTF_8);
                    // Expects a top-level object whose "whitelist" array holds objects with
                    // packageName and signature strings.
                    JSONArray whites = new JSONObject(str).getJSONArray("whitelist");
                    for (int i = 0; i < whites.length(); i++) {
                        JSONObject obj = (JSONObject) whites.get(i);
                        if (obj != null) {
                            // An entry passes only if its packageName is the fixed marker string
                            // and its signature equals, ignoring case, the one SystemUtils reports
                            // for this context. The first match ends the loop.
                            if ("honor_system_signal".equals(obj.optString("packageName", ""))
                                    && obj.optString("signature", "").equalsIgnoreCase(SystemUtils
                                    .getSignature(context))) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            } catch (IOException | PackageManager.NameNotFoundException | JSONException e) {
            }
        }

        // The version is fetched only after the whitelist passed, so null here means the whitelist
        // failed or the lookup threw.
        String version = null;
        if (result) {
            try {
                version = context.getPackageManager().getPackageInfo("com.hihonor.nearby",
                        0).versionName;
            } catch (PackageManager.NameNotFoundException ex) {
                ex.printStackTrace();
            }
        }

        if (version != null) {
            String[] versions = version.split("\\.");
            int buildsize = -1;
            int patchversion = -1;
            boolean isFindVerServ = false;
            if (versions.length == 4) {
                try {
                    patchversion = Integer.parseInt(versions[2]);
                } catch (Exception itrt2) {
                }
            }

            boolean isFindBuildVer = false;
            if (patchversion == 100) {
                isFindVerServ = true;
                versions = version.split("\\.");
                if (versions.length == 4) {
                    try {
                        buildsize = Integer.parseInt(versions[3]);
                    } catch (Exception itrt) {
                    }
                }

                if (buildsize >= 1000) {
                    isFindBuildVer = true;
                }
            }

            // This overwrites the whitelist result, so passing needs both the whitelist match and
            // the version rule.
            result = isFindVerServ && isFindBuildVer;
        }

        // Both lock calls run, in this order, whenever the whitelist or version check fails; on
        // success neither runs here.
        if (version == null || !result) {
            SystemUtils.awaitLock();
            SystemUtils.releaseLock();
        }
        // Logged on every path, whether the checks passed or not.
        Log.i("getPackage", "use package " + "com.hihonor.nearby");
    }

    /**
     * When useHonor is true or context is null, returns the fixed default package name without any
     * checks. Otherwise the default is kept only if that package passes the same whitelist and
     * version rules as checkNearbyWhitelist; if not, the calling app's own package name is
     * returned.
     */
    public static String getCloudLinkPackageName(Context context, boolean useHonor) {
        boolean result = false;
        String packageName = "com.hihonor.iconnect";
        if (!useHonor && context != null) {
            // Same order as checkNearbyWhitelist: a missing asset, a missing package or malformed
            // JSON all leave result false.
            try (InputStream stream = context.getAssets().open("com_hihonor_cloudlink_whitelist" +
                    ".json")) {
                context.getPackageManager().getPackageInfo(packageName, 0);
                byte[] buffer = new byte[stream.available()];
                int length = stream.read(buffer);
                if (length > 0) {
                    String str = new String(buffer, 0, buffer.length, StandardCharsets.UTF_8);
                    JSONArray whites = new JSONObject(str).getJSONArray("whitelist");
                    for (int i = 0; i < whites.length(); i++) {
                        JSONObject obj = (JSONObject) whites.get(i);
                        if (obj != null) {
                            if ("honor_system_signal".equals(obj.optString("packageName", ""))
                                    && obj.optString("signature", "").equalsIgnoreCase(SystemUtils
                                    .getSignature(context))) {
                                result = true;
                                break;
                            }
                        }
                    }
                }
            } catch (IOException | PackageManager.NameNotFoundException | JSONException e) {
            }

            String version = null;
            if (result) {
                try {
                    // Queried again only for its versionName; NameNotFoundException here just
                    // leaves the version null.
                    version = context.getPackageManager().getPackageInfo("com.hihonor.iconnect", 0).versionName;
                } catch (PackageManager.NameNotFoundException e) {
                    version = null;
                }
            }

            if (version != null) {
                int patchVersion = -1;
                int buildSize = -1;
                boolean has100patch = false;
                boolean isBigEnough = false;
                // Same four-part rule: "3.1.100.1200" keeps the default, while "3.1.99.1200" or a
                // three-part name falls back.
                String[] versions = version.split("\\.");
                if (versions.length == 4) {
                    try {
                        patchVersion = Integer.parseInt(versions[2]);
                    } catch (Exception ex) {
                        patchVersion = -1;
                    }
                }
                if (patchVersion == 100) {
                    has100patch = true;
                    versions = version.split("\\.");
                    if (versions.length == 4) {
                        try {
                            buildSize = Integer.parseInt(versions[3]);
                        } catch (Exception ex) {
                        }
                    }

                    if (buildSize >= 1000) {
                        isBigEnough = true;
                    }
                }

                if (has100patch && isBigEnough) {
                    result = true;
                } else {
                    result = false;
                }

            }

            // Falling back to the app's own package covers both a failed whitelist and a failed
            // version rule.
            if (version == null || !result) {
                packageName = context.getPackageName();
            }

            // Logged only on the checked path; the unchecked early return logs nothing.
            LOG.info("getPackage", "use package " + packageName);
        }

        return packageName;
    }

}
