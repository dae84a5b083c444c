/*
 * Defines a Binder interface with one call, dispatchCommand, plus client-side helpers to reach it.
 * asInterface returns a same-process implementation directly or wraps the binder in a Proxy. The
 * Proxy packs the descriptor token and arguments into a Parcel, sends them under a fixed
 * transaction code and rethrows any exception the remote side reports.
 */
package garlaren;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Interface of GarlaRen middleware
 */
public interface GarlaRen extends IInterface {

    /**
     * Sends a command to the remote service.
     *
     * @throws RemoteException remote exception
     */
    void dispatchCommand(String origin, int code, String param) throws RemoteException;

    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends Binder implements GarlaRen {

        /**
         * The interface token written at the head of every call and used by asInterface to find a
         * local implementation; both sides must use the same string.
         */
        private static final String DESCRIPTOR = "com.hihonor.garlaren.IGarlaRen";

        public static final int TRANSACT_FALLBACK;

        static {
            TRANSACT_FALLBACK = 0;
        }

        /**
         * A null binder gives null, and a local object registered under DESCRIPTOR that implements
         * GarlaRen is returned as is; anything else gets a new Proxy.
         */
        public static GarlaRen asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iif = binder.queryLocalInterface(DESCRIPTOR);
            if ((iif != null) && (iif instanceof GarlaRen)) {
                return (GarlaRen) iif;
            }
            return new GarlaRen.Stub.Proxy(binder);
        }

        private static final class Proxy implements GarlaRen {
            private IBinder remote;

            Proxy(IBinder binder) {
                remote = binder;
            }

            @Override
            public final void dispatchCommand(String origin, int code, String param)
                    throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The write order of token, origin, code and param is the wire format, which
                    // the receiving side must read in the same order.
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(origin);
                    data.writeInt(code);
                    data.writeString(param);

                    final int transactId = Stub.DISPATCH_COMMAND;
                    if (!remote.transact(transactId, data, reply, 0)) {
                        // value is read but not used
                        int fallback = Stub.TRANSACT_FALLBACK;
                    }
                    reply.readException();
                } finally {
                    // Both parcels are recycled in finally, so they go back to the pool even when
                    // transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }
        }

        /**
         * Method id for invoke {@link #dispatchCommand(String, int, String)}.
         */
        static final int DISPATCH_COMMAND = IBinder.FIRST_CALL_TRANSACTION + 3;
    }
}
