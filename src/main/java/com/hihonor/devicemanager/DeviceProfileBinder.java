/*
 * Abstract binder contract built on ServiceProviderStub; BaseDeviceProfileService creates one,
 * calls start() after creating it and release() on destroy, while subclasses supply the property
 * and default-service operations, any of which may throw RemoteException.
 */
package com.hihonor.devicemanager;

import android.os.RemoteException;

import com.hihonor.devicemanager.device.ServiceProviderStub;

import java.util.ArrayList;

public abstract class DeviceProfileBinder extends ServiceProviderStub {
    public abstract void release();

    public abstract void start();

    public abstract void onPropertySet() throws RemoteException;

    public abstract void getDefaultService() throws RemoteException;

    public abstract ArrayList getDefaultServices(ArrayList services) throws RemoteException;
}
