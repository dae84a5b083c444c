package com.hihonor.android.zenravik.client;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.EProjectionMode;
import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AidlHwListenerTest {
    /** Records what the receiving side decodes. */
    private static final class Recorder extends AidlHwListener.Stub {
        final List<Object> received = new ArrayList<>();

        @Override
        public boolean acceptConnection(int pid, String deviceId) {
            return false;
        }

        @Override
        public boolean validateSession(String deviceId, int pid, String sessionId) {
            return false;
        }

        @Override
        public void onDeviceChanged(int pid, ProjectionDevice device) {
            received.add(pid);
            received.add(device);
        }

        @Override
        public void onEvent(Event event) {
            received.add(event);
        }

        @Override
        public void onSessionStart(int pid, String deviceId, String sessionId, int playCap, boolean reverse) {
        }

        @Override
        public void onStatusUpdate(int pid, int status, String sessionId, String deviceId) {
        }

        @Override
        public int getPid() {
            return 0;
        }
    }

    @Test
    public void deviceAndConnectionEventCrossTheBinderIntact() throws Exception {
        Recorder stub = new Recorder();
        AidlHwListener proxy = new AidlHwListener.Stub.Proxy(stub);
        ProjectionDevice device = new ProjectionDevice("Living room", "ab:cd", 3, 48, 2, 1);
        device.setRemoteIpAddress("127.0.0.1");
        device.setSessionKey(new byte[] {1, 2, 3});

        proxy.onDeviceChanged(4321, device);
        proxy.onEvent(new ConnectionStatusEvent(3100, device, 7, EProjectionMode.MEDIA_RESOURCE));

        assertEquals(4321, stub.received.get(0));
        ProjectionDevice arrived = (ProjectionDevice) stub.received.get(1);
        assertNotSame(device, arrived);
        assertEquals("Living room", arrived.getDeviceName());
        assertEquals("ab:cd", arrived.getIndication());
        assertEquals(48, arrived.getCapability());
        assertTrue(arrived.isHonorTv());
        assertEquals(1, arrived.getProjectionScene());
        assertEquals("127.0.0.1", arrived.getRemoteIpAddress());
        assertArrayEquals(new byte[] {1, 2, 3}, arrived.getSessionKey());
        // The event comes back as the same subclass, so dispatchers can test instanceof.
        ConnectionStatusEvent event = (ConnectionStatusEvent) stub.received.get(2);
        assertEquals(3100, event.getEventId());
        assertEquals("ab:cd", event.getDevice().getIndication());
    }
}
