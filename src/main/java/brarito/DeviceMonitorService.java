/*
 * Defines the client-side contract for a remote device monitor service and the plumbing to reach
 * it over Binder. asInterface turns a service IBinder into either the in-process implementation or
 * a proxy. Each proxy method writes the descriptor token and its arguments into a Parcel and sends
 * a blocking transaction with a per-method code. It then rethrows any remote exception via
 * readException and reads any return value. Listener and callback arguments travel as Binder
 * objects, so calls made on them arrive in those stubs' onTransact.
 */
package brarito;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.deviceinfo.IVerifyCallback;
import com.hihonor.hwddmp.discover.ConnectInfo;
import com.hihonor.hwddmp.discover.DeviceInfo;

public interface DeviceMonitorService extends IInterface {
    void addDeviceChangeListener(DeviceChangeListener deviceChangeListener) throws RemoteException;

    boolean addDeviceListener(DeviceListener deviceListener) throws RemoteException;

    void fetchDeviceInfo(DeviceInfo deviceInfo, IVerifyCallback callback) throws RemoteException;

    String getDeviceProperty(String deviceId, String property) throws RemoteException;

    String queryDeviceInfo(String deviceId) throws RemoteException;

    void registerConnectCallback(String packageName, ConnectCallback connectCallback) throws RemoteException;

    void startConnect(ConnectInfo connectInfo) throws RemoteException;

    abstract class DeviceMonitorServiceStub extends Binder implements DeviceMonitorService {
        /**
         * Returns null for a null binder. queryLocalInterface finds an object only when a binder
         * in this process was registered under the same descriptor; that object is returned
         * directly with no parcelling, and every other case is wrapped in a new proxy.
         */
        public static DeviceMonitorService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface("com.hihonor.hwddmp.service.IDeviceMonitorService");
            if (iin == null || !(iin instanceof DeviceMonitorService)) {
                return new DeviceMonitorServiceProxy(binder);
            }
            return (DeviceMonitorService) iin;
        }

        private static final class DeviceMonitorServiceProxy implements DeviceMonitorService {
            /**
             * The remote service binder; every proxy method transacts on it, and asBinder returns
             * it.
             */
            private IBinder remote;

            DeviceMonitorServiceProxy(IBinder remote) {
                this.remote = remote;
            }

            public final IBinder asBinder() {
                return this.remote;
            }

            public final boolean addDeviceListener(DeviceListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    // The cast requires a non-null listener to be a DeviceListenerStub, which is
                    // itself a Binder, so writeStrongBinder sends the listener's own Binder. Any
                    // other implementation throws ClassCastException here.
                    _data.writeStrongBinder((DeviceListener.DeviceListenerStub) listener);
                    this.remote.transact(37, _data, _reply, 0);
                    _reply.readException();
                    // readException must come before the result read: it reads the status the
                    // reply begins with and rethrows a remote failure. The boolean travels as an
                    // int, so any nonzero value means true.
                    return _reply.readInt() != 0;
                } finally {
                    // Both Parcels go back to the pool in finally, so an exception from transact
                    // or readException does not leak them.
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void addDeviceChangeListener(DeviceChangeListener listener) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    _data.writeStrongBinder((DeviceChangeListener.DeviceChangeListenerStub) listener);
                    this.remote.transact(11, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final String queryDeviceInfo(String deviceId) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    // A null deviceId is written as a null string, so it reaches the service
                    // rather than failing here.
                    _data.writeString(deviceId);
                    this.remote.transact(64, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void registerConnectCallback(String packageName, ConnectCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    // The fixed package string and the int 1 precede packageName, so the wire
                    // order is fixed string, 1, packageName, then the callback binder. Parcel
                    // fields are read back sequentially, so this sequence must stay as is.
                    _data.writeString("com.hihonor.android.zenravik");
                    _data.writeInt(1);
                    _data.writeString(packageName);
                    // A null callback writes a null binder; a non-null one must be a
                    // ConnectCallbackStub, or the cast throws before anything is sent.
                    _data.writeStrongBinder(callback != null ? (ConnectCallback.ConnectCallbackStub) callback : null);
                    this.remote.transact(29, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void startConnect(ConnectInfo connectInfo) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    _data.writeString("com.hihonor.android.zenravik");
                    // The int flag tells the reader whether a ConnectInfo follows: 1 followed by
                    // the object's fields, or 0 alone for null.
                    if (connectInfo != null) {
                        _data.writeInt(1);
                        connectInfo.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    this.remote.transact(30, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final String getDeviceProperty(String deviceId, String property) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    _data.writeString(deviceId);
                    // deviceId is written before property, matching the parameter order; the reply
                    // carries a single string, which may be null.
                    _data.writeString(property);
                    this.remote.transact(27, _data, _reply, 0);
                    _reply.readException();
                    return _reply.readString();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            public final void fetchDeviceInfo(DeviceInfo info, IVerifyCallback callback) throws RemoteException {
                IVerifyCallback.Stub callbackStub;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.hwddmp.service.IDeviceMonitorService");
                    // Uses the same layout as startConnect: fixed string, presence flag and
                    // optional DeviceInfo, then the callback binder last.
                    _data.writeString("com.hihonor.android.zenravik");
                    if (info != null) {
                        _data.writeInt(1);
                        info.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    IBinder iBinder = this.remote;
                    if (callback != null) {
                        // A non-null callback must be an IVerifyCallback.Stub, otherwise ClassCastException is
                        // thrown before the transaction.
                        callbackStub = (IVerifyCallback.Stub) callback;
                    } else {
                        callbackStub = null;
                    }
                    _data.writeStrongBinder(callbackStub);
                    iBinder.transact(31, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
