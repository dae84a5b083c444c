/*
 * Defines a Binder callback contract through which media player events are delivered across
 * processes: messages, mute, volume, play state, seek completion and notification details. The
 * Stub is the receiving side. A local implementation extends it, and onTransact unpacks each
 * incoming Parcel by transaction code and calls the matching method. asInterface gives a caller
 * either that same object, when it lives in the caller's process, or a Proxy that writes the
 * arguments into a Parcel behind the interface descriptor and calls transact on the remote binder.
 * Proxy and onTransact must agree on each method's code and on the order and encoding of its
 * arguments, so a change on one side needs the same change on the other.
 */
package com.hihonor.android.zenravik.api;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Every method declares RemoteException because a Proxy call crosses a process boundary. The
 * declaration order here does not set the transaction codes; those are the integer literals used
 * in Proxy and onTransact.
 */
public interface AidlMediaPlayerListener extends IInterface {
    void onMessage(String str) throws RemoteException;

    void onMuteChanged(boolean z) throws RemoteException;

    void onVolumeChanged2(float f) throws RemoteException;

    void onPlayStateChanged(int i) throws RemoteException;

    void onInfoChanged(NotificationInfo notificationInfo) throws RemoteException;

    void onTextInfo(String str, NotificationInfo notificationInfo) throws RemoteException;

    void onNotification(NotificationInfo notificationInfo) throws RemoteException;

    void onSeekComplete(int i) throws RemoteException;

    void onInfo(NotificationInfo notificationInfo) throws RemoteException;

    /**
     * Implementations subclass Stub and supply the nine callback methods. Being a Binder, the
     * object can be passed to another process, where asInterface wraps it in a Proxy.
     */
    public static abstract class Stub extends Binder implements AidlMediaPlayerListener {
        public static final int TRANSACTION_NONE = 0;

        public Stub() {
            // Binding the descriptor to this object lets queryLocalInterface in asInterface find
            // it, so a same-process caller gets the object itself and no Parcels are used.
            attachInterface(this, "com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
        }

        /**
         * Returns null for a null binder. If the binder has a local interface registered under the
         * descriptor, that object is returned with no marshalling. Otherwise a new Proxy wraps the
         * binder on every call.
         */
        public static AidlMediaPlayerListener asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
            if (queryLocalInterface != null && (queryLocalInterface instanceof AidlMediaPlayerListener)) {
                return (AidlMediaPlayerListener) queryLocalInterface;
            }
            return new Proxy(iBinder);
        }

        @Override
        public final IBinder asBinder() {
            // The Stub is itself the binder that is passed to other processes.
            return this;
        }

        /**
         * Client-side implementation. Each method obtains a request and a reply Parcel, writes the
         * descriptor token and then the arguments, and makes a blocking transact with flags 0. It
         * then calls readException to rethrow any exception the remote side reported. Both Parcels
         * are recycled in finally, even if a step throws.
         */
        private static final class Proxy implements AidlMediaPlayerListener {
            /**
             * Binder of the receiving Stub; every call goes through it, and asBinder returns it.
             */
            private IBinder remote;

