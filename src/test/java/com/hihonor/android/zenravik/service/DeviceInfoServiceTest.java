package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.IBinder;

import com.hihonor.devicemanager.DeviceManagerServiceStandIn;
import com.hihonor.devicemanager.Service;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoServiceTest {
    @Test
    public void boundServiceHandsTheDeviceManagerBothCastProfiles() throws Exception {
        IBinder binder = Robolectric.buildService(DeviceInfoService.class).create().get().onBind(new Intent());

        List<Service> services = new DeviceManagerServiceStandIn("local-node").fetchDefaultServices(binder);

        assertEquals(2, services.size());
        assertEquals("DccPhoneOrPadMiracast", services.get(0).getServiceId());
        assertEquals("DccPhoneOrPadCastPlus", services.get(1).getServiceId());
        assertEquals(2, services.get(0).getProperties().get("switch").getPropertyValue());
        assertEquals(0, services.get(1).getProperties().get("status").getPropertyValue());
        assertEquals("com.hihonor.android.zenravik", services.get(1).getProperties().get("packageName").getPropertyValue());
    }
}
