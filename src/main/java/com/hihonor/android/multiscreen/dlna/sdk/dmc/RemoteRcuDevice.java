/*
 * Represents a remote control device that creates one controller for its device id on first
 * request and reuses it.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

/**
 * RemoteRcuDevice
 *
 */
public class RemoteRcuDevice extends BaseRemoteDevice implements IRemoteRcuDevice {
    private IRcuController rcuController = null;

    @Override
    public IRcuController getRcuController() {
        if (null == rcuController) {
            rcuController = new RcuController(this.getDeviceId());
        }

        return rcuController;
    }
}