            Proxy(IBinder iBinder) {
                this.remote = iBinder;
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onMessage(String str) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    // The token must be written first, because onTransact calls enforceInterface
                    // to check it before reading any argument.
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    obtain.writeString(str);
                    // Code 7 matches case 7 of onTransact, which reads the string back with
                    // readString.
                    if (!this.remote.transact(7, obtain, obtain2, 0)) {
                        int i = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onMuteChanged(boolean z) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    // Booleans travel as an int: true becomes 1 and false becomes 0. Case 9 of
                    // onTransact treats any nonzero value as true.
                    obtain.writeInt(z ? 1 : 0);
                    if (!this.remote.transact(9, obtain, obtain2, 0)) {
                        int i = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onVolumeChanged2(float f) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    obtain.writeFloat(f);
                    // Code 6 matches case 6, which reads the value with readFloat.
                    if (!this.remote.transact(6, obtain, obtain2, 0)) {
                        int i = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // android.os.IInterface
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onPlayStateChanged(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    obtain.writeInt(i);
                    // Code 4 matches case 4, which passes readInt straight to onPlayStateChanged.
                    if (!this.remote.transact(4, obtain, obtain2, 0)) {
                        int i2 = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onInfoChanged(NotificationInfo notificationInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    // Nullable parcelable convention: a flag of 1 followed by the object's fields,
                    // or just 0 for null. Case 3 of onTransact reads the flag and leaves the
                    // argument null when it is 0.
                    if (notificationInfo != null) {
                        obtain.writeInt(1);
                        notificationInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(3, obtain, obtain2, 0)) {
                        int i = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onTextInfo(String str, NotificationInfo notificationInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    obtain.writeString(str);
                    // Here the presence flag is always 1 and writeToParcel is called directly, so
                    // notificationInfo must not be null. The string goes before the flag, matching
                    // the read order in case 10.
                    obtain.writeInt(1);
                    notificationInfo.writeToParcel(obtain, 0);
                    if (!this.remote.transact(10, obtain, obtain2, 0)) {
                        int i = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onNotification(NotificationInfo notificationInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    // Same nullable convention as onInfoChanged; code 1 is unpacked by case 1 of
                    // onTransact.
                    if (notificationInfo != null) {
                        obtain.writeInt(1);
                        notificationInfo.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    if (!this.remote.transact(1, obtain, obtain2, 0)) {
                        int i = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onSeekComplete(int i) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    obtain.writeInt(i);
                    // Code 5 matches case 5, which reads the int back for onSeekComplete.
                    if (!this.remote.transact(5, obtain, obtain2, 0)) {
                        int i2 = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override // com.hihonor.android.zenravik.api.AidlMediaPlayerListener
            public final void onInfo(NotificationInfo notificationInfo) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                    // As in onTextInfo, the flag is fixed at 1, so the argument must not be null.
                    // Case 2 still checks the flag when reading.
                    obtain.writeInt(1);
                    notificationInfo.writeToParcel(obtain, 0);
                    if (!this.remote.transact(2, obtain, obtain2, 0)) {
                        int i = Stub.TRANSACTION_NONE;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }
        }

        /**
         * Dispatches an incoming call. For each known code it checks the descriptor token with
         * enforceInterface and reads the arguments in the order the Proxy wrote them. It then
         * invokes the implementation and writes an empty no-exception reply before returning true.
         */
        @Override
        public final boolean onTransact(int i, Parcel parcel, Parcel parcel2, int i2) throws RemoteException {
            // 1598968902 is INTERFACE_TRANSACTION: reply with the interface descriptor
            if (i != 1598968902) {
                // Stays null unless a presence flag is nonzero, so a null sent by the Proxy
                // arrives as null.
                NotificationInfo notificationInfo = null;
                switch (i) {
                    case 1:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        if (parcel.readInt() != 0) {
                            notificationInfo = (NotificationInfo) NotificationInfo.CREATOR.createFromParcel(parcel);
                        }
                        onNotification(notificationInfo);
                        parcel2.writeNoException();
                        return true;
                    case 2:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        if (parcel.readInt() != 0) {
                            notificationInfo = (NotificationInfo) NotificationInfo.CREATOR.createFromParcel(parcel);
                        }
                        onInfo(notificationInfo);
                        parcel2.writeNoException();
                        return true;
                    case 3:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        if (parcel.readInt() != 0) {
                            notificationInfo = (NotificationInfo) NotificationInfo.CREATOR.createFromParcel(parcel);
                        }
                        onInfoChanged(notificationInfo);
                        parcel2.writeNoException();
                        return true;
                    case 4:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        onPlayStateChanged(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    case 5:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        onSeekComplete(parcel.readInt());
                        parcel2.writeNoException();
                        return true;
                    case 6:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        onVolumeChanged2(parcel.readFloat());
                        parcel2.writeNoException();
                        return true;
                    case 7:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        onMessage(parcel.readString());
                        parcel2.writeNoException();
                        return true;
                    case 8:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        parcel.readInt();
                        parcel2.writeNoException();
                        return true;
                    case 9:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        // Any nonzero int is taken as true, not only the 1 the Proxy writes.
                        onMuteChanged(parcel.readInt() != 0);
                        parcel2.writeNoException();
                        return true;
                    case 10:
                        parcel.enforceInterface("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                        // The string has to be read before the presence flag, because the Proxy
                        // writes it first; swapping the reads would misparse the Parcel.
                        String text = parcel.readString();
                        if (parcel.readInt() != 0) {
                            notificationInfo = (NotificationInfo) NotificationInfo.CREATOR.createFromParcel(parcel);
                        }
                        onTextInfo(text, notificationInfo);
                        parcel2.writeNoException();
                        return true;
                    default:
                        // Codes outside 1 to 10 go to Binder's default handling, which decides the
                        // return value.
                        return super.onTransact(i, parcel, parcel2, i2);
                }
            } else {
                // Answers the descriptor query by writing the same descriptor string used
                // everywhere in this contract.
                parcel2.writeString("com.hihonor.android.zenravik.api.IAidlMediaPlayerListener");
                return true;
            }
        }
    }
}
