// Stand-in for the platform's Wi-Fi Display service and its Wi-Fi P2P peer list, the host behind the hidden
// DisplayManager calls MiraCastEngine makes (Robolectric's own reports an empty status). A run describes the
// sinks nearby (addSink); a scan lists them, a connect to one moves it through connecting and connected and
// then sends the firmware's casting broadcast, a disconnect takes it back to not connected, and pause and
// resume are answered. Each status change is broadcast as the platform does; P2pPeers lists the sinks as
// peers, and P2pChannel lets the channels handed out here close with nothing to release. All are Robolectric
// shadows, set for every run in robolectric.properties.
package host.wifidisplay;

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

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@Implements(value = DisplayManagerGlobal.class, isInAndroidSdk = false)
public class WifiDisplayHost extends ShadowDisplayManagerGlobal {
    private static final List<WifiDisplay> SINKS = new CopyOnWriteArrayList<>();

    private static int scanState = WifiDisplayStatus.SCAN_STATE_NOT_SCANNING;

    private static int activeState = WifiDisplayStatus.DISPLAY_STATE_NOT_CONNECTED;

    private static WifiDisplay active;

    /** Describes a Miracast sink nearby by its P2P address and name. */
    public static void addSink(String address, String name) {
        SINKS.add(new WifiDisplay(address, name, null, true, true, false));
    }

    @Implementation
    @Override
    protected WifiDisplayStatus getWifiDisplayStatus() {
        WifiDisplay[] displays = scanState == WifiDisplayStatus.SCAN_STATE_SCANNING || active != null
                ? SINKS.toArray(new WifiDisplay[0]) : new WifiDisplay[0];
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
        WifiDisplay sink = SINKS.stream().filter(d -> d.getDeviceAddress().equals(deviceAddress)).findFirst().orElse(null);
        if (sink == null || active != null) {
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

    /** No stream runs here, so pausing and resuming the session change nothing but are answered. */
    @Implementation
    protected void pauseWifiDisplay() {
    }

    @Implementation
    protected void resumeWifiDisplay() {
    }

    private void sendStatus() {
        Intent intent = new Intent(DisplayManager.ACTION_WIFI_DISPLAY_STATUS_CHANGED);
        intent.putExtra(DisplayManager.EXTRA_WIFI_DISPLAY_STATUS, getWifiDisplayStatus());
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    /**
     * The platform's Wi-Fi P2P service as far as the engine asks it: the described sinks are its peers, and a
     * network-info request stays unanswered (no P2P group is formed here).
     */
    @Implements(WifiP2pManager.class)
    public static class P2pPeers extends ShadowWifiP2pManager {
        @Implementation
        protected void requestPeers(WifiP2pManager.Channel channel, WifiP2pManager.PeerListListener listener) {
            WifiP2pDeviceList peers = new WifiP2pDeviceList();
            for (WifiDisplay sink : SINKS) {
                WifiP2pDevice peer = new WifiP2pDevice();
                peer.deviceAddress = sink.getDeviceAddress();
                peer.deviceName = sink.getDeviceName();
                peers.update(peer);
            }
            new Handler(Looper.getMainLooper()).post(() -> listener.onPeersAvailable(peers));
        }

        @Implementation
        protected void requestNetworkInfo(WifiP2pManager.Channel channel, WifiP2pManager.NetworkInfoListener listener) {
        }
    }

    /** The P2P channels handed out here hold no connection to the service, so closing one releases nothing. */
    @Implements(WifiP2pManager.Channel.class)
    public static class P2pChannel {
        @Implementation
        protected void close() {
        }
    }
}
