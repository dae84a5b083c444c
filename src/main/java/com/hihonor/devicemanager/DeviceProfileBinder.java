package com.hihonor.devicemanager;

import com.hihonor.devicemanager.device.ServiceProviderStub;

/**
 * Binder returned by BaseDeviceProfileService.onBind. release() is called once from the service's
 * onDestroy.
 */
public abstract class DeviceProfileBinder extends ServiceProviderStub {
    public abstract void release();
}
