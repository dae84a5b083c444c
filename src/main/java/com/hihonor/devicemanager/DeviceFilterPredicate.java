/*
 * Tests a Device against one filter value, for use in stream filtering. The kind picks the check:
 * 0 is product type, 1 is online status, and any other kind is online type. The value must be that
 * kind's enum, or the cast fails.
 */
package com.hihonor.devicemanager;

import java.util.function.Predicate;

public final class DeviceFilterPredicate implements Predicate
{
	public final Enum value;
	public final int kind;

	public DeviceFilterPredicate( Enum filter,int kind )
	{
		this.kind = kind;
		value = filter;
	}

	@Override public final boolean test( Object obj )
	{
		switch( kind )
		{
			case 0: return DeviceProductType.matchDevice( (DeviceProductType)value,(Device)obj );
			case 1: return OnlineStatus.matchDevice( (OnlineStatus)value,(Device)obj );
			default: return OnlineType.matchDevice( (OnlineType)value,(Device)obj );
		}
	}
}
