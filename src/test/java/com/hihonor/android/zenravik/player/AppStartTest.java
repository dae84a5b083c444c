package com.hihonor.android.zenravik.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.IBinder;
import android.os.Looper;
import android.widget.ListView;

import com.hihonor.android.zenravik.R;
import com.hihonor.android.zenravik.service.PlayerService;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;

import device.TorriNiaDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowWifiP2pManager;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppStartTest.P2pInfoPending.class)
public class AppStartTest {
    /** Robolectric's P2P channel cannot carry a network-info request; here it stays unanswered. */
    @Implements(WifiP2pManager.class)
    public static class P2pInfoPending extends ShadowWifiP2pManager {
        @Implementation
        protected void requestNetworkInfo(WifiP2pManager.Channel channel, WifiP2pManager.NetworkInfoListener listener) {
        }
    }

    /** Launcher start: the picker binds PlayerService, and a Cast+ device found by discovery becomes a row. */
    @Test
    public void launchBindsServiceAndListsFoundDevice() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("disclaimer", 0).edit().putBoolean("has_disclaimer", true).commit();
        ((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(true);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, PlayerService.class));
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, PlayerService.class), binder);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertEquals(DeviceListActivity.class.getName(), launch.getComponent().getClassName());
        DeviceListActivity activity = Robolectric.buildActivity(DeviceListActivity.class, launch).setup().get();
        for (int i = 0; i < 30 && activity.deviceBusiness.deviceManager == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        TorriNiaDevice device = new TorriNiaDevice(1, 0, "Living room", "uuid-1", "TV");
        device.setAddress("127.0.0.1");
        TorriNiaManager.getInstance().onDeviceFound(device);
        ListView list = activity.dialog.findViewById(R.id.device_list_view);
        for (int i = 0; i < 30 && list.getAdapter().getCount() == 0; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Living room", ((DeviceInfo2) list.getAdapter().getItem(0)).getDeviceName());
    }
}
