package com.hihonor.devicemanager;

/**
 * Each kind from 0 to 6 sends key to its own DeviceManager query. Kind 7 and every other value go
 * to queryProductModelByNodeId, and what key holds depends on kind.
 */
public final class StringQueryTask implements DeviceManager.RemoteSupplier
{
	public final DeviceManager manager;
	public final String key;
	public final int kind;

	public StringQueryTask( DeviceManager mgr,String param,int kind )
	{
		this.kind = kind;
		manager = mgr;
		key = param;
	}

	@Override public final Object get()
	{
		switch( kind )
		{
			case 0: return DeviceManager.wakeUpDevice( manager,key );
			case 1: return DeviceManager.checkCloudLinkStatus( manager,key );
			case 2: return DeviceManager.queryProductModelByProdId( manager,key );
			case 3: return DeviceManager.getEncodeType( manager,key );
			case 4: return DeviceManager.closeBleConnection( manager,key );
			case 5: return DeviceManager.getDeviceByUdid( manager,key );
			case 6: return DeviceManager.isScreenOn( manager,key );
			default: return DeviceManager.queryProductModelByNodeId( manager,key );
		}
	}
}
