package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.os.Process;
import android.os.UserHandle;
import android.os.UserManager;

import com.hihonor.devicemanager.DeviceManagerServiceStandIn;
import com.hihonor.devicemanager.Property;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowUserManager;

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
        ComponentName dmsName = new ComponentName(DeviceManagerServiceStandIn.PACKAGE_NAME, "DeviceManagerService");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(dmsName);
        shadowOf(app.getPackageManager()).addIntentFilterForService(dmsName,
                new IntentFilter(DeviceManagerServiceStandIn.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindService(dmsName, dms);
        shadowOf(app.getSystemService(UserManager.class)).setUserState(
                UserHandle.getUserHandleForUid(Process.myUid()), ShadowUserManager.UserState.STATE_RUNNING_UNLOCKED);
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
