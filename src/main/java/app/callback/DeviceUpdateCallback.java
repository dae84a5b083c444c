/*
 * Defines a Binder callback interface with one notification, onDeviceUpdated, plus an abstract
 * stub that subclasses extend to receive it. The stub attaches itself under the descriptor at
 * construction. onTransact answers descriptor queries, verifies incoming call parcels, and then
 * invokes onDeviceUpdated on the subclass.
 */
package app.callback;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 设备数据更新回调接口
 */
public interface DeviceUpdateCallback extends IInterface {
    /**
     * 当设备数据更新时回调
     */
    void onDeviceUpdated() throws RemoteException;
    
    /**
     * 设备更新回调的Binder Stub实现
     */
    abstract static class DeviceUpdateCallbackStub extends Binder implements DeviceUpdateCallback {
        private static final String DESCRIPTOR = "com.hihonor.devicemanager.callback.IDeviceUpdateCallback";
        private static final int TRANSACTION_onDeviceUpdated = IBinder.FIRST_CALL_TRANSACTION;

        public DeviceUpdateCallbackStub() {
            // Attaching under the descriptor lets queryLocalInterface return this object to
            // callers in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags)
            throws RemoteException {
            switch (code) {
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_onDeviceUpdated:
                    // enforceInterface rejects parcels written for a different descriptor; the map
                    // payload is read only to consume it, so onDeviceUpdated receives no data.
                    data.enforceInterface(DESCRIPTOR);
                    data.readHashMap(this.getClass().getClassLoader());
                    this.onDeviceUpdated();
                    reply.writeNoException();
                    return true;
                default:
                    // Codes other than the two handled above go to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
