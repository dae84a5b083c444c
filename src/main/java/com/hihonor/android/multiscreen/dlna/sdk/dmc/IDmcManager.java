package com.hihonor.android.multiscreen.dlna.sdk.dmc;

import java.util.List;

/**
 * Title: IDmcManager<br>
 * Description: DMC管理接口<br>
 * 
 */
public interface IDmcManager {
    /**
     * Description: 添加设备变更监听<br>
     * 
     * @param deviceListener
     *            设备变更监听器
     */
    public void addDeviceListener(DeviceChangedListener deviceListener);

    /**
     * Description: 添加荣耀ID监听<br>
     * 
     * @param honorIdListener
     *            荣耀ID监听器
     */
    public void addHonorIdListener(HonorIdChangedListener honorIdListener);

    /**
     * Description: 根据设备ID获取指定设备<br>
     * 
     * @param deviceId
     *            指定ID
     * @return 指定设备
     */
    public IRemoteDevice getDeviceById(int deviceId);

    /**
     * Description: 获取远端所有DMR设备列表<br>
     * 
     * @return 远端设备列表
     */
    public List getRemoteDmrDeviceList();

    /**
     * Description: 获取远端所有DMS设备列表<br>
     * 
     * @return 远端设备列表
     */
    public List getRemoteDmsDeviceList();

    /**
     * Description: 移除设备变更监听<br>
     * 
     * @param deviceListener
     *            设备变更监听器
     */
    public void removeDeviceListener(DeviceChangedListener deviceListener);

    /**
     * Description: 移除荣耀ID监听<br>
     * 
     * @param honorIdListener
     *            荣耀ID监听器
     */
    public void removeHonorIdListener(HonorIdChangedListener honorIdListener);

    /**
     * Returns nothing, so callers see what a search finds through the device lists or the
     * DeviceChangedListener callbacks.
     */
    public void searchDevice();
}
