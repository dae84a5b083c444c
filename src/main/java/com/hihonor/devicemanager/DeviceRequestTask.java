/*
 * Wraps one Parcelable request as a deferred DeviceManager call. As a supplier, kind 0 runs a
 * control request, kind 1 fetches events, and any other kind fetches devices by filter. The
 * argument must be of the type that kind expects.
 */
package com.hihonor.devicemanager;

import android.os.Parcelable;

import com.hihonor.devicemanager.device.DeviceControlRequest;
import com.hihonor.devicemanager.device.DeviceUpdateRequest;
import com.hihonor.devicemanager.device.EventGetRequest;

public final class DeviceRequestTask implements DeviceManager.RemoteSupplier,DeviceManager.RemoteAction
{
	public final DeviceManager manager;
	public final Parcelable argument;
	public final int kind;

	public DeviceRequestTask( DeviceManager mgr,Parcelable param,int kind )
	{
		this.kind = kind;
		manager = mgr;
		argument = param;
	}

	@Override public final Object get()
	{
		switch( kind )
		{
			case 0: return DeviceManager.executeControl( manager,(DeviceControlRequest)argument );
			case 1: return DeviceManager.getEvents( manager,(EventGetRequest)argument );
			default: return DeviceManager.getDevices( manager,(DeviceFilter)argument );
		}
	}

	/**
	 * run ignores kind and always treats argument as a device update request.
	 */
	@Override public final void run()
	{
		DeviceManager.updateDevice( manager,(DeviceUpdateRequest)argument );
	}
}
