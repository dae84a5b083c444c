/*
 * Represents a remote media server whose EPG and tuner support are plain flags that stay false
 * until a caller sets them. It always reports that it cannot upload.
 */
package com.hihonor.android.multiscreen.dlna.sdk.dmc;

/**
 * RemoteDmsDevice
 *
 */
public class RemoteDmsDevice extends BaseRemoteDevice implements IRemoteDmsDevice {

    private boolean canSupportEpg = false;
    private boolean canSupportTUNER = false;

    @Override
    public boolean canSupportEPG() {
        return canSupportEpg;
    }

    @Override
    public boolean canSupportTUNER() {
        return canSupportTUNER;
    }

    @Override
    public void setDeviceId(int dlnaDeviceId) {
        // Only hands the id to the base class; no extra state is kept here.
        super.setDeviceId(dlnaDeviceId);
    }

    @Override
    public boolean canUpload() {
        return false;
    }

    public void setIsSupportEPG(boolean isSupport) {
        canSupportEpg = isSupport;
    }

    public void setIsSupportTUNER(boolean isSupport) {
        canSupportTUNER = isSupport;
    }

    @Override
    public String toString() {
        return "RemoteDmsDevice productType=" + productType;
    }

}
