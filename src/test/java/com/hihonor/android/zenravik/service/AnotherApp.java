package com.hihonor.android.zenravik.service;

import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionDevice;
import com.hihonor.android.zenravik.client.AidlHwListener;
import com.hihonor.android.zenravik.player.AppStart;
import com.hihonor.android.zenravik.player.DeviceManager;
import com.hihonor.android.zenravik.player.PlayerSourceManager;
import com.hihonor.android.zenravik.player.RemoteDeviceInfo;

import org.robolectric.shadows.ShadowBinder;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/**
 * Another app on the phone: it binds PlayerService as any app would and calls its binder under its own pid, with a
 * listener that keeps the devices and events the service reports.
 */
public final class AnotherApp {
    private static final String DESCRIPTOR = "com.hihonor.android.zenravik.client.IAidlHwPlayerManager";

    final int pid;

    final List<ProjectionDevice> devices = new CopyOnWriteArrayList<>();

    final List<Event> events = new CopyOnWriteArrayList<>();

    /** The ids of the notices (onRequest) the service sent. */
    final List<Integer> notices = new CopyOnWriteArrayList<>();

    final AidlHwListener.Stub listener = new AidlHwListener.Stub() {
        @Override
        public boolean acceptConnection(int eventId, String type) {
            notices.add(eventId);
            return true;
        }

        @Override
        public boolean validateSession(String deviceId, int callerPid, String sessionId) {
            return true;
        }

        @Override
        public void onDeviceChanged(int eventId, ProjectionDevice device) {
            devices.add(device);
        }

        @Override
        public void onEvent(Event event) {
            events.add(event);
        }

        @Override
        public void onSessionStart(int callerPid, String deviceId, String sessionId, int playCap, boolean reverse) {
        }

        @Override
        public void onStatusUpdate(int callerPid, int status, String sessionId, String deviceId) {
        }

        @Override
        public int getPid() {
            return pid;
        }
    };

    private IBinder service;

    /** Binds PlayerService; the registered binder comes back on the main looper. */
    public AnotherApp(Application app, int pid) throws InterruptedException {
        this.pid = pid;
        app.bindService(new Intent().setComponent(new ComponentName(app, PlayerService.class)), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder binder) {
                service = binder;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        }, Context.BIND_AUTO_CREATE);
        assertTrue(AppStart.await(() -> service != null, 5000));
    }

    /** Registers the listener, subscribes and sets the capability (scan type) this app takes devices of. */
    void subscribe(int capability) throws Exception {
        call(IBinder.FIRST_CALL_TRANSACTION + 7, data -> {
            data.writeInt(pid);
            // As from another process: the binder has no local interface, so the service calls it through the proxy
            // and devices and events cross as parcels.
            data.writeStrongBinder(new Binder() {
                @Override
                protected boolean onTransact(int code, Parcel in, Parcel reply, int flags) throws RemoteException {
                    return listener.transact(code, in, reply, flags);
                }
            });
        }).recycle();
        call(IBinder.FIRST_CALL_TRANSACTION + 3, data -> {
            data.writeInt(pid);
            data.writeString("1");
        }).recycle();
        assertTrue(call(IBinder.FIRST_CALL_TRANSACTION + 47, data -> {
            data.writeInt(pid);
            data.writeInt(capability);
        }).readInt() != 0);
    }

    /** Connects the device by the id the service gave this app; the service answers 1 when the connect starts. */
    int connect(ProjectionDevice device) throws Exception {
        return call(IBinder.FIRST_CALL_TRANSACTION + 27, data -> {
            data.writeInt(pid);
            data.writeInt(1);
            device.writeToParcel(data, 0);
        }).readInt();
    }

    /** Waits until the app itself has found the device: the picker lists what its device manager holds. */
    static void awaitAppFinds(String name) throws InterruptedException {
        assertTrue(name, AppStart.await(() -> {
            DeviceManager devices = PlayerSourceManager.getInstance().getProjectionConnector();
            return devices != null && ((List<RemoteDeviceInfo>) devices.getDevices()).stream()
                    .anyMatch(device -> name.equals(device.getDeviceName()));
        }, 30000));
    }

    /** The first device the service reported under this name, waiting for it while the main looper runs. */
    ProjectionDevice awaitDevice(String name) throws InterruptedException {
        assertTrue(devices.toString(), AppStart.await(() -> find(name) != null, 30000));
        return find(name);
    }

    private ProjectionDevice find(String name) {
        for (ProjectionDevice device : devices) {
            if (name.equals(device.getDeviceName())) {
                return device;
            }
        }
        return null;
    }

    /** One call of the player manager interface from this app's process; the reply is past its exception header. */
    public Parcel call(int code, Consumer<Parcel> arguments) throws Exception {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        data.writeInterfaceToken(DESCRIPTOR);
        arguments.accept(data);
        ShadowBinder.CallingIdentity own = ShadowBinder.setCallingIdentityForCurrentThread(
                ShadowBinder.CallingIdentity.newBuilder().setPid(pid).setUid(10000 + pid).build());
        try {
            assertTrue(service.transact(code, data, reply, 0));
        } finally {
            ShadowBinder.setCallingIdentityForCurrentThread(own);
            data.recycle();
        }
        reply.setDataPosition(0);
        reply.readException();
        return reply;
    }
}
