/*
 * Drives wifi display casting from one process-wide engine. It starts and stops display scans,
 * connects and disconnects sinks through DisplayManager and display methods looked up by
 * reflection, and turns system broadcasts into device-list and connection-state callbacks. init
 * must run first, because it sets the context, display managers, P2P channel and receivers that
 * many other methods dereference; deInit undoes it. Status broadcasts flow through
 * onWifiDisplayStatusChanged into handleDisplayState, which maps display states to callback
 * statuses through notifyConnStateChange, sendConnStateToAll and updateConnectionState, while
 * deviceHandler messages make refreshDeviceList diff the available displays against deviceList.
 * Device info elements from broadcasts or the database are merged into every reported device by
 * addExtraInfoToDevice, and per-connection flags are reset when the display state returns to not
 * connected.
 */
package com.hihonor.android.zenravik.miracast;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.hardware.display.DisplayManager;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.database.DataBaseManager;
import app.database.DispatchTask;
import executor.TaskExecutor;
import app.veltano.VeltaNoTool;
import app.keys.HwReflectUtil;
import app.reflect.ReflectDisplayManager;
import app.reflect.ReflectTools;
import app.reflect.WifiDisplayStatus;
import app.reflect.WifiDisplayWrapper;
import app.torrinia.reporter.EventReporter;
import app.torrinia.reporter.EventSender;
import app.util.UtilTools;
import zenravik.util.CastUtils;
import zenravik.util.Logger;

import com.hihonor.android.airsharing.R;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.connection.ConnectionState;
import com.hihonor.android.zenravik.connection.EProjectionProtocol;
import com.hihonor.android.zenravik.netwrokmgr.WifiEngine;
import com.hihonor.android.zenravik.player.DeviceListActivity;
import com.hihonor.android.zenravik.player.PlayerSourceManager;
import com.hihonor.android.hardware.display.HwWifiDisplayParametersEx;
import com.hihonor.uikit.phone.hwtextview.widget.HwTextView;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Miracast engine
 */
public final class MiraCastEngine {
    /**
     * Lower bound in MHz of the 2.4 GHz range that isWifiChannelConflict tests; a frequency from
     * 2412 to 2472 inclusive counts as 2.4 GHz, so 2437 is inside and 5180 is outside.
     */
    private static final int P2P_FREQENCY_MIN = 2412;

    private static final int P2P_FREQENCY_MAX = 2472;

    /**
     * Radix for the capability value under IE key 0x42, which is stored as a hex string: "45"
     * parses to 69 and "41" to 65.
     */
    private static final int BASE_VALUE = 16;

    /**
     * Action string that startDlnaDisplay passes to the reflected sendWifiDisplayAction.
     */
    private static final String HWE_DLNA_START = "HWE_DLNA_START";

    /**
     * Local broadcast action carrying net state, net type and work frequency extras; only
     * NetworkStateReceiver handles it, and it is registered on the LocalBroadcastManager rather
     * than the context.
     */
    private static final String GROUP_NET_TYPE_CHANGED_ACTION = "NETWORKMGR_NET_STATE_ACTIONFLAG";

    /**
     * Broadcast action whose byte-array extra under HW_EXINFO holds the device info elements that
     * onHwExtendInfo parses.
     */
    private static final String HW_P2P_EXINFO_BROADCAST = "com.hihonor.net.wifi.p2p.peers.hw.extend.info";

    private static final String HW_EXINFO = "exinfo";

    /**
     * Value written to the UIBC_USE global setting once the UIBC dialog has been shown, so later
     * connections get a toast instead of the dialog.
     */
    private static final int UIBC_PLAYER_MODE = 1;

    static Logger logger = Logger.getInstance();

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static MiraCastEngine instance = null;

    /**
     * Maps connection failure reason codes to readable text for getIssueMessage; filled once by
     * the static block.
     */
    private static HashMap issueMessages = new HashMap(9);

    /**
     * Guards connectionStateListener and every call to it, so adding or removing the listener
     * cannot interleave with a state report.
     */
    private final Object connectionStateLock;

    /**
     * Guards scanStarted, scanStartTime, scanCountNumber and the creation of scanDisplayManager
     * across the scan start and stop methods.
     */
    private final Object scanLock;

    /**
     * Held by NetworkStateReceiver for its whole body and by handleDisplayState while it clears
     * netStatePopped, so the conflict flag is never reset mid-check.
     */
    private final Object uibcLock;

    /**
     * Device id set through setHwTvUdid; when an info element's device id equals it ignoring case,
     * addExtraInfoToDevice names the device with this value instead. Cleared when the display
     * disconnects.
     */
    private String hwTvUdid;

    /**
     * Caller tag handed to DeviceListActivity when a pending reconnection is launched; cleared
     * with the rest of the reconnection state.
     */
    private String deviceSelectorCaller;

    /**
     * Wall-clock time of the last scan start; stopScan subtracts it to get the duration it
     * reports.
     */
    private long scanStartTime;

    /**
     * Becomes true when display data carries RECEIVE_TEARDOWN=true; a P2P drop after that is not
     * reported as an unexpected disconnect. Each connect call clears it.
     */
    private boolean receiveTearDown;

    private EventSender eventSender;

    /**
     * Observer of the selected-proj-mode setting; handleDisplayState creates it the first time it
     * forces the mode and reuses the same instance afterwards.
     */
    private ContentObserver settingsObserver;

    private MiracastCallbackManager stateNotifier;

    private EventReporter eventReporter;

    /**
     * Package that started the current cast; handleDisplayState decides from it whether to force
     * selected-proj-mode to 0 while connecting.
     */
    private String castingPackage;

    Context context;

    /**
     * Reflective wrapper used for status queries, connect, disconnect, pause and resume.
     */
    private ReflectDisplayManager displayManager;

    /**
     * Separate wrapper used only for starting and stopping scans and for registering the scan
     * listener; created under scanLock.
     */
    private ReflectDisplayManager scanDisplayManager;

    /**
     * Whether displayListener is registered right now, so stopScan unregisters it at most once per
     * registration.
     */
    private boolean scanListenerRegistered;

    /**
     * Makes init and deInit one-shot: each runs only after the other has run, or init on first
     * use.
     */
    private boolean hasInited;

    /**
     * True before any connect and after a user-requested disconnect; isConnectable returns it, and
     * a P2P drop is reported as unexpected only while it is false. Starts true.
     */
    private boolean hasDisconnDevice;

    /**
     * Display state last acted on; onWifiDisplayStatusChanged skips handleDisplayState when a
     * broadcast repeats it.
     */
    private int lastDisplayState;

    /**
     * Limits the unexpected P2P disconnect report to one per connection; every connect call and
     * disconnectMiraDevice clear it.
     */
    private boolean hasReportP2pDisconn;

    private PlayerSourceManager.ConnectionStateListener connectionStateListener;

    /**
     * Devices last reported as up; refreshDeviceList diffs each new set of displays against it and
     * findDevice searches it.
     */
    private ArrayList deviceList;

    /**
     * Latest status taken from a broadcast or from init; getAvailableDisplays,
     * isWifiDisplayScanning and onCastingBroadcast read this cached copy instead of querying the
     * framework.
     */
    private WifiDisplayStatus wifiDisplayStatus;

    /**
     * Device given to connectSpecMiraDevice; used to report a disconnect when no active display is
     * known and as the fallback reconnection id.
     */
    private MiracastDisplay currentDevice;

    /**
     * Active display from the last connecting or connected state, also refreshed by
     * getActiveMiracastDevice; preferred over currentDevice for the disconnect report and the
     * reconnection id.
     */
    private WifiDisplayWrapper currentDisplay;

    /**
     * Set when handleDisplayState forced selected-proj-mode to 0. It tells the NOT_CONNECTED path
     * and deInit to restore the setting to 1.
     */
    boolean castModeChanged;

    /**
     * Set by setReconnectionInfo; startDeviceActivity does anything only while it is true and
     * reconnectDeviceId is not empty.
     */
    private boolean reconnectPending;

    private String reconnectDeviceId;

    /**
     * True after connectCustomizedDevice's reflective call returns normally; a connected state is
     * then reported as WAITING_CONFIRM until casting starts. Cleared on disconnect.
     */
    private boolean customizedDeviceConnecting;

    /**
     * Created anew by every init and registered on the LocalBroadcastManager; deInit unregisters
     * it there.
     */
    private NetworkStateReceiver networkReceiver;

    private LocalBroadcastManager broadcastRegistry;

    /**
     * Checked and cleared by disconnectP2PConnection; while it is set, that method skips one
     * removeGroup attempt.
     */
    boolean p2pDisconnectFailed;

    private UibcUseReceiver uibcUseReceiver;

    /**
     * Running sum of the increments carried by UIBC use broadcasts; resetUibcUse sets it back to
     * 0.
     */
    private int uibcUse;

    /**
     * Whether the UIBC dialog or toast has been shown for the current connection; reset when the
     * display disconnects.
     */
    private boolean uibcDialogShown;

    /**
     * Whether the channel conflict reset was already sent for the current connection, so
     * notifyStateReset fires at most once per connection.
     */
    private boolean netStatePopped;

    /**
     * UIBC capability copied from every status broadcast, 0 when the extra is absent;
     * getUibcCapability returns it.
     */
    private int uibcCapability;

    /**
     * Device info maps keyed by address, loaded from the database by addExtraInfoToDevice on first
     * need and extended by recordHwIE; stays null until that first load.
     */
    private HashMap ieCache;

    /**
     * Device info maps parsed from broadcasts in this session, keyed by their address value;
     * addExtraInfoToDevice checks it before ieCache.
     */
    private HashMap extraInfoMap;

    private final Object ieCacheLock;

    /**
     * Port taken from MSDP_SERVER_PORT display data; -1 until received or when the value is not a
     * number.
     */
    private int msdpServerPort;

    /**
     * Remote address taken from REMOTE_IP display data; null until received.
     */
    private String remoteIp;

    private WifiManager wifiManager;

    private WifiP2pManager wifiP2pManager;

    private WifiP2pManager.Channel p2pChannel;

    private Handler deviceHandler;

    private Handler scanTimeoutHandler;

    /**
     * Reason code from the last status broadcast that carried one, or -1; the next
     * connection-state report copies it into the device and resets it.
     */
    private int connectionFailedReason;

    private WifiDisplayReceiver deviceReceiver;

    /**
     * Number of scan starts not yet matched by a stop; the start methods drain it to 0 before
     * starting again, so it normally stays at 0 or 1.
     */
    private int scanCountNumber;

    /**
     * Set by the start methods and cleared by stopScan, which reports a scan duration only while
     * it is set.
     */
    private boolean scanStarted;

    /**
     * Set after a scan start; the first status broadcast after that reschedules the flush timeout,
     * may request peers, and clears it. Volatile because broadcasts and scan calls can run on
     * different threads.
     */
    private volatile boolean scanPending;

    /**
     * 0 until the casting broadcast sets 1; notifyConnStateChange uses it to choose between a
     * waiting or RTSP state and CONNECTED. Reset to 0 when the display disconnects.
     */
    private int castState;

    /**
     * Has empty callbacks; it is only registered while a scan runs.
     */
    private final DisplayManager.DisplayListener displayListener;

    /**
     * Dialog theme resource id looked up in init; 0 when the resource is not found.
     */
    private int alertDialogTheme;

    /**
     * Work frequencies in MHz of the P2P and Wi-Fi links, -1 when unknown; NetworkStateReceiver
     * updates them and isWifiChannelConflict compares them.
     */
    private int p2pFrequency;

    private int wifiFrequency;

    /**
     * API level captured once; scans and display queries branch on 17 and on 19 or higher, so
     * level 18 takes neither branch.
     */
    private final int sdkVersion;

    /**
     * 1 by default; 16 routes connection states to the DLNA-over-P2P callbacks instead of the
     * connection listener. connectSpecMiraDevice sets it, and a DLNA-over-P2P disconnect returns
     * it to 1.
     */
    private int projectionScene;

    private PlayerSourceManager projectionSession;

    /**
     * Last status passed through updateConnectionState, used to drop repeated states.
     */
    private HwMiracastStateCallback.EMiracastStatus miracastStatus;

