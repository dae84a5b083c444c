package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.hihonor.devicemanager.DeviceManagerServiceStandIn;
import com.hihonor.devicemanager.DmsRegistration;
import com.hihonor.devicemanager.Property;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

/** Its own sandbox (the extra instrumented package only sets it apart), so CastUtils reads the property set here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "zenravik.util")
public class SuperDeviceManagerTest {
    private static final String CAST_PLUS = "DccPhoneOrPadCastPlus";

    @Test
    public void castStatusUpdateReachesTheDeviceManagerServiceAsFourProperties() throws Exception {
        ShadowSystemProperties.override("msc.super_device.capability_level", "1");
        Application app = RuntimeEnvironment.getApplication();
        DeviceManagerServiceStandIn dms = new DeviceManagerServiceStandIn("local-node");
        DmsRegistration.register(app, dms);
        for (String id : new String[] {"status", "connectedDeviceList", "physicalConnectType", "businessConnectType"}) {
            dms.putProperty("local-node", CAST_PLUS, new Property(id, id.equals("connectedDeviceList") ? "" : 0));
        }

        SuperDeviceManager.getInstance().updateProfileStatus(app, CAST_PLUS, 1, "udid-tv", 3);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 50 && !Integer.valueOf(1).equals(dms.getLocalPropertyValue(CAST_PLUS, "status")); i++) {
            Thread.sleep(100);
        }

        assertEquals(1, dms.getLocalPropertyValue(CAST_PLUS, "status"));
        assertEquals("udid-tv; status: 1; role: sink", dms.getLocalPropertyValue(CAST_PLUS, "connectedDeviceList"));
        assertEquals(3, dms.getLocalPropertyValue(CAST_PLUS, "physicalConnectType"));
        assertEquals(2, dms.getLocalPropertyValue(CAST_PLUS, "businessConnectType"));
    }
}
