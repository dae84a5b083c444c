/*
 * Watches the device's Wi-Fi station connection and republishes its changes as local
 * NETWORKMGR_NET_STATE_ACTIONFLAG broadcasts. init must run first to obtain WifiManager,
 * ConnectivityManager and the LocalBroadcastManager, which the query methods and the receiver
 * read. isAvailable is the central test, requiring Wi-Fi enabled and a non-zero IP, and
 * getIpAddress2, getMacAddress2 and the receiver's CONNECTED branch all depend on it.
 * getIpAddress2 also matches the address against wlan interfaces to update interfaceName. Two
 * static helpers test whether a frequency is in the 5 GHz band and ask WifiManagerCommonEx, by
 * reflection, whether RSDB is supported.
 */
package com.hihonor.android.zenravik.netwrokmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.logging.LogMessages;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import com.hihonor.android.net.wifi.WifiManagerCommonEx;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * Wifi Engine
 */
public final class WifiEngine extends NetworkEngine {
    private static Logger LOG = Logger.getInstance();

    private Context context = null;

    private WifiManager wifiManager = null;

    private ConnectivityManager connectivityManager = null;

    private WifiStateReceiver stateReceiver = null;

    /**
     * Read once when the engine is built; isAvailable applies a stricter check below API 21.
     */
    private final int sdkVersion = Build.VERSION.SDK_INT;

    private LocalBroadcastManager stateNotifier = null;

    /**
     * Frequency in MHz from the last CONNECTED broadcast that passed isAvailable; reset to 0 after
     * a disconnect is sent.
     */
    private int frequency = 0;

    /**
     * Default name kept until getIpAddress2 finds a wlan interface holding the current address; it
     * is not reset afterwards.
     */
    private String interfaceName = "wlan0";

    /**
     * is Five Ghz Frequency
     *
     * @param frequency
     *            wifi 频率
     * @return true if the frequency lies in the 5 GHz band
     */
    public static boolean isFiveGhzFrequency(int frequency) {
        // Both bounds are inclusive MHz values: 5170, 5180 and 5825 return true, while 2437, a 2.4
        // GHz channel, returns false.
        return frequency >= 5170 && frequency <= 5825;
    }

    /**
     * Queries the vendor wifi API via reflection for RSDB support.
     */
    public static boolean isRsdbSupported() {
        boolean isSupported = false;
        try {
            // Looking the method up at run time means a device without it logs
            // NoSuchMethodException and returns false.
            Method rsdbStatusForApk = WifiManagerCommonEx.class.getMethod("isRSDBSupported");
            // The receiver is null because the method is invoked as a static one.
            Object stkFeature = rsdbStatusForApk.invoke(null);
            isSupported = ((Boolean) stkFeature).booleanValue();
            LOG.info("NetWorkMgrEngineWIFI", "isRsdbSupported " + isSupported);
        } catch (IllegalArgumentException e) {
            LOG.error("NetWorkMgrEngineWIFI", "isRsdbSupported IllegalArgumentException");
        } catch (InvocationTargetException e) {
            LOG.error("NetWorkMgrEngineWIFI", "isRsdbSupported InvocationTargetException");
        } catch (NoSuchMethodException e) {
            LOG.error("NetWorkMgrEngineWIFI", "isRsdbSupported NoSuchMethodException");
        } catch (IllegalAccessException e) {
            LOG.error("NetWorkMgrEngineWIFI", "isRsdbSupported IllegalAccessException");
        }
        // Every caught exception leaves isSupported at false.
        return isSupported;
    }

