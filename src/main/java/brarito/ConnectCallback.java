/*
 * Declares a Binder callback interface for connection results and its receiving stub. The stub
 * unpacks transactions that arrive on its own Binder and forwards them to onConnectInfo or
 * onError. It registers itself under a fixed descriptor in its constructor, and every dispatched
 * code first checks that descriptor with enforceInterface.
 */
package brarito;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.deviceinfo.ConnectResult;
import com.hihonor.hwddmp.discover.ConnectInfo;

public interface ConnectCallback extends IInterface {
    void onConnectInfo(ConnectInfo connectInfo) throws RemoteException;

    void onError(int errorCode, String message) throws RemoteException;

    abstract class ConnectCallbackStub extends Binder implements ConnectCallback {
        public final IBinder asBinder() {
            return this;
        }

        public ConnectCallbackStub() {
            attachInterface(this, "com.hihonor.hwddmp.service.IConnectCallback");
        }

        /**
         * Code 1 skips one leading int, then reads a presence flag: nonzero means a ConnectInfo
         * follows, and zero yields null. Code 2 reads an int then a string for onError. Code 3
         * reads an int and a ConnectResult list and returns true with no interface call. Code
         * 1598968902 is answered by writing the descriptor into reply, and any other code goes to
         * Binder's default handling.
         */
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface("com.hihonor.hwddmp.service.IConnectCallback");
                    onError(data.readInt(), data.readString());
                    return true;
                } else if (code == 3) {
                    data.enforceInterface("com.hihonor.hwddmp.service.IConnectCallback");
                    data.readInt();
                    data.createTypedArrayList(ConnectResult.CREATOR);
                    return true;
                } else if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.hihonor.hwddmp.service.IConnectCallback");
                    return true;
                }
            } else {
                data.enforceInterface("com.hihonor.hwddmp.service.IConnectCallback");
                data.readInt();
                onConnectInfo(data.readInt() != 0 ? (ConnectInfo) ConnectInfo.CREATOR.createFromParcel(data) : null);
                return true;
            }
        }
    }
}
