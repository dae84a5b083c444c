/*
 * Proxy for the top-level TV service, which hands out two sub-service binders, one for cast and
 * one for listener registration. Each getter sends only the interface token, receives a strong
 * binder and turns it into the typed interface, so callers never handle raw IBinders.
 * TvServiceConnector builds this proxy once it has the service binder and caches what the getters
 * return.
 */
package tv.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TvService extends IInterface {
    TvCastService getCast() throws RemoteException;

    TvListener getTvListener() throws RemoteException;

    abstract class Stub extends Binder implements TvService {
        public static final int VERSION = 0;

        static final class Proxy implements TvService {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public final TvCastService getCast() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Object result;
                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvService");
                    // Code 9 requests the cast binder and must match the service's dispatch code.
                    remote.transact(9, data, reply, 0);
                    reply.readException();
                    IBinder binder = reply.readStrongBinder();
                    int version = TvCastService.Stub.VERSION;
                    // A null binder from the service yields null, which
                    // TvServiceConnector.getCastService turns into an empty Optional.
                    if (binder == null) {
                        result = null;
                    } else {
                        // queryLocalInterface returns the implementation itself when the binder
                        // lives in this process; otherwise a Proxy is built, so calls go through
                        // transact.
                        IInterface iInterface = binder.queryLocalInterface("com.hihonor.tvapi.ITvCast");
                        if (iInterface != null && iInterface instanceof TvCastService) {
                            result = (TvCastService) iInterface;
                        } else {
                            result = new TvCastService.Stub.Proxy(binder);
                        }
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return (TvCastService) result;
            }

            public final IBinder asBinder() {
                return remote;
            }

            public final TvListener getTvListener() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                Object result;
                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvService");
                    // Code 7 requests the listener binder, which is then converted by the same
                    // local-or-proxy rule as getCast, using the listener descriptor.
                    remote.transact(7, data, reply, 0);
                    reply.readException();
                    IBinder binder = reply.readStrongBinder();
                    int version = TvListener.Stub.VERSION;
                    if (binder == null) {
                        result = null;
                    } else {
                        IInterface iInterface = binder.queryLocalInterface("com.hihonor.tvapi.ITvListener");
                        if (iInterface != null && iInterface instanceof TvListener) {
                            result = (TvListener) iInterface;
                        } else {
                            result = new TvListener.Stub.Proxy(binder);
                        }
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return (TvListener) result;
            }
        }

    }

}
