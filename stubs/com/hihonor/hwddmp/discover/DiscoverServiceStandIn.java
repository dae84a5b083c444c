// Stand-in for the phone's nearby discovery service (the host's IDiscoverService, bound by DiscoverManager).
// A run registers it as that service and describes the sinks that are "nearby"; it answers subscribe and
// getStatus transactions from their parcels and reports each described sink that has the subscribed
// capability to every subscriber, as an onDeviceFound transaction, from its own thread. A sink that leaves
// (removeSink) is no longer reported.
package com.hihonor.hwddmp.discover;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DiscoverServiceStandIn extends Binder {
    private static final String DESCRIPTOR = "com.hihonor.hwddmp.discover.IDiscoverService";
    private static final String CALLBACK_DESCRIPTOR = "com.hihonor.hwddmp.discover.IDiscoveryCallback";

    private final List<DeviceInfo> sinks = new CopyOnWriteArrayList<>();
    /** Subscribed callbacks with the capability each asked for. */
    private final Map<IBinder, Capability> subscribers = new ConcurrentHashMap<>();
    private final ExecutorService reporter = Executors.newSingleThreadExecutor();

    /** Describes a sink nearby; it is reported to every subscriber that wants one of its capabilities. */
    public void addSink(DeviceInfo sink) {
        sinks.add(sink);
        for (Map.Entry<IBinder, Capability> entry : subscribers.entrySet()) {
            report(entry.getKey(), entry.getValue(), sink);
        }
    }

    /** The sink leaves: it is no longer reported, so the subscribers' next round misses it. */
    public void removeSink(DeviceInfo sink) {
        sinks.remove(sink);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 4:
                data.enforceInterface(DESCRIPTOR);
                data.readString();
                SubscribeInfo info = data.readInt() != 0 ? (SubscribeInfo) SubscribeInfo.CREATOR.createFromParcel(data) : null;
                IBinder callback = data.readStrongBinder();
                if (info == null || callback == null || info.getCapability() == null) {
                    reply.writeNoException();
                    reply.writeInt(-1);
                    return true;
                }
                subscribers.put(callback, info.getCapability());
                for (DeviceInfo sink : sinks) {
                    report(callback, info.getCapability(), sink);
                }
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            case 5:
                data.enforceInterface(DESCRIPTOR);
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    private void report(IBinder callback, Capability capability, DeviceInfo sink) {
        if (sink.getCapabilityList() == null || !sink.getCapabilityList().contains(capability)) {
            return;
        }
        reporter.execute(() -> {
            Parcel data = Parcel.obtain();
            try {
                data.writeInterfaceToken(CALLBACK_DESCRIPTOR);
                data.writeInt(1);
                sink.writeToParcel(data, 0);
                callback.transact(1, data, null, FLAG_ONEWAY);
            } catch (RemoteException e) {
                subscribers.remove(callback);
            } finally {
                data.recycle();
            }
        });
    }
}
