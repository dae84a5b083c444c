/*
 * Carries two untyped arguments to a DeviceManager call. For get, kind 0 opens a BLE connection
 * from a String and a List, and any other kind reads a characteristic.
 */
package com.hihonor.devicemanager;

import com.hihonor.devicemanager.device.PropertyGetRequest;

import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

public final class PropertyRequestTask implements DeviceManager.RemoteSupplier,DeviceManager.RemoteAction
{
	public final DeviceManager manager;
	public final Object first;
	public final Object second;
	public final int kind;

	public PropertyRequestTask( DeviceManager mgr,Object one,Object other,int kind )
	{
		this.kind = kind;
		manager = mgr;
		first = one;
		second = other;
	}

	@Override public final Object get()
	{
		switch( kind )
		{
			case 0: return DeviceManager.createBleConnection( manager,(String)first,(List)second );
			default: return DeviceManager.readCharacteristic( manager,(String)first,(Characteristic)second );
		}
	}

	/**
	 * run ignores kind: first is the property request, and second is the AtomicReference passed
	 * along to fetchProperties.
	 */
	@Override public final void run()
	{
		DeviceManager.fetchProperties( manager,(PropertyGetRequest)first,(AtomicReference)second );
	}
}
