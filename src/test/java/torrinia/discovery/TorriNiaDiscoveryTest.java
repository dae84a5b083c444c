/*
 * Tests that TorriNiaDiscovery turns DiscoverServiceStandIn sightings into TorriNiaDevice objects
 * reported through the manager's callback. The test binds the discover service by action and
 * package, starts discovery and idles the main looper so the bind completes. It then adds the same
 * sink twice, first as a BLE sighting and then as a LAN one. Devices arrive on a blocking queue,
 * so each poll waits up to five seconds. The second report must be the same object, now holding
 * both connection entries.
 */
package torrinia.discovery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import app.devicemanager.DiscoverManager;
import device.TorriNiaDevice;

import com.hihonor.android.zenravik.torrinia.TorriNiaManager;
import com.hihonor.hwddmp.discover.Capability;
import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;
import com.hihonor.hwddmp.discover.DiscoverServiceStandIn;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class TorriNiaDiscoveryTest {

    /**
     * Builds one sink sighting in which only the connection type and address vary, so two calls
     * share hash, name and capability.
     */
    private static DeviceInfo sink(ConnectType type, String address) {
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder();
        builder.setDevIdHash("a1b2c3d4e5f60708");
        builder.setDeviceName("Living room::P01");
        builder.setSmartTvType();
        LinkedList<ConnectAddr> addrs = new LinkedList<>();
        // One address of the given type: the hash for BLE or an IP for LAN, each with port 7236.
        addrs.add(new ConnectAddr(type, address, 7236));
        builder.setConnectAddrs(addrs);
        LinkedList<Capability> caps = new LinkedList<>();
        caps.add(Capability.CAST_PLUS);
        builder.setCapabilityList(caps);
        HashMap<Capability, byte[]> custData = new HashMap<>();
        custData.put(Capability.CAST_PLUS, new byte[] {0x28, 0x01});
        builder.setCustDataMap(custData);
        return builder.build();
    }

    /** A sink seen over BLE becomes a device with its name and type; its LAN sighting merges into the same device with address and capability. */
    @Test
    public void reportsSinkAndMergesBleWithLan() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DiscoverServiceStandIn service = new DiscoverServiceStandIn();
        // The intent carries both action and package, so the shadow matches the discovery's bind
        // to this service.
        Intent intent = new Intent(DiscoverManager.SERVICE_ACTION).setPackage(DiscoverManager.SERVICE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(DiscoverManager.SERVICE_PACKAGE, "DiscoverService"), service);
        BlockingQueue<TorriNiaDevice> found = new LinkedBlockingQueue<>();
        TorriNiaManager manager = TorriNiaManager.getInstance();
        manager.setDeviceUpdateCallback(new TorriNiaManager.DeviceUpdateCallback() {
            @Override
            public void onDeviceFound(TorriNiaDevice device) {
                found.add(device);
            }

            @Override
            public void onDeviceLost(TorriNiaDevice device) {
            }
        });

        TorriNiaDiscovery discovery = new TorriNiaDiscovery(app, 0, manager);
        discovery.startDiscovery();
        // Runs the pending bind so the service is connected before sinks are added.
        shadowOf(Looper.getMainLooper()).idle();

        service.addSink(sink(ConnectType.BLE, "a1b2c3d4e5f60708"));
        TorriNiaDevice ble = found.poll(5, TimeUnit.SECONDS);
        // The name keeps only the part before "::".
        assertEquals("Living room", ble.getName());
        // Only bit 0x20 is checked, so the other capability bits are left free.
        assertEquals(0x20, ble.getCapability() & 0x20);
        // The smart-TV type code "9C" is read as hex.
        assertEquals(0x9C, ble.getSubDeviceType());

        service.addSink(sink(ConnectType.LAN, "127.0.0.1"));
        TorriNiaDevice merged = found.poll(5, TimeUnit.SECONDS);
        // The LAN sighting updates the BLE device object instead of reporting a new one.
        assertSame(ble, merged);
        // The LAN address becomes the serial.
        assertEquals("127.0.0.1", merged.getSerial());
        assertEquals(0x20, merged.getCapability() & 0x20);
        // getDeviceInfo keeps one entry per connection type, so both sightings survive the merge.
        assertTrue(merged.getDeviceInfo().containsKey(ConnectType.BLE));
        assertTrue(merged.getDeviceInfo().containsKey(ConnectType.LAN));
        // The name "Living room::P01" carries the product id after "::".
        assertEquals("P01", merged.getDeviceInfo().get(ConnectType.LAN).getProductId());
        discovery.destroy();
    }
}
