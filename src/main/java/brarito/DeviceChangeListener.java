/*
 * Provides the receiving side of a device-change listener as a Binder stub. The stub checks each
 * incoming transaction against a fixed descriptor and reads its arguments off the Parcel in the
 * order they were written. Each recognized code reads its payload and returns true.
 */
package brarito;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.deviceinfo.NodeBasicInfo;

public interface DeviceChangeListener extends IInterface {
    abstract class DeviceChangeListenerStub extends Binder implements DeviceChangeListener {
        public final IBinder asBinder() {
            return this;
        }

        /**
         * Codes 1 and 2 each read a presence int and, when it is nonzero, a NodeBasicInfo. Code 3
         * reads two strings, and code 4 reads a string then an int. Code 1598968902 answers with
         * the descriptor, and any other code falls through to Binder.onTransact.
         */
        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
                    if (data.readInt() != 0) {
                        NodeBasicInfo.CREATOR.createFromParcel(data);
                    }
                    return true;
                } else if (code == 3) {
                    data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
                    data.readString();
                    data.readString();
                    return true;
                } else if (code == 4) {
                    data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
                    data.readString();
                    data.readInt();
                    return true;
                } else if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.hihonor.hwddmp.service.IDeviceChangeListener");
                    return true;
                }
            } else {
                data.enforceInterface("com.hihonor.hwddmp.service.IDeviceChangeListener");
                if (data.readInt() != 0) {
                    NodeBasicInfo.CREATOR.createFromParcel(data);
                }
                return true;
            }
        }
    }
}
