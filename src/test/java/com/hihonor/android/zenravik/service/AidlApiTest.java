package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.Process;
import android.os.RemoteException;

import com.hihonor.android.zenravik.api.ConnectionStatusEvent;
import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.client.AidlHwListener;
import com.hihonor.android.zenravik.torrinia.TorriNiaManager;

import device.TorriNiaDevice;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowProcess;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AidlApiTest {
    private static final String DESCRIPTOR = "com.hihonor.android.zenravik.client.IAidlHwPlayerManager";

    private static final class Recorder extends AidlHwListener.Stub {
        final List<Object> received = new CopyOnWriteArrayList<>();

        @Override
        public boolean acceptConnection(int pid, String deviceId) {
            return true;
        }

        @Override
        public boolean validateSession(String deviceId, int pid, String sessionId) {
            return true;
        }

        @Override
        public void onDeviceChanged(int pid, ProjectionDevice device) {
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
            return Process.myPid();
        }
    }

    /** Begins a transaction of the player manager interface for this process's pid. */
    private static Parcel call(int pid) {
        Parcel data = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        data.writeInt(pid);
        return data;
    }

    private static Parcel send(IBinder binder, int code, Parcel data) throws Exception {
        Parcel reply = Parcel.obtain();
        assertTrue(binder.transact(code, data, reply, 0));
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }

    /**
     * Another app registers, subscribes and asks for cast-mirror devices through the stub; a found device comes
     * back under a client id, and connecting to it by that id starts the cast and reports its state.
     */
    @Test
    public void clientSeesFoundDeviceAndConnects() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences("disclaimer", 0).edit().putBoolean("has_disclaimer", true).commit();
        IBinder binder = Robolectric.buildService(PlayerService.class).create().get().onBind(new Intent(app, PlayerService.class));
        ShadowProcess.setPid(4321);
        int pid = Process.myPid() + 1; // another app
        Recorder listener = new Recorder();
        Parcel register = call(pid);
        // As from another process: the binder has no local interface, so the service calls it through the proxy
        // and the device and events cross as parcels.
        register.writeStrongBinder(new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return listener.transact(code, data, reply, flags);
            }
        });
        send(binder, IBinder.FIRST_CALL_TRANSACTION + 7, register);
        Parcel subscribe = call(pid);
        subscribe.writeString("1");
        send(binder, IBinder.FIRST_CALL_TRANSACTION + 3, subscribe);
        Parcel capability = call(pid);
        capability.writeInt(45);
        send(binder, IBinder.FIRST_CALL_TRANSACTION + 47, capability);

        TorriNiaDevice found = new TorriNiaDevice(7, 0, "Living room", "uuid-1", "TV");
        found.setAddress("127.0.0.1");
        TorriNiaManager.getInstance().onDeviceFound(found);
        for (int i = 0; i < 30 && listener.received.isEmpty(); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ProjectionDevice device = (ProjectionDevice) listener.received.get(0);
        assertEquals("Living room", device.getDeviceName());
        // Another app sees the device under a client id of its own, not the device's real id.
        assertNotEquals("uuid-1", device.getIndication());

        Parcel connect = call(pid);
        connect.writeInt(1);
        device.writeToParcel(connect, 0);
        assertEquals(1, send(binder, IBinder.FIRST_CALL_TRANSACTION + 27, connect).readInt());
        for (int i = 0; i < 30 && listener.received.size() < 2; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The event crosses as its own subclass, so clients can test instanceof.
        Event event = (Event) listener.received.get(1);
        // The host has no Cast+ authentication service, so the attempt ends as connect-failed, for the client's id.
        assertEquals(3101, event.getEventId());
        assertEquals(device.getIndication(), ((ConnectionStatusEvent) event).getDevice().getIndication());
    }
}
