/*
 * Defines a Binder callback contract that crosses process boundaries. Proxy turns each method call
 * into a Parcel transaction with a fixed numeric code. Stub.onTransact, on the receiving side,
 * unpacks the same Parcel and calls the matching abstract method that a subclass implements. Both
 * sides write or check the interface descriptor string first. Arguments must be written by Proxy
 * and read by Stub in exactly the same order for each code, because a Parcel carries no field
 * names. A Parcelable argument that may be null is preceded by an int flag: 1 means an object
 * follows, 0 means null.
 */
package com.hihonor.android.zenravik.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.android.zenravik.api.Event;
import com.hihonor.android.zenravik.api.ProjectionDevice;

/**
 * When one of these methods is called through Proxy, it can throw RemoteException, because the
 * work happens in another process that may fail or die.
 */
public interface AidlHwListener extends IInterface {

    /**
     * Sent as transaction code 1. The boolean answer comes back as an int, where any nonzero value
     * means true.
     */
    boolean acceptConnection(int pid, String deviceId) throws RemoteException;

    /**
     * Sent as transaction code 7. In the Parcel, pid is written before deviceId, which is not the
     * order of the parameters here.
     */
    boolean validateSession(String deviceId, int pid, String sessionId) throws RemoteException;

    /**
     * Sent as transaction code 5. device may be null; the flag int before it carries that fact
     * across the process boundary.
     */
    void onDeviceChanged(int pid, ProjectionDevice device) throws RemoteException;

    /**
     * Sent as transaction code 6. event may be null and is flagged the same way as device in
     * onDeviceChanged.
     */
    void onEvent(Event event) throws RemoteException;

    /**
     * Sent as transaction code 3. The boolean reverse crosses the boundary as the int 1 or 0.
     */
    void onSessionStart(int pid, String deviceId, String sessionId, int playCap, boolean reverse) throws RemoteException;

    /**
     * Sent as transaction code 2. The Parcel order is pid, sessionId, deviceId, status, which
     * differs from the parameter order here.
     */
    void onStatusUpdate(int pid, int status, String sessionId, String deviceId) throws RemoteException;

    /**
     * Sent as transaction code 4. The request carries only the interface token, and the reply
     * carries a single int.
     */
    int getPid() throws RemoteException;

    abstract class Stub extends Binder implements AidlHwListener {
        public static final int NO_DEFAULT_IMPL = 0;

        public Stub() {
            // Registers this object under the descriptor, so a queryLocalInterface lookup with the
            // same string inside this process returns this object directly.
            attachInterface(this, "com.hihonor.android.zenravik.client.IAidlHwListener");
        }

        @Override
        public final IBinder asBinder() {
            // A Stub is itself the Binder, so it returns itself rather than a wrapped remote
            // reference.
            return this;
        }

