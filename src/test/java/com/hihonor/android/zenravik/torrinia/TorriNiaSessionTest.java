/*
 * Runs a full Cast+ session of the TorriNia manager against a local CastSink, and provides the
 * connect and session helpers that PlayerControlTest reuses. connect() initialises the manager,
 * connects a device at the loopback address and waits for the session's server port. It then
 * points the sink at that port with the shared key and waits until the sink reaches SETUP and the
 * session reports an active cast. The test plays, disconnects, and checks both the order of the
 * listener's events and that the manager dropped the session.
 */
package com.hihonor.android.zenravik.torrinia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import castsink.CastSink;

import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.player.PlayerSourceManager;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;

import device.TorriNiaDevice;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class TorriNiaSessionTest {
    /**
     * The same bytes go to the device payload and to the sink, so both ends hold one key.
     */
    static final byte[] KEY = "0123456789abcdef".getBytes();

    private TorriNiaManager manager;
    private CastSink sink;

    /** Connects a Cast+ device through the manager and has the sink negotiate up to SETUP. */
    static CastSink connect(TorriNiaManager manager) throws Exception {
        HandlerThread thread = new HandlerThread("res");
        thread.start();
        Handler handler = new Handler(thread.getLooper());
        // One handler thread serves both handler arguments of init.
        manager.init(RuntimeEnvironment.getApplication(), handler, handler);
        TorriNiaDevice dev = new TorriNiaDevice(1, Process.myPid(), "StubTV", "uuid", "127.0.0.1");
        dev.setSerial("127.0.0.1");
        dev.setPayload(KEY);
        dev.setCapability(0x30);
        dev.setSubDeviceType(46);
        manager.connectDevice(dev, EProjectionMode.MIRROR);
        TorriNiaSession session = session(manager);
        int port = -1;
        // Reads the port up to 100 times, 50 ms apart, about 5 seconds in all. The loop keeps
        // waiting while the port is 0 or negative.
        for (int i = 0; i < 100 && port <= 0; i++) {
            port = session.getTorriNiaServerPort();
            Thread.sleep(50);
        }
        assertTrue("server port", port > 0);
        CastSink sink = new CastSink(KEY);
        sink.connect(port);
        assertTrue(sink.getState(), sink.awaitState("SETUP", 10000));
        // The sink reaching SETUP does not end the wait: the session is polled up to 600 times at
        // 50 ms, about 30 seconds, until it reports an active cast.
        for (int i = 0; i < 600 && !session.isCastActive(); i++) {
            Thread.sleep(50);
        }
        assertTrue("session active", session.isCastActive());
        return sink;
    }

    static TorriNiaSession session(TorriNiaManager manager) throws Exception {
        Field field = TorriNiaManager.class.getDeclaredField("sessionMap");
        field.setAccessible(true);
        // Sessions are keyed by the pid given to the device, so a missing entry returns null,
        // which the test reads as the session having been released.
        return (TorriNiaSession) ((Map) field.get(manager)).get(Process.myPid());
    }

    @After
    public void tearDown() {
        if (sink != null) {
            sink.close();
        }
        if (manager != null) {
            manager.deInit();
        }
    }

    /** Connect and play against the sink, then disconnect; the sink sees TEARDOWN, the listener hears each state and the session is released. */
    @Test
    public void connectPlayDisconnect() throws Exception {
        manager = TorriNiaManager.getInstance();
        List<String> events = new CopyOnWriteArrayList<>();
        // Each callback only appends its label. The test checks the labels and their order, not
        // the device passed in.
        PlayerSourceManager.PlayerEventListener listener = new PlayerSourceManager.PlayerEventListener() {
            // For a device other than type 7 the manager reports PLAYING and DISCONNECTED only.
            @Override
            public void onDeviceDisconnected2(RemoteDeviceInfo device) {
                events.add("playing");
            }

            @Override
            public void onDeviceConnected(int pid, RemoteDeviceInfo device) {
                events.add("disconnected");
            }
        };
        manager.addListener(listener);
        sink = connect(manager);
        sink.play();
        assertTrue(sink.getState(), sink.awaitState("PLAYING", 30000));
        for (int i = 0; i < 400 && !events.contains("playing"); i++) {
            Thread.sleep(50);
        }
        assertEquals("playing", events.get(0));
        manager.disconnectDevice(Process.myPid());
        assertTrue(sink.getState(), sink.awaitState("TEARDOWN", 30000));
        for (int i = 0; i < 400 && !events.contains("disconnected"); i++) {
            Thread.sleep(50);
        }
        // The whole list is compared, so a repeated or extra callback also fails the test.
        assertEquals("[playing, disconnected]", events.toString());
        assertNull("session released", session(manager));
        manager.removeListener(listener);
    }
}
