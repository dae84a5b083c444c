/*
 * Proxy for the remote listener-registration interface; register sends a local binder so the
 * service can call back into it, as TvEventManager does with its EventClient.
 */
package tv.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface TvListener extends IInterface {
    void register(IBinder binder) throws RemoteException;

    abstract class Stub extends Binder implements TvListener {
        public static final int VERSION = 0;

        static final class Proxy implements TvListener {
            private IBinder remote;

            Proxy(IBinder binder) {
                this.remote = binder;
            }

            public final void register(IBinder binder) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.tvapi.ITvListener");
                    // The fixed name string is written before the binder, matching the order in
                    // which the service reads them.
                    data.writeString("HiTvEventListener");
                    data.writeStrongBinder(binder);
                    // Code 2 selects register; the reply carries no value, so readException only
                    // turns a remote failure into an exception.
                    remote.transact(2, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            public final IBinder asBinder() {
                return remote;
            }
        }

    }

}
