/*
 * Server side of a two-call binder interface for a remote future. Transaction 1 returns the
 * current result and transaction 2 stores one, each carried as a presence int followed by a
 * ParcelableObject. onTransact casts itself to RemoteFuture and forwards to its getResult and
 * setResult, so any subclass must be a RemoteFuture. Both ends must use the same descriptor string
 * because enforceInterface checks it.
 */
package com.hihonor.devicemanager;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.devicemanager.parcelabledata.ParcelableObject;

public abstract class RemoteCallableFutureStub extends Binder implements IInterface {

    public static final int TRANSACTION_getResult = 1;

    public static final int TRANSACTION_setResult = 2;

    public RemoteCallableFutureStub() {
        attachInterface(this, "com.hihonor.devicemanager.IRemoteCallableFuture");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override // android.os.Binder
    public final boolean onTransact(int transactionId, Parcel data, Parcel reply,
        int flags) throws RemoteException {
        if (transactionId != TRANSACTION_getResult) {
            ParcelableObject val = null;
            if (transactionId == TRANSACTION_setResult) {
                data.enforceInterface("com.hihonor.devicemanager.IRemoteCallableFuture");
                // A leading int of 0 means no object follows, so setResult receives null and the
                // future completes with a null value.
                if (data.readInt() != 0) {
                    val = (ParcelableObject) ParcelableObject.CREATOR.createFromParcel(data);
                }
                ((RemoteFuture) this).setResult(val);
                reply.writeNoException();
                return true;
            }
            // INTERFACE_TRANSACTION is answered with the descriptor; every other unknown code goes
            // to Binder's default handling.
            if (transactionId != IBinder.INTERFACE_TRANSACTION) {
                return super.onTransact(transactionId, data, reply, flags);
            }
            reply.writeString("com.hihonor.devicemanager.IRemoteCallableFuture");
            return true;
        }
        data.enforceInterface("com.hihonor.devicemanager.IRemoteCallableFuture");
        ParcelableObject result = ((RemoteFuture) this).getResult();
        reply.writeNoException();
        if (result != null) {
            // Writes 1 and then the object when a result exists, or 0 alone otherwise, the same
            // layout the setResult branch reads.
            reply.writeInt(1);
            result.writeToParcel(reply, 1);
        } else {
            reply.writeInt(0);
        }
        return true;
    }
}
