/*
 * Client side of a Binder interface to a discovery service. asInterface turns an IBinder into
 * either the in-process implementation or a proxy that turns each call into a Parcel transaction.
 * Each proxy call writes the interface token, then a fixed caller string, then its arguments. It
 * then sends a numbered blocking transaction, rethrows any exception carried in the reply and
 * reads an int result. subscribe also passes a callback binder, through which the service later
 * reaches IDiscoveryCallback.
 */
package com.hihonor.hwddmp.discover;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The interface Discover service.
 */
public interface IDiscoverService extends IInterface {
    /**
     * Gets status.
     *
     * @return the status
     * @throws RemoteException the remote exception
     */
    int getStatus() throws RemoteException;

    /**
     * Subscribe int.
     *
     * @param subscribeInfo the subscribe info
     * @param callback      the callback
     * @return the int
     * @throws RemoteException the remote exception
     */
    int subscribe(SubscribeInfo subscribeInfo, IDiscoveryCallback callback)
            throws RemoteException;

    /**
     * The type Discover service stub.
     */
    abstract class DiscoverServiceStub extends Binder implements IDiscoverService {
        /**
         * As interface i discover service.
         *
         * @param obj the obj
         * @return the i discover service
         */
        public static IDiscoverService asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result
            // before calling through it.
            if (obj == null) {
                return null;
            } else {
                // queryLocalInterface returns an object only when the binder lives in this process
                // and was attached under this same descriptor; otherwise it returns null.
                IInterface iin = obj.queryLocalInterface(
                        "com.hihonor.hwddmp.discover.IDiscoverService");
                // An in-process implementation is used directly with no marshalling, while a
                // remote binder gets a new proxy wrapped around it on every call.
                return (IDiscoverService) (iin != null
                        && iin instanceof IDiscoverService ? (IDiscoverService) iin : new DiscoverServiceStub.DiscoverServiceProxy(
                        obj));
            }
        }

        private static final class DiscoverServiceProxy implements IDiscoverService {
            private IBinder remote;

            DiscoverServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    // The token lets the receiving side's enforceInterface reject a parcel that
                    // was meant for another interface.
                    data.writeInterfaceToken("com.hihonor.hwddmp.discover.IDiscoverService");
                    // Both calls write this string in the same slot, directly after the token,
                    // because parcel fields are read back in the order they were written.
                    data.writeString("com.huawei.android.zenravik+CastPlusDiscoveryModule");
                    data.writeInt(1);
                    // Flags 0 makes this a blocking two-way call; the transaction code alone picks
                    // the remote method, so it must match the service's numbering.
                    this.remote.transact(5, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply, and must run
                    // before the int result is read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public final int subscribe(SubscribeInfo subscribeInfo,
                                       IDiscoveryCallback callback) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("com.hihonor.hwddmp.discover.IDiscoverService");
                    data.writeString("com.huawei.android.zenravik+CastPlusDiscoveryModule");
                    // A leading 1 or 0 tells the reader whether a SubscribeInfo follows, which is
                    // how a null argument is sent.
                    if (subscribeInfo != null) {
                        data.writeInt(1);
                        subscribeInfo.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }

                    // A non-null callback must be a DiscoveryCallbackStub, because any other
                    // implementation fails this cast with a ClassCastException.
                    data.writeStrongBinder(
                            callback != null ? (IDiscoveryCallback.DiscoveryCallbackStub) callback : null);
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            /**
             * The proxy is identified by the remote binder itself, so passing it on hands over the
             * service's binder.
             */
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
