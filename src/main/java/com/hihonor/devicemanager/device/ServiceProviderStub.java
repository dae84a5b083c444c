/*
 * Binder receiver for IServiceProvider: it registers under that descriptor and dispatches three
 * transaction codes to DeviceProfileBinder methods, writing an exception-free reply header before
 * any result.
 */
package com.hihonor.devicemanager.device;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.devicemanager.DeviceProfileBinder;
import com.hihonor.devicemanager.Property;
import com.hihonor.devicemanager.Service;

import java.util.ArrayList;

/**
 * Receiver side of IServiceProvider. Every call casts this to DeviceProfileBinder, so only that
 * subclass can handle transactions.
 */
public abstract class ServiceProviderStub extends Binder implements IInterface {
    public ServiceProviderStub() {
        attachInterface(this, "com.hihonor.devicemanager.device.IServiceProvider");
    }

    @Override
    public final IBinder asBinder() {
        return this;
    }

    @Override
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 1:
                // enforceInterface checks the token the caller wrote; a mismatch throws before any
                // argument is read.
                data.enforceInterface("com.hihonor.devicemanager.device.IServiceProvider");
                // Code 1 reads a typed list of Service objects and writes back whatever list
                // getDefaultServices returns, also as a typed list.
                ArrayList _arg0 = data.createTypedArrayList(Service.CREATOR);
                ArrayList _result = ((DeviceProfileBinder) this).getDefaultServices(_arg0);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            case 2:
                data.enforceInterface("com.hihonor.devicemanager.device.IServiceProvider");
                Service service = data.readInt() != 0 ? (Service) Service.CREATOR.createFromParcel(data) : null;
                ((DeviceProfileBinder) this).getDefaultService();
                reply.writeNoException();
                // Codes 2 and 3 reply with a single 0 after the header, the marker for no returned
                // object.
                reply.writeInt(0);
                return true;
            case 3:
                data.enforceInterface("com.hihonor.devicemanager.device.IServiceProvider");
                String serviceName = data.readString();
                String propertyName = data.readString();
                String _arg2 = data.readString();
                // A nullable Property uses the same 0-or-object marker as the Service argument of
                // code 2.
                Property value = data.readInt() != 0 ? (Property) Property.CREATOR.createFromParcel(data) : null;
                ((DeviceProfileBinder) this).onPropertySet();
                reply.writeNoException();
                reply.writeInt(0);
                return true;
            // Answers the descriptor query with the interface name.
            case 1598968902:
                reply.writeString("com.hihonor.devicemanager.device.IServiceProvider");
                return true;
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }
}
