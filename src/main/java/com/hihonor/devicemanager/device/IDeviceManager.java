/*
 * Client side of a Binder contract for a device manager service: the interface lists the calls,
 * and DeviceManagerStub.asInterface wraps an IBinder either as the local implementation or in
 * DeviceManagerProxy. Each proxy method writes the interface token and its arguments into a pooled
 * Parcel, sends a fixed transaction code, and rethrows any exception the reply carries. It then
 * either decodes a returned object or copies reply data back into the caller's request object.
 * Both parcels are recycled in finally blocks, so they are released on every path, including when
 * a RemoteException is thrown.
 */
package com.hihonor.devicemanager.device;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.devicemanager.Device;
import com.hihonor.devicemanager.ProductModel;

import java.util.ArrayList;

public interface IDeviceManager extends IInterface {
    void controlDevice(DeviceControlRequest deviceControlRequest) throws RemoteException;

    Device getLocalDevice() throws RemoteException;

    ArrayList getDevices(DeviceGetRequest deviceGetRequest) throws RemoteException;

    void watchDevice(DeviceWatchRequest deviceWatchRequest) throws RemoteException;

    void unwatchDevice(DeviceUnwatchRequest deviceUnwatchRequest) throws RemoteException;

    void wakeUpDevice(DeviceWakeUpRequest deviceWakeUpRequest) throws RemoteException;

    void updateDevice(DeviceUpdateRequest deviceUpdateRequest) throws RemoteException;

    ProductModel getProductModel(String deviceType, String deviceModel) throws RemoteException;

    void getEvents(EventGetRequest eventGetRequest) throws RemoteException;

    void getProperty(PropertyGetRequest propertyGetRequest) throws RemoteException;

    void writeCharacteristic(CharacteristicWriteRequest characteristicWriteRequest) throws RemoteException;

    void readCharacteristic(CharacteristicReadRequest characteristicReadRequest) throws RemoteException;

    void sendBundle(Bundle bundle) throws RemoteException;

    void queryBundle(Bundle bundle) throws RemoteException;

    /**
     * Abstract Binder base whose only members here are FLAG_NONE, asInterface and the nested
     * proxy.
     */
    abstract class DeviceManagerStub extends Binder implements IDeviceManager {

        /**
         * Used as both the transact flag and the writeToParcel flag; 0 makes each transact a
         * blocking two-way call and asks for no special parcel writing.
         */
        public static final int FLAG_NONE = 0;

        /**
         * Returns null for a null binder, the binder's own local object when it implements
         * IDeviceManager, and otherwise a new proxy, so each such call creates a separate proxy.
         */
        public static IDeviceManager asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // queryLocalInterface only finds an object registered under this exact descriptor,
            // which lets a service in the same process be called directly without parcelling.
            IInterface iInterface = binder.queryLocalInterface("com.hihonor.devicemanager.device.IDeviceManager");
            if (iInterface == null || !(iInterface instanceof IDeviceManager)) {
                return new DeviceManagerProxy(binder);
            }
            return (IDeviceManager) iInterface;
        }

        /**
         * Holds nothing but the remote binder and turns each interface call into one synchronous
         * transaction.
         */
        private static final class DeviceManagerProxy implements IDeviceManager {
            private IBinder remote;

            DeviceManagerProxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final void controlDevice(DeviceControlRequest request) throws RemoteException {
                // Parcels come from Parcel.obtain's pool and must be recycled once each; the
                // finally block does this even when transact or readException throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Nullable argument convention: a leading 1 followed by the object, or a lone
                    // 0 for null.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, FLAG_NONE);
                    } else {
                        _data.writeInt(0);
                    }
                    // Transaction code 6; transact blocks until the service has written its reply.
                    if (!this.remote.transact(6, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    // readException rethrows an exception the service wrote into the reply header,
                    // before any payload is read.
                    _reply.readException();
                    // A non-zero int means the service sent the request back; readFromParcel
                    // overwrites the caller's request in place, which is how this void call
                    // returns results.
                    if (_reply.readInt() != 0) {
                        request.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void getProperty(PropertyGetRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Same in/out pattern as controlDevice, with code 11.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, FLAG_NONE);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(11, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        request.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void readCharacteristic(CharacteristicReadRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // The presence marker 1 is written without a null check, so the request must
                    // be non-null; code 18, and the request is refilled from the reply when
                    // flagged.
                    _data.writeInt(1);
                    request.writeToParcel(_data, FLAG_NONE);
                    if (!this.remote.transact(18, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        request.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void queryBundle(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Bundle in/out with code 14; a null bundle is sent as a lone 0.
                    if (bundle != null) {
                        _data.writeInt(1);
                        bundle.writeToParcel(_data, FLAG_NONE);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(14, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        bundle.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void watchDevice(DeviceWatchRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // The request must be non-null; code 7 returns nothing beyond the exception
                    // header, so the request is not refreshed.
                    _data.writeInt(1);
                    request.writeToParcel(_data, FLAG_NONE);
                    if (!this.remote.transact(7, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void unwatchDevice(DeviceUnwatchRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Same request-only flow as watchDevice, with code 8.
                    _data.writeInt(1);
                    request.writeToParcel(_data, FLAG_NONE);
                    if (!this.remote.transact(8, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void writeCharacteristic(CharacteristicWriteRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Non-null request, code 17, refilled from the reply when the service flags
                    // it.
                    _data.writeInt(1);
                    request.writeToParcel(_data, FLAG_NONE);
                    if (!this.remote.transact(17, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        request.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final IBinder asBinder() {
                return remote;
            }

            @Override
            public final Device getLocalDevice() throws RemoteException {
                Device _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Code 13 carries nothing but the interface token.
                    if (!this.remote.transact(13, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    // A 0 marker means the service returned null; otherwise a Device is decoded
                    // with its CREATOR.
                    if (_reply.readInt() != 0) {
                        _result = Device.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void updateDevice(DeviceUpdateRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Nullable in/out request with code 5.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, FLAG_NONE);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(5, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        request.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final ProductModel getProductModel(String deviceType, String deviceModel) throws RemoteException {
                ProductModel _result;
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Written in order, type then model; writeString accepts null, so either may
                    // be null. Code 1.
                    _data.writeString(deviceType);
                    _data.writeString(deviceModel);
                    if (!this.remote.transact(1, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    // Same 0-for-null marker before the decoded ProductModel.
                    if (_reply.readInt() != 0) {
                        _result = ProductModel.CREATOR.createFromParcel(_reply);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void getEvents(EventGetRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Nullable in/out request with code 12.
                    if (request != null) {
                        _data.writeInt(1);
                        request.writeToParcel(_data, FLAG_NONE);
                    } else {
                        _data.writeInt(0);
                    }
                    if (!this.remote.transact(12, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        request.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void wakeUpDevice(DeviceWakeUpRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Non-null request, code 9, no data read back.
                    _data.writeInt(1);
                    request.writeToParcel(_data, FLAG_NONE);
                    if (!this.remote.transact(9, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final void sendBundle(Bundle bundle) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    // Unlike queryBundle, the bundle is written without a null check, so it must
                    // be non-null; code 15, with the same write-back rule.
                    _data.writeInt(1);
                    bundle.writeToParcel(_data, FLAG_NONE);
                    if (!this.remote.transact(15, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    if (_reply.readInt() != 0) {
                        bundle.readFromParcel(_reply);
                    }
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public final ArrayList getDevices(DeviceGetRequest request) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken("com.hihonor.devicemanager.device.IDeviceManager");
                    _data.writeInt(1);
                    // Non-null request with code 2.
                    request.writeToParcel(_data, FLAG_NONE);
                    if (!this.remote.transact(2, _data, _reply, FLAG_NONE)) {
                        int i = DeviceManagerStub.FLAG_NONE;
                    }
                    _reply.readException();
                    // The list follows the header with no presence marker; createTypedArrayList
                    // returns null when the service wrote a null list and otherwise builds each
                    // element with Device.CREATOR.
                    return _reply.createTypedArrayList(Device.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }
    }
}
