package com.hihonor.devicemanager;

import android.os.IBinder;

import com.hihonor.devicemanager.device.IDeviceManager;

import zenravik.util.Logger;

/**
 * Run under the manager's write lock by ConnectionCallbackAdapter.onConnected once a non-null
 * binder arrives.
 */
public final class ExchangeVersionRunnable implements Runnable
{
	private static final Logger LOG = Logger.getInstance();
	public final ConnectionCallbackAdapter connection;
	public final IBinder binder;
	public final DeviceManager.OnDisconnectListener callback;

	public ExchangeVersionRunnable( ConnectionCallbackAdapter source,IBinder binder,DeviceManager.OnDisconnectListener param )
	{
		connection = source;
		this.binder = binder;
		callback = param;
	}

	@Override public final void run()
	{
		// Hands the bound service to the session, then negotiates the version with it.
		IDeviceManager service = IDeviceManager.DeviceManagerStub.asInterface( binder );
		DeviceManager mgr = connection.manager;
		mgr.service = service;
		// The listener, executor and service are set on the session before getInitStatus is
		// called. A DeviceException is only logged, so service stays set after a failed
		// exchange.
		mgr.sessionManager.setServiceCallback( callback );
		mgr.sessionManager.setExecutorService( mgr.executorService );
		mgr.sessionManager.start( mgr.service );
		try
		{
			mgr.getInitStatus();
		}
		catch( DeviceException e )
		{
			LOG.error( "DeviceManager","exchangeVersion failed: " + e.getErrorCode() );
		}
	}
}