    static {
        // Codes -1 and 0 through 7 have text; getIssueMessage falls back to a generic message for
        // any other code.
        issueMessages.put(0, "internal error");
        issueMessages.put(1, "p2p unsupported");
        issueMessages.put(2, "framework is busy");
        issueMessages.put(3, "get local interface address failed");
        issueMessages.put(4, "lost rtsp connection");
        issueMessages.put(5, "p2p group does not cotain the device");
        issueMessages.put(6, "display connection timeout");
        issueMessages.put(7, "display rtsp connection timeout");
        issueMessages.put(-1, "connection failed without reason");
    }

    /**
     * Private so that getInstance is the only way to create the engine.
     */
    private MiraCastEngine() {
        connectionStateLock = new Object();
        scanLock = new Object();
        uibcLock = new Object();
        ieCacheLock = new Object();
        uibcUse = 0;
        connectionFailedReason = -1;
        deviceList = new ArrayList(5);
        stateNotifier = MiracastCallbackManager.getInstance();
        projectionScene = 1;
        miracastStatus = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
        sdkVersion = Build.VERSION.SDK_INT;
        msdpServerPort = -1;
        wifiFrequency = -1;
        p2pFrequency = -1;
        reconnectPending = false;
        reconnectDeviceId = "";
        customizedDeviceConnecting = false;
        scanStarted = false;
        scanPending = false;
        alertDialogTheme = 0;
        uibcDialogShown = false;
        netStatePopped = false;
        uibcCapability = 0;
        extraInfoMap = new HashMap(5);
        connectionStateListener = null;
        hasDisconnDevice = true;
        hasReportP2pDisconn = false;
        // stops the scan once the scan timeout has elapsed
        scanTimeoutHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                // Message 2 is posted 120 s after a scan start; event 3006 is sent before the scan
                // is stopped.
                if (message.what == 2) {
                    stateNotifier.onEventUpdate(3006, "");
                    stopScan();
                }
            }
        };
        // Message 1 rebuilds the device list, 2 asks the P2P framework for peers, and 3 is the 1.5
        // s flush timeout that sends a flush notice before rebuilding.
        deviceHandler = new Handler() {
            @Override
            public void handleMessage(Message message) {
                int what = message.what;
                if (what == 1) {
                    logger.info("MiraCastEngine", "MSG_MIRACAST_DEVICE_UPDATE");
                    refreshDeviceList(MiraCastEngine.this);
                } else if (what == 2) {
                    logger.info("MiraCastEngine", "MSG_REQUEST_PEERS");
                    requestPeerList(MiraCastEngine.this);
                } else if (what == 3) {
                    logger.info("MiraCastEngine", "flush timeout notify now");
                    stateNotifier.notifyDeviceListFlush(true);
                    refreshDeviceList(MiraCastEngine.this);
                }
            }
        };
        displayListener = new EmptyDisplayListener();
        eventReporter = EventReporter.getInstance();
    }

    /**
     * Calls the static sendWifiDisplayAction through reflection with HWE_DLNA_START; the returned
     * boolean is unboxed and dropped, and reflection failures are only logged.
     */
    public static void startDlnaDisplay() {
        logger.info("MiraCastEngine", "sendWifiDisplayAction in, action = " + HWE_DLNA_START);
        try {
            Method method = Class.forName("com.hihonor.android.hardware.display.DisplayManagerEx")
                    .getMethod("sendWifiDisplayAction", new Class[] {
                            String.class
                    });
            ((Boolean) method.invoke(null, new Object[] {HWE_DLNA_START})).booleanValue();
        } catch (InvocationTargetException e1) {
            logger.error("MiraCastEngine", "InvocationTargetException");
        } catch (NoSuchMethodException e2) {
            logger.error("MiraCastEngine", "NoSuchMethodException");
        } catch (IllegalAccessException e3) {
            logger.error("MiraCastEngine", "IllegalAccessException");
        } catch (ClassNotFoundException e4) {
            logger.error("MiraCastEngine", "ClassNotFoundException.");
        }
    }

    /**
     * Synchronized so concurrent first calls still create only one engine.
     */
    public static synchronized MiraCastEngine getInstance() {
        if (instance == null) {
            instance = new MiraCastEngine();
        }
        return instance;
    }

    /**
     * Example: 6 gives "display connection timeout", while 42 gives "unrecognized issue: 42".
     */
    public static String getIssueMessage(int message) {
        return issueMessages.containsKey(Integer.valueOf(message)) ? (String) issueMessages.get(Integer.valueOf(message))
                : "unrecognized issue: " + message;
    }

    /**
     * Only the exact secure setting string "true" counts; an absent setting reads as null and
     * gives false, as does a null context.
     */
    public static boolean isInUsbWindowCastMode(Context context) {
        if (context == null) {
            logger.info("MiraCastEngine", "isInUsbWindowCastMode context is null");
            return false;
        }
        String state = Settings.Secure.getString(context.getContentResolver(), "usb_window_cast_state");
        return "true".equals(state);
    }

    /**
     * Invokes the static isInWindowsCastMode by reflection; a missing class or method, a failing
     * call or a result that is not a Boolean all give false.
     */
    public static boolean isInWindowsCastMode() {
        try {
            Class cls = Class.forName("android.util.HwPCUtils");
            Method method = cls.getMethod("isInWindowsCastMode", new Class[0]);
            Object obj = method.invoke(cls, new Object[0]);
            if (obj instanceof Boolean) {
                return ((Boolean) obj).booleanValue();
            }
        } catch (ClassNotFoundException e) {
            logger.error("MiraCastEngine", "fail to isInWindowsCastMode ClassNotFoundException");
        } catch (NoSuchMethodException e1) {
            logger.error("MiraCastEngine", "fail to isInWindowsCastMode NoSuchMethodException");
        } catch (IllegalAccessException e2) {
            logger.error("MiraCastEngine", "fail to isInWindowsCastMode IllegalAccessException");
        } catch (InvocationTargetException e3) {
            logger.error("MiraCastEngine", "fail to isInWindowsCastMode InvocationTargetException");
        } catch (IllegalArgumentException e4) {
            logger.error("MiraCastEngine", "fail to isInWindowsCastMode IllegalArgumentException");
        }
        return false;
    }

    /**
     * Translates IE capability bits into MiracastDisplay capability flags: bit 1 adds 8, 2 adds
     * 128, 4 adds 256, 8 adds 512, 16 adds 1024 and 64 adds 2048, while bit 32 and bits above 64
     * are ignored. Example: 0x45 is 69, which has bits 64, 4 and 1 set, so 2048, 256 and 8 are
     * added.
     */
    private static void addCapabilityToMiracastDisplay(MiracastDisplay miracastDisplay, int ieCapability) {
        logger.debug("MiraCastEngine", "addCapabilityToMiracastDisplay ieCapability: " + ieCapability);
        if ((ieCapability & 1) != 0) {
            logger.info("MiraCastEngine", "addCapabilityToMiracastDisplay addCapability DLNA_OVER_P2P");
            miracastDisplay.addCapability(8);
        }
        if ((ieCapability & 2) != 0) {
            logger.info("MiraCastEngine", "addCapabilityToMiracastDisplay addCapability CAMERA");
            miracastDisplay.addCapability(128);
        }
        if ((ieCapability & 4) != 0) {
            logger.info("MiraCastEngine", "addCapabilityToMiracastDisplay addCapability MICROPHONE");
            miracastDisplay.addCapability(256);
        }
        if ((ieCapability & 8) != 0) {
            logger.info("MiraCastEngine", "addCapabilityToMiracastDisplay addCapability DISTRIBUTED_MICROPHONE");
            miracastDisplay.addCapability(512);
        }
        if ((ieCapability & 16) != 0) {
            logger.info("MiraCastEngine", "addCapabilityToMiracastDisplay addCapability MICROPHONE_CAMERA");
            miracastDisplay.addCapability(1024);
        }
        if ((ieCapability & 64) != 0) {
            logger.info("MiraCastEngine", "addCapabilityToMiracastDisplay addCapability CAST_PLUS");
            miracastDisplay.addCapability(2048);
        }

    }

    /**
     * confirmVerificationResult
     *
     * @param isConfirmed judging the state of confirm.
     */
    public static void confirmVerificationResult(boolean isConfirmed) {
        // Hands the user's decision to the static checkVerificationResult by reflection; failures
        // are logged and never rethrown.
        logger.info("MiraCastEngine", "confirmVerificationResult in, isConfirmed=" + isConfirmed);
        try {
            Method method = Class.forName("com.hihonor.android.hardware.display.DisplayManagerEx")
                    .getMethod("checkVerificationResult", new Class[] {
                            boolean.class
                    });
            method.invoke(null, new Object[] {isConfirmed});
        } catch (InvocationTargetException e1) {
            logger.error("MiraCastEngine", "InvocationTargetException");
        } catch (NoSuchMethodException e2) {
            logger.error("MiraCastEngine", "NoSuchMethodException");
        } catch (IllegalAccessException e3) {
            logger.error("MiraCastEngine", "IllegalAccessException");
        } catch (ClassNotFoundException e4) {
            logger.error("MiraCastEngine", "ClassNotFoundException.");
        }

    }

    /**
     * Under ieCacheLock, skips a map equal to the one already cached for its address; otherwise it
     * caches the map and writes it to the database. ieCache is dereferenced without a null test
     * here, so it must already have been loaded by addExtraInfoToDevice.
     */
    public static void recordHwIE(MiraCastEngine miraCastEngine, Map extraInfoMap) {
        synchronized (miraCastEngine.ieCacheLock) {
            if (miraCastEngine.ieCache != null && extraInfoMap
                    .equals(miraCastEngine.ieCache.get(extraInfoMap.get("address")))) {
                logger.info("MiraCastEngine", "extraInfo exist in IE pools");
                return;
            }
            logger.debug("MiraCastEngine", "start record hwIE to database");
            DataBaseManager dbManager = DataBaseManager.getInstance(miraCastEngine.context);
            miraCastEngine.ieCache.put((String) extraInfoMap.get("address"), extraInfoMap);
            boolean result = dbManager.saveIeRecord((String) extraInfoMap.get("address"), extraInfoMap);
            logger.info("MiraCastEngine", "insert result " + result);
        }
    }

    /**
     * Reads the global wifi display setting whose name ReflectTools supplies; any non-zero value
     * means enabled and an absent one disabled. Before init there is no context, so the result is
     * false.
     */
    @TargetApi(17)
    public boolean isWifiDisplayEnabled() {
        if (this.context == null) {
            return false;
        } else {
            int param = Settings.Global.getInt(this.context.getContentResolver(),
                    ReflectTools.getWifiDisplayOnSetting(), 0);
            logger.debug("MiraCastEngine", "isWifiDisplayEnabled()." + param);
            return param != 0;
        }
    }

    /**
     * Rebuilds deviceList from getAvailableDisplays and emits up and down updates; a null result
     * leaves the list and callbacks untouched. Displays are wrapped with type 50000 on API 17 and
     * 50001 on 19 or higher, and API 18 yields an empty list.
     */
    static void refreshDeviceList(MiraCastEngine miraCastEngine) {
        ArrayList<MiracastDisplay> newDevList;
        WifiDisplayWrapper[] tmp = miraCastEngine.getAvailableDisplays();
        if (tmp != null) {
            newDevList = new ArrayList(5);
            MiracastDisplay temp;
            WifiDisplayWrapper dpy;
            if (miraCastEngine.sdkVersion == 17) {
                int length = tmp.length;
                for (int i = 0; i < length; i++) {
                    dpy = tmp[i];
                    temp = MiracastDisplay.create(50000, dpy);
                    dpy.getDeviceAddress();
                    temp.disconnect();
                    temp.setDisplayName(dpy.getDeviceName());
                    newDevList.add(temp);
                }
            } else if (miraCastEngine.sdkVersion >= 19) {
                int length = tmp.length;
                for (int i = 0; i < length; i++) {
                    dpy = tmp[i];
                    temp = MiracastDisplay.create(50001, dpy);
                    dpy.getDeviceAddress();
                    temp.disconnect();
                    temp.setDisplayName(dpy.getDeviceName());
                    newDevList.add(temp);
                }
            }
            Iterator i;
            MiracastDisplay item;
            // Info elements are merged into each new device before any comparison or report, so
            // the name and capabilities sent with an update already include them.
            for (i = newDevList.iterator(); i.hasNext(); miraCastEngine.addExtraInfoToDevice(item)) {
                item = (MiracastDisplay) i.next();
            }
            logger.info("MiraCastEngine", "tmp length=" + tmp.length + ", newDevList size=" + newDevList.size()
                    + ", oldDevList size=" + miraCastEngine.deviceList.size());

            // Up updates reach callbacks only while this is true; down updates always go out.
            boolean isWifiDisPlayScan = miraCastEngine.isWifiDisplayScanning();
            logger.debug("MiraCastEngine", "is wifi display scanning: " + isWifiDisPlayScan);

            // Devices whose isConnected is false are collected here and are never reported up or
            // kept in the list.
            ArrayList<MiracastDisplay> invalidDevList = new ArrayList(5);
            // Case 1, every display gone: each old device is reported down and the list is
            // emptied.
            if (newDevList.size() == 0 && miraCastEngine.deviceList.size() != 0) {
                for (Iterator<MiracastDisplay> iterator = miraCastEngine.deviceList.iterator(); iterator
                        .hasNext(); ) {
                    MiracastDisplay oldDevice = iterator.next();
                    miraCastEngine.notifyDevUpdate(oldDevice,
                            HwMiracastStateCallback.EDevUpdateType.EDEV_UPDATE_TYPE_DOWN, isWifiDisPlayScan);
                }
                miraCastEngine.deviceList.clear();
                return;
            }

            // Case 2, first devices after an empty list: the pending flush timeout is cancelled
            // because a flush notice is sent right away, then each ready device is reported up and
            // only ready devices are kept.
            if (newDevList.size() != 0 && miraCastEngine.deviceList.size() == 0) {
                miraCastEngine.deviceHandler.removeMessages(3);
                miraCastEngine.stateNotifier.notifyDeviceListFlush(true);

                Iterator iterator2 = newDevList.iterator();
                while (iterator2.hasNext()) {
                    MiracastDisplay newDevice = (MiracastDisplay) iterator2.next();
                    if (!newDevice.isConnected()) {
                        logger.info("MiraCastEngine",
                                "unavailable device " + HwReflectUtil.maskLastTwo(newDevice.getMacAddress()));
                        invalidDevList.add(newDevice);
                    } else {
                        logger.info("MiraCastEngine",
                                "newDevice name = " + HwReflectUtil.maskLastTwo(newDevice.port));
                        miraCastEngine.notifyDevUpdate(newDevice,
                                HwMiracastStateCallback.EDevUpdateType.EDEV_UPDATE_TYPE_UP, isWifiDisPlayScan);
                    }
                }
                miraCastEngine.deviceList.addAll(newDevList);
                miraCastEngine.deviceList.removeAll(invalidDevList);
            } else {
                // Case 3, both lists non-empty or both empty: every ready new device that equals
                // an old one is removed from deviceList, so the entries left there are exactly the
                // devices that disappeared.
                Iterator newDev = newDevList.iterator();
                while (newDev.hasNext()) {
                    MiracastDisplay newDevice = (MiracastDisplay) newDev.next();
                    if (!newDevice.isConnected()) {
                        logger.info("MiraCastEngine",
                                "unavailable device " + HwReflectUtil.maskLastTwo(newDevice.getMacAddress()));
                        invalidDevList.add(newDevice);
                    } else {
                        Iterator oldDev = miraCastEngine.deviceList.iterator();
                        while (true) {
                            if (oldDev.hasNext()) {
                                MiracastDisplay oldDevice = (MiracastDisplay) oldDev.next();
                                if (!newDevice.equals(oldDevice)) {
                                    continue;
                                }
                                miraCastEngine.deviceList.remove(oldDevice);
                                logger.info("MiraCastEngine",
                                        "same device " + HwReflectUtil.maskLastTwo(newDevice.getMacAddress()));
                                break;
                            }
                            break;
                        }
                    }
                }
                // Each old device still in the list disappeared from this scan and is reported
                // down.
                newDev = miraCastEngine.deviceList.iterator();
                while (newDev.hasNext()) {
                    MiracastDisplay oldDevice = (MiracastDisplay) newDev.next();
                    logger.info("MiraCastEngine",
                            "remove device " + HwReflectUtil.maskLastTwo(oldDevice.getMacAddress()));
                    miraCastEngine.notifyDevUpdate(oldDevice,
                            HwMiracastStateCallback.EDevUpdateType.EDEV_UPDATE_TYPE_DOWN, isWifiDisPlayScan);
                }

                // Every ready new device is reported up again, even one already known, and the
                // ready set replaces the list. Example: old {A, B}, new {A ready, C ready, D not
                // ready}: B goes down, A and C go up, D is dropped, and deviceList becomes {A, C}.
                newDevList.removeAll(invalidDevList);
                newDev = newDevList.iterator();
                while (newDev.hasNext()) {
                    MiracastDisplay newDevice = (MiracastDisplay) newDev.next();
                    logger.info("MiraCastEngine",
                            "update device " + HwReflectUtil.maskLastTwo(newDevice.getMacAddress()));
                    miraCastEngine.notifyDevUpdate(newDevice,
                            HwMiracastStateCallback.EDevUpdateType.EDEV_UPDATE_TYPE_UP, isWifiDisPlayScan);
                }

                miraCastEngine.deviceList.clear();
                miraCastEngine.deviceList.addAll(newDevList);
                return;
            }
        }
    }

    static void requestPeerList(MiraCastEngine manager) {
        // Uses the channel created in init, so this needs init first; the peer list is delivered
        // to PeersAvailableListener.
        manager.wifiP2pManager.requestPeers(manager.p2pChannel, new PeersAvailableListener(manager));
    }

    static void unregisterSettingsObserver(MiraCastEngine manager) {
        // Does nothing when no observer was ever created; context must already be set.
        if (manager.settingsObserver != null) {
            manager.context.getContentResolver().unregisterContentObserver(manager.settingsObserver);
        }

    }

    /**
     * Undoes handleDisplayState's forced projection mode: drops the observer and sets
     * selected-proj-mode back to 1.
     */
    private void resetCastMode() {
        unregisterSettingsObserver(this);
        Settings.Secure.putInt(this.context.getContentResolver(), "selected-proj-mode", 1);
        castModeChanged = false;
    }

    /**
     * Returns false unless both frequencies are known (above 0) and differ. Two different 5 GHz
     * frequencies conflict, as do two different 2.4 GHz ones; P2P on 5 GHz with Wi-Fi on 2.4 GHz
     * conflicts only when WifiEngine reports no RSDB support, and other mixes do not. Examples:
     * 2437 and 2462 give true; P2P 5745 with Wi-Fi 2437 gives true without RSDB and false with it;
     * P2P 2437 with Wi-Fi 5180 gives false.
     */
    static boolean isWifiChannelConflict(MiraCastEngine manager) {
        if (manager.p2pFrequency > 0 && manager.wifiFrequency > 0 && manager.p2pFrequency != manager.wifiFrequency) {
            if (!WifiEngine.isFiveGhzFrequency(manager.p2pFrequency) || !WifiEngine
                    .isFiveGhzFrequency(manager.wifiFrequency)) {
                if (manager.p2pFrequency < P2P_FREQENCY_MIN || manager.p2pFrequency > P2P_FREQENCY_MAX
                        || manager.wifiFrequency < P2P_FREQENCY_MIN || manager.wifiFrequency > P2P_FREQENCY_MAX) {
                    if (!WifiEngine.isRsdbSupported() && WifiEngine.isFiveGhzFrequency(manager.p2pFrequency)) {
                        if (manager.wifiFrequency < P2P_FREQENCY_MIN || manager.wifiFrequency > P2P_FREQENCY_MAX) {
                            return false;
                        } else {
                            return true;
                        }
                    } else {
                        return false;
                    }
                } else {
                    return true;
                }
            } else {
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Opens the device list activity with the recorded device id and caller so the user can pick
     * the device again, then clears the reconnection state so each setReconnectionInfo leads to at
     * most one launch. NetworkStateReceiver calls it on a P2P net state 3 event.
     */
    static void startDeviceActivity(MiraCastEngine manager) {
        if (!manager.reconnectPending || TextUtils.isEmpty(manager.reconnectDeviceId)) {
            return;
        }
        logger.info("MiraCastEngine", "startDeviceActivity in");
        Intent intent = new Intent(manager.context, DeviceListActivity.class);
        intent.putExtra("com.hihonor.zenravik.extra.EXTRA_RECONNECTION_DEVICE", manager.reconnectDeviceId);
        intent.putExtra("com.hihonor.android.airsharing.DEVICE_SELECTOR_CALLER", manager.deviceSelectorCaller);
        intent.addFlags(268435456);
        manager.context.startActivity(intent);
        manager.reconnectPending = false;
        manager.reconnectDeviceId = "";
        manager.deviceSelectorCaller = "";
    }

    /**
     * Parses display data of the form KEY=value;KEY=value. Keys match ignoring case, but values
     * such as PLAYING must match exactly. Example: "MSDP_SERVER_PORT=5000;STATE_CHANGED=PLAYING"
     * stores port 5000, sends event 3300 and notifies cast state 3001. Several branches use
     * eventSender and projectionSession, which init sets.
     */
    static void parseDisplayData(MiraCastEngine manager, String displayData) {
        int indexOfEqual;
        String getStr;
        if (displayData == null) {
            logger.error("MiraCastEngine", "input data string is empty");
            return;
        }
        for (String str : displayData.split(";")) {
            indexOfEqual = str.indexOf("=");
            // A segment without '=' or ending in '=' stops parsing of every later segment, so in
            // "A=;REMOTE_IP=x" nothing is read. An empty input splits into one empty segment and
            // stops the same way.
            if (indexOfEqual < 0 || indexOfEqual >= str.length() - 1) {
                logger.error("MiraCastEngine", "euqalIndex is out of bound, equalIndex is " + indexOfEqual);
                return;
            }
            getStr = str.substring(0, indexOfEqual);
            if (getStr.equalsIgnoreCase("MSDP_SERVER_PORT")) {
                String msdpServerPort = str.substring(indexOfEqual + 1);
                try {
                    manager.msdpServerPort = Integer.parseInt(msdpServerPort);
                    logger.info("MiraCastEngine", "successfully obtained the msdp server port");
                } catch (NumberFormatException e) {
                    logger.error("MiraCastEngine", "fail to get msdp server port");
                    // A non-numeric port resets the field to -1, and the MSDP_PORT event is still
                    // sent so listeners learn the port changed.
                    manager.msdpServerPort = -1;
                }
                manager.stateNotifier.onEventUpdate(3300, "MSDP_PORT");
            } else if (getStr.equalsIgnoreCase("REMOTE_IP")) {
                manager.remoteIp = str.substring(indexOfEqual + 1);
                logger.info("MiraCastEngine", "successfully obtained the remote device ip");
            } else if (getStr.equalsIgnoreCase("STATE_CHANGED")) {
                String mode = str.substring(indexOfEqual + 1);
                logger.debug("MiraCastEngine", "miracast state is " + mode);
                if ("PLAYING".equals(mode)) {
                    UtilTools.notifyCastState(manager.context, 3001);
                } else if ("STOPPED".equals(mode) || "PAUSED".equals(mode)) {
                    UtilTools.notifyCastState(manager.context, 3002);
                } else {
                    logger.warn("MiraCastEngine", "invalid mode");
                }
            } else if (getStr.equalsIgnoreCase("KEEP_ALIVE_TIME_OUT")) {
                // The event is sent before the value is parsed, so it goes out even when the value
                // is not a number. The value is in milliseconds and reported in whole seconds by
                // integer division: 4500 reports 4.
                String timeInterval = str.substring(indexOfEqual + 1);
                String errorStr = String.format("{\"IsHwTv\":\"%s\",\"TimeInterval\":\"%s\"}",
                        Boolean.valueOf(manager.projectionSession.isSpecialDevice()), timeInterval);
                manager.eventSender.sendEvent(manager.projectionSession.getDeviceName(), 4, errorStr);
                try {
                    boolean isHwTv = manager.projectionSession.isSpecialDevice();
                    manager.eventReporter.reportKeepAlive((int) (Long.parseLong(timeInterval) / 1000L), isHwTv);
                } catch (NumberFormatException e) {
                    logger.error("MiraCastEngine",
                            "SINK_EXCEPTION_VTP_DFX NumberFormatException, exceptionCode =" + timeInterval);
                }
                logger.info("MiraCastEngine", "KEEP_ALIVE_TIME_OUT=" + timeInterval);
            } else if (getStr.equalsIgnoreCase("RECEIVE_TEARDOWN")) {
                String tearDown = str.substring(indexOfEqual + 1);
                manager.receiveTearDown = "true".equals(tearDown);
                logger.info("MiraCastEngine", "hasReceiveTearDown=" + manager.receiveTearDown);
            } else if (getStr.equalsIgnoreCase("VTP_BUFF_OVER_CONGESTION")) {
                String evtStr = str.substring(indexOfEqual + 1);
                manager.eventSender.sendEvent(manager.projectionSession.getDeviceName(), 6, evtStr);
            } else if (getStr.equalsIgnoreCase("SINK_EXCEPTION_VTP_DFX")) {
                String sinkExceptionVtpDfx = str.substring(indexOfEqual + 1);
                // 44 is the comma character; the value has the form code,detail. Example:
                // "12,buffer" sends event 12 with detail "buffer". A non-numeric code is logged
                // and the event goes out with -1; a value without a comma sends nothing.
                int indexOfComma = sinkExceptionVtpDfx.indexOf(44);
                int exceptionCode = -1;
                if (indexOfComma == -1) {
                    logger.error("MiraCastEngine",
                            "sinkExceptionVtpDfx don't contain comma, sinkExceptionVtpDfx =" + sinkExceptionVtpDfx);
                } else {
                    try {
                        exceptionCode = Integer.parseInt(sinkExceptionVtpDfx.substring(0, indexOfComma));
                    } catch (NumberFormatException e2) {
                        logger.error("MiraCastEngine", "SINK_EXCEPTION_VTP_DFX NumberFormatException, exceptionCode ="
                                + sinkExceptionVtpDfx.substring(0, indexOfComma));
                    }
                    String messageDetail = sinkExceptionVtpDfx.substring(indexOfComma + 1);
                    manager.eventSender.sendEvent(manager.projectionSession.getDeviceName(), exceptionCode,
                            messageDetail);
                }
            } else {
                logger.warn("MiraCastEngine", "invalid key is " + getStr);
            }
        }
    }

    /**
     * Reads the info element bytes from the intent, parses them with VeltaNoTool and keeps the map
     * under its address value, replacing any earlier map for that address. Empty data, or a map
     * that is empty or has no address, is only logged.
     */
    static void onHwExtendInfo(MiraCastEngine manager, Intent intent) {
        byte[] ieData;
        logger.info("MiraCastEngine", "receive hw device info");
        try {
            ieData = intent.getByteArrayExtra(HW_EXINFO);
        } catch (ArrayIndexOutOfBoundsException ex) {
            logger.error("MiraCastEngine", "in recHwExtendInfo, exist ArrayIndexOutOfBoundsException");
            ieData = null;
        }
        if (ieData != null && ieData.length != 0) {
            Map extraInfoMap = VeltaNoTool.parseHwDeviceInfo(ieData);
            if (!extraInfoMap.isEmpty() && extraInfoMap.get("address") != null) {
                manager.extraInfoMap.put((String) extraInfoMap.get("address"), extraInfoMap);
            } else {
                logger.error("MiraCastEngine", "parse hw IE info error");
            }
        } else {
            logger.info("MiraCastEngine", "ie info in intent is null");
        }
    }

    /**
     * Marks casting as started and replays the cached status through handleDisplayState, so a
     * connected display is now reported as CONNECTED rather than WAITING_CONFIRM or
     * RTSP_CONNECTING. The receiver calls it only while castState is 0.
     */
    static void onCastingBroadcast(MiraCastEngine manager) {
        WifiDisplayStatus status = manager.wifiDisplayStatus;
        manager.castState = 1;
        if (status != null) {
            manager.handleDisplayState(status);
        }
    }

    /**
     * A failure reason is stored only when the broadcast carries one, while the UIBC capability is
     * overwritten by every broadcast and becomes 0 when absent. A status whose raw object is null
     * is ignored beyond that.
     */
    static void onWifiDisplayStatusChanged(MiraCastEngine engine, Intent intent) {
        int reason = CastUtils.getIntExtraSafe(intent, "android.hardware.display.extra.WIFI_DISPLAY_CONN_FAILED_REASON", -1);
        if (reason != -1) {
            engine.connectionFailedReason = reason;
            logger.debug("MiraCastEngine", "onReceive, connectionFailedReason=" + reason);
        }
        engine.uibcCapability = CastUtils.getIntExtraSafe(intent, "com.hihonor.hardware.display.action.WIFI_DISPLAY_UIBC_INFO", 0);
        logger.info("MiraCastEngine", "onReceive, uibcCap=" + engine.uibcCapability);
        Parcelable p = intent.getParcelableExtra(ReflectDisplayManager.getDisplayManagerStringField("EXTRA_WIFI_DISPLAY_STATUS"));
        WifiDisplayStatus wfdData = new WifiDisplayStatus(p);
        if (wfdData.getRawStatus() == null) {
            logger.info("MiraCastEngine", "status is null");
        } else {
            engine.wifiDisplayStatus = wfdData;
            logger.debug("MiraCastEngine", "ACTION_WIFI_DISPLAY_STATUS_CHANGED " + wfdData.getState() + ", mCurActiveDevState = " + engine.lastDisplayState);

            // Only a change of state is handled, so repeated broadcasts of one state do not repeat
            // callbacks.
            if (engine.lastDisplayState != wfdData.getState()) {
                engine.handleDisplayState(wfdData);
            }
            // Without a pending scan each broadcast just queues a list rebuild. The first
            // broadcast after a scan start instead pushes the flush timeout 1.5 s out and, when no
            // display is active, asks the P2P framework for peers rather than rebuilding.
            if (!engine.scanPending) {
                engine.deviceHandler.sendEmptyMessage(1);
            } else {
                engine.deviceHandler.removeMessages(3);
                engine.deviceHandler.sendEmptyMessageDelayed(3, 1500L);
                if (wfdData.getActiveDisplay().getDisplay() == null) {
                    engine.deviceHandler.sendEmptyMessage(2);
                } else {
                    engine.deviceHandler.sendEmptyMessage(1);
                }
                engine.scanPending = false;
            }
        }
    }

    /**
     * Looks up info by the lowercased device id: first in the broadcast map, then in the database
     * cache. With no info, empty info, or info lacking key 0x02, the device is left unchanged. A
     * null device is ignored.
     */
    private void addExtraInfoToDevice(MiracastDisplay device) {
        if (device == null) {
            return;
        }

        Map extraInfo;
        String deviceId = device.getDeviceId().toLowerCase(Locale.ENGLISH);
        if (this.extraInfoMap != null && this.extraInfoMap.containsKey(deviceId)) {
            extraInfo = (Map) this.extraInfoMap.get(deviceId);
        } else {
            // The database is read only while the cache has not been loaded; once loaded, the same
            // cache serves every later device.
            if (this.ieCache == null) {
                synchronized (this.ieCacheLock) {
                    logger.debug("MiraCastEngine", "start read hwIE from database");
                    this.ieCache = DataBaseManager.getInstance(this.context).readIeRecords();
                    logger.debug("MiraCastEngine", "read hwIE finish, cachePool size" + this.ieCache.size());
                }
            }
            if (this.ieCache != null && this.ieCache.containsKey(deviceId)) {
                logger.info("MiraCastEngine", "read IE map from db");
                extraInfo = (Map) this.ieCache.get(deviceId);
            } else {
                extraInfo = new HashMap();
            }
        }
        if (extraInfo == null || extraInfo.isEmpty()) {
            return;
        }
        // IE key 0x02 holds the device id, 0x42 the capability bits as a hex string
        if (TextUtils.isEmpty((CharSequence) extraInfo.get("0x02"))) {
            logger.error("MiraCastEngine", "the extraInfoMap doesn't contain Device id");
            return;
        }
        // The device name becomes the IE device id, or hwTvUdid in its own casing when the two
        // match ignoring case; the device type is then set to 2.
        String ieDeviceId = device.name = (String) extraInfo.get("0x02");
        if (!TextUtils.isEmpty(this.hwTvUdid) && this.hwTvUdid.equalsIgnoreCase(ieDeviceId)) {
            device.name = this.hwTvUdid;
        }
        device.deviceType = 2;
        // Example: "41" parses to 65, which adds capabilities 2048 and 8. An absent or non-hex
        // value throws NumberFormatException, which is only logged, so the name and type changes
        // above still stand.
        try {
            addCapabilityToMiracastDisplay(device, Integer.parseInt((String) extraInfo.get("0x42"), BASE_VALUE));
        } catch (NumberFormatException ex) {
            logger.error("MiraCastEngine", "ieCapability parse exception, value is "
                    + (String) extraInfo.get("0x42"));
        }
    }

    /**
     * Builds a fresh MiracastDisplay from the active display and carries the pending failure
     * reason in its capability field; the reason is reset to -1 so it is reported once only.
     */
    private void notifyConnStateChange(int connectionState, WifiDisplayWrapper activeDisplay) {
        MiracastDisplay tempDev = MiracastDisplay.create(50000, activeDisplay);
        activeDisplay.getDeviceAddress();
        tempDev.disconnect();
        tempDev.setDisplayName(activeDisplay.getDeviceName());
        tempDev.setCapability(this.connectionFailedReason);
        this.connectionFailedReason = -1;

        HwMiracastStateCallback.EMiracastStatus state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;

        if (connectionState == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_NOT_CONNECTED")) {
            state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
        } else if (connectionState == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTING")) {
            state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING;
        } else if (connectionState == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTED")) {
            if (this.customizedDeviceConnecting) {
                if (this.castState == 0) {
                    state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_WAITING_CONFIRM;
                } else {
                    state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
                }
            } else {
                if (this.castState == 0 && !activeDisplay.isRemembered()) {
                    state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_RTSP_CONNECTING;
                } else {
                    state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
                }
            }
        }
        logger.info("MiraCastEngine", "notifyConnStateChange, status=" + state + ",curCastState="
                + this.castState);
        if (connectionState == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTED")) {
            // a remembered display that is not casting yet is not reported
            if (this.castState != 0 || !activeDisplay.isRemembered() || this.customizedDeviceConnecting) {
                sendConnStateToAll(tempDev, state);
            }
        } else {
            sendConnStateToAll(tempDev, state);
        }
        // The connection listener is updated even when the callbacks were skipped above.
        updateConnectionState(tempDev, state);
    }

    private void notifyDevUpdate(MiracastDisplay dev, HwMiracastStateCallback.EDevUpdateType updateType,
            boolean isWifiDisPlayScan) {
        // Up updates reach callbacks only while a scan runs, down updates always do, and any other
        // type is only logged.
        if (updateType == HwMiracastStateCallback.EDevUpdateType.EDEV_UPDATE_TYPE_UP) {
            if (isWifiDisPlayScan) {
                this.stateNotifier.notifyDeviceUpdate(dev, updateType);
            }
        } else if (updateType == HwMiracastStateCallback.EDevUpdateType.EDEV_UPDATE_TYPE_DOWN) {
            this.stateNotifier.notifyDeviceUpdate(dev, updateType);
        } else {
            logger.warn("MiraCastEngine", "error state");
        }
    }

    /**
     * On API 19 or higher, reads every display from the cached status through the reflected
     * getDisplays and keeps those whose isAvailable is true; any reflection failure or absent
     * status gives null. On API 17 it uses getAvailableDisplays and returns an empty array on
     * failure or absent status. Other levels give null, which refreshDeviceList treats as nothing
     * to update.
     */
    private WifiDisplayWrapper[] getAvailableDisplays() {
        if (this.sdkVersion >= 19) {
            if (this.wifiDisplayStatus != null && this.wifiDisplayStatus.getRawStatus() != null) {
                WifiDisplayWrapper[] tmp;
                WifiDisplayWrapper[] allDisplays = WifiDisplayWrapper.EMPTY;
                try {
                    Method method = WifiDisplayStatus.getStatusClass().getMethod("getDisplays", new Class[0]);
                    tmp = WifiDisplayWrapper
                            .wrapAll((Object[]) method.invoke(this.wifiDisplayStatus.getRawStatus(), new Object[0]));
                } catch (IllegalArgumentException e2) {
                    logger.warn("MiraCastEngine", "getAvail throw IllegalArgumentException");
                    return null;
                } catch (IllegalAccessException e3) {
                    logger.warn("MiraCastEngine", "getAvail throw IllegalAccessException");
                    return null;
                } catch (InvocationTargetException e4) {
                    logger.warn("MiraCastEngine", "getAvail throw InvocationTargetException");
                    return null;
                } catch (NoSuchMethodException e5) {
                    logger.warn("MiraCastEngine", "getAvail throw NoSuchMethodException");
                    return null;
                }

                List<WifiDisplayWrapper> dpyList = new ArrayList<>(5);
                for (WifiDisplayWrapper items : tmp) {
                    if (items.isAvailable()) {
                        dpyList.add(items);
                    }
                }

                logger.info("MiraCastEngine", "dpyList.size() = " + dpyList.size());
                WifiDisplayWrapper[] dpyarray = new WifiDisplayWrapper[dpyList.size()];
                dpyList.toArray(dpyarray);
                return dpyarray;
            } else {
                return null;
            }
        } else if (this.sdkVersion == 17) {
            WifiDisplayWrapper[] allDisplays = WifiDisplayWrapper.EMPTY;
            if (this.wifiDisplayStatus != null && this.wifiDisplayStatus.getRawStatus() != null) {
                try {
                    Method method = WifiDisplayStatus.getStatusClass().getMethod("getAvailableDisplays", new Class[0]);
                    allDisplays = WifiDisplayWrapper
                            .wrapAll((Object[]) method.invoke(this.wifiDisplayStatus.getRawStatus(), new Object[0]));
                } catch (IllegalArgumentException e2) {
                    logger.warn("MiraCastEngine", "getAvail throw IllegalArgumentException");
                } catch (InvocationTargetException e3) {
                    logger.warn("MiraCastEngine", "getAvail throw InvocationTargetException");
                } catch (NoSuchMethodException e4) {
                    logger.warn("MiraCastEngine", "getAvail throw NoSuchMethodException");
                } catch (IllegalAccessException e5) {
                    logger.warn("MiraCastEngine", "getAvail throw IllegalAccessException");
                }
            }
            return allDisplays;
        } else {
            return null;
        }
    }

    /**
     * Connecting and connected states are reported and remember the active display; a
     * not-connected state reports the disconnect and resets the per-connection state. Any other
     * state value is ignored and leaves lastDisplayState unchanged, so a repeat of it is handled
     * again.
     */
    private void handleDisplayState(WifiDisplayStatus wfdData) {
        WifiDisplayWrapper dpyTemp;
        if ((wfdData.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTING"))
                || (wfdData.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTED"))) {
            dpyTemp = wfdData.getActiveDisplay();
            notifyConnStateChange(wfdData.getState(), dpyTemp);
            this.currentDisplay = wfdData.getActiveDisplay();
            lastDisplayState = wfdData.getState();
            // While connecting for the listed media packages, projection mode is forced to 0
            // unless it is already 0, and castModeChanged records that so a later disconnect or
            // deInit restores 1. The observer is registered each time the mode is forced.
            if (wfdData.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTING")) {
                logger.info("MiraCastEngine", "setCastMode enter." + this.castingPackage);
                if (this.castingPackage != null && (CastUtils.moviePackageName.equalsIgnoreCase(this.castingPackage)
                        || "com.hihonor.photos".equalsIgnoreCase(this.castingPackage)
                        || "com.hihonor.photos".equalsIgnoreCase(this.castingPackage)
                        || "com.android.mediacenter".equalsIgnoreCase(this.castingPackage)
                        || CastUtils.musicPackageName.equalsIgnoreCase(this.castingPackage))) {
                    int currentMode = Settings.Secure.getInt(this.context.getContentResolver(),
                            "selected-proj-mode", 1);
                    logger.info("MiraCastEngine", "current mode is" + currentMode);
                    if (currentMode != 0) {
                        Settings.Secure.putInt(this.context.getContentResolver(), "selected-proj-mode", 0);
                        castModeChanged = true;
                        if (settingsObserver == null) {
                            settingsObserver = new SelectedProjModeObserver(this, new Handler());
                        }
                        this.context.getContentResolver().registerContentObserver(
                                Settings.Secure.getUriFor("selected-proj-mode"), false, settingsObserver);
                    }
                }

            }
        } else if (wfdData.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_NOT_CONNECTED")) {
            // The disconnect is reported for the last active display when known, else for the
            // device given to connectSpecMiraDevice, which is then forgotten. Within this branch
            // the state is always not connected, so that device is reported as DISCONNECTED.
            if (this.currentDisplay != null && this.currentDisplay.getDisplay() != null) {
                notifyConnStateChange(wfdData.getState(), this.currentDisplay);
            } else if (this.currentDevice != null) {
                MiracastDisplay device = this.currentDevice;
                int connectionState = wfdData.getState();
                HwMiracastStateCallback.EMiracastStatus state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
                device.setCapability(connectionFailedReason);
                connectionFailedReason = -1;
                if (connectionState == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_NOT_CONNECTED")) {
                    state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
                } else if (connectionState == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTING")) {
                    state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING;
                } else if (connectionState == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTED")) {
                    state = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
                }
                sendConnStateToAll(device, state);
                updateConnectionState(device, state);
                currentDevice = null;
            }
            // Per-connection state is reset so the next connection starts with casting not begun,
            // not customized, no conflict reset sent and no UIBC prompt shown.
            this.currentDisplay = null;
            lastDisplayState = wfdData.getState();
            castState = 0;
            customizedDeviceConnecting = false;
            synchronized (this.uibcLock) {
                this.netStatePopped = false;
            }
            logger.info("MiraCastEngine", "resetCastMode enter.");
            // castingPackage is cleared here only when the mode had been forced.
            if (this.castModeChanged) {
                logger.info("MiraCastEngine", "resetCastMode to destop mode.");
                resetCastMode();
                castingPackage = null;
            }
            uibcDialogShown = false;
            hwTvUdid = null;
        }
    }

    private void updateConnectionState(MiracastDisplay device,
            HwMiracastStateCallback.EMiracastStatus state) {
        // A repeat of the last status is dropped before anything else, including the listener.
        if (state == this.miracastStatus) {
            return;
        }
        addExtraInfoToDevice(device);
        // In scene 16 the status drives DLNA-over-P2P start and stop instead of the listener;
        // hasError is true when the link ends without having reached CONNECTED while a requested
        // device is known. A disconnect returns the scene to 1.
        if (projectionScene == 16) {
            if (state == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED) {
                stateNotifier.notifyStartDlnaOverP2p();
            } else if (state == HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED) {
                boolean hasError = miracastStatus != HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED
                        && currentDevice != null;
                stateNotifier.notifyStopDlnaOverP2p(hasError);
                projectionScene = 1;
            } else {
                logger.debug("MiraCastEngine", "processConnectForDlnaOverP2p now status is " + state);
            }
            miracastStatus = state;
            return;
        } else {
            miracastStatus = state;
        }

        ConnectionState.EStatus connectionState = ConnectionState.EStatus.DISCONNECTED;
        // WAITING_CONFIRM, CONNECTING and RTSP_CONNECTING all map to CONNECTING for the listener.
        switch (state) {
            case EMIRACAST_WAITING_CONFIRM:
            case EMIRACAST_STATUS_CONNECTING:
                connectionState = ConnectionState.EStatus.CONNECTING;
                break;
            case EMIRACAST_STATUS_RTSP_CONNECTING:
                connectionState = ConnectionState.EStatus.CONNECTING;
                break;
            case EMIRACAST_STATUS_CONNECTED:
                connectionState = ConnectionState.EStatus.CONNECTED;
                break;
            case EMIRACAST_STATUS_DISCONNECTED:
                connectionState = ConnectionState.EStatus.DISCONNECTED;
                break;
            default:
                logger.warn("MiraCastEngine", "invalid miracast state " + state);
        }
        // The listener is called inside the lock, which keeps addDevConnStateListener and
        // removeDevConnStateListener from swapping it during a report.
        synchronized (this.connectionStateLock) {
            logger.debug("MiraCastEngine", "updateCurrentConnectionState, currentState = " + connectionState.toString());
            ConnectionState device2 = new ConnectionState(device.getDisplayName(), EProjectionMode.MIRROR,
                    EProjectionProtocol.MIRACAST, connectionState);
            if (this.connectionStateListener != null) {
                this.connectionStateListener.onConnectionStateChanged(device2);
            }
        }
    }

    private void sendConnStateToAll(MiracastDisplay connectingDevice, HwMiracastStateCallback.EMiracastStatus state) {
        logger.info("MiraCastEngine", "sendConnStateToAll method in");
        // Merges info elements first, so callbacks see the IE device name and capabilities.
        addExtraInfoToDevice(connectingDevice);
        this.stateNotifier.notifyStatusChanged(connectingDevice, state);
    }

    /**
     * Calls a static method looked up by name with the P2P channel from init; each connect path
     * calls it first. Failures are logged and the connect goes on regardless.
     */
    private void disableP2pRandomMac() {
        logger.info("MiraCastEngine", "disable p2p random mac.");
        try {
            Class cls = Class.forName("com.hihonor.android.net.wifi.p2p.WifiP2pManagerCommonEx");
            Method method = cls.getMethod("disableP2pRandomMac", new Class[] {
                    WifiP2pManager.Channel.class
            });
            method.invoke(null, new Object[] {this.p2pChannel});
        } catch (IllegalArgumentException e) {
            logger.error("MiraCastEngine", "IllegalArgumentException");
        } catch (ClassNotFoundException e1) {
            logger.error("MiraCastEngine", "ClassNotFoundException.");
        } catch (NoSuchMethodException e2) {
            logger.error("MiraCastEngine", "NoSuchMethodException");
        } catch (IllegalAccessException e3) {
            logger.error("MiraCastEngine", "IllegalAccessException");
        } catch (InvocationTargetException e4) {
            logger.error("MiraCastEngine", "InvocationTargetException");
        } catch (SecurityException e5) {
            logger.error("MiraCastEngine", "SecurityException");
        }
    }

    /**
     * Records the caller and the id of the current display, falling back to the requested device;
     * if neither is known the id keeps its previous value, and startDeviceActivity skips an empty
     * one.
     */
    public void setReconnectionInfo(String deviceSelectorCaller) {
        this.reconnectPending = true;
        this.deviceSelectorCaller = deviceSelectorCaller;
        if (this.currentDisplay != null && this.currentDisplay.getDisplay() != null) {
            this.reconnectDeviceId = this.currentDisplay.getDeviceAddress();
        } else if (this.currentDevice != null) {
            this.reconnectDeviceId = this.currentDevice.getDeviceId();
        }
    }

    /**
     * Stores the id as given, null included; the log line shows only whether it is already
     * lowercase, not the id itself.
     */
    public void setHwTvUdid(String udid) {
        if (udid != null) {
            logger.info("MiraCastEngine", "set hw tv UDID:" + udid.toLowerCase(Locale.ENGLISH).equals(udid));
            this.hwTvUdid = udid;
            return;
        }
        this.hwTvUdid = udid;
    }

    public void resetUibcUse() {
        this.uibcUse = 0;
    }

    /**
     * Does nothing unless init ran. Turns the wifi display setting off, restores a forced
     * projection mode, unregisters the receivers and drops every state callback; clearing
     * hasInited lets a later init register everything again.
     */
    public void deInit() {
        logger.info("MiraCastEngine", "MiracastEngine deInit in hasInited = " + hasInited);
        if (!hasInited) {
            return;
        } else {
            setWifiDisplayEnable(false);
            if (this.castModeChanged) {
                resetCastMode();
            }
            if (this.deviceReceiver != null) {
                this.context.unregisterReceiver(this.deviceReceiver);
                this.deviceReceiver = null;
            }
            if (this.uibcUseReceiver != null) {
                this.context.unregisterReceiver(this.uibcUseReceiver);
                this.uibcUseReceiver = null;
            }
            hasInited = false;
            this.stateNotifier.clearStateCallbacks();
            logger.info("MiraCastEngine", "unregisterRecv in");
            // The network receiver lives on the LocalBroadcastManager, so it is unregistered there
            // rather than on the context.
            this.broadcastRegistry.unregisterReceiver(this.networkReceiver);
            return;
        }
    }

    /**
     * Marks the disconnect as user-requested, so the following P2P drop is not reported as
     * unexpected and isConnectable turns true. The display is disconnected only when one is
     * active; currentDevice and castingPackage are cleared first, so the not-connected report
     * relies only on the last active display.
     */
    public void disconnectMiraDevice() {
        WifiDisplayStatus status = this.displayManager.getWifiDisplayStatus();
        if (status.getRawStatus() == null) {
            logger.warn("MiraCastEngine", "wifiDisplayStatus is null");
            return;
        }
        hasDisconnDevice = true;
        hasReportP2pDisconn = false;
        WifiDisplayWrapper curActiveDisplay = status.getActiveDisplay();
        if (curActiveDisplay.getDisplay() != null) {
            currentDevice = null;
            castingPackage = null;
            logger.info("MiraCastEngine", "disconnectMiraDevice " + curActiveDisplay.getDeviceName());
            this.displayManager.disconnectWifiDisplay();
        }
    }

    public void addStateCallback(HwMiracastStateCallback callback) {
        this.stateNotifier.addStateCallback(callback);
    }

    public void removeStateCallback(HwMiracastStateCallback callback) {
        this.stateNotifier.removeStateCallback(callback);
    }

    /**
     * Removes the P2P group through a newly initialized channel; true means the request was
     * issued, not that it succeeded. When p2pDisconnectFailed is set, this call skips the attempt
     * and clears the flag, so the next call tries again.
     */
    public boolean disconnectP2PConnection() {
        WifiP2pManager wifiP2pManager = (WifiP2pManager) this.context.getSystemService("wifip2p");
        if (wifiP2pManager == null) {
            logger.info("MiraCastEngine", "disconnectP2PConnection: wifiP2pManager is null");
            return false;
        } else if (this.p2pDisconnectFailed) {
            logger.info("MiraCastEngine", "disconnect P2P Connection failed once, stop trying");
            this.p2pDisconnectFailed = false;
            return false;
        } else {
            WifiP2pManager.Channel channel = wifiP2pManager.initialize(this.context, this.context.getMainLooper(), null);
            wifiP2pManager.removeGroup(channel, new DisconnectListener(this, channel));
            return true;
        }
    }

    /**
     * Connects by name with parameters built from the IE hex string; a null name does nothing.
     * customizedDeviceConnecting is set only when the reflective call returns normally, while
     * castingPackage is recorded in every case.
     */
    public void connectCustomizedDevice(String wifiName, String ieHexStr, String pkgName) {
        if (wifiName == null) {
            return;
        }
        receiveTearDown = false;
        hasDisconnDevice = false;
        hasReportP2pDisconn = false;
        logger.info("MiraCastEngine", "connectCustomizedDevice in");
        try {
            HwWifiDisplayParametersEx params = new HwWifiDisplayParametersEx(ieHexStr, 8);
            Method disMethod = Class.forName("com.hihonor.android.hardware.display.DisplayManagerEx")
                    .getMethod("connectWifiDisplay", new Class[] {
                            String.class, HwWifiDisplayParametersEx.class
                    });
            disableP2pRandomMac();
            disMethod.invoke(null, new Object[] {wifiName, params});
            customizedDeviceConnecting = true;
        } catch (IllegalArgumentException e1) {
            logger.error("MiraCastEngine", "IllegalArgumentException");
        } catch (ClassNotFoundException e2) {
            logger.error("MiraCastEngine", "ClassNotFoundException.");
        } catch (NoSuchMethodException e3) {
            logger.error("MiraCastEngine", "NoSuchMethodException");
        } catch (IllegalAccessException e4) {
            logger.error("MiraCastEngine", "IllegalAccessException");
        } catch (InvocationTargetException e5) {
            logger.error("MiraCastEngine", "InvocationTargetException");
        }
        castingPackage = pkgName;
    }

    /**
     * Resets the disconnect flags, queues the device's broadcast info for recording when it
     * differs from the cached copy, then connects according to the scene.
     */
    public void connectSpecMiraDevice(MiracastDisplay device, String pkgName, int scene) {
        logger.info("MiraCastEngine", "connectSpecMiraDevice in, isWifiDisplayEnabled=" + isWifiDisplayEnabled());

        if (device == null) {
            logger.warn("MiraCastEngine", "connectSpecMiraDevice dev is null");
            return;
        }
        receiveTearDown = false;
        hasDisconnDevice = false;
        hasReportP2pDisconn = false;
        String deviceId = device.getDeviceId();
        // The broadcast map is keyed by lowercase address, so the id is lowercased; a null id
        // looks up null and nothing is recorded.
        Map extraInfo = (Map) this.extraInfoMap.get(deviceId == null ? null : deviceId.toLowerCase(Locale.ENGLISH));
        logger.info("MiraCastEngine", "recordIE");
        if (extraInfo == null || extraInfo.isEmpty() || extraInfo.get("address") == null) {
            logger.error("MiraCastEngine", "recordIE error: the format of ie is wrong");
        } else if (this.ieCache != null) {
            if (extraInfo.equals(this.ieCache.get(extraInfo.get("address")))) {
                logger.info("MiraCastEngine", "extraInfo exist in IE pools");
            } else {
                // Recording runs on the shared task executor, off the calling thread.
                TaskExecutor.getInstance().execute(new DispatchTask(this, extraInfo, 1));
            }
        }
        logger.debug("MiraCastEngine", "connectSpecMiraDevice in, projectionScene = " + scene);
        // Scenes outside 1 to 31 fall back to 1; 0 and 32 both become 1.
        if (scene <= 0 || scene >= 32) {
            logger.warn("MiraCastEngine", "projectionScene is out of scope, projectionScene = " + scene);
            scene = 1;
        }
        // Scenes other than 1 connect through the static connectWifiDisplay with the scene in the
        // parameters. currentDevice is set before the attempt, so a failed call still leaves it as
        // the disconnect and reconnection fallback.
        if (scene != 1) {
            projectionScene = scene;
            currentDevice = device;
            castingPackage = pkgName;
            String devName = device.getDeviceId();
            if (devName != null) {
                receiveTearDown = false;
                hasDisconnDevice = false;
                hasReportP2pDisconn = false;
                logger.debug("MiraCastEngine", "connectWifiDisplay in, projectionScene = " + scene);
                if (scene <= 0 || scene >= 32) {
                    logger.warn("MiraCastEngine", "projectionScene is out of scope, projectionScene = " + scene);
                    scene = 1;
                }
                try {
                    HwWifiDisplayParametersEx params = new HwWifiDisplayParametersEx(scene);
                    Method disMethod = Class.forName("com.hihonor.android.hardware.display.DisplayManagerEx")
                            .getMethod("connectWifiDisplay", new Class[] {String.class, HwWifiDisplayParametersEx.class});
                    disableP2pRandomMac();
                    disMethod.invoke(null, new Object[] {devName, params});
                    castingPackage = pkgName;
                } catch (IllegalArgumentException e) {
                    logger.error("MiraCastEngine", "IllegalArgumentException");
                } catch (ClassNotFoundException e2) {
                    logger.error("MiraCastEngine", "ClassNotFoundException.");
                } catch (NoSuchMethodException e3) {
                    logger.error("MiraCastEngine", "NoSuchMethodException");
                } catch (IllegalAccessException e4) {
                    logger.error("MiraCastEngine", "IllegalAccessException");
                } catch (InvocationTargetException e5) {
                    logger.error("MiraCastEngine", "InvocationTargetException");
                }
            }
        } else {
            // Scene 1: when a fresh status is unavailable but a cached one exists, it connects
            // without checking the active display; otherwise it connects only when no display is
            // active and the device is ready.
            if (displayManager.getWifiDisplayStatus().getRawStatus() == null) {
                if (this.wifiDisplayStatus != null && this.wifiDisplayStatus.getRawStatus() != null) {
                    disableP2pRandomMac();
                    this.displayManager.connectWifiDisplay(device.getDeviceId());
                    currentDevice = device;
                    castingPackage = pkgName;
                    return;
                }
            }
            logger.info("MiraCastEngine",
                    "connectSpecMiraDevice in, DisplayMgr.getWifiDisplayStatus().getActiveDisplay()="
                    + this.displayManager.getWifiDisplayStatus().getActiveDisplay() + ", dev.isReadyConnect()="
                    + device.isConnected());
            if (this.displayManager.getWifiDisplayStatus().getActiveDisplay().getDisplay() == null
                    && device.isConnected()) {
                disableP2pRandomMac();
                this.displayManager.connectWifiDisplay(device.getDeviceId());
                currentDevice = device;
                castingPackage = pkgName;
            } else {
                logger.error("MiraCastEngine", "IllegalArgumentException false out");
            }
        }
    }

    /**
     * Runs once until deInit. Takes the application context, creates the display managers, P2P
     * channel and receivers, turns the wifi display setting on when it is off, and seeds the
     * connection state from the current status.
     */
    public void init(Context context, PlayerSourceManager session) {
        if (hasInited) {
            return;
        }
        logger.info("MiraCastEngine", "MiracastEngine init in");
        hasInited = true;
        this.context = context.getApplicationContext();
        projectionSession = session;
        eventSender = EventSender.getInstance(this.context);
        displayManager = new ReflectDisplayManager(this.context.getSystemService("display"));
        synchronized (this.scanLock) {
            scanDisplayManager = new ReflectDisplayManager(this.context.getSystemService("display"));
        }
        wifiManager = (WifiManager) this.context.getSystemService("wifi");
        wifiP2pManager = (WifiP2pManager) this.context.getSystemService("wifip2p");
        // A channel from an earlier init is closed before the new one replaces it.
        if (p2pChannel != null) {
            p2pChannel.close();
        }
        p2pChannel = wifiP2pManager.initialize(this.context, this.context.getMainLooper(), null);
        broadcastRegistry = LocalBroadcastManager.getInstance(this.context);
        if (!isWifiDisplayEnabled()) {
            Log.i("MiraCastEngine", "before setWifiDisplayEnable().");
            setWifiDisplayEnable(true);
        }
        // One receiver handles four actions; three of them are registered with a permission the
        // broadcasting side must hold.
        if (deviceReceiver == null) {
            deviceReceiver = new WifiDisplayReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(ReflectDisplayManager.getDisplayManagerStringField("ACTION_WIFI_DISPLAY_STATUS_CHANGED"));
            this.context.registerReceiver(deviceReceiver, filter, 2);
            IntentFilter castingFilter = new IntentFilter();
            castingFilter.addAction("com.hihonor.hardware.display.action.WIFI_DISPLAY_CASTING");
            this.context.registerReceiver(deviceReceiver, castingFilter,
                    "com.hihonor.wfd.permission.ACCESS_WIFI_DISPLAY_CASTING", null, 2);
            IntentFilter exInfoFilter = new IntentFilter();
            exInfoFilter.addAction(HW_P2P_EXINFO_BROADCAST);
            this.context.registerReceiver(deviceReceiver, exInfoFilter,
                    "com.hihonor.wfd.permission.ACCESS_HW_P2P_WFD", null, 2);
            IntentFilter displayDataFilter = new IntentFilter();
            displayDataFilter.addAction("com.hihonor.hardware.display.action.DISPLAY_DATA");
            this.context.registerReceiver(deviceReceiver, displayDataFilter,
                    "com.hihonor.wfd.permission.ACCESS_WIFI_DISPLAY_CASTING", null, 2);
        }
        if (uibcUseReceiver == null) {
            uibcUseReceiver = new UibcUseReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("com.hihonor.hardware.display.action.WIFI_DISPLAY_UIBC_USE_INFO");
            this.context.registerReceiver(uibcUseReceiver, filter,
                    "com.hihonor.wfd.permission.ACCESS_WIFI_DISPLAY_UIBC", null, 2);
        }
        logger.info("MiraCastEngine", "registerRecv in");
        // A new network receiver is created on every init; deInit unregisters it.
        networkReceiver = new NetworkStateReceiver();
        IntentFilter netFilter = new IntentFilter();
        netFilter.addAction(GROUP_NET_TYPE_CHANGED_ACTION);
        broadcastRegistry.registerReceiver(networkReceiver, netFilter);
        // If a display is already active, a listener set through addDevConnStateListener before
        // init gets its current state at once; one added later does not.
        wifiDisplayStatus = displayManager.getWifiDisplayStatus();
        if (wifiDisplayStatus.getRawStatus() != null) {
            lastDisplayState = wifiDisplayStatus.getState();
            currentDisplay = wifiDisplayStatus.getActiveDisplay();
            if (currentDisplay != null && currentDisplay.getDisplay() != null) {
                ConnectionState.EStatus status = ConnectionState.EStatus.DISCONNECTED;
                if (wifiDisplayStatus.getState() != WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_NOT_CONNECTED")) {
                    if (wifiDisplayStatus.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTING")) {
                        status = ConnectionState.EStatus.CONNECTING;
                    } else if (wifiDisplayStatus.getState()
                            == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTED")) {
                        status = ConnectionState.EStatus.CONNECTED;
                    }
                }
                WifiDisplayWrapper activeDisplay = currentDisplay;
                MiracastDisplay device = MiracastDisplay.create(50000, activeDisplay);
                activeDisplay.getDeviceAddress();
                device.disconnect();
                device.setDisplayName(activeDisplay.getDeviceName());
                addExtraInfoToDevice(device);
                synchronized (this.connectionStateLock) {
                    ConnectionState state = new ConnectionState(device.getDisplayName(), EProjectionMode.MIRROR,
                            EProjectionProtocol.MIRACAST, status);
                    if (this.connectionStateListener != null) {
                        this.connectionStateListener.onConnectionStateChanged(state);
                    }
                }
            }
        }
        // Looked up on the context passed in; the result is 0 when the style is not found.
        alertDialogTheme = context.getResources()
                .getIdentifier("androidhnext:style/Theme.Magic.Dialog.Alert", null, null);
        logger.info("MiraCastEngine", "MiracastEngine init out");
    }

    /**
     * Compares the device id with the active display's address by exact, case-sensitive equality;
     * no status or no active display gives false.
     */
    public boolean isSpecMiraDeviceActive(MiracastDisplay dev) {
        WifiDisplayStatus status = this.displayManager.getWifiDisplayStatus();
        if (status.getRawStatus() == null) {
            logger.warn("MiraCastEngine", "status invalid");
            return false;
        }
        WifiDisplayWrapper curActiveDisplay = status.getActiveDisplay();
        if (curActiveDisplay.getDisplay() == null) {
            logger.warn("MiraCastEngine", "display invalid");
            return false;
        }
        if (dev.getDeviceId().equals(curActiveDisplay.getDeviceAddress())) {
            logger.info("MiraCastEngine", "isSpecMiraDeviceActive true");
            return true;
        } else {
            logger.info("MiraCastEngine", "isSpecMiraDeviceActive false");
            return false;
        }
    }

    public String getCastingPackage() {
        return this.castingPackage;
    }

    /**
     * Only one listener is kept, so a new one replaces the old.
     */
    public void addDevConnStateListener(PlayerSourceManager.ConnectionStateListener listener) {
        synchronized (this.connectionStateLock) {
            this.connectionStateListener = listener;
        }
    }

    public void removeDevConnStateListener() {
        synchronized (this.connectionStateLock) {
            this.connectionStateListener = null;
        }
    }

    /**
     * Reads the cached status rather than the display manager, so it reflects the last broadcast
     * or init.
     */
    public boolean isWifiDisplayScanning() {
        return this.wifiDisplayStatus != null && this.wifiDisplayStatus.getRawStatus() != null && this.wifiDisplayStatus
                .getScanState() == WifiDisplayStatus.getStatusConstant("SCAN_STATE_SCANNING");
    }

    /**
     * Does nothing on TV devices, and nothing before init because there is no context yet.
     */
    @TargetApi(17)
    public void setWifiDisplayEnable(boolean enable) {
        if (UtilTools.isTvDevice()) {
            return;
        }
        if (this.context != null) {
            logger.info("MiraCastEngine", "before setWifiDisplayEnable(). isEnabled= " + enable);
            Settings.Global.putInt(this.context.getContentResolver(), ReflectTools.getWifiDisplayOnSetting(),
                    enable ? 1 : 0);
        }
    }

    public void startScan() {
        // The start time is recorded under scanLock so stopScan can measure the duration.
        synchronized (this.scanLock) {
            this.scanStarted = true;
            scanStartTime = System.currentTimeMillis();
        }
        // API 17 calls scanWifiDisplays. API 19 or higher first stops every outstanding scan so
        // scanCountNumber returns to 0, registers the listener, then starts one scan and sets
        // scanPending. API 18 only records the start and arms the timeout.
        if (this.sdkVersion == 17) {
            logger.info("MiraCastEngine", "mira start");
            try {
                Method method = ReflectDisplayManager.getDisplayManagerClass().getMethod("scanWifiDisplays",
                        new Class[0]);
                method.invoke(this.displayManager.getDisplayManagerInstance(), new Object[0]);
            } catch (IllegalArgumentException e) {
                logger.error("MiraCastEngine", "IllegalArgumentException");
            } catch (InvocationTargetException e2) {
                logger.error("MiraCastEngine", "InvocationTargetException");
            } catch (NoSuchMethodException e3) {
                logger.error("MiraCastEngine", "NoSuchMethodException");
            } catch (IllegalAccessException e4) {
                logger.error("MiraCastEngine", "IllegalAccessException");
            }

        } else if (this.sdkVersion >= 19) {
            try {
                synchronized (this.scanLock) {
                    logger.info("MiraCastEngine",
                            "call start wifidisplay Scan, mDisplayScanCount=" + scanCountNumber);
                    while (scanCountNumber > 0) {
                        Method method = ReflectDisplayManager.getDisplayManagerClass().getMethod("stopWifiDisplayScan",
                                new Class[0]);
                        method.invoke(this.scanDisplayManager.getDisplayManagerInstance(), new Object[0]);
                        scanCountNumber--;
                    }
                    logger.info("MiraCastEngine", "call start wifidisplay Scan, go registerDisplayListener");
                    Method method1 = ReflectDisplayManager.getDisplayManagerClass().getMethod("registerDisplayListener",
                            new Class[] {
                                    DisplayManager.DisplayListener.class, Handler.class
                            });
                    method1.invoke(this.scanDisplayManager.getDisplayManagerInstance(), displayListener, null);
                    scanListenerRegistered = true;
                    Method method2 = ReflectDisplayManager.getDisplayManagerClass().getMethod("startWifiDisplayScan",
                            new Class[0]);
                    method2.invoke(this.scanDisplayManager.getDisplayManagerInstance(), new Object[0]);
                    scanCountNumber++;
                    this.scanPending = true;
                }
            } catch (IllegalArgumentException e5) {
                logger.warn("MiraCastEngine", "startScan throw IllegalArgumentException");
            } catch (IllegalAccessException e6) {
                logger.warn("MiraCastEngine", "startScan throw IllegalAccessException");
            } catch (InvocationTargetException e7) {
                logger.warn("MiraCastEngine", "startScan throw InvocationTargetException");
            } catch (NoSuchMethodException e8) {
                logger.warn("MiraCastEngine", "startScan throw NoSuchMethodException");
            }

        }
        // The 120 s timeout is re-armed on each call, so repeated starts push the automatic stop
        // further out.
        this.scanTimeoutHandler.removeMessages(2);
        this.scanTimeoutHandler.sendEmptyMessageDelayed(2, 120000L);
    }

    /**
     * Like the API 19 path of startScan, but starts through the static DisplayManagerEx method
     * with channel 20000 and without an API level check. A failure before the start leaves
     * scanCountNumber unchanged while scanStarted stays set.
     */
    public void startScanWithChannelId() {
        try {
            synchronized (this.scanLock) {
                this.scanStarted = true;
                scanStartTime = System.currentTimeMillis();
                logger.info("MiraCastEngine", "startScanWithChannelId in, channelId=" + 20000
                        + ", mDisplayScanCount=" + scanCountNumber);
                while (scanCountNumber > 0) {
                    Method method = ReflectDisplayManager.getDisplayManagerClass().getMethod("stopWifiDisplayScan",
                            new Class[0]);
                    method.invoke(this.scanDisplayManager.getDisplayManagerInstance(), new Object[0]);
                    scanCountNumber--;
                }
                logger.info("MiraCastEngine", "startScanWithChannelId in, go registerDisplayListener");
                Method method1 = ReflectDisplayManager.getDisplayManagerClass().getMethod("registerDisplayListener",
                        new Class[] {
                                DisplayManager.DisplayListener.class, Handler.class
                        });
                method1.invoke(this.scanDisplayManager.getDisplayManagerInstance(), displayListener, null);
                scanListenerRegistered = true;
                Class cls = Class.forName("com.hihonor.android.hardware.display.DisplayManagerEx");
                Method method2 = cls.getMethod("startWifiDisplayScan", new Class[] {
                        int.class
                });
                method2.invoke(null, new Object[] {20000});
                this.scanCountNumber++;
                this.scanPending = true;
            }
        } catch (IllegalArgumentException e) {
            logger.error("MiraCastEngine", "IllegalArgumentException");
        } catch (ClassNotFoundException e2) {
            logger.error("MiraCastEngine", "ClassNotFoundException.");
        } catch (NoSuchMethodException e3) {
            logger.error("MiraCastEngine", "NoSuchMethodException");
        } catch (IllegalAccessException e4) {
            logger.error("MiraCastEngine", "IllegalAccessException");
        } catch (InvocationTargetException e5) {
            logger.error("MiraCastEngine", "InvocationTargetException");
        }
        scanTimeoutHandler.removeMessages(2);
        scanTimeoutHandler.sendEmptyMessageDelayed(2, 120000L);
    }

    public void stopScan() {
        WifiP2pManager p2pManager;
        WifiP2pManager.Channel channel;
        boolean wasScanning;
        int scanTime = 0;
        // The scan duration is reported once per started scan: success when displays are
        // available, a timeout event when none were found after more than 90 s. Example: stopping
        // after 100 s with no displays reports 100000 ms as a timeout, while after 60 s nothing is
        // reported.
        synchronized (this.scanLock) {
            wasScanning = this.scanStarted;
            if (wasScanning) {
                this.scanStarted = false;
                scanTime = (int) (System.currentTimeMillis() - scanStartTime);
            }
        }
        if (wasScanning) {
            WifiDisplayWrapper[] availableDisplays = getAvailableDisplays();
            if (availableDisplays == null || availableDisplays.length == 0) {
                logger.debug("MiraCastEngine", "haven't found device untill stopScan, scanTime = " + scanTime);
                if (scanTime > 90000) {
                    logger.debug("MiraCastEngine",
                            "exceed MIRACASTSCAN_MIN_TIME_MS:" + 90000 + ", scanTime = " + scanTime);
                    this.eventReporter.reportScanTimeout(scanTime);
                }
            } else {
                this.eventReporter.reportScanSuccess(scanTime);
                logger.debug("MiraCastEngine",
                        "stopScan scanTime = " + scanTime + ", the number of found devices is " + availableDisplays.length);
            }
        }
        // The timeout message is cancelled first so it cannot call stopScan again.
        this.scanTimeoutHandler.removeMessages(2);
        if (this.sdkVersion >= 19) {
            synchronized (this.scanLock) {
                while (this.scanCountNumber > 0) {
                    try {
                        logger.info("MiraCastEngine", "call stop wifidisplay Scan");
                        Method method = ReflectDisplayManager.getDisplayManagerClass().getMethod("stopWifiDisplayScan",
                                new Class[0]);
                        method.invoke(this.scanDisplayManager.getDisplayManagerInstance(), new Object[0]);
                        if (this.scanListenerRegistered) {
                            logger.info("MiraCastEngine", "call unregisterDisplayListener");
                            Method method1 = ReflectDisplayManager.getDisplayManagerClass().getMethod(
                                    "unregisterDisplayListener", new Class[] {
                                            DisplayManager.DisplayListener.class
                                    });
                            method1.invoke(this.scanDisplayManager.getDisplayManagerInstance(), displayListener);
                            this.scanListenerRegistered = false;
                        }
                    } catch (IllegalArgumentException e2) {
                        logger.error("MiraCastEngine", "stopScan throw IllegalArgumentException");
                        continue;
                    } catch (IllegalAccessException e3) {
                        logger.error("MiraCastEngine", "stopScan throw IllegalAccessException");
                        continue;
                    } catch (InvocationTargetException e4) {
                        logger.error("MiraCastEngine", "stopScan throw InvocationTargetException");
                        continue;
                    } catch (NoSuchMethodException e5) {
                        logger.error("MiraCastEngine", "stopScan throw NoSuchMethodException");
                        continue;
                    } finally {
                        this.scanCountNumber--;
                    }
                    // retries only after a failed attempt; one successful stop ends the call
                    return;
                }
            }
        } else if (this.sdkVersion == 17
                && (p2pManager = (WifiP2pManager) this.context.getSystemService("wifip2p")) != null && (channel = p2pManager
                .initialize(this.context, this.context.getMainLooper(), null)) != null) {
            // On API 17, peer discovery is stopped on a newly initialized channel with no result
            // listener.
            p2pManager.stopPeerDiscovery(channel, null);
        }

    }

    /**
     * True before any connect and after a user disconnect; false from a connect call until
     * disconnectMiraDevice.
     */
    public boolean isConnectable() {
        return this.hasDisconnDevice;
    }

    /**
     * Queries the live status and, as a side effect, stores the active display in currentDisplay,
     * which later disconnect reports and setReconnectionInfo use. Returns null when nothing is
     * active.
     */
    public MiracastDisplay getActiveMiracastDevice() {
        WifiDisplayWrapper activeDisplay = this.displayManager.getWifiDisplayStatus().getActiveDisplay();
        if (activeDisplay.getDisplay() != null) {
            MiracastDisplay tempDev = MiracastDisplay.create(50000, activeDisplay);
            activeDisplay.getDeviceAddress();
            tempDev.disconnect();
            tempDev.setDisplayName(activeDisplay.getDeviceName());
            addExtraInfoToDevice(tempDev);
            this.currentDisplay = activeDisplay;
            logger.info("MiraCastEngine", "getActiveMiracastDevice finish");
            return tempDev;
        }
        return null;
    }

    public void pause() {
        logger.info("MiraCastEngine", "miracast start pause");
        this.displayManager.pauseWifiDisplay();
    }

    public void resume() {
        logger.info("MiraCastEngine", "miracast start resume");
        this.displayManager.resumeWifiDisplay();
    }

    public Context getContext() {
        return this.context;
    }

    public int getUibcCapability() {
        return this.uibcCapability;
    }

    /**
     * Matches with isSameDevice against the last reported devices; null when the list is empty or
     * nothing matches.
     */
    public MiracastDisplay findDevice(MiracastDisplay dev) {
        if (this.deviceList != null && this.deviceList.size() != 0) {
            for (Iterator<MiracastDisplay> devTemp = this.deviceList.iterator(); devTemp.hasNext();) {
                MiracastDisplay tempDev = (MiracastDisplay) devTemp.next();
                if (tempDev.isSameDevice(dev)) {
                    return tempDev;
                }
            }
        }
        return null;
    }

    /**
     * -1 until a display-data broadcast supplies a port.
     */
    public int getMsdpServerPort() {
        logger.info("MiraCastEngine", "require to get msdp server port");
        return this.msdpServerPort;
    }

    public String getRemoteIp() {
        return this.remoteIp;
    }

    public int getP2pFrequency() {
        return this.p2pFrequency;
    }

    /**
     * Queries the display manager live rather than the cached status; before init, or for an
     * unrecognized state, it gives DISCONNECTED.
     */
    public HwMiracastStateCallback.EMiracastStatus getMiraDeviceStatus() {
        HwMiracastStateCallback.EMiracastStatus resState = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
        if (this.displayManager == null || this.displayManager.getDisplayManagerInstance() == null) {
            logger.info("MiraCastEngine", "getMiraDeviceStatus in, retun EMIRACAST_STATUS_DISCONNECTED");
        } else {
            WifiDisplayStatus status = this.displayManager.getWifiDisplayStatus();
            if (status.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_NOT_CONNECTED")) {
                resState = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED;
            } else if (status.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTING")) {
                resState = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTING;
            } else if (status.getState() == WifiDisplayStatus.getStatusConstant("DISPLAY_STATE_CONNECTED")) {
                resState = HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED;
            }
            logger.info("MiraCastEngine", "getMiraDeviceStatus in, resState=" + resState);
        }
        return resState;
    }

    private final class WifiDisplayReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Activity is marked even for intents that are then ignored.
            eventReporter.markActivity();
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals(ReflectDisplayManager.getDisplayManagerStringField("ACTION_WIFI_DISPLAY_STATUS_CHANGED"))) {
                onWifiDisplayStatusChanged(MiraCastEngine.this, intent);
            } else if (action.equals("com.hihonor.hardware.display.action.WIFI_DISPLAY_CASTING")) {
                logger.debug("MiraCastEngine", "mCurCastState = " + castState);
                // Casting broadcasts after the first are ignored until a disconnect resets
                // castState.
                if (castState == 0) {
                    onCastingBroadcast(MiraCastEngine.this);
                }
            } else if (action.equals(HW_P2P_EXINFO_BROADCAST)) {
                onHwExtendInfo(MiraCastEngine.this, intent);
            } else if (action.equals("com.hihonor.hardware.display.action.DISPLAY_DATA")) {
                logger.info("MiraCastEngine", "receive display data direct broadcast");
                String displayAddr = CastUtils.getStringExtraSafe(intent,
                        "com.hihonor.zenravik.extra.EXTRA_DISPLAY_DATA");
                parseDisplayData(MiraCastEngine.this, displayAddr);
            }
        }
    }

    /**
     * Tracks the Wi-Fi and P2P links for frequency conflict checks, disconnect reporting and
     * reconnection; net type 2 updates wifiFrequency and net type 4 updates p2pFrequency.
     */
    private final class NetworkStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            int netState;
            int netType;
            eventReporter.markActivity();
            // The whole handler runs under uibcLock, shared with the reset of netStatePopped on
            // disconnect.
            synchronized (uibcLock) {
                String action = null;
                if (intent != null) {
                    action = intent.getAction();
                }
                if (null == intent) {
                    return;
                }
                if (GROUP_NET_TYPE_CHANGED_ACTION.equals(action)) {
                    netState = CastUtils.getIntExtraSafe(intent, "NETWORKMGR_NET_EXTRA_INFO_STATE", -1);
                    netType = CastUtils.getIntExtraSafe(intent, "NET_TYPE", -1);
                    logger.info("MiraCastEngine", "NetworkStateRecv netState = " + netState + " netType =" + netType);
                    // For net state 3, one disconnect event is sent per connection, and only when
                    // no teardown was received and the user did not disconnect.
                    if (3 == netState) {
                        logger.info("MiraCastEngine",
                                "NetworkStateRecv mHasReceiveTearDown = " + receiveTearDown + "; mHasDisconnDevice = " + hasDisconnDevice + "; mHasReportP2pDisconn = " + hasReportP2pDisconn);
                        if (!receiveTearDown && !hasDisconnDevice && !hasReportP2pDisconn) {
                            hasReportP2pDisconn = true;
                            String str = String.format("{\"IsHwTv\":\"%s\"}",
                                    Boolean.valueOf(projectionSession.isSpecialDevice()));
                            eventSender.sendEvent(projectionSession.getDeviceName(), 5, str);
                            eventReporter.reportDisconnect(projectionSession.isSpecialDevice());
                        }
                        // Net state 3 forgets the frequency of the link it names; for net type 4
                        // it also launches the pending reconnection, if any.
                        if (2 == netType) {
                            wifiFrequency = -1;
                        } else if (4 == netType) {
                            p2pFrequency = -1;
                            MiraCastEngine.startDeviceActivity(MiraCastEngine.this);
                        }
                    } else if (1 == netState) {
                        // Net state 1 carries a work frequency, 0 when the extra is absent.
                        int freq = CastUtils.getIntExtraSafe(intent, "NETWORKMGR_NET_EXTRA_INFO_WORK_FREQUENCE", 0);

                        if (2 == netType) {
                            wifiFrequency = freq;
                            // A conflict triggers notifyStateReset at most once per connection.
                            if (isWifiChannelConflict(MiraCastEngine.this) && !netStatePopped) {
                                Log.d("MiraCastEngine", "NetworkStateRecv iNetState pop!");
                                netStatePopped = true;
                                stateNotifier.notifyStateReset();
                            }
                        } else if (4 == netType) {
                            // The P2P frequency is taken only while a display is connecting or
                            // connected; if the Wi-Fi frequency is still unknown it is read from
                            // WifiManager. Example: P2P at 5745 with wifiFrequency -1 fetches the
                            // current Wi-Fi frequency.
                            if (HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED != getMiraDeviceStatus()) {
                                p2pFrequency = freq;
                                if (p2pFrequency > 0 && wifiFrequency < 2412) {
                                    wifiFrequency = wifiManager.getConnectionInfo().getFrequency();
                                }
                            }
                        }
                        // Any net state 1 event cancels a pending reconnection, whatever its net
                        // type.
                        reconnectPending = false;
                        reconnectDeviceId = "";
                        deviceSelectorCaller = "";
                    }
                }
                Log.d("MiraCastEngine", "NetworkStateRecv mWifiFreq: " + wifiFrequency + ", mP2pFreq: " + p2pFrequency);
            }
        }
    }

    /**
     * Shows a UIBC prompt the first time the summed use count reaches 1 or 2 in a connection: a
     * dialog when the UIBC_USE global setting is 0, which is then set to 1, otherwise a toast.
     * Example: increments 1 then 1 give sums 1 then 2, and the second is ignored because the
     * prompt was already shown.
     */
    final class UibcUseReceiver extends BroadcastReceiver {
        /**
         * Kept across broadcasts so a dialog still showing is not stacked with another.
         */
        AlertDialog dialog;

        final MiraCastEngine engine = MiraCastEngine.this;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                return;
            }
            String action = intent.getAction();
            if (action == null) {
                return;
            }
            if (action.equals("com.hihonor.hardware.display.action.WIFI_DISPLAY_UIBC_USE_INFO")) {
                int uibcUseAdd = CastUtils.getIntExtraSafe(intent, "WIFI_DISPLAY_UIBC_USE_INFO", 0);
                uibcUse += uibcUseAdd;
                logger.debug("MiraCastEngine",
                        "UibcUseReceiver, uibcUse = " + uibcUseAdd + ", mUibcUse=" + uibcUse);
                if ((uibcUse == 1 || uibcUse == 2) && !uibcDialogShown) {
                    int uibcSetting = Settings.Global.getInt(context.getContentResolver(),
                            "UIBC_USE", 0);
                    if (uibcSetting == 0) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(context, alertDialogTheme);
                        LayoutInflater inflater = LayoutInflater
                                .from(new ContextThemeWrapper(context, R.style.Theme_Dialog));
                        View dropDownView = inflater.inflate(R.layout.uibc_switch_dialog, null);
                        builder.setView(dropDownView);
                        HwTextView textView = (HwTextView) dropDownView.findViewById(R.id.text_uibc_switch_help);
                        textView.setOnClickListener(new HelpClickListener(this));
                        builder.setPositiveButton(MiraCastEngine.this.context.getString(R.string.uibc_switch_dialog_ok),
                                new DialogClickListener(this));
                        if (dialog == null || !dialog.isShowing()) {
                            dialog = builder.create();
                            dialog.getWindow().setType(2003);
                            // The second setType replaces the window type set by the first.
                            dialog.getWindow().setType(2038);
                            dialog.show();
                        }
                        // The setting is written even when an existing dialog was still showing
                        // and no new one was created.
                        Settings.Global.putInt(context.getContentResolver(), "UIBC_USE",
                                UIBC_PLAYER_MODE);
                    } else {
                        Toast.makeText(MiraCastEngine.this.context,
                                context.getResources().getString(R.string.uibc_switch_help_content),
                                Toast.LENGTH_LONG).show();
                    }
                    uibcDialogShown = true;
                }
            }
        }
    }
}
