/*
 * Declares a Binder interface for opening and closing sessions and for setting parameters, plus a
 * client-side proxy that turns each call into a Parcel transaction. asInterface returns a
 * same-process implementation when one is registered, and otherwise wraps the remote binder in the
 * proxy. Every proxy method writes the interface token, its arguments and then two fixed trailing
 * strings. It then sends a synchronous transaction, rethrows any exception the server reported,
 * and returns the int from the reply.
 */
package networkengine;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface EngineManager extends IInterface {
    int openSession(String str, String str2, String str3, EngineCallback engineCallback) throws RemoteException;
    int closeSession(String str) throws RemoteException;
    int setParams(String str, String str2) throws RemoteException;

    abstract class EngineManagerStub extends Binder implements EngineManager {
        /**
         * Looks up a local implementation by descriptor and falls back to a proxy when none is
         * registered or it has another type, so callers always get an EngineManager. obj must be
         * non-null, since queryLocalInterface is called on it directly.
         */
        public static EngineManager asInterface(IBinder obj){
            IInterface iin = obj.queryLocalInterface("com.hihonor.systemserver.networkengine.IHiMPEngineManager");
            if (iin == null || !(iin instanceof EngineManager)) {
                return new EngineManagerProxy(obj);
            }
            return (EngineManager) iin;
        }

        /**
         * Holds only the remote binder and keeps no session state, so each call is an independent
         * transaction.
         */
        private static final class EngineManagerProxy implements EngineManager {
            private IBinder remote;
            EngineManagerProxy(IBinder iBinder) {
                remote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            /**
             * The write order must match what the server reads: token, three strings, callback
             * binder, then the two fixed strings.
             */
            @Override
            public final int openSession(String str, String str2, String str3, EngineCallback engineCallback) throws RemoteException {
                Parcel data;
                Parcel reply;
                data = Parcel.obtain();
                reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.systemserver.networkengine.IHiMPEngineManager");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString(str3);
                    // A non-null callback must extend EngineCallbackStub, because it is cast to
                    // the stub before being written as a binder; null writes a null binder.
                    data.writeStrongBinder(engineCallback != null ? (EngineCallback.EngineCallbackStub) engineCallback : null);
                    data.writeString("MPSDKJava");
                    data.writeString("500000001");
                    // Flags 0 makes the call synchronous, so it blocks until the server replies;
                    // each method uses its own transaction code, which must match the server's
                    // dispatch.
                    remote.transact(2, data, reply, 0);
                    // Must come before readInt: it rethrows an exception the server reported
                    // instead of returning a result.
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int closeSession(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.systemserver.networkengine.IHiMPEngineManager");
                    data.writeString(str);
                    data.writeString("MPSDKJava");
                    data.writeString("500000001");
                    this.remote.transact(4, data, reply, 0);
                    reply.readException();
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int setParams(String str, String str2) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.systemserver.networkengine.IHiMPEngineManager");
                    data.writeString(str);
                    data.writeString(str2);
                    data.writeString("MPSDKJava");
                    data.writeString("500000001");
                    this.remote.transact(3, data, reply, 0);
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
