/*
 * Static helpers for casting code. They check callers against a trusted-package list read from an
 * XML asset, give untrusted callers pseudonymous device ids, check whether a package may open a
 * media file, cache names by pid, parse JSON fields, build conflict message text, and probe
 * platform features through reflection or a content provider. Trust checks fill trustedAppSet on
 * first use under the set's own lock, then map a calling pid to its uid and that uid's packages.
 * For untrusted callers, getClientProjectionDevice hands out a copy of each device whose
 * indication is replaced by a salted PBKDF2 hash, recording both directions in
 * transferredDeviceMap and realDeviceMap so that getRealProjectionDevice and
 * isProjectionDeviceValid can map it back. Pid-name cache entries written by getAppName and
 * getProcessName stay until removeProcessCache drops them.
 */
package app.util;

import app.magiclink.MagicLinkManager;

import android.app.ActivityManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.hardware.display.DisplayManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Process;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.util.Xml;
import android.view.Display;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;

import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.application.AirSharingApplication;
import com.hihonor.android.zenravik.player.CastTipManager;
import com.hihonor.android.app.GtaPkgNameConstant;
import com.hihonor.android.net.wifi.WifiManagerEx;
import com.hihonor.android.os.Build;
import com.hihonor.controlcenter_aar.bean.ConflictionResult;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;

import app.torrinia.reporter.ProcessReportUtil;

import app.keys.HwReflectUtil;

import app.logging.LogMessages;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.spec.InvalidKeySpecException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

import zenravik.util.CastUtils;

