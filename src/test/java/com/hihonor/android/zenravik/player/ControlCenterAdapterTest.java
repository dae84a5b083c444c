package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;

import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.controlcenter_aar.ControlCenterHost;
import com.hihonor.devicemanager.DeviceManagerServiceStandIn;
import com.hihonor.devicemanager.DeviceProductType;
import com.hihonor.devicemanager.DmsRegistration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemProperties;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import app.util.UtilTools;

/** Its own sandbox (the extra instrumented package only sets it apart), so CastUtils reads the property set here. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "zenravik")
public class ControlCenterAdapterTest {
    /** The player service's side of the calls PlayerClient sends: it keeps each device it is asked to connect. */
    private static final class PlayerServiceCalls extends Binder {
        final List<ProjectionDevice> connected = new CopyOnWriteArrayList<>();

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
            data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwPlayerManager");
            if (code == IBinder.FIRST_CALL_TRANSACTION + 27) {
                data.readInt();
                connected.add(data.readInt() != 0 ? ProjectionDevice.CREATOR.createFromParcel(data) : null);
            }
            reply.writeNoException();
            reply.writeInt(1);
            return true;
        }
    }

    @Test
    public void controlCentreConnectCommandReachesThePlayerService() throws Exception {
        ShadowSystemProperties.override("msc.super_device.capability_level", "1");
        Application app = RuntimeEnvironment.getApplication();
        DeviceManagerServiceStandIn dms = new DeviceManagerServiceStandIn("local-node");
        dms.addDevice("udid-tv", "node-tv", "Living room TV", DeviceProductType.Pad);
        DmsRegistration.register(app, dms);
        PlayerServiceCalls player = new PlayerServiceCalls();
        ComponentName playerName = new ComponentName(app.getPackageName(), "com.hihonor.android.zenravik.service.PlayerService");
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(playerName), playerName, player);
        ControlCenterHost host = new ControlCenterHost();
        ControlCenterHost.register(host);

        SuperDeviceManager.getInstance().init(app);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(host.send("DccPhoneOrPadCastPlus", ControlCenterHost.OP_CONNECT, "udid-tv"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, player.connected.size());
        ProjectionDevice device = player.connected.get(0);
        assertEquals("udid-tv", device.getIndication());
        assertEquals("Living room TV", device.getDeviceName());
        assertEquals(48, device.getCapability());
        assertTrue(UtilTools.isFromCtlCenter());
    }
}
