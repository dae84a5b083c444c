package com.hihonor.android.multiscreen.dlna.sdk.dmc;

/**
 * Title: IRemoteDmrDevice<br>
 * Description: 远端DMR设备接口<br>
 * 
 */
public interface IRemoteDmrDevice extends IRemoteDevice {
    public String getHonorId();

    /**
     * Description: 获取指定设备的传输控制服务<br>
     * 
     * @return 远端设备传输控制服务
     */
    public IDmcTransportController getTransportController();
}
