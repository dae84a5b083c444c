/*
 * Static helpers that build log text with StringBuilder; the methods that take a Logger also write
 * that text at a fixed level under the given tag. Methods that take a caller's StringBuilder
 * append to it, so the builder keeps the added text after the call. The build methods return the
 * builder itself so callers can append more before converting it. One helper sets a button's text
 * from a string resource instead of logging.
 */
package app.logging;

import android.content.Context;
import android.os.RemoteException;
import android.widget.Button;

import java.io.IOException;

import zenravik.util.Logger;
import app.keys.HwReflectUtil;
import app.reflect.ReflectActivityManager;

public final class LogMessages {
    /**
     * A null object throws NullPointerException from toString.
     */
    public static String appendObject(Object sessionimpl, StringBuilder stringbuilder) {
        stringbuilder.append(sessionimpl.toString());
        return stringbuilder.toString();
    }

    /**
     * A null exception message is appended as the text null, so a prefix of "sendMsg:" gives
     * "sendMsg:null".
     */
    public static String appendExceptionMessage(RemoteException exception, StringBuilder stringbuilder) {
        stringbuilder.append(exception.getMessage());
        return stringbuilder.toString();
    }

    /**
     * For example, ("ret=", -3) gives "ret=-3"; a null prefix makes the StringBuilder constructor
     * throw NullPointerException.
     */
    public static String concatWithInt(String s, int i) {
        return new StringBuilder(s).append(i).toString();
    }

    /**
     * For example, ("a", 1, "-", 2) gives "a1-2".
     */
    public static String concatIntPair(String s, int i, String s1, int j) {
        return new StringBuilder(s).append(i).append(s1).append(j).toString();
    }

    public static String concat(String s, String s1) {
        return new StringBuilder(s).append(s1).toString();
    }

    public static String concatThree(String line1, String line2, String line3) {
        return new StringBuilder(line1).append(line2).append(line3).toString();
    }

    public static String concatFour(String line1, String line2, String line3, String line4) {
        return new StringBuilder(line1).append(line2).append(line3).append(line4).toString();
    }

    public static String appendAll(StringBuilder stringbuilder, String s, String s1) {
        stringbuilder.append(s);
        stringbuilder.append(s1);
        return stringbuilder.toString();
    }

    /**
     * Returns the builder, not a string: ("id ", 7, " ok") holds "id 7 ok" and can still be
     * extended.
     */
    public static StringBuilder buildWithInt(String s, int i, String s1) {
        return new StringBuilder(s).append(i).append(s1);
    }

    public static StringBuilder buildWithInts(String s, int i, String s1, int j, String s2) {
        return new StringBuilder(s).append(i).append(s1).append(j).append(s2);
    }

    public static StringBuilder buildStrings(String str, String str2, String str3) {
        return new StringBuilder(str).append(str2).append(str3);
    }

    /**
     * Looks the text up through the context's resources, so resId must name a string resource or
     * getString throws.
     */
    public static void setButtonTextFromResource(Context deviceListActivity, int resId, Button button) {
        button.setText(deviceListActivity.getResources().getString(resId));
    }

    /**
     * Appends e.toString(), which holds the exception's class name as well as its message, then
     * logs the whole builder at error level.
     */
    public static void errorIoException(IOException e, StringBuilder stringBuilder, Logger logger, String tag) {
        stringBuilder.append(e.toString());
        logger.error(tag, stringBuilder.toString());
    }

    public static void infoConcatInt(String concat, int v, Logger logger, String tag) {
        logger.info(tag, new StringBuilder(concat).append(v).toString());
    }

    /**
     * Appends the masked value (HwReflectUtil.maskToken), not the raw value, then the suffix. Nothing
     * is logged here.
     */
    public static void appendPrivacy(String concat, StringBuilder stringBuilder, String append) {
        stringBuilder.append(HwReflectUtil.maskToken(concat));
        stringBuilder.append(append);
    }

    public static void warnConcatBool(String concat, boolean v, Logger logger, String tag) {
        logger.warn(tag, new StringBuilder(concat).append(v).toString());
    }

    public static void infoConcatBool(String concat, boolean v, Logger logger, String tag) {
        logger.info(tag, new StringBuilder(concat).append(v).toString());
    }

    /**
     * Logs the builder's full content, including anything the caller had already put in it.
     */
    public static void debugAppendInt(StringBuilder stringBuilder, int v, Logger logger, String tag) {
        stringBuilder.append(v);
        logger.debug(tag, stringBuilder.toString());
    }

    /**
     * Appends the value returned by ReflectActivityManager.getCurrentUser() and logs the whole
     * builder at info level.
     */
    public static void infoDeviceInfo(StringBuilder stringBuilder, Logger logger, String tag) {
        stringBuilder.append(ReflectActivityManager.getCurrentUser());
        logger.info(tag, stringBuilder.toString());
    }

    public static void debugConcatInt(String name, int v, Logger logger, String tag) {
        logger.debug(tag, new StringBuilder(name).append(v).toString());
    }

    public static void warnAppendInt(StringBuilder stringBuilder, int v, Logger logger, String tag) {
        stringBuilder.append(v);
        logger.warn(tag, stringBuilder.toString());
    }

    public static void errorConcatInt(String name, int v, Logger logger, String tag) {
        logger.error(tag, new StringBuilder(name).append(v).toString());
    }

    public static void warnConcatInt(String name, int v, Logger logger, String tag) {
        logger.warn(tag, new StringBuilder(name).append(v).toString());
    }
}
