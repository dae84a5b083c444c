/*
 * Bridges a RemoteServiceConnector connection to the DeviceManager session. On disconnect it
 * detaches the session's disconnect listener, resets the manager under its write lock, then queues
 * the listener's onDisconnected. On connect it runs the version exchange under the write lock,
 * then queues onConnected. Both listener calls go through the manager's executorService rather
 * than being made directly.
 */
package com.hihonor.devicemanager;

import android.os.IBinder;

import zenravik.util.Logger;
import app.remote.RemoteServiceConnector;

import java.util.concurrent.Executor;

final class ConnectionCallbackAdapter implements RemoteServiceConnector.ConnectionListener
{
	private static final Logger LOG = Logger.getInstance();
	final DeviceManager manager;
	final DeviceManager.OnDisconnectListener connectionCallback;
	final DeviceManager.ConnectionListener listener;

	ConnectionCallbackAdapter( DeviceManager mgr,DeviceManager.OnDisconnectListener connection,DeviceManager.ConnectionListener callback )
	{
		manager = mgr;
		connectionCallback = connection;
		listener = callback;
	}

	@Override public final void onDisconnected()
	{
		DeviceManager mgr = manager;
		// The disconnect listener is cleared first, and only then is service dropped under
		// the write lock.
		mgr.sessionManager.setServiceCallback( null );
		ReleaseRunnable releaseTask = new ReleaseRunnable( 0,this );
		mgr.runWriteLocked( releaseTask );
		// The optional listener is notified only while the executor still accepts work, so no task
		// is handed to a shut-down executor.
		if( listener != null && !mgr.executorService.isShutdown() )
		{
			Executor executor = mgr.executorService;

			executor.execute( new CallbackRunnable( listener,0 ) );
		}
	}

	@Override public final void onConnected( IBinder binder )
	{
		// A null binder is only logged: no service is set up and the listener gets no onConnected.
		if( binder == null )
		{
			LOG.error( "DeviceManager","binder is null in onEstablished" );
		}
		else
		{
			ExchangeVersionRunnable exchangeTask = new ExchangeVersionRunnable( this,binder,connectionCallback );
			DeviceManager mgr = manager;
			mgr.runWriteLocked( exchangeTask );
			if( listener != null && !mgr.executorService.isShutdown() )
			{
				Executor executor = mgr.executorService;

				executor.execute( new CallbackRunnable( listener,1 ) );
			}
		}
	}
}
