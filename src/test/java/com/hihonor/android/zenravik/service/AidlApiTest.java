package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.os.IBinder;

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
     * sink reaches its listener under a client id of its own.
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
    }
}
