package com.hihonor.devicemanager;

import android.os.Bundle;

public final class BundleTask implements DeviceManager.RemoteAction
{
	public final DeviceManager manager;
	public final Bundle extras;
	public final int kind;

	public BundleTask( DeviceManager mgr,Bundle data,int kind )
	{
		this.kind = kind;
		manager = mgr;
		extras = data;
	}

	/**
	 * Kind 0 queries the device feature and every other kind the account hash; both pass extras through unchanged.
	 */
	@Override public final void run()
	{
		switch( kind )
		{
			case 0: DeviceManager.queryDeviceFeature( manager,extras ); break;
			default: DeviceManager.queryAccountHash( manager,extras );
		}
	}
}
