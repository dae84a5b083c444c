/*
 * Tracks Wi-Fi Direct (P2P) state and republishes it as local broadcasts inside the app. init must
 * run first: it fetches the system services, opens the P2P channel and resets the cached flags
 * that the query methods read. getIpAddress2 scans network interfaces and sets p2pConnected and
 * interfaceName, and isAvailable and isEnabled call it before reading that flag. The registered
 * receiver updates networkInfo, connectedOrConnecting and frequency from system P2P broadcasts. It
 * forwards each change as a NETWORKMGR_NET_STATE_ACTIONFLAG intent carrying NET_TYPE and a state
 * code.
 */
package com.hihonor.android.zenravik.netwrokmgr;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.logging.LogMessages;
import app.reflect.ReflectConnectivityManager;

import zenravik.util.CastUtils;
import zenravik.util.Logger;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;
import java.util.Locale;

/**
 * P2p Engine
 */
public final class P2pEngine extends NetworkEngine {
    private static Logger LOG = Logger.getInstance();

    /**
     * Set by init; if init gets a null context, every service field below stays null.
     */
    private Context context = null;

    private WifiP2pManager p2pManager = null;

    private WifiManager wifiManager = null;

    private WifiP2pManager.Channel channel = null;

    /**
     * A new one is created on each registerReceiver call; unregisterReceiver skips the call while
     * this is null.
     */
    private P2pStateReceiver stateReceiver = null;

    private ConnectivityManager connectivityManager = null;

    /**
     * Sends through LocalBroadcastManager, so only receivers inside this app's process get the
     * state intents.
     */
    private LocalBroadcastManager stateNotifier = null;

    /**
     * Group operating frequency from the last connected broadcast that carried a group; reset to 0
     * on disconnect.
     */
    private int frequency = 0;

    /**
     * Written only by getIpAddress2: true when its last scan found a matching P2P address.
     */
    private boolean p2pConnected = false;

    /**
     * Snapshot taken in init, then replaced by the extra of each connection broadcast, so it can
     * become null later.
     */
    private NetworkInfo networkInfo = null;

    /**
     * Cached value, updated by refreshNetworkInfo's asynchronous callback and by connection
     * broadcasts.
     */
    private boolean connectedOrConnecting = false;

    /**
     * Stays null until a scan finds a matching address, and is not cleared when a later scan finds
     * none.
     */
    private String interfaceName = null;

