/*
 * Receives event notifications from the remote TV service over Binder and passes them to the
 * BitrateListener objects registered under the notified message id. The registration map lives in
 * the enclosing TvEventManager and is reached through the EventClient subclass, and it is read
 * under TvEventManager.lock.
 */
package tv.client;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.util.Log;

import tv.listener.BitrateListener;

import java.util.ArrayList;
import java.util.List;

public abstract class TvEventClient extends Binder implements IInterface {
    public TvEventClient() {
        attachInterface(this, "com.hihonor.tvapi.ITvEventClient");
    }

    public final IBinder asBinder() {
        return this;
    }

    /**
     * For code 1598968902 the reply carries the descriptor string; any code other than that and 1
     * goes to Binder's default handling.
     */
    public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        if (code != 1) {
            if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeString("com.hihonor.tvapi.ITvEventClient");
            return true;
        }
        // Reads in a fixed order: the message id, two ints that are skipped, then the byte-array
        // payload; changing this order would misread the sender's parcel.
        data.enforceInterface("com.hihonor.tvapi.ITvEventClient");
        int messageId = data.readInt();
        data.readInt();
        data.readInt();
        byte[] byteArray = data.createByteArray();
        // The cast requires this object to be a TvEventManager.EventClient, which is what gives
        // access to outer.listeners.
        TvEventManager.EventClient client = (TvEventManager.EventClient) this;
        int i;

        Log.i("g", "client receive notifyMessage: " + messageId);
        synchronized (TvEventManager.lock) {
            if (!client.outer.listeners.containsKey(messageId)) {
                Log.i("g", "notifyMessage type : " + messageId + ", don't register");
                // An unregistered id is still answered with true, so the sender receives a handled
                // reply.
                return true;
            } else {
                Parcel parcel = Parcel.obtain();
                parcel.unmarshall(byteArray, 0, byteArray.length);
                parcel.setDataPosition(0);
                List<BitrateListener> listeners = (List) client.outer.listeners.getOrDefault(messageId, new ArrayList<BitrateListener>());
                if (listeners == null) {
                    Log.e("g", "tvlistener list is null!");
                } else {
                    for (i = 0; i < listeners.size(); ++i) {
                        BitrateListener listener = listeners.get(i);
                        if (listener == null) {
                            Log.e("g", "notifyMessage listener is null");
                        } else {
                            // The position is reset before each listener so that each one starts
                            // at the beginning of the payload.
                            parcel.setDataPosition(0);
                            listener.onNotify();
                        }
                    }
                }
                parcel.recycle();
                return true;
            }
        }
    }
}
