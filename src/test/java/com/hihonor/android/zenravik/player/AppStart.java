package com.hihonor.android.zenravik.player;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import app.devicemanager.DeviceManager;
import app.devicemanager.DiscoverManager;

import castsink.CastSink;
import castsink.CastSinkBus;

import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;
import com.hihonor.android.zenravik.service.DeviceInfoService;
import com.hihonor.android.zenravik.service.PlayerService;
import com.hihonor.controlcenter_aar.ControlCenterHost;
import com.hihonor.devicemanager.DeviceManagerServiceStandIn;
import com.hihonor.devicemanager.DeviceProductType;
import com.hihonor.devicemanager.DmsRegistration;
import com.hihonor.hwddmp.discover.Capability;
import com.hihonor.hwddmp.discover.ConnectAddr;
import com.hihonor.hwddmp.discover.ConnectInfo;
import com.hihonor.hwddmp.discover.ConnectType;
import com.hihonor.hwddmp.discover.DeviceInfo;
import com.hihonor.hwddmp.discover.DiscoverServiceStandIn;
import com.hihonor.hwddmp.service.DeviceMonitorServiceStandIn;
import com.hihonor.hwddmp.servicebus.DdmpDataBusServiceStandIn;
import com.hihonor.hwddmp.servicebus.IDataBus;

import host.keystore.SoftAndroidKeyStore;
import host.wifidisplay.WifiDisplayHost;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.MediaCodecInfoBuilder;
import org.robolectric.shadows.ShadowMediaCodecList;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowServiceManager;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowWifiInfo;

import java.net.InetAddress;
import java.time.Duration;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.function.BooleanSupplier;

import upnp.MediaRenderer;

/**
 * The app's start under Robolectric, its host. It does the host's part and no more: the phone settings the
 * firmware gives, the stand-ins from stubs/ for the services the app binds, one Cast+ sink, one DLNA TV and one
 * Miracast sink on this machine, and the launcher intent. The app's own code does the rest. Run it with
 * {@code mvn -B test -Dtest=AppStartTest}.
 */
public final class AppStart {
    /** The Cast+ sink's id hash on the soft bus. */
    public static final String SINK_ID = "a1b2c3d4e5f60708";

    /** The Cast+ sink's node id on the soft bus. */
    public static final String SINK_NODE = "sink-node";

    /** The phone's own device id on the soft bus. */
    public static final String PHONE_ID = "phone-udid";

    /** The app's process id. */
    public static final int APP_PID = 1234;

    /** The Miracast sink's P2P address. */
    public static final String MIRACAST_ADDRESS = "02:11:22:33:44:55";

    /**
     * Time on this host passes as on a phone once the app is started: a sleep takes real time, and a ticker keeps
     * the clock that every Looper's delayed messages wait on in step with real time. Before that, a sleep advances
     * Robolectric's clock, as it does by default. Set for every run in robolectric.properties.
     */
    @Implements(SystemClock.class)
    public static class RealTime extends ShadowPausedSystemClock {
        private static volatile boolean started;

