/*
 * Resets a DeviceManager as a Runnable. Kind 0 takes the manager from a connection adapter, and
 * any other kind takes the target itself as the manager.
 */
package com.hihonor.devicemanager;

public final class ReleaseRunnable implements Runnable
{
	public final Object target;
	public final int kind;

	public ReleaseRunnable( int kind,Object target )
	{
		this.kind = kind;
		this.target = target;
	}

	@Override public final void run()
	{
		switch( kind )
		{
			case 0:
			{
				// Drops the remote service reference once the connection is lost.
				DeviceManager mgr = ( (ConnectionCallbackAdapter)target ).manager;
				DeviceManager.reset( mgr );
				break;
			}
			default: DeviceManager.reset( (DeviceManager)target );
		}
	}
}
