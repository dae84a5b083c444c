/*
 * Tests a DeviceManager client against a DeviceManagerServiceStandIn that DmsRegistration binds as
 * the device manager service. Before each test, connect registers that service, connects, idles
 * the main looper so the bind completes, and waits for the ready callback. It then checks that the
 * client is usable and that it watches the service. The tests cover three cases: losing the
 * binding, looking devices up by udid, and mapping error codes to statuses.
 */
package com.hihonor.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Looper;

import com.hihonor.devicemanager.client.DeviceManagerStatus;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {
    private final DeviceManagerServiceStandIn dms = new DeviceManagerServiceStandIn("local-node");
    private final CountDownLatch ready = new CountDownLatch(1);
    private DeviceManager manager;

    @Before
    public void connect() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DmsRegistration.register(app, dms);

        manager = new DeviceManager(app);
        // connect must report that the bind started; its second argument runs once the connection
        // is up and releases the latch awaited below.
        assertTrue(manager.connect(null, ready::countDown));
        // Idling the main looper runs the queued bind callbacks, so ready can count down before
        // the await times out.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ready.await(5, TimeUnit.SECONDS));
        // Connected, the client watches the service for device changes.
        assertTrue(manager.isServiceUsable());
        assertTrue(dms.isWatched());
    }

    @Test
    public void lostServiceFailsLaterCallsAsNotConnected() {
        Application app = RuntimeEnvironment.getApplication();
        // Calling onServiceDisconnected on every connection the shadow application recorded makes
        // the client see the service drop without unbinding.
        for (ServiceConnection connection : shadowOf(app).getBoundServiceConnections()) {
            connection.onServiceDisconnected(new ComponentName(DeviceManagerServiceStandIn.PACKAGE_NAME, "DeviceManagerService"));
        }
        try {
            // After the loss, a call must throw DeviceException carrying SERVICE_NOT_CONNECT;
            // fail() flags a call that returns normally.
            manager.getDefaultDevice();
            fail();
        } catch (DeviceException e) {
            assertEquals(ErrorCode.SERVICE_NOT_CONNECT, e.getErrorCode());
        }
    }

    @Test
    public void remoteDeviceIsFoundByUdid() throws Exception {
        dms.addDevice("udid-2", "node-2", "Living room pad", DeviceProductType.Pad);

        assertEquals("Living room pad", manager.getDeviceById("udid-2").getDeviceName());
        assertEquals(DeviceProductType.Pad, manager.getFirstDevice("udid-2").getDeviceProductType());
        // An unknown udid gives null from getFirstDevice rather than an exception.
        assertEquals(null, manager.getFirstDevice("udid-3"));
    }

    @Test
    public void statusIsFoundByItsErrorCode() {
        // getStatus looks a status up by its numeric code, here 12 for IO_EXCEPTION and 13 for
        // JSON_EXCEPTION.
        assertEquals(DeviceManagerStatus.IO_EXCEPTION, DeviceManagerStatus.getStatus(12));
        assertEquals(DeviceManagerStatus.JSON_EXCEPTION, DeviceManagerStatus.getStatus(13));
    }
}
