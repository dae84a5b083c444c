/*
 * Binder contract for sending a byte payload, an int and, optionally, a string tag to another
 * process and getting an int result back. asInterface returns the local object registered under
 * the descriptor when the binder is in the same process, and otherwise a Proxy that marshals each
 * call into a Parcel and makes a blocking transact. Each Proxy call writes the descriptor token, a
 * leading int 2, the int argument and the byte array, plus the tag for the second method. It then
 * rethrows any remote exception before reading the int reply.
 */
package com.hihonor.android.zenravik.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteCtrlEventProcessor extends IInterface {
    /**
     * Sent as transaction code 1; the return value is the int the remote side writes after its
     * exception status.
     */
    int sendControlData(int i, byte[] bArr) throws RemoteException;

    /**
     * Sent as transaction code 2 with the same layout as sendControlData, followed by the tag
     * string.
     */
    int sendControlDataWithTag(int i, byte[] bArr, String str) throws RemoteException;

    public static abstract class Stub extends Binder implements RemoteCtrlEventProcessor {
        public static final int TRANSACTION_NONE = 0;

        public Stub() {
            // Registers the descriptor that asInterface queries, so it returns this object within
            // the same process.
            attachInterface(this, "com.hihonor.android.zenravik.api.IRemoteCtrlEventProcessor");
        }

        /**
         * Returns null for a null binder, the registered local object for a same-process binder,
         * and otherwise a fresh Proxy.
         */
        public static RemoteCtrlEventProcessor asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.android.zenravik.api.IRemoteCtrlEventProcessor");
            if (queryLocalInterface != null && (queryLocalInterface instanceof RemoteCtrlEventProcessor)) {
                return (RemoteCtrlEventProcessor) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        private static final class Proxy implements RemoteCtrlEventProcessor {
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor
            public final int sendControlData(int i, byte[] bArr) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IRemoteCtrlEventProcessor");
                    // A constant 2 precedes the arguments in both methods, so the receiving side
                    // has to read it before the int argument.
                    obtain.writeInt(2);
                    obtain.writeInt(i);
                    obtain.writeByteArray(bArr);
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int i2 = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                    // The int result is read only after readException, because the reply carries
                    // the exception status ahead of the return value.
                    return obtain2.readInt();
                } finally {
                    // Recycling in finally returns both Parcels to the pool even when transact or
                    // readException throws.
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.RemoteCtrlEventProcessor
            public final int sendControlDataWithTag(int i, byte[] bArr, String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IRemoteCtrlEventProcessor");
                    obtain.writeInt(2);
                    obtain.writeInt(i);
                    obtain.writeByteArray(bArr);
                    obtain.writeString(str);
                    if (!this.remote.transact(2, obtain, obtain2, 0)) {
                        int i2 = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                    return obtain2.readInt();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }
        }
    }
}
