/*
 * Provides a Binder stub for receiving device listener calls, which checks each transaction's
 * descriptor and reads the parcelled arguments in write order. Node information arrives as an
 * optional NodeBasicInfo guarded by a presence int. Info updates arrive as a string followed by an
 * optional DeviceInfoType.
 */
package brarito;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.deviceinfo.DeviceInfoType;
import com.hihonor.hwddmp.deviceinfo.NodeBasicInfo;

public interface DeviceListener extends IInterface {
    abstract class DeviceListenerStub extends Binder implements DeviceListener {
        public final IBinder asBinder() {
            return this;
        }

        public final boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            NodeBasicInfo nodeBasicInfo;
            if (code != 1) {
                if (code == 2) {
                    data.enforceInterface("com.hihonor.hwddmp.service.IDeviceListener");
                    // A zero flag means the sender wrote no object, so createFromParcel must not
                    // run; otherwise it would consume bytes that are not there.
                    if (data.readInt() != 0) {
                        nodeBasicInfo = (NodeBasicInfo) NodeBasicInfo.CREATOR.createFromParcel(data);
                    } else {
                        nodeBasicInfo = null;
                    }
                    return true;
                } else if (code == 3) {
                    data.enforceInterface("com.hihonor.hwddmp.service.IDeviceListener");
                    data.readString();
                    // The string is read before the presence int; swapping these reads would
                    // misread the string's length and contents as the flag.
                    if (data.readInt() != 0) {
                        DeviceInfoType.CREATOR.createFromParcel(data);
                    }
                    return true;
                } else if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                } else {
                    reply.writeString("com.hihonor.hwddmp.service.IDeviceListener");
                    return true;
                }
            } else {
                data.enforceInterface("com.hihonor.hwddmp.service.IDeviceListener");
                if (data.readInt() != 0) {
                    nodeBasicInfo = (NodeBasicInfo) NodeBasicInfo.CREATOR.createFromParcel(data);
                } else {
                    nodeBasicInfo = null;
                }
                return true;
            }
        }
    }
}
