package com.hihonor.android.emcom;

import android.os.Binder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Stand-in for the phone firmware's connection-manager callback: asked to disconnect a device's
 * service.
 */
public interface IConnectCallback extends IInterface {
    void disconnectDevice(String devId, String serviceType) throws RemoteException;

    abstract class Stub extends Binder implements IConnectCallback {
        @Override
        public android.os.IBinder asBinder() {
            return this;
        }
    }
}