    /**
     * Returns the first non-loopback Wi-Fi Direct address found on an interface whose name
     * contains "p2p", in interface order, and records that interface and sets p2pConnected. Any
     * other outcome, including a SocketException, clears p2pConnected and returns null.
     */
    @Override
    public final String getIpAddress2() {
        try {
            if (NetworkInterface.getNetworkInterfaces() == null) {
                return null;
            }
            for (NetworkInterface networkInterface : Collections
                    .list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().toLowerCase(Locale.ENGLISH).contains("p2p")) {
                    continue;
                }
                for (InetAddress inetAddress : Collections.list(networkInterface.getInetAddresses())) {
                    if (!inetAddress.isLoopbackAddress()) {
                        // Upper-casing leaves dotted IPv4 text unchanged and only alters hex
                        // letters in IPv6 text, which then fails the prefix test anyway.
                        String hostAddress = inetAddress.getHostAddress().toUpperCase(Locale.ENGLISH);
                        // Wi-Fi Direct groups hand out addresses in the 192.168.49.x subnet
                        if (hostAddress.startsWith("192.168.49.")) {
                            p2pConnected = true;
                            interfaceName = networkInterface.getName();
                            LOG.debug("NetWorkMgrEngineWIFIP2P", "interface name " + interfaceName);
                            return hostAddress;
                        }
                    }
                }
            }
        } catch (SocketException e) {
            LOG.info("NetWorkMgrEngineWIFIP2P", "getIpAddress SocketException");
        }
        LOG.info("NetWorkMgrEngineWIFIP2P", "getIpAddress fail");
        p2pConnected = false;
        return null;
    }

    @Override
    public final String getInterfaceName() {
        return interfaceName;
    }

    /**
     * Needs networkInfo, which a connection broadcast without the network-info extra sets to null.
     * The address comes from WifiManager's connection info, not from the P2P interface.
     */
    @Override
    public final String getMacAddress2() {
        if (networkInfo != null && wifiManager != null) {
            String macAddress = wifiManager.getConnectionInfo().getMacAddress();
            return macAddress;
        }
        return null;
    }

    /**
     * Type tag put into NET_TYPE in every broadcast this engine sends.
     */
    @Override
    public final int getType() {
        return 4;
    }

    /**
     * Runs a fresh interface scan on each call, so the answer reflects the interfaces now rather
     * than the last broadcast.
     */
    @Override
    public final boolean isAvailable() {
        getIpAddress2();
        LOG.info("NetWorkMgrEngineWIFIP2P", new StringBuilder("isP2Pconnected").append(p2pConnected).toString());
        return p2pConnected;
    }

    @Override
    public final boolean isConnectedOrConnecting() {
        // Returns the cached flag without querying; refreshNetworkInfo must have run, and its
        // callback must have fired, for the value to be current.
        LOG.warn("NetWorkMgrEngineWIFIP2P", "isNetworkConnectedOrConnecting: " + connectedOrConnecting);
        return connectedOrConnecting;
    }

    /**
     * Maps the scan result onto the same 401/402 codes the receiver broadcasts, so this is true
     * exactly when p2pConnected is set, that is, when a P2P address exists rather than when the
     * P2P radio is on.
     */
    @Override
    public final boolean isEnabled() {
        int isP2pStatus;
        getIpAddress2();
        LOG.info("NetWorkMgrEngineWIFIP2P", "isP2Pconnected : " + p2pConnected);
        if (p2pConnected) {
            isP2pStatus = 401;
        } else {
            isP2pStatus = 402;
        }
        return (401 == isP2pStatus);
    }

    /**
     * Asynchronous: it returns at once and the listener sets connectedOrConnecting later, on the
     * main looper the channel was created with. Needs init to have set p2pManager and channel.
     */
    @Override
    public final void refreshNetworkInfo() {
        LOG.info("NetWorkMgrEngineWIFIP2P", "refreshNetworkConnectionInfo in.");
        p2pManager.requestNetworkInfo(channel, new WifiP2pManager.NetworkInfoListener() {
            @Override
            public final void onNetworkInfoAvailable(NetworkInfo networkInfo) {
                // This parameter shadows the field, so the cached networkInfo is not changed here.
                if (networkInfo.isConnectedOrConnecting()) {
                    LOG.info("NetWorkMgrEngineWIFIP2P", "Network is Connected or Connecting now.");
                    connectedOrConnecting = true;
                } else {
                    LOG.info("NetWorkMgrEngineWIFIP2P", "Network is available now.");
                    connectedOrConnecting = false;
                }
            }
        });
    }

    /**
     * Requires init to have stored a context. Each call makes a new receiver and overwrites
     * stateReceiver, so only the latest one can later be unregistered.
     */
    @Override
    public final void registerReceiver() {
        stateReceiver = new P2pStateReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION);
        filter.addAction(WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION);
        context.registerReceiver(stateReceiver, filter, Context.RECEIVER_EXPORTED);
    }

    @Override
    public final void unregisterReceiver() {
        if (null != stateReceiver) {
            context.unregisterReceiver(stateReceiver);
        }
    }

    /**
     * init
     *
     * @param context
     *            context
     */
    public final void init(Context context) {
        this.context = context;
        if (this.context != null) {
            wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
            p2pManager = (WifiP2pManager) this.context.getSystemService(Context.WIFI_P2P_SERVICE);
            // Passing the main looper puts P2P listener callbacks on the main thread. The null
            // listener means no notice is given if the framework drops the channel.
            channel = p2pManager.initialize(this.context, this.context.getMainLooper(), null);
            connectivityManager = (ConnectivityManager) this.context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            stateNotifier = LocalBroadcastManager.getInstance(this.context);
            // Initial snapshot, so getMacAddress2 can answer before any connection broadcast
            // arrives.
            networkInfo = connectivityManager.getNetworkInfo(ReflectConnectivityManager.getWifiP2pType());
            // Clears the cached flags so a repeated init does not report an earlier session.
            p2pConnected = false;
            connectedOrConnecting = false;
        }
    }

    /**
     * Writes the outer engine's fields directly from whichever thread the context delivers
     * broadcasts on.
     */
    private final class P2pStateReceiver extends BroadcastReceiver {
        P2pStateReceiver() {
        }

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            String action = intent.getAction();
            // P2P on/off change: sends 401 when enabled, otherwise 402.
            if (WifiP2pManager.WIFI_P2P_STATE_CHANGED_ACTION.equals(action)) {
                Intent netStateIntent = new Intent();
                netStateIntent.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
                netStateIntent.putExtra("NET_TYPE", getType());
                // A missing extra yields -1, which is not ENABLED and so reports 402.
                int p2pStatus =
                        CastUtils.getIntExtraSafe(intent, WifiP2pManager.EXTRA_WIFI_STATE, -1);
                if (p2pStatus == WifiP2pManager.WIFI_P2P_STATE_ENABLED) {
                    netStateIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 401);
                } else {
                    netStateIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 402);
                }
                stateNotifier.sendBroadcast(netStateIntent);
            } else if (WifiP2pManager.WIFI_P2P_CONNECTION_CHANGED_ACTION.equals(action)) {
                // Rescans first so p2pConnected and interfaceName match the new connection before
                // listeners are told.
                getIpAddress2();
                // Overwrites the field even with null, after which getMacAddress2 returns null.
                networkInfo = (NetworkInfo) intent.getParcelableExtra(WifiP2pManager.EXTRA_NETWORK_INFO);
                if (networkInfo != null) {
                    connectedOrConnecting = networkInfo.isConnectedOrConnecting();
                    LOG.info("NetWorkMgrEngineWIFIP2P",
                            "NetWorkMgrEngineWIFIP2P " + "mIsConnectedOrConnecting is: "
                                    + connectedOrConnecting);
                }
                Intent netStateIntent = new Intent();
                netStateIntent.setAction("NETWORKMGR_NET_STATE_ACTIONFLAG");
                netStateIntent.putExtra("NET_TYPE", getType());
                // Sends state 1 when connected. Any other case, including a missing network-info
                // extra, sends 3 and resets frequency.
                if ((networkInfo != null) && networkInfo.isConnected()) {
                    netStateIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 1);
                    WifiP2pGroup group =
                            (WifiP2pGroup) intent.getParcelableExtra(WifiP2pManager.EXTRA_WIFI_P2P_GROUP);
                    // If the group extra is missing, frequency keeps its previous value but is not
                    // added to this intent.
                    if (group != null) {
                        frequency = group.getFrequency();
                        LogMessages.debugAppendInt(new StringBuilder("p2p work freq is "), frequency, LOG,
                                "NetWorkMgrEngineWIFIP2P");
                        // Only a positive frequency is attached, so listeners must treat this
                        // extra as optional.
                        if (frequency > 0) {
                            netStateIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_WORK_FREQUENCE", frequency);
                        }
                    }
                } else {
                    frequency = 0;
                    netStateIntent.putExtra("NETWORKMGR_NET_EXTRA_INFO_STATE", 3);
                }
                stateNotifier.sendBroadcast(netStateIntent);
            }
        }
    }
}
