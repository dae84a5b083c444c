package app.devicemanager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import brarito.ConnectCallback;

import com.hihonor.hwddmp.deviceinfo.BasicInfo;
import com.hihonor.hwddmp.deviceinfo.a_2;
import com.hihonor.hwddmp.discover.ConnectInfo;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;
import com.hihonor.hwddmp.service.DeviceMonitorServiceStandIn;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceManagerTest {

    private static DeviceInfo device(String devIdHash) {
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder();
        builder.setDevIdHash(devIdHash);
        builder.setDeviceName("TV");
        return builder.build();
    }

    /** A sink is verified, its node and node properties are looked up, and the link to it is reported; an unknown device fails verification. */
    @Test
    public void verifiesAndConnectsDescribedSink() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        DeviceMonitorServiceStandIn service = new DeviceMonitorServiceStandIn();
        service.addDevice("a1b2c3d4", "node-7", new JSONObject().put("STVersion", "11.0.0.014"),
                new ConnectInfo(ConnectType.LAN, "127.0.0.1", "127.0.0.1"));
        Intent intent = new Intent(DeviceManager.SERVICE_ACTION).setPackage(DeviceManager.SERVICE_PACKAGE);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(DeviceManager.SERVICE_PACKAGE, "DeviceMonitorService"), service);
        List<String> events = new ArrayList<>();
        DeviceManager manager = new DeviceManager(app, new DeviceManager.ServiceListener() {
            @Override
            public void onServiceConnected() {
                events.add("connected");
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        manager.bindMonitorService();
        shadowOf(Looper.getMainLooper()).idle();

        a_2 verifyCallback = new a_2.a_3() {
            @Override
            public void W(BasicInfo basicInfo) {
                events.add("pass " + basicInfo.getNodeId());
            }

            @Override
            public void m0(String reason) {
                events.add("fail");
            }
        };
        manager.verifyDevice(device("a1b2c3d4"), verifyCallback);
        manager.verifyDevice(device("ffff"), verifyCallback);
        assertEquals("node-7", manager.getNodeIdByDeviceId("a1b2c3d4"));
        assertNull(manager.getNodeIdByDeviceId("ffff"));
        assertEquals("11.0.0.014",
                new JSONObject(manager.getNodeInfo("node-7", "{\"STVersion\":\"\"}")).getString("STVersion"));

        manager.connectVerifiedDevice("node-7", new ConnectCallback.ConnectCallbackStub() {
            @Override
            public void onConnectInfo(ConnectInfo info) {
                events.add("link " + info.getType() + " " + info.getRemoteAddr());
            }

            @Override
            public void onError(int errorCode, String message) {
                events.add("error " + errorCode);
            }
        });
        assertEquals(List.of("connected", "pass node-7", "fail", "link LAN 127.0.0.1"), events);
    }
}
