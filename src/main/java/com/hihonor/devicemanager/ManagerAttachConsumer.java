/*
 * Acts on each element passed to forEach. Kind 0 points each Device's manager field at the target
 * DeviceManager, and any other kind adds each Property to the target Service.
 */
package com.hihonor.devicemanager;

import java.util.function.Consumer;

public final class ManagerAttachConsumer implements Consumer
{
	public final Object target;
	public final int kind;

	public ManagerAttachConsumer( int kind,Object target )
	{
		this.kind = kind;
		this.target = target;
	}

	@Override public final void accept( Object arg )
	{
		switch( kind )
		{
			case 0:
			{
				DeviceManager manager = (DeviceManager)target;
				Device device = (Device)arg;
				device.manager = manager;
				break;
			}
			default: Service.putProperty( (Service)target,(Property)arg );
		}
	}
}
