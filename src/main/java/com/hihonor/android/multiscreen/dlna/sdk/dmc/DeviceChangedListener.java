package com.hihonor.android.multiscreen.dlna.sdk.dmc;

/**
 * Title: DeviceChangedListener<br>
 * Description: 设备发送变更监听器<br>
 * 
 */
public interface DeviceChangedListener {
    /**
     * Description: 设备下线接口<br>
     * 
     * @param removedDevice
     *            下线设备
     */
    public void onDeviceDown(IRemoteDevice removedDevice);

    /**
     * Description: 设备上线接口<br>
     * 
     * @param addedDevice
     *            上线设备
     */
    public void onDeviceUp(IRemoteDevice addedDevice);
}
