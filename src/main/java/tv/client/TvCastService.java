/*
 * Client-side Binder proxy for a remote cast service. Each Proxy method writes the interface token
 * and any arguments into a pooled Parcel, calls transact with a fixed code, rethrows any remote
 * exception through readException, and then reads the result. TvService's proxy creates a Proxy
 * when the cast binder lives in another process. Both Parcels are recycled in finally, even when
 * transact or readException throws.
 */
package tv.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.tvapi.vo.cast.HnDispCastAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencChnAttrInfo;
import com.hihonor.tvapi.vo.cast.HnVencStreamInfo;

public interface TvCastService extends IInterface {
    int setVencChannel(HnVencChnAttrInfo vencChnInfo) throws RemoteException;

    int getState() throws RemoteException;

    HnVencStreamInfo getStreamInfo() throws RemoteException;

    int getMode() throws RemoteException;

    int setDisplayCast(HnDispCastAttrInfo dispCastInfo, HnVencChnAttrInfo vencChnInfo) throws RemoteException;

    int getStatus() throws RemoteException;

    int getChannel() throws RemoteException;

    /**
     * Stub is abstract and here serves only as a holder for Proxy; the transaction codes that
     * Proxy uses must match the codes the remote service dispatches on.
     */
    abstract class Stub extends Binder implements TvCastService {
        public static final int VERSION = 0;

        /**
         * Proxy keeps no state besides the remote binder, and each call obtains its own pair of
         * Parcels.
         */
        static final class Proxy implements TvCastService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public final int setVencChannel(HnVencChnAttrInfo vencChnInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvCast");

                    // The 1 marks that a non-null parcelable follows, as in the AIDL convention;
                    // vencChnInfo must not be null because writeToParcel is called on it directly.
                    data.writeInt(1);
                    vencChnInfo.writeToParcel(data, 0);

                    // Code 5 selects this method on the remote side, and flags 0 makes the call
                    // synchronous, so it blocks until reply is filled.
                    remote.transact(5, data, reply, 0);
                    // Rethrows an exception that the service wrote into the reply; the int result
                    // is read only after this check passes.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final IBinder asBinder() {
                return remote;
            }

            public final int getState() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvCast");
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final HnVencStreamInfo getStreamInfo() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                HnVencStreamInfo result;
                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvCast");

                    remote.transact(2, data, reply, 0);
                    reply.readException();
                    // The service puts an int before the parcelable: 0 means it returned null, and
                    // any other value means a HnVencStreamInfo follows, built by its CREATOR.
                    if (0 != reply.readInt()) {
                        result = HnVencStreamInfo.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                // result is returned after finally, so the reply is recycled only once
                // createFromParcel has finished reading it.
                return result;
            }

            public final int getMode() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvCast");
                    remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int setDisplayCast(HnDispCastAttrInfo dispCastInfo, HnVencChnAttrInfo vencChnInfo) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvCast");
                    // Each parcelable gets its own non-null marker, and the order, dispCastInfo
                    // then vencChnInfo, must match the order the service reads them in; neither
                    // argument may be null.
                    data.writeInt(1);
                    dispCastInfo.writeToParcel(data, 0);
                    data.writeInt(1);
                    vencChnInfo.writeToParcel(data, 0);
                    remote.transact(1, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int getStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvCast");

                    remote.transact(3, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final int getChannel() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvCast");

                    remote.transact(6, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
