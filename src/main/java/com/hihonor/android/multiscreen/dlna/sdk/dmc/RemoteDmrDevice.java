/*
 * Represents a remote renderer identified by the device id it inherits. It asks the native DLNA
 * layer for the device's id and lazily builds a single transport controller for that device.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import com.hihonor.android.multiscreen.dlna.sdk.jni.DLNAHonorIdInfo;
import com.hihonor.android.multiscreen.dlna.sdk.jni.DlnaUniswitch;

/**
 * RemoteDmrDevice
 *
 */
public class RemoteDmrDevice extends BaseRemoteDevice implements IRemoteDmrDevice {

    private IDmcTransportController transportController = null;

    @Override
    public String getHonorId() {
        DLNAHonorIdInfo honorIdInfo = DlnaUniswitch.getInstance().dlnaApiDmcGetHonorId(deviceId, 0);
        // A null result or a non-zero return value gives null instead of an id.
        if (null != honorIdInfo && honorIdInfo.getReturnValue() == 0) {
            return honorIdInfo.getHonorId();
        }

        return null;
    }

    @Override
    public IDmcTransportController getTransportController() {
        // Built on the first call with the device id at that moment, then reused.
        if (null == transportController) {
            transportController = new DmcTransportController(this.getDeviceId());
        }

        return this.transportController;
    }

    @Override
    public String toString() {
        return "RemoteDmrDevice productType=" + productType;
    }
}
