/*
 * Holds one device service: its id, title, error code and maps of properties, events and actions
 * keyed by id. The map fields are final, and the bulk setters merge into them rather than
 * replacing them, so existing entries with other ids survive. Instances move between processes as
 * a Parcelable and between JSON and objects through fastjson names.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 设备服务
 * serviceId 服务Id
 * properties 属性信息
 * events 事件信息
 * actions Action命令
 */
public class Service extends DeepCloneable implements Parcelable
{
	@JSONField( name = "serviceId" ) private String serviceId;
	/**
	 * The key is expected to be the property's own id, but setProperty lets a caller use any key.
	 */
	@JSONField( name = "properties" ) private final Map< String,Property > properties = new HashMap<>();
	@JSONField( name = "events" ) private final Map< String,Event > events = new HashMap<>();
	@JSONField( name = "actions" ) private final Map< String,Action > actions = new HashMap<>();
	@JSONField( name = "title" ) private String title;
	@JSONField( name = "errorCode" ) private int errorCode;

	public Service( String serviceId )
	{
		this.serviceId = serviceId;
	}

	@Override
	public int describeContents()
	{
		return 0;
	}

	/**
	 * Returns the live map, so changes a caller makes alter this service.
	 */
	public Map< String,Action > getActions()
	{
		return actions;
	}

	public int getErrorCode()
	{
		return errorCode;
	}

	public Map< String,Event > getEvents()
	{
		return events;
	}

	public Map< String,Property > getProperties()
	{
		return properties;
	}

	public String getServiceId()
	{
		return serviceId;
	}

	public String getTitle()
	{
		return title;
	}

	public Action obtainAction( String actionId )
	{
		return actions.get( actionId );
	}

	/**
	 * Copies the values into a new list on each call. The order follows HashMap iteration, not
	 * insertion.
	 */
	public List< Action > obtainActionList()
	{
		return new ArrayList<>( actions.values() );
	}

	public Event obtainEvent( String eventId )
	{
		return events.get( eventId );
	}

	public List< Event > obtainEventList()
	{
		return new ArrayList<>( events.values() );
	}

	public Property obtainProperty( String propertyId )
	{
		return properties.get( propertyId );
	}

	/**
	 * Merges: actions with other ids stay, matching ids are overwritten, and null is ignored.
	 */
	public void setActions( Map< String,Action > actions )
	{
		if( actions == null ) {
			return;
		}
		this.actions.putAll( actions );
	}

	public void setActions( String actionId,Action action )
	{
		this.actions.put( actionId,action );
	}

	public void setErrorCode( int errorCode )
	{
		this.errorCode = errorCode;
	}

	public void setEvent( String eventId,Event event )
	{
		this.events.put( eventId,event );
	}

	public void setEvents( Map< String,Event > events )
	{
		if( events == null ) {
			return;
		}
		this.events.putAll( events );
	}

	/**
	 * Keys each property by getPropertyId and skips null elements. When two properties share an
	 * id, the later one in the list wins.
	 */
	public void setProperties( List< Property > properties )
	{
		if( properties == null ) {
			return;
		}
		properties.forEach( property -> putProperty( Service.this,property ) );
	}

	public void setProperties( Map< String,Property > properties )
	{
		if( properties == null ) {
			return;
		}
		this.properties.putAll( properties );
	}

	public void setProperty( String propertyId,Property property )
	{
		this.properties.put( propertyId,property );
	}

	public void setServiceId( String serviceId )
	{
		this.serviceId = serviceId;
	}

	public void setTitle( String title )
	{
		this.title = title;
	}

	@Override public String toString()
	{
		return "Service{" +
				"serviceId='" + serviceId + '\'' +
				", properties=" + properties +
				", events=" + events +
				", actions=" + actions +
				", title='" + title + '\'' +
				", errorCode=" + errorCode +
				'}';
	}

	/**
	 * Writes id, title, the three maps and then errorCode; the Parcel constructor must read in
	 * this same order.
	 */
	@Override public void writeToParcel( Parcel dest,int flags )
	{
		dest.writeString( serviceId );
		dest.writeString( title );
		// writeMap writes each value through writeValue, so Property, Event and Action must be
		// types Parcel can write.
		dest.writeMap( properties );
		dest.writeMap( events );
		dest.writeMap( actions );
		dest.writeInt( errorCode );
	}

	private void putPropertyIfPresent( Property property )
	{
		if( property != null ) {
			properties.put( property.getPropertyId(),property );
		}
	}

	/**
	 * Static entry used by setProperties and ManagerAttachConsumer to add one property, which may
	 * be null.
	 */
	public static void putProperty( Service service,Property property )
	{
		service.putPropertyIfPresent( property );
	}

	public static final Creator< Service > CREATOR = new Creator< Service >()
	{
		@Override public Service createFromParcel( Parcel in )
		{
			return new Service( in );
		}

		@Override public Service[] newArray( int size )
		{
			return new Service[size];
		}
	};

	/**
	 * Leaves serviceId and title null and the maps empty.
	 */
	public Service()
	{
	}

	protected Service( Parcel in )
	{
		this.serviceId = in.readString();
		this.title = in.readString();
		// readMap fills the already-created final maps in place, using each value type's class
		// loader.
		in.readMap( this.properties,Property.class.getClassLoader() );
		in.readMap( this.events,Event.class.getClassLoader() );
		in.readMap( this.actions,Action.class.getClassLoader() );
		this.errorCode = in.readInt();
	}
}
