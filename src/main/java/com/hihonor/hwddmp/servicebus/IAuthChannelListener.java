package com.hihonor.hwddmp.servicebus;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Callbacks of the data bus about an auth channel: opened, message received, closed.
 */
public interface IAuthChannelListener extends IInterface {
    void onChannelOpened(long channelId, String sessionName, String deviceId, boolean opened) throws RemoteException;

    void onMsgReceived(long channelId, byte[] message) throws RemoteException;

    void onChannelClosed(long channelId, String status) throws RemoteException;

    /**
     * Base of a listener in this process.
     */
    abstract class Stub extends Binder implements IAuthChannelListener {
        static final String DESCRIPTOR = "com.hihonor.hwddmp.servicebus.IAuthChannelListener";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