    @Override
    public final String getIpAddress2() {
        // Stays null when isAvailable is false, so a disabled or unconnected Wi-Fi yields null.
        String ip = null;
        if (isAvailable()) {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            // The address int is little-endian: lowest byte is the first octet
            ip = new StringBuilder(50).append(ipAddress & 0xff).append(".".charAt(0)).append((ipAddress >> 8) & 0xff)
                    .append(".".charAt(0)).append((ipAddress >> 16) & 0xff).append(".".charAt(0))
                    .append((ipAddress >> 24) & 0xff).toString();
            // The scan only updates interfaceName. ip is returned whether or not a wlan interface
            // matches, and also after a SocketException.
            try {
                // Here null is returned even though ip has already been computed.
                if (NetworkInterface.getNetworkInterfaces() == null) {
                    return null;
                }
                for (NetworkInterface networkInterface : Collections
                        .list(NetworkInterface.getNetworkInterfaces())) {
                    if (!networkInterface.getName().toLowerCase(Locale.ENGLISH).contains("wlan")) {
                        continue;
                    }
                    for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                        if (!inetAddress.isLoopbackAddress()
                                && inetAddress.getHostAddress().equals(ip)) {
                            interfaceName = networkInterface.getName();
                            LOG.debug("NetWorkMgrEngineWIFI", "interface name " + interfaceName);
                            // break leaves only the address loop, so scanning goes on and a later
                            // matching wlan interface overwrites interfaceName.
                            break;
                        }
                    }
                }
            } catch (SocketException e) {
                LOG.info("NetWorkMgrEngineWIFI", "getIpAddress SocketException");
            }
        }
        return ip;
    }

    @Override
    public final String getInterfaceName() {
        return interfaceName;
    }

    @Override
    public final String getMacAddress2() {
        // Returns null whenever isAvailable is false, so a radio that is enabled but has no IP
        // gives no MAC.
        if (isAvailable()) {
            return wifiManager.getConnectionInfo().getMacAddress();
        }
        return null;
    }

    /**
     * Type tag put into NET_TYPE in this engine's broadcasts.
     */
    @Override
    public final int getType() {
        return 2;
    }

    @Override
    public final boolean isAvailable() {
        NetworkInfo networkInfo;
        // False before init, when Wi-Fi is not fully enabled, or when there is no connection info.
        // An IP of 0 means no address is assigned.
        if (wifiManager != null && wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED
                && null != wifiManager.getConnectionInfo()) {
            int ipAddress = wifiManager.getConnectionInfo().getIpAddress();
            networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // Below API 21 a TYPE_WIFI NetworkInfo must also be CONNECTED, though a null one
            // passes. Example: SDK 19 with an IP set and state CONNECTING gives false.
            if (sdkVersion < 21) {
                if (ipAddress != 0
                        && !(null != networkInfo && networkInfo.getState() != NetworkInfo.State.CONNECTED)) {
                    return true;
                } else {
                    LOG.warn("WIFIENGINE", "invalid netMsg, info = " + networkInfo);
                    return false;
                }
            } else if (ipAddress != 0) {
                return true;
            } else {
                LOG.warn("WIFIENGINE", "invalid netMsg");
                return false;
            }
        }
        LOG.warn("WIFIENGINE", "mWifiMgr = " + wifiManager);
        return false;
    }

    @Override
    public final boolean isConnectedOrConnecting() {
        // Connecting state is not tracked for Wi-Fi, and refreshNetworkInfo does nothing.
        return false;
    }

    @Override
    public final boolean isEnabled() {
        boolean isEnabled = false;
        // Needs init, because wifiManager is read here without a null check.
        int wifiApState = wifiManager.getWifiState();
        // Only WIFI_STATE_ENABLED gives true; UNKNOWN and any other value reach default and stay
        // false.
        switch (wifiApState) {
            case WifiManager.WIFI_STATE_DISABLING:
            case WifiManager.WIFI_STATE_DISABLED:
            case WifiManager.WIFI_STATE_ENABLING:
                isEnabled = false;
                break;
            case WifiManager.WIFI_STATE_ENABLED:
                isEnabled = true;
                break;
            default:
        }
        return isEnabled;
    }

    @Override
    public final void refreshNetworkInfo() {
    }

    @Override
    public final void registerReceiver() {
        // Needs a context from init. Each call replaces stateReceiver, so only the newest receiver
        // can be unregistered.
        stateReceiver = new WifiStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
        filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public final void unregisterReceiver() {
        // Call only after registerReceiver, since stateReceiver is null until then.
        context.unregisterReceiver(stateReceiver);
    }

    /**
     * init
     *
     * @param context
     *            context
     */
    public final void init(Context context) {
        this.context = context;
        // With a null context every service stays null, and isAvailable then reports false.
        if (this.context != null) {
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            connectivityManager = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            stateNotifier = LocalBroadcastManager.getInstance(this.context);
        }
    }

    /**
     * Turns system Wi-Fi broadcasts into local ones: network state gives codes 1 and 3, radio
     * state gives 101 and 102.
     */
    private final class WifiStateReceiver extends BroadcastReceiver {
        WifiStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (context == null || intent == null) {
                LOG.info("NetWorkMgrEngineWIFI", "arg0 or intent is null");
                return;
            }
            if (WifiManager.NETWORK_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                Parcelable parcelableExtra = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (parcelableExtra != null) {
                    NetworkInfo networkInfo = (NetworkInfo) parcelableExtra;
                    Intent intent2 = new Intent();
                    intent2.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
                    intent2.putExtra("NET_TYPE", getType());
                    // Only CONNECTED and DISCONNECTED produce a broadcast; intermediate states
                    // such as CONNECTING are ignored.
                    switch (networkInfo.getState()) {
                        case CONNECTED:
                            LOG.info("WIFIENGINE", "CONNECTED");
                            // A CONNECTED event that arrives before an IP is assigned fails
                            // isAvailable and sends nothing, so listeners hear of a connection
                            // only once an address exists.
                            if (isAvailable()) {
                                intent2.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 1);
                                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                                frequency = wifiInfo.getFrequency();
                                LogMessages.debugAppendInt(new StringBuilder("wifiInfo mFreq: "), frequency, LOG,
                                        "NetWorkMgrEngineWIFI");
                                // The frequency extra is optional and is attached only when
                                // positive.
                                if (frequency > 0) {
                                    intent2.putExtra("NETWORKMGR_NET_EXTRA_INFO_WORK_FREQUENCE", frequency);
                                }
                                stateNotifier.sendBroadcast(intent2);
                            } else {
                                LOG.error("NetworkMgr", "isNetworkAlive is false");
                            }
                            break;
                        case DISCONNECTED:
                            LOG.info("WIFIENGINE", "DISCONNECTED");
                            intent2.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 3);
                            stateNotifier.sendBroadcast(intent2);
                            // Reset after sending, so the disconnect intent never carries a
                            // frequency.
                            frequency = 0;
                            break;
                        default:
                    }
                }
            } else if (WifiManager.WIFI_STATE_CHANGED_ACTION.equals(intent.getAction())) {
                // A missing extra yields 0, the value of WIFI_STATE_DISABLING, which reaches
                // default and sends nothing.
                int scanState = CastUtils.getIntExtraSafe(intent, WifiManager.EXTRA_WIFI_STATE, 0);
                Intent intent2 = new Intent();
                intent2.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
                intent2.putExtra("NET_TYPE", getType());
                // ENABLING and DISABLING are not forwarded; only the settled enabled (101) or
                // disabled (102) state is.
                switch (scanState) {
                    case WifiManager.WIFI_STATE_ENABLED:
                        LOG.info("WIFIENGINE", "WIFI_STATE_ENABLED");
                        intent2.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 101);
                        stateNotifier.sendBroadcast(intent2);
                        break;
                    case WifiManager.WIFI_STATE_DISABLED:
                        LOG.info("WIFIENGINE", "WIFI_STATE_DISABLED");
                        intent2.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 102);
                        stateNotifier.sendBroadcast(intent2);
                        break;
                    default:
                }
            }
        }
    }
}
