/*
 * Binder callback for the outcome of verifying a device. A remote caller sends transaction 1 or 2,
 * and Stub.onTransact checks the interface token, unpacks the argument and calls
 * onDeviceVerifyPass or onDeviceVerifyFail, which a subclass implements.
 */
package com.hihonor.hwddmp.deviceinfo;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Callback of the device monitor's verification of a device: onDeviceVerifyPass with the device's basic
 * information, onDeviceVerifyFail with the reason.
 */
public interface IVerifyCallback extends IInterface {
    void onDeviceVerifyPass(BasicInfo basicInfo) throws RemoteException;

    void onDeviceVerifyFail(String reason) throws RemoteException;

    abstract class Stub extends Binder implements IVerifyCallback {
        static final String DESCRIPTOR = "com.hihonor.hwddmp.service.IVerifyCallback";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public final IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case 1:
                    data.enforceInterface(DESCRIPTOR);
                    // A leading int of 0 marks a null BasicInfo, and any other value means a
                    // parcelled BasicInfo follows it.
                    onDeviceVerifyPass(data.readInt() != 0 ? BasicInfo.CREATOR.createFromParcel(data) : null);
                    return true;
                case 2:
                    data.enforceInterface(DESCRIPTOR);
                    onDeviceVerifyFail(data.readString());
                    return true;
                // Answers the framework's descriptor query so a caller can confirm it reached this
                // interface.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                // Codes other than 1 and 2 fall back to Binder's default handling.
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }
    }
}
