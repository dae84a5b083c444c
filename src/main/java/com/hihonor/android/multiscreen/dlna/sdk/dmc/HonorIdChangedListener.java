package com.hihonor.android.multiscreen.dlna.sdk.dmc;

/**
 * Title: HonorIdChangedListener<br>
 * Description: 荣耀ID信息接口<br>
 * 
 */
public interface HonorIdChangedListener {
    /**
     * Description: 通知当前远端设备荣耀ID变化<br>
     * 
     * @param remoteDevice
     *            远端设备
     * @param honorID
     *            荣耀ID
     */
    public void onHonorIdChanged(IRemoteDmrDevice remoteDevice, String honorID);
}
