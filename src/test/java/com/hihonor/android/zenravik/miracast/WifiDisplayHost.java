package com.hihonor.android.zenravik.miracast;

import android.content.Intent;
import android.hardware.display.DisplayManager;
import android.hardware.display.DisplayManagerGlobal;
import android.hardware.display.WifiDisplay;
import android.hardware.display.WifiDisplayStatus;
import android.net.wifi.p2p.WifiP2pDevice;
import android.net.wifi.p2p.WifiP2pDeviceList;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDisplayManagerGlobal;
import org.robolectric.shadows.ShadowWifiP2pManager;

/**
 * Stand-in for the platform's Wi-Fi Display service, the host behind the hidden DisplayManager
 * calls MiraCastEngine makes (Robolectric's own reports an empty status). It has one sink, lists
 * it while a scan runs, and on a connect to its address moves it through connecting and connected
 * and then sends the firmware's casting broadcast; a disconnect takes it back to not connected.
 * Each status change is broadcast as the platform does; the P2P side (P2pPeers) knows the sink as
 * a peer. Used with {@code @Config(shadows = {WifiDisplayHost.class, WifiDisplayHost.P2pPeers.class})}.
 */
@Implements(value = DisplayManagerGlobal.class, isInAndroidSdk = false)
public class WifiDisplayHost extends ShadowDisplayManagerGlobal {
    static final String SINK_ADDRESS = "02:11:22:33:44:55";

    static final String SINK_NAME = "Living room TV";

    private final WifiDisplay sink = new WifiDisplay(SINK_ADDRESS, SINK_NAME, null, true, true, false);

    private int scanState = WifiDisplayStatus.SCAN_STATE_NOT_SCANNING;

    private int activeState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;

    private WifiDisplay active;

    @Implementation
    @Override
    protected WifiDisplayStatus getWifiDisplayStatus() {
        WifiDisplay[] displays = scanState == WifiDisplayStatus.SCAN_STATE_SCANNING || active != null
                ? new WifiDisplay[] {sink} : new WifiDisplay[0];
        return new WifiDisplayStatus(WifiDisplayStatus.FEATURE_STATE_ON, scanState, activeState, active,
                displays, null);
    }

    @Implementation
    protected void startWifiDisplayScan() {
        scanState = WifiDisplayStatus.SCAN_STATE_SCANNING;
        sendStatus();
    }

    @Implementation
    protected void stopWifiDisplayScan() {
        scanState = WifiDisplayStatus.SCAN_STATE_NOT_SCANNING;
        sendStatus();
    }

    @Implementation
    protected void connectWifiDisplay(String deviceAddress) {
        if (!SINK_ADDRESS.equals(deviceAddress) || active != null) {
            return;
        }
        active = sink;
        activeState = WifiDisplayStatus.DISPLAY_STATE_CONNECTING;
        sendStatus();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (active == sink) {
                activeState = WifiDisplayStatus.DISPLAY_STATE_CONNECTED;
                sendStatus();
                RuntimeEnvironment.getApplication().sendBroadcast(
                        new Intent("com.hihonor.hardware.display.action.WIFI_DISPLAY_CASTING"));
            }
        });
    }

    @Implementation
    protected void disconnectWifiDisplay() {
        if (active == null) {
            return;
        }
        active = null;
        activeState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;
        sendStatus();
    }

    private void sendStatus() {
        Intent intent = new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
        intent.putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, getWifiDisplayStatus());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * The platform's Wi-Fi P2P service as far as the engine asks it: the sink is its one peer.
     */
    @Implements(WifiP2pManager.class)
    public static class P2pPeers extends ShadowWifiP2pManager {
        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            WifiP2pDevice peer = new WifiP2pDevice();
            peer.deviceAddress = SINK_ADDRESS;
            peer.deviceName = SINK_NAME;
            WifiP2pDeviceList peers = new WifiP2pDeviceList();
            peers.update(peer);
            new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(peers));
        }
    }
}
