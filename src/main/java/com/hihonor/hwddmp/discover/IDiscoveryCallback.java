/*
 * Receiving side of the discovery callbacks. A subclass of DiscoveryCallbackStub is handed to
 * subscribe as a binder, and the service's calls arrive in onTransact. onTransact checks the
 * interface token, unmarshals the arguments in write order and then calls onDeviceFound or
 * onDiscoveryFailed. Codes it does not handle fall back to Binder's default handling.
 */
package com.hihonor.hwddmp.discover;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface Discovery callback.
 */
public interface IDiscoveryCallback extends IInterface {

    /**
     * On device found.
     *
     * @param deviceInfo the device info
     * @throws RemoteException the remote exception
     */
    void onDeviceFound(DeviceInfo deviceInfo) throws RemoteException;

    /**
     * On discovery failed.
     *
     * @throws RemoteException the remote exception
     */
    void onDiscoveryFailed() throws RemoteException;

    /**
     * The type Discovery callback stub.
     */
    abstract class DiscoveryCallbackStub extends Binder implements IDiscoveryCallback {
        /**
         * Instantiates a new Discovery callback stub.
         */
        public DiscoveryCallbackStub() {
            // Attaching under the descriptor lets in-process lookups by that name find this object
            // directly instead of building a proxy.
            this.attachInterface(this,
                    "com.hihonor.hwddmp.discover.IDiscoveryCallback");
        }

        public final IBinder asBinder() {
            return this;
        }

        public final boolean onTransact(int code, Parcel data, Parcel reply,
                                        int flags) throws RemoteException {
            switch (code) {
                default:
                    return super.onTransact(code, data, reply, flags);
                case 1:
                    // Throws a SecurityException when the parcel's token names a different
                    // interface.
                    data.enforceInterface("com.hihonor.hwddmp.discover.IDiscoveryCallback");
                    DeviceInfo deviceInfo;
                    // A zero flag means the sender wrote no DeviceInfo, so onDeviceFound receives
                    // null.
                    if (data.readInt() != 0) {
                        deviceInfo = (DeviceInfo) DeviceInfo.CREATOR.createFromParcel(data);
                    } else {
                        deviceInfo = null;
                    }

                    this.onDeviceFound(deviceInfo);
                    return true;
                case 2:
                    // The payload is read but not handed on
                    data.enforceInterface("com.hihonor.hwddmp.discover.IDiscoveryCallback");
                    data.readInt();
                    return true;
                case 3:
                    data.enforceInterface("com.hihonor.hwddmp.discover.IDiscoveryCallback");
                    // Both fields are read off the parcel, but neither reaches onDiscoveryFailed,
                    // which takes no arguments.
                    data.readInt();
                    data.readString();
                    this.onDiscoveryFailed();
                    return true;
                case 1598968902:
                    // Answers a descriptor query with this interface's name, so the caller can
                    // learn which interface the binder implements.
                    reply.writeString("com.hihonor.hwddmp.discover.IDiscoveryCallback");
                    return true;
            }
        }
    }
}
