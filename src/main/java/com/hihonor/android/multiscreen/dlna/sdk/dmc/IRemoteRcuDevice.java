package com.hihonor.android.multiscreen.dlna.sdk.dmc;

/**
 * Title: IRemoteRcuDevice<br>
 * Description: 远端RCU设备接口<br>
 * 
 */
public interface IRemoteRcuDevice extends IRemoteDevice {
    /**
     * Description: 获取远端设备Rcu控制服务<br>
     * 
     * @return rcu控制服务
     */
    public IRcuController getRcuController();
}