        @Override
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Both start as null and are only replaced when the incoming flag says an object
            // follows, so a null sent by Proxy arrives as null.
            Event event = null;
            ProjectionDevice device = null;
            switch (code) {
                // Answers a descriptor query with the string alone; no listener method runs and no
                // token is checked.
                case IBinder.INTERFACE_TRANSACTION:
                    reply.writeString("com.hihonor.android.zenravik.client.IAidlHwListener");
                    return true;
                case 1:
                    // Reads the token that Proxy wrote with writeInterfaceToken; enforceInterface
                    // throws SecurityException if the token does not match this descriptor.
                    data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                    int pid = data.readInt();
                    String deviceId = data.readString();
                    boolean result = acceptConnection(pid, deviceId);
                    // The no-exception header must come before the result, because Proxy calls
                    // readException before it reads the int; swapping these two writes would
                    // misalign the reply.
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                case 2:
                    data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                    // pid, deviceId and result are declared in earlier cases and reused here,
                    // since all cases of the switch share one scope.
                    pid = data.readInt();
                    String sessionId = data.readString();
                    deviceId = data.readString();
                    int status = data.readInt();
                    onStatusUpdate(pid, status, sessionId, deviceId);
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                    pid = data.readInt();
                    sessionId = data.readString();
                    deviceId = data.readString();
                    int playCap = data.readInt();
                    // Decodes the 1 or 0 that Proxy wrote for reverse.
                    boolean reverse = data.readInt() != 0;
                    onSessionStart(pid, sessionId, deviceId, playCap, reverse);
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                    pid = getPid();
                    reply.writeNoException();
                    reply.writeInt(pid);
                    return true;
                case 5:
                    data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                    pid = data.readInt();
                    // A flag of 0 leaves device null; nonzero means the ProjectionDevice fields
                    // follow in the Parcel.
                    if (data.readInt() != 0) {
                        // CREATOR reads the fields in the same order that writeToParcel wrote them
                        // on the calling side.
                        device = (ProjectionDevice) ProjectionDevice.CREATOR.createFromParcel(data);
                    }
                    onDeviceChanged(pid, device);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                    if (data.readInt() != 0) {
                        event = (Event) Event.CREATOR.createFromParcel(data);
                    }
                    onEvent(event);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("com.hihonor.android.zenravik.client.IAidlHwListener");
                    pid = data.readInt();
                    deviceId = data.readString();
                    String sessionToken = data.readString();
                    // Values are read in Parcel order (pid, deviceId, token) and then passed in
                    // the method's parameter order, deviceId first.
                    result = validateSession(deviceId, pid, sessionToken);
                    reply.writeNoException();
                    reply.writeInt(result ? 1 : 0);
                    return true;
                default:
                    // Codes not handled here go to Binder.onTransact, which returns false for
                    // codes it does not know.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Calling side: wraps a remote IBinder. Every transact uses flags 0, not one-way, so each
         * call blocks until the receiver has run the method and written its reply.
         */
        static final class Proxy implements AidlHwListener {
            private IBinder mRemote;

            Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final boolean acceptConnection(int pid, String deviceId) throws RemoteException {
                // Both Parcels come from a pool and are recycled in finally, so they are returned
                // even when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.android.zenravik.client.IAidlHwListener");
                    data.writeInt(pid);
                    data.writeString(deviceId);
                    // Code 1 must match case 1 in Stub.onTransact, and the two writes above must
                    // match that case's read order.
                    boolean transactResult = mRemote.transact(1, data, reply, 0);
                    if (!transactResult) {
                        // no default implementation is set
                        int unused = Stub.NO_DEFAULT_IMPL;
                    }
                    // If the receiver wrote an exception header instead of the no-exception
                    // header, readException rethrows that exception here, before the result is
                    // read.
                    reply.readException();
                    boolean result = reply.readInt() != 0;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onStatusUpdate(int pid, int status, String sessionId, String deviceId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.android.zenravik.client.IAidlHwListener");
                    // Written in the order pid, sessionId, deviceId, status, which is exactly the
                    // order case 2 reads them.
                    data.writeInt(pid);
                    data.writeString(sessionId);
                    data.writeString(deviceId);
                    data.writeInt(status);
                    boolean transactResult = mRemote.transact(2, data, reply, 0);
                    if (!transactResult) {
                        // no default implementation is set
                        int unused = Stub.NO_DEFAULT_IMPL;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onSessionStart(int pid, String sessionId, String deviceId, int playCap, boolean reverse) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.android.zenravik.client.IAidlHwListener");
                    data.writeInt(pid);
                    data.writeString(sessionId);
                    data.writeString(deviceId);
                    data.writeInt(playCap);
                    // The boolean is encoded as 1 or 0, because case 3 decodes it as an int
                    // compared against zero.
                    data.writeInt(reverse ? 1 : 0);
                    boolean transactResult = mRemote.transact(3, data, reply, 0);
                    if (!transactResult) {
                        // no default implementation is set
                        int unused = Stub.NO_DEFAULT_IMPL;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getPid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.android.zenravik.client.IAidlHwListener");
                    // Only the interface token is sent; the pid comes back in the reply after the
                    // exception header.
                    boolean transactResult = mRemote.transact(4, data, reply, 0);
                    if (!transactResult) {
                        // no default implementation is set
                        int unused = Stub.NO_DEFAULT_IMPL;
                    }
                    reply.readException();
                    int pid = reply.readInt();
                    return pid;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onDeviceChanged(int pid, ProjectionDevice device) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.android.zenravik.client.IAidlHwListener");
                    data.writeInt(pid);
                    // Writes 1 followed by the device's fields, or a lone 0 for null, matching the
                    // flag check in case 5.
                    if (device != null) {
                        data.writeInt(1);
                        // Flags 0 means a plain write, not one done for a return value.
                        device.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean transactResult = mRemote.transact(5, data, reply, 0);
                    if (!transactResult) {
                        // no default implementation is set
                        int unused = Stub.NO_DEFAULT_IMPL;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void onEvent(Event event) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.android.zenravik.client.IAidlHwListener");
                    // Uses the same null flag scheme as onDeviceChanged, matching case 6.
                    if (event != null) {
                        data.writeInt(1);
                        event.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    boolean transactResult = mRemote.transact(6, data, reply, 0);
                    if (!transactResult) {
                        // no default implementation is set
                        int unused = Stub.NO_DEFAULT_IMPL;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean validateSession(String deviceId, int pid, String sessionToken) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.android.zenravik.client.IAidlHwListener");
                    // pid is written first even though deviceId is the first parameter; case 7
                    // reads the values back in this same order.
                    data.writeInt(pid);
                    data.writeString(deviceId);
                    data.writeString(sessionToken);
                    boolean transactResult = mRemote.transact(7, data, reply, 0);
                    if (!transactResult) {
                        // no default implementation is set
                        int unused = Stub.NO_DEFAULT_IMPL;
                    }
                    reply.readException();
                    boolean result = reply.readInt() != 0;
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
