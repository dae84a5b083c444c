/*
 * Feeds each (String, List) pair, such as those from Map.forEach, into a Device helper that adds
 * to the shared list. Kinds 0 and 1 pick addServiceEntry and addReportedServiceEntry, and any
 * other value picks addServiceEntryFromList.
 */
package com.hihonor.devicemanager;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiConsumer;

public final class DeviceListUpdater implements BiConsumer
{
	public final List list;
	public final int kind;

	public DeviceListUpdater( int kind,ArrayList list )
	{
		this.kind = kind;
		this.list = list;
	}

	@Override public final void accept( Object obj,Object obj2 )
	{
		switch( kind )
		{
			case 0: Device.addServiceEntry( list,(String)obj,(List)obj2 ); break;
			case 1: Device.addReportedServiceEntry( list,(String)obj,(List)obj2 ); break;
			default: Device.addServiceEntryFromList( list,(String)obj,(List)obj2 );
		}
	}
}
