/*
 * Drives MiraCastEngine through scan, connect and disconnect, with one sink added to
 * WifiDisplayHost and the casting permission granted. The registered callback keeps each device
 * reported as up and every status change. Each engine call is followed by idling the main looper
 * so callbacks posted there run before the asserts. The singleton engine is initialised with the
 * application and a null second argument.
 */
package com.hihonor.android.zenravik.miracast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import host.wifidisplay.WifiDisplayHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MiraCastEngineTest {

    /** A scan lists the host's sink; connecting to it reaches CONNECTED and disconnecting DISCONNECTED. */
    @Test
    public void scansConnectsAndDisconnectsSink() {
        Application app = RuntimeEnvironment.getApplication();
        // The address given here comes back as the found display's device id.
        WifiDisplayHost.addSink("02:11:22:33:44:55", "Living room TV");
        // The permission is granted on the application before init and scanning.
        shadowOf(app).grantPermissions("com.hihonor.wfd.permission.ACCESS_WIFI_DISPLAY_CASTING");
        List<MiracastDisplay> found = new ArrayList<>();
        List<HwMiracastStateCallback.EMiracastStatus> states = new ArrayList<>();
        MiraCastEngine engine = MiraCastEngine.getInstance();
        engine.init(app, null);
        engine.addStateCallback(new HwMiracastStateCallback() {
            @Override
            public void onDeviceListFlush(boolean isDMFlush) {
            }

            @Override
            public void onDeviceUpdate(MiracastDisplay display, EDevUpdateType type) {
                // Only UP updates are kept, so found counts the devices that appeared.
                if (type == EDevUpdateType.EDEV_UPDATE_TYPE_UP) {
                    found.add(display);
                }
            }

            @Override
            public void onStatusChanged(MiracastDisplay display, EMiracastStatus status) {
                states.add(status);
            }

            @Override
            public void onStateReset() {
            }
        });

        engine.startScan();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, found.size());
        MiracastDisplay sink = found.get(0);
        assertEquals("02:11:22:33:44:55", sink.getDeviceId());

        // The package passed on connect is the one getCastingPackage reports afterwards.
        engine.connectSpecMiraDevice(sink, "com.example.caller", 1);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the last status is checked, since other statuses may come before CONNECTED.
        assertEquals(HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_CONNECTED, states.get(states.size() - 1));
        assertEquals("com.example.caller", engine.getCastingPackage());

        engine.disconnectMiraDevice();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(HwMiracastStateCallback.EMiracastStatus.EMIRACAST_STATUS_DISCONNECTED, states.get(states.size() - 1));
    }
}
