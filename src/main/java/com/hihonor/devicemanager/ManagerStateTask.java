/*
 * Defers a state query or a release on DeviceManager. get returns the current device for kind 1,
 * service usability for kind 2 and the service version otherwise. run releases regardless of kind.
 */
package com.hihonor.devicemanager;

public final class ManagerStateTask implements DeviceManager.RemoteAction,DeviceManager.RemoteSupplier
{
	public final DeviceManager manager;
	public final int kind;

	public ManagerStateTask( DeviceManager mgr,int kind )
	{
		this.kind = kind;
		manager = mgr;
	}

	@Override public final Object get()
	{
		switch( kind )
		{
			case 1: return DeviceManager.getCurrentDevice( manager );
			case 2: return DeviceManager.checkServiceUsable( manager );
			default: return DeviceManager.getServiceVersion( manager );
		}
	}

	@Override public final void run()
	{
		DeviceManager.release( manager );
	}
}
