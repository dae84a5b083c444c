package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

import com.hihonor.android.zenravik.api.AuthRequestEvent;
import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.player.AppStart;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AidlApiTest {
    private AppStart start;

    @After
    public void tearDown() throws Exception {
        start.close();
    }

    /**
     * Once the app has found the Cast+ sink, another app subscribes to Cast+ devices and asks for an active scan; the
     * sink reaches its listener under a client id of its own, and connecting by that id starts the cast.
     */
    @Test
    public void castPlusSinkTheAppFindsReachesAnotherAppsListener() throws Exception {
        start = AppStart.launch();
        AnotherApp.awaitAppFinds("Living room");
        AnotherApp other = new AnotherApp(start.app, 4321);
        other.subscribe(48);

        assertTrue(other.call(IBinder.FIRST_CALL_TRANSACTION + 61, data -> data.writeInt(48)).readInt() != 0);

        ProjectionDevice sink = other.awaitDevice("Living room");
        assertNotEquals(AppStart.SINK_ID, sink.getIndication());

        // Connecting by that id starts the cast: the events come back, as their own classes, for the client's id.
        assertEquals(1, other.connect(sink));
        assertTrue(other.events.toString(), AppStart.await(() -> other.events.size() >= 2, 30000));
        ConnectionStatusEvent connecting = (ConnectionStatusEvent) other.events.get(0);
        assertEquals(3106, connecting.getEventId());
        assertEquals(sink.getIndication(), connecting.getDevice().getIndication());
        // The sink asks for the code it shows.
        AuthRequestEvent pinAsked = (AuthRequestEvent) other.events.get(1);
        assertEquals(3107, pinAsked.getEventId());
        assertEquals(sink.getIndication(), pinAsked.getDevice().getIndication());
    }
}