        @Implementation
        protected static void sleep(long millis) {
            if (!started) {
                ShadowSystemClock.advanceBy(Duration.ofMillis(millis));
                return;
            }
            try {
                Thread.sleep(millis);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }

        static void start() {
            started = true;
            Thread ticker = new Thread(() -> {
                long last = System.nanoTime();
                while (started) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        return;
                    }
                    long now = System.nanoTime();
                    ShadowSystemClock.advanceBy(Duration.ofNanos(now - last));
                    last = now;
                }
            }, "host-clock");
            ticker.setDaemon(true);
            ticker.start();
        }
    }

    public final Application app = RuntimeEnvironment.getApplication();

    public final DiscoverServiceStandIn discovery = new DiscoverServiceStandIn();

    public final DeviceMonitorServiceStandIn monitor = new DeviceMonitorServiceStandIn();

    public final DdmpDataBusServiceStandIn phoneBus;

    public final DdmpDataBusServiceStandIn sinkBus;

    public final DeviceManagerServiceStandIn dms = new DeviceManagerServiceStandIn("local-node");

    public final ControlCenterHost controlCenter = new ControlCenterHost();

    public final CastSink castSink = new CastSink("0123456789abcdef".getBytes());

    /** The Cast+ sink's soft-bus side, which hands castSink the port and key. */
    public final CastSinkBus castSinkBus;

    /** The Cast+ sink as discovery describes it. */
    public final DeviceInfo castSinkInfo;

    public final MediaRenderer tv;

    public DeviceListActivity activity;

    private ActivityController<DeviceListActivity> picker;

    private AppStart() throws Exception {
        phoneBus = new DdmpDataBusServiceStandIn(PHONE_ID);
        sinkBus = new DdmpDataBusServiceStandIn(SINK_ID);
        tv = new MediaRenderer("127.0.0.1", 0, "Bedroom TV");
        castSinkInfo = describe(SINK_ID, "Living room::P01", "127.0.0.1", sinkBus.getPort());
        castSinkBus = new CastSinkBus(sinkBus, SINK_ID, "127.0.0.1", castSink);
    }

    /** Starts the app as the phone would, with the devices nearby. */
    public static AppStart launch() throws Exception {
        AppStart start = new AppStart();
        RealTime.start();
        start.setUpPhone();
        start.registerServices();
        start.startDevices();
        start.sendLauncherIntent();
        return start;
    }

    /**
     * The settings the firmware gives: the app's process id, Wi-Fi on at 127.0.0.1, Bluetooth on, the disclaimer
     * agreed, Cast+ and the super device on; the key store and the video encoders.
     */
    private void setUpPhone() throws Exception {
        ShadowProcess.setPid(APP_PID);
        ShadowSystemProperties.override("msc.multiscreen.castfeature_enable", "true");
        ShadowSystemProperties.override("msc.super_device.capability_level", "1");
        app.getSharedPreferences("disclaimer", 0).edit().putBoolean("has_disclaimer", true).commit();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(true);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        shadowOf(wifi).setConnectionInfo(info);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        SoftAndroidKeyStore.install();
        for (String mime : new String[] {MediaFormat.MIMETYPE_VIDEO_AVC, MediaFormat.MIMETYPE_VIDEO_HEVC}) {
            ShadowMediaCodecList.addCodec(MediaCodecInfoBuilder.newBuilder().setName("encoder." + mime).setIsEncoder(true)
                    .setCapabilities(MediaCodecInfoBuilder.CodecCapabilitiesBuilder.newBuilder().setIsEncoder(true)
                            .setMediaFormat(MediaFormat.createVideoFormat(mime, 1920, 1080))
                            .setColorFormats(new int[] {MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface}).build())
                    .build());
        }
    }

    /** The system services and other apps' services the app binds (the DMS with the user unlocked, as it needs). */
    private void registerServices() throws Exception {
        bind(new Intent(DiscoverManager.SERVICE_ACTION).setPackage(DiscoverManager.SERVICE_PACKAGE),
                new ComponentName(DiscoverManager.SERVICE_PACKAGE, "DiscoverService"), discovery);
        bind(new Intent(DeviceManager.SERVICE_ACTION).setPackage(DeviceManager.SERVICE_PACKAGE),
                new ComponentName(DeviceManager.SERVICE_PACKAGE, "DeviceMonitorService"), monitor);
        phoneBus.addPeer(SINK_ID, sinkBus.getPort());
        phoneBus.setDeviceMonitor(monitor);
        sinkBus.addPeer(PHONE_ID, phoneBus.getPort());
        ShadowServiceManager.addBinderService(DdmpDataBusServiceStandIn.SERVICE_NAME, IDataBus.class, phoneBus);
        DmsRegistration.register(app, dms);
        // The DMS takes the app's service profiles from the profile service the app exports.
        dms.fetchDefaultServices(Robolectric.buildService(DeviceInfoService.class).create().get()
                .onBind(new Intent(app, DeviceInfoService.class)));
        ControlCenterHost.register(controlCenter);
        PlayerService service = Robolectric.buildService(PlayerService.class).create().get();
        IBinder binder = service.onBind(new Intent(app, PlayerService.class));
        // Any bind not registered by intent gets the DMS; PlayerService is bound by its component (the picker,
        // PlayerClient, other apps).
        ComponentName player = new ComponentName(app, PlayerService.class);
        bind(new Intent().setComponent(player), player, binder);
    }

    private void bind(Intent intent, ComponentName name, IBinder service) {
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, name, service);
    }

    /**
     * The devices nearby: the Cast+ sink on the soft bus and in the device manager, the DLNA TV answering searches,
     * the Miracast sink.
     */
    private void startDevices() {
        monitor.addDevice(SINK_ID, SINK_NODE, new JSONObject(), new ConnectInfo(ConnectType.LAN, "127.0.0.1", "127.0.0.1"));
        discovery.addSink(castSinkInfo);
        dms.addDevice(SINK_ID, SINK_NODE, "Living room", DeviceProductType.TV);
        System.setProperty(DlnaUniswitch.SEARCH_TARGET_SETTING, "127.0.0.1:" + tv.getSsdpPort());
        WifiDisplayHost.addSink(MIRACAST_ADDRESS, "Study PC");
    }

    /** The launcher intent, which opens the picker (again, once an earlier one has finished). */
    void sendLauncherIntent() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        picker = Robolectric.buildActivity(DeviceListActivity.class, launch).setup();
        activity = picker.get();
    }

    /** The system's part once the picker has finished: it pauses, stops and destroys it. */
    public void stopPicker() {
        picker.pause().stop().destroy();
    }

    /** A Cast+ sink (auth 2.0) as the discovery service reports it, its kit's bus reached over the LAN at address:port. */
    public static DeviceInfo describe(String idHash, String name, String address, int port) {
        DeviceInfo.DeviceInfoBuilder builder = new DeviceInfo.DeviceInfoBuilder();
        builder.setDevIdHash(idHash);
        builder.setDeviceName(name);
        builder.setSmartTvType();
        LinkedList<ConnectAddr> addrs = new LinkedList<>();
        addrs.add(new ConnectAddr(ConnectType.LAN, address, port));
        builder.setConnectAddrs(addrs);
        builder.setCapabilityList(new LinkedList<>(Collections.singletonList(Capability.CAST_PLUS)));
        HashMap<Capability, byte[]> custData = new HashMap<>();
        custData.put(Capability.CAST_PLUS, new byte[] {0x2A, 0x01});
        builder.setCustDataMap(custData);
        return builder.build();
    }

    /** Runs the main looper while waiting, up to the timeout, for the condition. */
    public static boolean await(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        return true;
    }

    /** Stops the devices. */
    public void close() throws Exception {
        RealTime.started = false;
        castSink.close();
        tv.close();
        phoneBus.shutdown();
        sinkBus.shutdown();
    }
}