import zenravik.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public final class UtilTools {
    private static final Logger logger = Logger.getInstance();
    /**
     * Uppercase digit table indexed by a nibble value from 0 to 15; only bytesToHex reads it,
     * while bytesToHexNumber yields lowercase digits through BigInteger.
     */
    private static final char[] hexDigits = "0123456789ABCDEF".toCharArray();
    /**
     * Pid to short app name (the last dot-separated part of the process name), written by
     * getAppName under cache type 0; the synchronized wrapper lets several threads read and write
     * it at once.
     */
    private static Map appNameByPid = Collections.synchronizedMap(new HashMap(16));
    /**
     * Pid to full process name, written by getProcessName under cache type 1; entries in both
     * caches stay until removeProcessCache drops the pid.
     */
    private static Map processNameByPid = Collections.synchronizedMap(new HashMap(16));
    /**
     * Needs a leading slash followed by at least one more character, so "/" alone and relative
     * paths such as "a/b" do not match.
     */
    private static final Pattern absolutePathPattern = Pattern.compile("^/(.+)$");
    public static final int defaultMode = 0;
    /**
     * Guards lazy creation of secretKeyFactory and every generateSecret call, since one JCA
     * SecretKeyFactory instance is shared by all callers and is not documented as safe for
     * concurrent use.
     */
    private static final Object keyFactoryLock = new Object();
    /**
     * Created on the first convertToClientId call that reaches hashing and then reused; it stays
     * null if the algorithm is unavailable, and each later call tries again.
     */
    private static SecretKeyFactory secretKeyFactory;
    /**
     * Held while a client-id pair or a transferred-device pair is published, so the forward and
     * reverse maps get their entries under one lock.
     */
    private static final Object clientIdLock = new Object();
    /**
     * Package names allowed to use the service directly. The set is empty until the XML asset is
     * parsed on the first trust check, and it is guarded by locking on the set itself, including
     * while parserRegisterTag adds to it. If the asset cannot be read, the set stays empty and the
     * next check loads again.
     */
    private static HashSet trustedAppSet = new HashSet();
    /**
     * Real indication to client id; this cache is what keeps a client id stable, because every
     * fresh hash uses a new random salt.
     */
    private static ConcurrentHashMap<String, String> realIdToClientIdMap = new ConcurrentHashMap();
    /**
     * Reverse of realIdToClientIdMap, written alongside it under clientIdLock.
     */
    private static ConcurrentHashMap<String, String> clientIdToRealIdMap = new ConcurrentHashMap();
    /**
     * Devices seen from trusted callers, keyed by their indication; written by
     * getClientProjectionDevice.
     */
    private static ConcurrentHashMap<String, ProjectionDevice> trustedDeviceMap = new ConcurrentHashMap();
    /**
     * Real indication to the copy handed to untrusted callers, whose indication is the client id.
     */
    private static ConcurrentHashMap<String, ProjectionDevice> transferredDeviceMap = new ConcurrentHashMap();
    /**
     * Client id to the original device, used to turn an untrusted caller's device back into the
     * real one.
     */
    private static ConcurrentHashMap<String, ProjectionDevice> realDeviceMap = new ConcurrentHashMap();
    /**
     * Whitelists that isProjectionDeviceValid checks against a device's connect type, projection
     * scene and device subtype; they are filled once in the static block below and only read
     * afterwards.
     */
    private static HashSet validConnectTypes = new HashSet();
    private static HashSet validProjectionScenes = new HashSet();
    private static HashSet validDeviceSubtypes = new HashSet();
    /**
     * Set through setIsFromCtlCenter and read through isFromCtlCenter; false until first set.
     */
    private static boolean isFromCtlCenter = false;

    public static int flag;

    static {
        // Accepted connect types are 0 and 1, projection scenes 1, 2, 4 and 8, and device subtypes
        // 0 and 51; any other value makes isProjectionDeviceValid return false for an untrusted
        // caller.
        validConnectTypes.add(0);
        validConnectTypes.add(1);
        validProjectionScenes.add(1);
        validProjectionScenes.add(2);
        validProjectionScenes.add(4);
        validProjectionScenes.add(8);
        validDeviceSubtypes.add(0);
        validDeviceSubtypes.add(51);
    }

    /**
     * A caller is trusted when it is this very process or when any package sharing its uid is on
     * the trusted list; a pid of 0 or below is never trusted. The first call that gets past the
     * own-process test loads the XML asset.
     */
    public static boolean isBelongToTrustedList(Context context, int callingPid) {
        if (callingPid <= 0) {
            return false;
        }
        // Calls from the own process skip both the list and the process lookup.
        if (callingPid == Process.myPid()) {
            return true;
        }
        // Checking and loading inside the set's lock keeps two first callers from parsing the
        // asset twice or reading a half-filled set.
        synchronized (trustedAppSet) {
            if (trustedAppSet.isEmpty()) {
                logger.info("UtilTools", "isBelongToTrustedList mTrustedAppSet is empty in, load register list from XML");
                loadRegisterListFromXml(context);
            }
        }
        return isTrustedCallerPackage(context, callingPid);
    }

    /**
     * Resolves pid to uid through the running-process list, then asks the package manager for
     * every package of that uid. A null context or service, a pid that is not running, or a uid
     * with no packages all yield false.
     */
    private static boolean isTrustedCallerPackage(Context context, int pid) {
        if (context == null) {
            return false;
        }
        Object application = context.getSystemService("activity");
        if (!(application instanceof ActivityManager)) {
            return false;
        }
        // A null process list leaves the pid unplaceable, so the caller is treated as untrusted.
        List<ActivityManager.RunningAppProcessInfo> processes = ((ActivityManager) application).getRunningAppProcesses();
        if (processes == null) {
            return false;
        }
        for (ActivityManager.RunningAppProcessInfo temp : processes) {
            if (pid == temp.pid) {
                PackageManager packageManager = context.getPackageManager();
                // A shared uid can own several packages; one trusted package among them is enough.
                String[] packages = packageManager == null ? null : packageManager.getPackagesForUid(temp.uid);
                if (packages == null) {
                    return false;
                }
                for (String packageName : packages) {
                    if (isTrustedPackage(packageName)) {
                        return true;
                    }
                }
                // The pid matched but none of its packages is trusted, so scanning further
                // processes cannot change the answer.
                return false;
            }
        }
        return false;
    }

    /**
     * Needs an exact match with an entry read from the XML. This method does not load the list
     * itself, so it returns false until a trust check has filled the set.
     */
    public static boolean isTrustedPackage(String packageName) {
        if (packageName == null || packageName.isEmpty()) {
            return false;
        }
        synchronized (trustedAppSet) {
            return trustedAppSet.contains(packageName);
        }
    }

    /**
     * True only when a default adapter exists and reports enabled; a device without Bluetooth
     * returns false.
     */
    public static boolean isBluetoothEnabled() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            logger.debug("UtilTools", "isBluetoothEnabled, Adapter not null.");
            if (mBluetoothAdapter.isEnabled()) {
                logger.debug("UtilTools", "Bluetooth is opened now");
                return true;
            }
        }
        return false;
    }

    /**
     * Cast-state tips are shown only while the device list, which shows the state itself, is not
     * in front.
     */
    public static boolean isCastTipEnabled() {
        return !CastUtils.isDeviceListActivityForeground(AirSharingApplication.getAppContext());
    }

    /**
     * Shows the mirroring hint as a tip; the type is the cast event that asked for it.
     */
    public static void showToast(Context context, int type) {
        // The type only reaches this log line; every call shows the same connecting hint.
        logger.debug("UtilTools", "showToast, type: " + type);
        CastTipManager.getInstance().showTip(context.getString(R.string.mirror_connecting_hint));
    }

    public static boolean isFromCtlCenter() {
        return isFromCtlCenter;
    }

    /**
     * Reads ControlCenterState as an int: {"ControlCenterState":1} gives true, while 0, a missing
     * key, null input or malformed JSON give false, the last one after logging.
     */
    public static boolean isControlCenterStateOn(String inputJsonData) {
        if (inputJsonData != null) {
            try {
                JSONObject inputJsonObject = new JSONObject(inputJsonData);
                // has is checked first because getInt throws on a missing key; a present key with
                // a non-numeric value still throws and lands in the catch.
                if (inputJsonObject.has("ControlCenterState") && inputJsonObject.getInt("ControlCenterState") == 1) {
                    return true;
                }
                return false;
            } catch (JSONException e) {
                logger.error("UtilTools", "ERROR : inputJsonDataForCast, JSONException : " + e.toString());
            }
        }
        return false;
    }

    /**
     * Null or empty gives false; "/sdcard/a.mp4" gives true.
     */
    public static boolean isAbsolutePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        return absolutePathPattern.matcher(path).find();
    }

    /**
     * Defaults to true, meaning rotate, in every case but one: async cast mode with a usable
     * provider answer. Outside async mode, with a null context, or when the provider returns
     * nothing or lacks the key, the result is true.
     */
    public static boolean isNeedRotate(Context context, String sessionName) {
        if (!CastUtils.isAsyncCastMode()) {
            return true;
        }
        logger.debug("UtilTools", "isNeedGetCurrentRotation");
        if (context == null) {
            logger.error("UtilTools", "isNeedGetCurrentRotation, context is null!");
            return true;
        }
        String wndSessionNameStr = null;
        // sessionName is a JSON string; only its wndSessionName field goes to the provider, and
        // null is sent when sessionName is empty or that field is missing.
        if (!TextUtils.isEmpty(sessionName)) {
            wndSessionNameStr = parseWndSessionName(sessionName);
        }
        // Synchronous call into the collaboration provider; the answer comes back in a Bundle
        // under a key named like the method.
        Bundle result = context.getContentResolver().call(Uri.parse("content://com.hihonor.pcassistant.collaboration.provider"), "isNeedRotate", wndSessionNameStr, null);
        if (result == null || !result.containsKey("isNeedRotate")) {
            logger.error("UtilTools", "isNeedGetCurrentRotation, result is null or not contain key isNeedRotate!");
            return true;
        }
        logger.debug("UtilTools", "isNeedGetCurrentRotation, isNeedRotate=" + result.getBoolean("isNeedRotate"));
        return result.getBoolean("isNeedRotate");
    }

    /**
     * Calls a static platform method by reflection, so a build without that class or method just
     * reports false; passing clazz as the receiver does no harm, because invoking a static method
     * ignores it.
     */
    public static boolean isPcCastMode() {
        try {
            Class clazz = Class.forName("android.util.HwPCUtils");
            Method method = clazz.getMethod("isPcCastMode", new Class[0]);
            return ((Boolean) method.invoke(clazz, new Object[0])).booleanValue();
        } catch (ClassNotFoundException e) {
            logger.error("UtilTools", "fail to getIsInPCScreen ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            logger.error("UtilTools", "fail to getIsInPCScreen NoSuchMethodException");
            return false;
        } catch (IllegalAccessException e) {
            logger.error("UtilTools", "fail to getIsInPCScreen IllegalAccessException");
            return false;
        } catch (InvocationTargetException e) {
            logger.error("UtilTools", "fail to getIsInPCScreen InvocationTargetException");
            return false;
        } catch (IllegalArgumentException e) {
            logger.error("UtilTools", "fail to getIsInPCScreen IllegalArgumentException");
            return false;
        }
    }

    /**
     * A trusted caller's device is accepted outright. For any other caller, the device must be one
     * this class handed out earlier, and its fields must be on the whitelists. Trace: real
     * indication R got client id C, so realDeviceMap[C] is the original and
     * transferredDeviceMap[R] is the copy with indication C; a device carrying C resolves to that
     * copy, and C equals C.
     */
    public static boolean isProjectionDeviceValid(int callingPid, Context context, ProjectionDevice device) {
        if (callingPid <= 0 || device == null) {
            logger.error("UtilTools", "callingPid <= 0 or device == null");
            return false;
        }
        // Same lazy load as isBelongToTrustedList, but this method has no own-process shortcut.
        synchronized (trustedAppSet) {
            if (trustedAppSet.isEmpty()) {
                logger.info("UtilTools", "isProjectionDeviceValid mTrustedAppSet is empty in, load register list from XML");
                loadRegisterListFromXml(context);
            }
        }
        if (isTrustedCallerPackage(context, callingPid)) {
            logger.info("UtilTools", "is in mTrustedAppSet");
            return true;
        }
        // Two hops: client id to original device, then the original's real indication to the copy
        // that was issued. A missing link at either hop rejects the device.
        ProjectionDevice realDevice = device.getIndication() == null ? null : realDeviceMap.get(device.getIndication());
        ProjectionDevice deviceToCheck = realDevice == null ? null : transferredDeviceMap.get(realDevice.getIndication());
        if (deviceToCheck == null) {
            logger.error("UtilTools", "deviceToCheck is null");
            return false;
        }
        logger.error("UtilTools", "device = " + device.toString() + "; deviceToCheck = " + deviceToCheck.toString());
        String indication = device.getIndication();
        String indicationCompare = deviceToCheck.getIndication();
        // Null-aware comparison: two nulls count as equal, one null does not.
        boolean indicationEqual = false;
        if (indication == null && indicationCompare == null) {
            indicationEqual = true;
        } else if (!(indication == null || indicationCompare == null)) {
            indicationEqual = indication.equals(indicationCompare);
        }
        // Device type must match the issued copy, while scene, connect type and subtype are
        // checked only against the whitelists, not against the copy.
        if (indicationEqual && device.getDeviceType() == deviceToCheck.getDeviceType() && validProjectionScenes.contains(Integer.valueOf(device.getProjectionScene())) && validConnectTypes.contains(Integer.valueOf(device.getConnectType())) && validDeviceSubtypes.contains(Integer.valueOf(device.getDeviceSubtype()))) {
            return true;
        }
        return false;
    }

    /**
     * Same reflection pattern as isPcCastMode, but here a non-Boolean result, null included, also
     * yields false.
     */
    public static boolean isVerticalInwardFoldDevice() {
        try {
            Class clazz = Class.forName("com.hihonor.android.fsm.HwFoldScreenManagerEx");
            Method method = clazz.getMethod("isVerticalInwardFoldDevice", new Class[0]);
            Object fireResult = method.invoke(clazz, new Object[0]);
            if (fireResult instanceof Boolean) {
                return ((Boolean) fireResult).booleanValue();
            }
            return false;
        } catch (ClassNotFoundException e) {
            logger.error("UtilTools", "fail to isVerticalInwardFoldDevice ClassNotFoundException");
            return false;
        } catch (NoSuchMethodException e) {
            logger.error("UtilTools", "fail to isVerticalInwardFoldDevice NoSuchMethodException");
            return false;
        } catch (IllegalAccessException e) {
            logger.error("UtilTools", "fail to isVerticalInwardFoldDevice IllegalAccessException");
            return false;
        } catch (InvocationTargetException e) {
            logger.error("UtilTools", "fail to isVerticalInwardFoldDevice InvocationTargetException");
            return false;
        } catch (IllegalArgumentException e) {
            logger.error("UtilTools", "fail to isVerticalInwardFoldDevice IllegalArgumentException");
            return false;
        }
    }

    /**
     * Picks the TV asset or the default asset by isTvDevice, parses it into trustedAppSet and
     * always closes the stream. Every failure is logged and leaves the set as it was. Both callers
     * hold the trustedAppSet lock while this runs.
     */
    private static void loadRegisterListFromXml(Context context) {
        InputStream in = null;
        try {
            if (context != null) {
                try {
                    if (isTvDevice()) {
                        in = context.getAssets().open("northbound_register_list_tv.xml");
                    } else {
                        in = context.getAssets().open("northbound_register_list.xml");
                    }
                } catch (IOException e) {
                    in = null;
                    logger.error("UtilTools", "loadRegisterListFromXml has IOException");
                }
            }
            // Reached with a null stream when the context is null or the asset could not be
            // opened.
            if (in == null) {
                logger.error("UtilTools", "loadRegisterListFromXml,  in is null");
                return;
            }
            XmlPullParser parser = Xml.newPullParser();
            // A null encoding lets the pull parser detect the encoding from the document itself.
            parser.setInput(in, null);
            parserPackageXML(parser);
        } catch (XmlPullParserException e) {
            logger.error("UtilTools", "loadRegisterListFromXml has XmlPullParserException");
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    logger.error("UtilTools", "loadRegisterListFromXml:- IOE while closing stream occur IOException");
                }
            }
        }
    }

    /**
     * True only when the current report entry has a session name and the link manager says its
     * data carries time info.
     */
    public static boolean needSimplifyProcess() {
        if (TextUtils.isEmpty(ProcessReportUtil.getDfxEntry().getSessionName())) {
            logger.debug("UtilTools", "needSimplifyProcess in, wnSessionName is null.");
            return false;
        } else if (MagicLinkManager.getInstance().isContainsTimeInfo()) {
            return true;
        } else {
            logger.debug("UtilTools", "needSimplifyProcess in, getDataContainsTimeInfo is false.");
            return false;
        }
    }

    /**
     * Returns 0 for null input, a missing key, a non-int value or malformed JSON, so a stored 0
     * cannot be told apart from absence. Example: ({"a":7}, "a") gives 7, and ({"b":7}, "a") gives
     * 0.
     */
    public static Integer parseJsonInt(String inputJsonData, String itemName) {
        logger.info("UtilTools", "parseJsonData in");
        Integer ret = Integer.valueOf(0);
        if (inputJsonData != null) {
            try {
                JSONObject inputJsonObject = new JSONObject(inputJsonData);
                if (inputJsonObject.has(itemName)) {
                    ret = Integer.valueOf(inputJsonObject.getInt(itemName));
                }
            } catch (JSONException e) {
                logger.error("UtilTools", "ERROR : parseJsonData, JSONException : " + e.toString());
                return ret;
            }
        }
        return ret;
    }

    /**
     * Returns null for null input, a missing wndSessionName field or malformed JSON;
     * {"wndSessionName":"w1"} gives w1.
     */
    public static String parseWndSessionName(String inputJsonData) {
        logger.info("UtilTools", "parseJsonData in");
        String ret = null;
        if (inputJsonData != null) {
            try {
                JSONObject inputJsonObject = new JSONObject(inputJsonData);
                if (inputJsonObject.has("wndSessionName")) {
                    ret = inputJsonObject.getString("wndSessionName");
                }
            } catch (JSONException e) {
                logger.error("UtilTools", "ERROR : parseJsonData, JSONException : " + e.toString());
                return null;
            }
        }
        return ret;
    }

    /**
     * Walks the whole document and hands every start tag (event 2) to parserRegisterTag until the
     * end of the document (event 1).
     */
    private static void parserPackageXML(XmlPullParser parser) {
        try {
            int eventType = parser.getEventType();
            while (eventType != 1) {
                if (eventType == 2) {
                    parserRegisterTag(parser);
                }
                try {
                    eventType = parser.next();
                } catch (IOException e) {
                    logger.error("UtilTools", "parserPackageXML has IOException");
                }
            }
        } catch (XmlPullParserException e) {
            logger.error("UtilTools", "parserPackageXML has XmlPullParserException");
        }
    }

    /**
     * Observes the collaboration provider URI and its descendants. On a change while async cast
     * mode is set, it asks the provider whether async mode still holds for the captured window
     * session, and it resets the local flag when it no longer does. The Handler binds to the
     * calling thread's Looper, so that thread must have one, and onChange runs there.
     */
    public static void registerAsynSyncObserver(Context context, String sessionName) {
        logger.info("UtilTools", "registerObserveForAsynToSync");
        Uri uri = Uri.parse("content://com.hihonor.pcassistant.collaboration.provider");
        // The session name is resolved once at registration and reused on every later change.
        final String wndSessionNameStr = !TextUtils.isEmpty(sessionName) ? parseWndSessionName(sessionName) : null;
        final Context providerContext = context;
        context.getContentResolver().registerContentObserver(uri, true, new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                super.onChange(selfChange);
                UtilTools.logger.debug("UtilTools", "registerObserveForAsynToSync, onChange");
                // Once the local flag is already off there is nothing to reset, so no provider
                // call is made.
                if (!CastUtils.isAsyncCastMode()) {
                    return;
                }
                if (providerContext == null) {
                    UtilTools.logger.error("UtilTools", "checkAsynCastModeByProvider, context is null!");
                    return;
                }
                // The provider answers under isAsynCastMode; a null Bundle or a missing key is
                // only logged.
                Bundle result = providerContext.getContentResolver().call(Uri.parse("content://com.hihonor.pcassistant.collaboration.provider"), "isAsynCastMode", wndSessionNameStr, null);
                if (result != null && result.containsKey("isAsynCastMode")) {
                    boolean isAsynCastMode = result.getBoolean("isAsynCastMode");
                    LogMessages.infoConcatBool("registerObserveForAsynToSync, isAsynCastMode=", isAsynCastMode, UtilTools.logger, "UtilTools");
                    // Only a switch back to sync mode is acted on; a true answer leaves the state
                    // as it is.
                    if (!isAsynCastMode) {
                        CastUtils.resetAsyncCastMode();
                    }
                } else {
                    UtilTools.logger.error("UtilTools", "registerObserveForAsynToSync, result is null or not contain key isNeedRotate!");
                }
            }
        });
    }

    /**
     * Broadcasts the cast state (3001 playing, 3002 paused or stopped) to holders of the play
     * interface permission.
     */
    public static void notifyCastState(Context context, int state) {
        logger.debug("UtilTools", "notifyCastState: " + state);
        Intent intent = new Intent("com.hihonor.android.zenravik.action.CAST_STATE_CHANGED");
        intent.putExtra("castState", state);
        context.sendBroadcast(intent, "com.android.permission.zenravik_play_interface");
    }

    public static void setIsFromCtlCenter(boolean isFromCtlCenter) {
        logger.debug("UtilTools", "setIsFromCtlCenter:" + isFromCtlCenter);
        UtilTools.isFromCtlCenter = isFromCtlCenter;
    }

    /**
     * Invokes a static setWifiMode(Context, int) by reflection. Every reflective failure is logged
     * and swallowed, so the caller cannot learn whether the mode was applied.
     */
    public static void setWifiMode(Context context, int mode) {
        if (context == null) {
            logger.warn("UtilTools", "setWifiMode failed because context is null");
        }
        LogMessages.infoConcatInt("setWifiMode, mode is ", mode, logger, "UtilTools");
        try {
            // The method is looked up again on every call; the context is passed through as given,
            // even after the null warning.
            WifiManagerEx.class.getDeclaredMethod("setWifiMode", new Class[]{Context.class, Integer.TYPE}).invoke(null, new Object[]{context, Integer.valueOf(mode)});
        } catch (IllegalArgumentException e) {
            logger.error("UtilTools", "IllegalArgumentException");
        } catch (NoSuchMethodException e) {
            logger.error("UtilTools", "NoSuchMethodException");
        } catch (IllegalAccessException e) {
            logger.error("UtilTools", "IllegalAccessException");
        } catch (InvocationTargetException e) {
            logger.error("UtilTools", "InvocationTargetException");
        } catch (SecurityException e) {
            logger.error("UtilTools", "SecurityException");
        }
    }

    /**
     * cacheType 0 writes the short-name cache, 1 writes the full-name cache, and any other value
     * writes nothing. Pids of 0 or below and empty names are never cached.
     */
    private static void cacheProcessName(int cacheType, int pid, String processName) {
        if (pid > 0 && !TextUtils.isEmpty(processName)) {
            if (cacheType == 0 && appNameByPid != null) {
                appNameByPid.put(Integer.valueOf(pid), processName);
            }
            if (cacheType == 1 && processNameByPid != null) {
                processNameByPid.put(Integer.valueOf(pid), processName);
            }
        }
    }

    /**
     * Forms hex through BigInteger read as unsigned, then pads with zeros on the left to two
     * characters per byte, because toString(16) drops leading zeros. Example: {0x00, 0x0A} gives
     * "a", the remainder is 4 - 1 = 3, and the result is "000a". Output is lowercase, and null
     * gives an empty string.
     */
    private static String bytesToHexNumber(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        int i = 0;
        String hexNumber = new BigInteger(1, bytes).toString(16);
        int remainder = (bytes.length * 2) - hexNumber.length();
        if (remainder <= 0) {
            return hexNumber;
        }
        // Builds the run of zeros: a remainder of 3 gives the format %03d applied to 0, which is
        // "000".
        String prefix = String.format(Locale.ENGLISH, "%0" + remainder + "d", new Object[]{0});
        while (i < hexNumber.length()) {
            prefix = prefix + hexNumber.charAt(i);
            i++;
        }
        return prefix;
    }

    /**
     * Uppercase hex, two characters per byte, with leading zeros kept; the digest must not be
     * null. Example: {0x0A, (byte) 0xF0} gives "0AF0".
     */
    public static String bytesToHex(byte[] digest) {
        StringBuilder stringBuilder = new StringBuilder();
        for (byte value : digest) {
            // The byte widens to a sign-extended int, but masking with 15 after the shift keeps
            // only the high nibble: 0xF0 is -16, the shift gives 0x0FFFFFFF, and the mask gives
            // 15.
            stringBuilder.append(hexDigits[(value >>> 4) & 15]).append(hexDigits[value & 15]);
        }
        return stringBuilder.toString();
    }

    /**
     * Takes the part of basePath before this app's own package name and appends the target
     * package, so the test asks whether path lies in packageName's matching directory. Example:
     * basePath /data/user/0/own.pkg/files and packageName a.b give the prefix /data/user/0/a.b/;
     * the trailing slash keeps a.bc from passing as a.b.
     */
    private static boolean isPathInPackageDir(Context context, String path, String packageName, String basePath) {
        return path.startsWith(basePath.split(context.getPackageName())[0] + packageName + "/");
    }

    /**
     * Checks whether packageName may reach the media at fileIndex. A path starting with a slash
     * goes through checkPermissionByFileName, a web URL needs the INTERNET permission, and
     * anything else, an empty URL included, is refused. A missing index or MEDIA_URL field throws
     * JSONException and yields false.
     */
    public static boolean checkMediaMetadataPermission(Context context, String packageName, JSONArray encoded, int fileIndex) {
        try {
            JSONObject mediaMetadata = encoded.getJSONObject(fileIndex);
            if (mediaMetadata == null) {
                return false;
            }
            String url = mediaMetadata.getString("MEDIA_URL");
            // Tested before the web pattern, so an absolute path is never treated as a URL.
            if (!TextUtils.isEmpty(url) && url.startsWith("/")) {
                if (checkPermissionByFileName(context, packageName, url)) {
                    return true;
                }
                logger.debug("UtilTools", "in checkMediaMetadataPermission, local file permission check failed");
                return false;
            } else if (Patterns.WEB_URL.matcher(url).matches()) {
                boolean hasInternetPermission = false;
                PackageManager packageManager = context.getPackageManager();
                // 0 is PackageManager.PERMISSION_GRANTED.
                if (packageManager != null && packageManager.checkPermission("android.permission.INTERNET", packageName) == 0) {
                    logger.info("UtilTools", "in checkInternetPermission, don't have internet permission");
                    hasInternetPermission = true;
                }
                return hasInternetPermission;
            } else {
                logger.debug("UtilTools", "in checkMediaMetadataPermission, is not valid url");
                return false;
            }
        } catch (JSONException e) {
            logger.info("UtilTools", "checkCastPlayInfo encounter JSONException");
            return false;
        }
    }

    /**
     * Grants access when the canonical file exists and has a known MIME type, and one of these
     * holds, tried in this order: packageName is a system app; the file is under that app's
     * internal files directory; it is under that app's external files directory for its media
     * kind; or MediaStore indexes it and the app holds the matching READ_MEDIA permission.
     */
    public static boolean checkPermissionByFileName(Context context, String packageName, String path) {
        try {
            File file = new File(path);
            if (file.exists() && file.isFile()) {
                // Canonicalising resolves symlinks and .. segments before any prefix test, so
                // /data/user/0/a.b/files/../../x is judged by where it really points.
                path = file.getCanonicalPath();
                if (TextUtils.isEmpty(path)) {
                    logger.error("UtilTools", " getCanonicalPath failed");
                    return false;
                }
                // Without a MIME type, none of the media checks can pick a directory or a
                // collection, so the file is refused early.
                String mimeType = getMimeType(path);
                if (mimeType == null) {
                    logger.error("UtilTools", "checkPermissionByFileName get mime type failed");
                    return false;
                }
                boolean hasSystemFlag = true;
                boolean isSystemPackage = false;
                ApplicationInfo pkgInfo = null;
                try {
                    PackageManager pkgManager = context.getPackageManager();
                    if (pkgManager != null) {
                        pkgInfo = pkgManager.getApplicationInfo(packageName, 0);
                    }
                    // Bit 1 is ApplicationInfo.FLAG_SYSTEM. A null manager or null info clears the
                    // flag, and an unknown package throws, which also leaves isSystemPackage
                    // false.
                    if (pkgInfo == null || (pkgInfo.flags & 1) == 0) {
                        hasSystemFlag = false;
                    }
                    isSystemPackage = hasSystemFlag;
                } catch (PackageManager.NameNotFoundException e) {
                    logger.error("UtilTools", "isSystemPackage catch Exception: " + e);
                }
                if (isSystemPackage) {
                    logger.debug("UtilTools", "checkPermissionByFileName: isSystemPackage");
                    return true;
                } else if (isPathInPackageDir(context, path, packageName, context.getFilesDir().getCanonicalPath())) {
                    logger.debug("UtilTools", "checkPermissionByFileName: file locates in internal data storage of app itself");
                    return true;
                } else if (checkExternalStoragePermission(context, packageName, mimeType, path)) {
                    logger.debug("UtilTools", "checkPermissionByFileName: file locates in external data storage of app itself");
                    return true;
                } else if (queryMediaUri(context, mimeType, path).isPresent()) {
                    PackageManager pkgManager2 = context.getPackageManager();
                    String mediaPermission;
                    // Types that are neither audio nor video fall to the image permission;
                    // queryMediaUri has already returned empty for anything outside audio, video
                    // and image, so only images get here.
                    if (mimeType.startsWith("audio")) {
                        mediaPermission = "android.permission.READ_MEDIA_AUDIO";
                    } else if (mimeType.startsWith("video")) {
                        mediaPermission = "android.permission.READ_MEDIA_VIDEO";
                    } else {
                        mediaPermission = "android.permission.READ_MEDIA_IMAGES";
                    }
                    if (pkgManager2 == null || pkgManager2.checkPermission(mediaPermission, packageName) != 0) {
                        logger.debug("UtilTools", "checkPermissionByFileName: query uri  failed, this file might be inaccessible");
                        return false;
                    }
                    logger.debug("UtilTools", "checkPermissionByFileName: file locates in external media storage");
                    return true;
                } else {
                    logger.debug("UtilTools", "checkPermissionByFileName: query uri  failed, this file might be inaccessible");
                    return false;
                }
            }
            logger.error("UtilTools", "checkPermissionByFileName path does not exist or is not file type");
            return false;
        } catch (IOException e) {
            logger.error("UtilTools", "checkPermissionByFileName: check failed with exception");
            return false;
        }
    }

    /**
     * Drops the pid from both name caches, so a pid later reused by another process does not
     * return the old name.
     */
    public static void removeProcessCache(int pid) {
        if (pid <= 0) {
            return;
        }
        if (appNameByPid != null) {
            appNameByPid.remove(Integer.valueOf(pid));
        }
        if (processNameByPid != null) {
            processNameByPid.remove(Integer.valueOf(pid));
        }
    }

    /**
     * Derives a client id by hashing realId with PBKDF2-HMAC-SHA1, a fresh 32-byte random salt,
     * 10000 iterations and a 256-bit key, written as 64 lowercase hex characters. Because the salt
     * is random, the same realId hashes differently each time; the cache keeps one id per realId
     * for the life of the process. Returns null for empty input or a missing algorithm, and an
     * empty string if hashing fails.
     */
    public static String convertToClientId(String realId) {
        if (TextUtils.isEmpty(realId)) {
            logger.error("UtilTools", "realId is null");
            return null;
        }
        // A cached id is returned at once, with no locking or hashing.
        String clientId = (String) realIdToClientIdMap.get(realId);
        if (clientId != null && !clientId.isEmpty()) {
            logger.info("UtilTools", "mRealIdToClientIdMap does not contain the map between realId and clientId");
            return clientId;
        }
        synchronized (keyFactoryLock) {
            if (secretKeyFactory == null) {
                try {
                    secretKeyFactory = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1");
                } catch (NoSuchAlgorithmException e) {
                    logger.error("UtilTools", "No PBKDF2WithHmacSHA1 algorithm");
                    return null;
                }
            }
        }
        SecureRandom salt = new SecureRandom();
        byte[] saltBytes = new byte[32];
        salt.nextBytes(saltBytes);
        PBEKeySpec keySpec = new PBEKeySpec(realId.toCharArray(), saltBytes, 10000, 256);
        try {
            byte[] secretKey;
            synchronized (keyFactoryLock) {
                // generateSecret runs under the same lock that created the factory, because one
                // factory instance serves all callers.
                secretKey = secretKeyFactory.generateSecret(keySpec).getEncoded();
            }
            // 256 bits give 32 bytes, padded to 64 hex characters even when the leading byte is
            // zero.
            clientId = bytesToHexNumber(secretKey);
            synchronized (clientIdLock) {
                // If another thread published an id for this realId first, that id is adopted, so
                // every caller ends up with the same one.
                String tmpClientId = (String) realIdToClientIdMap.putIfAbsent(realId, clientId);
                if (tmpClientId != null) {
                    clientId = tmpClientId;
                }
                clientIdToRealIdMap.putIfAbsent(clientId, realId);
            }
            logger.info("UtilTools", "convertFromRealIdToClientId succss!");
            return clientId;
        } catch (InvalidKeySpecException e) {
            logger.error("UtilTools", "convertFromRealIdToClientId hash failed");
            return "";
        }
    }

    /**
     * Turns the adapter on only when it exists and is off; enable() starts the switch
     * asynchronously, so the adapter may still be off when this returns.
     */
    public static void enableBluetooth() {
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter != null) {
            logger.debug("UtilTools", "Bluetooth is found on current device");
            if (!mBluetoothAdapter.isEnabled()) {
                logger.debug("UtilTools", "Bluetooth is opened now");
                mBluetoothAdapter.enable();
            }
        }
    }

    /**
     * Keeps the text after the last dot: "a.b.c" gives "c", "abc" stays "abc", and null or empty
     * gives the default caller name.
     */
    public static String getSimpleName(String input) {
        String callerName = "zenraVik";
        if (TextUtils.isEmpty(input)) {
            return callerName;
        }
        if (input.lastIndexOf(".") == -1) {
            return input;
        }
        return input.substring(input.lastIndexOf(".") + 1);
    }

    /**
     * Returns the short name of the process with this pid, cached under type 0. Pid 0 returns the
     * default name without a lookup. For a pid that is not running, the default name is kept, and
     * for positive pids that default is cached as well.
     */
    public static String getAppName(Context context, int pid) {
        if (hasProcessCache(0, pid)) {
            return (String) appNameByPid.get(Integer.valueOf(pid));
        }
        String callerName = "zenraVik";
        if (pid == 0) {
            return callerName;
        }
        Object application = context.getSystemService("activity");
        if (!(application instanceof ActivityManager)) {
            return callerName;
        }
        for (ActivityManager.RunningAppProcessInfo temp : ((ActivityManager) application).getRunningAppProcesses()) {
            if (pid == temp.pid) {
                callerName = temp.processName;
                break;
            }
        }
        callerName = getSimpleName(callerName);
        cacheProcessName(0, pid, callerName);
        return callerName;
    }

    /**
     * A trusted caller gets the device itself, recorded by indication in trustedDeviceMap. An
     * untrusted caller gets a copy whose indication is the client id of the real one; the copy is
     * created once per real indication and refreshed on later calls. A null indication is passed
     * through unchanged, since there is nothing to hide or key by.
     */
    public static ProjectionDevice getClientProjectionDevice(int callingPid, Context context, ProjectionDevice device) {
        if (device == null) {
            logger.error("UtilTools", "getClientProjectionDevice, device is null");
            return null;
        } else if (isBelongToTrustedList(context, callingPid)) {
            // A device without an indication is not recorded, because it has no key.
            if (device.getIndication() != null) {
                trustedDeviceMap.put(device.getIndication(), device);
            }
            return device;
        } else if (device.getIndication() == null) {
            logger.error("UtilTools", "getClientProjectionDevice, indication is null");
            return device;
        } else {
            ProjectionDevice transferredDevice = (ProjectionDevice) transferredDeviceMap.get(device.getIndication());
            if (transferredDevice != null) {
                logger.info("UtilTools", "getClientProjectionDevice, already transfered");
                // The existing copy is updated in place, so holders of the earlier reference see
                // the new name, addresses, session key and other fields, while its client id stays
                // the same.
                transferredDevice.setDeviceName(device.getDeviceName());
                transferredDevice.setPriority(device.getPriority());
                transferredDevice.setCapability(device.getCapability());
                transferredDevice.setDeviceType(device.getDeviceType());
                transferredDevice.setLocalIpAddress(device.getLocalIpAddress());
                transferredDevice.setRemoteIpAddress(device.getRemoteIpAddress());
                transferredDevice.setConnectType(device.getConnectType());
                transferredDevice.setSessionKey(device.getSessionKey());
                transferredDevice.setProjectionScene(device.getProjectionScene());
                transferredDevice.setDeviceSubtype(device.getDeviceSubtype());
                return transferredDevice;
            }
            // Hashing the real indication gives the pseudonym; later calls for the same indication
            // reuse the cached id.
            String fackId = convertToClientId(device.getIndication());
            // The copy takes the client id in place of the real indication; every other field is
            // carried over.
            transferredDevice = new ProjectionDevice(device.getDeviceName(), fackId, device.getPriority(), device.getCapability(), device.getDeviceType(), device.getProjectionScene());
            transferredDevice.setLocalIpAddress(device.getLocalIpAddress());
            transferredDevice.setRemoteIpAddress(device.getRemoteIpAddress());
            transferredDevice.setConnectType(device.getConnectType());
            transferredDevice.setSessionKey(device.getSessionKey());
            transferredDevice.setDeviceSubtype(device.getDeviceSubtype());
            logger.error("UtilTools", "getClientProjectionDevice transfer success");
            synchronized (clientIdLock) {
                // If a racing call already stored a copy for this indication, that copy is
                // returned and the new one is dropped; realDeviceMap keeps the first original
                // stored for the client id.
                ProjectionDevice temp = (ProjectionDevice) transferredDeviceMap.putIfAbsent(device.getIndication(), transferredDevice);
                if (temp == null) {
                    temp = transferredDevice;
                }
                realDeviceMap.putIfAbsent(fackId, device);
                transferredDevice = temp;
            }
            return transferredDevice;
        }
    }

    /**
     * Splits services into those on this device (matching UDID) and those elsewhere, then formats
     * one message. Local entries take precedence, and a null local UDID puts every entry in the
     * other group.
     */
    public static String buildServiceConflictMessage(Context context, List<ServiceInfo> serviceInfos) {
        String localDevice = Build.getUDID();
        ArrayList<String> deviceNameList = new ArrayList();
        ArrayList<String> businessNameList = new ArrayList();
        ArrayList<String> otherDeviceNameList = new ArrayList();
        ArrayList<String> otherBusinessNameList = new ArrayList();
        // serviceInfos must not be null; an empty list leads to the empty-string result of
        // buildConflictString.
        for (ServiceInfo info : serviceInfos) {
            if (localDevice == null || !localDevice.equals(info.getDeviceUdid())) {
                otherDeviceNameList.add(info.getDeviceName());
                otherBusinessNameList.add(info.getBusinessName());
            } else {
                deviceNameList.add(info.getDeviceName());
                businessNameList.add(info.getBusinessName());
            }
        }
        return buildConflictString(deviceNameList, businessNameList, otherDeviceNameList, otherBusinessNameList, context);
    }

    /**
     * Same split and formatting as buildServiceConflictMessage, applied to conflict results.
     */
    public static String buildConflictMessage(Context context, Set<ConflictionResult> conflictResults) {
        String localDevice = Build.getUDID();
        ArrayList<String> deviceNameList = new ArrayList();
        ArrayList<String> businessNameList = new ArrayList();
        ArrayList<String> otherDeviceNameList = new ArrayList();
        ArrayList<String> otherBusinessNameList = new ArrayList();
        for (ConflictionResult result : conflictResults) {
            if (localDevice == null || !localDevice.equals(result.getDeviceUdid())) {
                otherDeviceNameList.add(result.getDeviceName());
                otherBusinessNameList.add(result.getBusinessName());
            } else {
                deviceNameList.add(result.getDeviceName());
                businessNameList.add(result.getBusinessName());
            }
        }
        return buildConflictString(deviceNameList, businessNameList, otherDeviceNameList, otherBusinessNameList, context);
    }

    /**
     * Returns a context bound to the first display with the cast display name. Returns null when
     * the context is null, the display service is unavailable or no such display exists.
     */
    public static Context getDisplayContext(Context context) {
        if (context == null) {
            logger.error("UtilTools", "getDisplayContext null");
            return null;
        }
        Object service = context.getSystemService("display");
        if (service instanceof DisplayManager) {
            Display[] displays = ((DisplayManager) service).getDisplays();
            for (Display display : displays) {
                // Exact, case-sensitive name comparison; the first match wins.
                if (display.getName().equals("CastPlusDisplay")) {
                    return context.createDisplayContext(display);
                }
            }
        }
        return null;
    }

    private static Optional<Uri> queryMediaUri(Context context, String mimeType, String path) {
        String mediaMime;
        Uri mediaUri;
        if (mimeType.startsWith("audio")) {
            mediaMime = "content://media/external/audio/media";
            mediaUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("video")) {
            mediaMime = "content://media/external/video/media";
            mediaUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
        } else if (mimeType.startsWith("image")) {
            mediaMime = "content://media/external/images/media";
            mediaUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        } else {
            return Optional.empty();
        }
        // try-with-resources closes the cursor on every exit and accepts a null cursor.
        try (Cursor cursor = context.getContentResolver().query(mediaUri, new String[]{"_id"}, "_data" + "=? ", new String[]{path}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int index = cursor.getColumnIndex("_id");
                return Optional.of(Uri.withAppendedPath(Uri.parse(mediaMime), cursor.getInt(index) + ""));
            }
        }
        return Optional.empty();
    }

    /**
     * Looks up by the extension that MimeTypeMap extracts. If that yields nothing, it retries with
     * the text after the last dot, lowercased, so "/a/b.MP4" is looked up as mp4. A path with no
     * dot is retried as a whole, and null means the type is unknown.
     */
    public static String getMimeType(String path) {
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(path));
        if (mimeType == null) {
            String fileExtTemp = path.substring(path.lastIndexOf(".") + 1);
            logger.info("UtilTools", "type is null in, split format is " + fileExtTemp);
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtTemp.toLowerCase());
        }
        logger.info("UtilTools", "final mime type is " + mimeType);
        return mimeType;
    }

    /**
     * Returns the full process name of the pid, cached under type 1; unlike getAppName, it keeps
     * the dotted name and any :suffix. Pid 0 and pids that are not running yield the default name,
     * which is cached for positive pids.
     */
    public static String getProcessName(Context context, int pid) {
        if (hasProcessCache(1, pid)) {
            return (String) processNameByPid.get(Integer.valueOf(pid));
        }
        String callerName = "zenraVik";
        if (pid == 0) {
            return callerName;
        }
        Object application = context.getSystemService("activity");
        if (!(application instanceof ActivityManager)) {
            return callerName;
        }
        for (ActivityManager.RunningAppProcessInfo temp : ((ActivityManager) application).getRunningAppProcesses()) {
            if (pid == temp.pid) {
                callerName = temp.processName;
                break;
            }
        }
        cacheProcessName(1, pid, callerName);
        return callerName;
    }

    /**
     * Returns the process name of pid without any ":suffix", i.e. its package name.
     */
    public static String getPackageNameByPid(Context context, int pid) {
        return getProcessName(context, pid).split(":")[0];
    }

    /**
     * Maps a device carrying a client id back to the original. Trusted callers, devices with no
     * indication and unknown client ids get the given device back; the device must not be null.
     */
    public static ProjectionDevice getRealProjectionDevice(int callingPid, Context context, ProjectionDevice device) {
        String ipAddress = device.getIndication();
        if (ipAddress == null) {
            logger.error("UtilTools", "getRealProjectionDevice, indication is null.");
            return device;
        } else if (isBelongToTrustedList(context, callingPid)) {
            logger.error("UtilTools", "getRealProjectionDevice, belong to trusted list.");
            return device;
        } else {
            // The indication here is the client id that getClientProjectionDevice issued.
            ProjectionDevice realDevice = (ProjectionDevice) realDeviceMap.get(device.getIndication());
            if (realDevice != null) {
                logger.info("UtilTools", "getRealProjectionDevice, realProjectionDevice exist.");
                return realDevice;
            }
            logger.info("UtilTools", "getRealProjectionDevice, return origin device.");
            return device;
        }
    }

    /**
     * Uses the local lists when they have any entries, and the other lists otherwise. One entry
     * fills the single-business string with its device and business; two or more fill the two- or
     * many-business string with the first device and the first two businesses. Example: local
     * devices [TV] with businesses [Cast, Audio] give the two-business form with TV, Cast, Audio.
     * When both lists are empty, the result is an empty string.
     */
    public static String buildConflictString(ArrayList<String> deviceNameList, ArrayList<String> businessNameList, ArrayList<String> otherDeviceNameList, ArrayList<String> otherBusinessNameList, Context context) {
        String temp;
        if (deviceNameList.size() > 0) {
            if (deviceNameList.size() == 1) {
                temp = context.getResources().getString(R.string.conflict_business_one);
                // Locale.ROOT keeps argument formatting independent of the user's locale; the
                // string resource itself is still localized.
                return String.format(Locale.ROOT, temp, new Object[]{deviceNameList.get(0), businessNameList.get(0)});
            } else if (deviceNameList.size() == 2) {
                temp = context.getResources().getString(R.string.conflict_businesses_two);
                return String.format(Locale.ROOT, temp, new Object[]{deviceNameList.get(0), businessNameList.get(0), businessNameList.get(1)});
            } else if (deviceNameList.size() > 2) {
                temp = context.getResources().getString(R.string.conflict_businesses_more);
                return String.format(Locale.ROOT, temp, new Object[]{deviceNameList.get(0), businessNameList.get(0), businessNameList.get(1)});
            }
        } else if (otherDeviceNameList.size() == 1) {
            temp = context.getResources().getString(R.string.conflict_business_one);
            return String.format(Locale.ROOT, temp, new Object[]{otherDeviceNameList.get(0), otherBusinessNameList.get(0)});
        } else if (otherDeviceNameList.size() == 2) {
            temp = context.getResources().getString(R.string.conflict_businesses_two);
            return String.format(Locale.ROOT, temp, new Object[]{otherDeviceNameList.get(0), otherBusinessNameList.get(0), otherBusinessNameList.get(1)});
        } else if (otherDeviceNameList.size() > 2) {
            temp = context.getResources().getString(R.string.conflict_businesses_more);
            return String.format(Locale.ROOT, temp, new Object[]{otherDeviceNameList.get(0), otherBusinessNameList.get(0), otherBusinessNameList.get(1)});
        }
        logger.error("UtilTools", "conflict content is null");
        return "";
    }

    /**
     * Returns null when the service is missing or is not a WindowManager; the context must not be
     * null.
     */
    public static WindowManager getWindowManager(Context context) {
        Object service = context.getSystemService("window");
        return service instanceof WindowManager ? (WindowManager) service : null;
    }

    /**
     * Adds the packageName attribute of each matching element to trustedAppSet. TV devices accept
     * only northbound_register_tv elements and other devices only northbound_register, so tags
     * meant for the other kind are ignored. Every occurrence of gta in the name is replaced by
     * GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER before the name is stored.
     */
    private static void parserRegisterTag(XmlPullParser parser) {
        if ((isTvDevice() && "northbound_register_tv".equals(parser.getName()))
                || (!isTvDevice() && "northbound_register".equals(parser.getName()))) {
            String pkgNameTemp = parser.getAttributeValue(null, "packageName");
            if (!TextUtils.isEmpty(pkgNameTemp)) {
                pkgNameTemp = pkgNameTemp.replace("gta", GtaPkgNameConstant.GTA_PRODUCT_VENDOR_LOWER);
                if (!trustedAppSet.contains(pkgNameTemp)) {
                    trustedAppSet.add(pkgNameTemp);
                }
            }
        }
    }

    /**
     * Checks INTERNET for the package behind the pid; if the pid is not running, the default
     * caller name is what gets checked.
     */
    public static boolean hasInternetPermission(Context context, int pid) {
        boolean hasInternetPermission = false;
        String packageName = getPackageNameByPid(context, pid);
        PackageManager packageManager = context.getPackageManager();
        if (packageManager != null && packageManager.checkPermission("android.permission.INTERNET", packageName) == 0) {
            logger.info("UtilTools", "in checkInternetPermission, don't have internet permission");
            hasInternetPermission = true;
        }
        return hasInternetPermission;
    }

    /**
     * Pids of 0 or below and unknown cache types never hit, which sends getAppName and
     * getProcessName to a live lookup.
     */
    private static boolean hasProcessCache(int cacheType, int pid) {
        if (pid <= 0) {
            return false;
        }
        if (cacheType == 0 && appNameByPid != null) {
            return appNameByPid.containsKey(Integer.valueOf(pid));
        }
        if (cacheType == 1 && processNameByPid != null) {
            return processNameByPid.containsKey(Integer.valueOf(pid));
        }
        return false;
    }

    /**
     * Reads the private disclaimer preferences. The result is false until has_disclaimer has been
     * stored as true, and false for a null context.
     */
    public static boolean isDisclaimerAgreed(Context context) {
        if (context == null) {
            logger.error("UtilTools", "isAgreeDisclaimer context is null");
            return false;
        }
        return context.getSharedPreferences("disclaimer", 0).getBoolean("has_disclaimer", false);
    }

    /**
     * Maps the media kind to its standard directory (music, movies or pictures), then tests each
     * external files directory of this app for that kind, rewritten to packageName by
     * isPathInPackageDir. Any other kind is refused.
     */
    private static boolean checkExternalStoragePermission(Context context, String packageName, String mimeType, String path) throws IOException {
        String storageMime;
        if (mimeType.startsWith("audio")) {
            storageMime = Environment.DIRECTORY_MUSIC;
        } else if (mimeType.startsWith("video")) {
            storageMime = Environment.DIRECTORY_MOVIES;
        } else if (mimeType.startsWith("image")) {
            storageMime = Environment.DIRECTORY_PICTURES;
        } else {
            logger.error("UtilTools", "checkPermissionByFileName unsupported mime type " + mimeType);
            return false;
        }
        for (File externalDir : context.getExternalFilesDirs(storageMime)) {
            if (isPathInPackageDir(context, path, packageName, externalDir.getCanonicalPath())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Reads ro.build.characteristics and treats a case-insensitive tv as a TV device; an
     * unreadable property defaults to empty and gives false.
     */
    public static boolean isTvDevice() {
        String deviceType = HwReflectUtil.getSystemPropertyOrDefault("ro.build.characteristics", "");
        logger.verbose("UtilTools", "device type is " + deviceType);
        return "tv".equalsIgnoreCase(deviceType);
    }
}
