/*
 * Runs one ConnectionListener notification as an executor task: kind 0 calls onDisconnected, and
 * every other kind calls onConnected.
 */
package com.hihonor.devicemanager;

public final class CallbackRunnable implements Runnable
{
	public final DeviceManager.ConnectionListener callback;
	public final int kind;

	public CallbackRunnable( DeviceManager.ConnectionListener param,int kind )
	{
		this.kind = kind;
		callback = param;
	}

	@Override public final void run()
	{
		switch( kind )
		{
			case 0: callback.onDisconnected(); break;
			default: callback.onConnected();
		}
	}
}
