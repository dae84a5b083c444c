package app.devicemanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.hihonor.hwddmp.discover.Capability;
import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;
import com.hihonor.hwddmp.discover.DiscoverServiceStandIn;
import com.hihonor.hwddmp.discover.ExchangeFreq;
import com.hihonor.hwddmp.discover.ExchangeMedium;
import com.hihonor.hwddmp.discover.IDiscoveryCallback;
import com.hihonor.hwddmp.discover.SubscribeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class DiscoverManagerTest {

    /** A sink the discovery service reports reaches the subscriber with its address, type and Cast+ data. */
    @Test
    public void subscriberReceivesSinkFromService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DiscoverServiceStandIn service = new DiscoverServiceStandIn();
        Intent intent = new Intent(DiscoverManager.SERVICE_ACTION).setPackage(DiscoverManager.SERVICE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(DiscoverManager.SERVICE_PACKAGE, "DiscoverService"), service);

        boolean[] connected = new boolean[1];
        DiscoverManager manager = new DiscoverManager(app, new DiscoverManager.DiscoverListener() {
            @Override
            public void onServiceConnected() {
                connected[0] = true;
            }

            @Override
            public void onServiceDisconnected() {
                connected[0] = false;
            }
        });
        manager.bindDiscoverService();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(connected[0]);

        BlockingQueue<DeviceInfo> found = new LinkedBlockingQueue<>();
        SubscribeInfo.SubscribeInfoBuilder builder = new SubscribeInfo.SubscribeInfoBuilder();
        builder.setSubscribeId(0);
        builder.setActiveDiscoverMode();
        builder.setExchangeMedium(ExchangeMedium.COAP);
        builder.setExchangeFreq(ExchangeFreq.SUPER_HIGH);
        builder.setCastPlusCapability();
        manager.startDiscovery(builder.build(), new IDiscoveryCallback.DiscoveryCallbackStub() {
            @Override
            public void onDeviceFound(DeviceInfo deviceInfo) {
                found.add(deviceInfo);
            }

            @Override
            public void onDiscoveryFailed() {
            }
        });

        DeviceInfo.DeviceInfoBuilder sink = new DeviceInfo.DeviceInfoBuilder();
        sink.setDevIdHash("a1b2c3d4e5f60708");
        sink.setDeviceName("Living room::P01");
        sink.setSmartTvType();
        LinkedList<ConnectAddr> addrs = new LinkedList<>();
        addrs.add(new ConnectAddr(ConnectType.LAN, "127.0.0.1", 7236));
        sink.setConnectAddrs(addrs);
        LinkedList<Capability> caps = new LinkedList<>();
        caps.add(Capability.CAST_PLUS);
        sink.setCapabilityList(caps);
        HashMap<Capability, byte[]> custData = new HashMap<>();
        custData.put(Capability.CAST_PLUS, new byte[] {0x28, 0x01});
        sink.setCustDataMap(custData);
        service.addSink(sink.build());

        DeviceInfo info = found.poll(5, TimeUnit.SECONDS);
        assertEquals(sink.build(), info);
        assertEquals("Living room", info.getPublishName());
        assertEquals("P01", info.getProductId());
        assertEquals("9C", info.getDeviceType().getHexCode());
        ConnectAddr addr = info.getConnectAddrs().get(0);
        assertEquals(ConnectType.LAN, addr.getConnectType());
        assertEquals("127.0.0.1", addr.getAddress());
        assertEquals(7236, addr.getPort());
        assertArrayEquals(new byte[] {0x28, 0x01}, info.getCustDataMap().get(Capability.CAST_PLUS));
    }
}
