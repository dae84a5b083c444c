/*
 * Binder receiver for the IDeviceWatcher interface: it registers itself under that descriptor and,
 * for transaction 1, unmarshals an optional DeviceChangeNotification and hands it to a
 * DeviceChangeTask of kind 0. Every instance is cast to DeviceWatcher.RemoteWatcherStub there, so
 * only that subclass can receive notifications.
 */
package com.hihonor.devicemanager.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import zenravik.util.Logger;
import com.hihonor.devicemanager.notification.DeviceChangeNotification;

public abstract class DeviceWatcherStub extends Binder implements IInterface {
    private static final Logger LOG = Logger.getInstance();

    public DeviceWatcherStub() {
        attachInterface(this, "com.hihonor.devicemanager.device.IDeviceWatcher");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                data.enforceInterface("com.hihonor.devicemanager.device.IDeviceWatcher");
                // A leading int of 0 stands for a null notification; any other value is followed
                // by the parcelled object.
                DeviceChangeNotification notification = data.readInt() != 0 ? (DeviceChangeNotification) DeviceChangeNotification.CREATOR.createFromParcel(data) : null;
                DeviceWatcher.RemoteWatcherStub remoteStub = (DeviceWatcher.RemoteWatcherStub) this;
                DeviceChangeTask task = new DeviceChangeTask(remoteStub, notification, 0);
                // A fresh thread per notification lets onTransact reply at once; a null
                // notification starts none but still gets a normal reply.
                if (notification == null) {
                    LOG.info("DeviceWatcher", "onNotify: notification is null, no need to notify.");
                } else {
                    new Thread(task).start();
                }
                reply.writeNoException();
                return true;
            // Answers the descriptor query with the interface name.
            case 1598968902:
                reply.writeString("com.hihonor.devicemanager.device.IDeviceWatcher");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
