/*
 * Describes one service within a device model: id, index, title, description and lists of
 * property, event and action models. fastjson fills it through the JSONField names, and it is sent
 * across processes as a Parcelable. writeToParcel and the Parcel constructor fix the field order.
 * Unlike Service, it keeps lists rather than maps keyed by id.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

public class ServiceModel extends DeepCloneable implements Parcelable
{
	@JSONField( name = "id" ) private String serviceId;
	@JSONField( name = "index" ) private int index;
	@JSONField( name = "title" ) private String title;
	@JSONField( name = "description" ) private String description;
	/**
	 * May be null; the setter and the constructor store whatever list they get, without copying.
	 */
	@JSONField( name = "propertyList" ) private List< PropertyModel > propertyModelList;
	@JSONField( name = "eventList" ) private List< EventModel > eventModelList;
	@JSONField( name = "actionList" ) private List< ActionModel > actionModelList;

	public ServiceModel()
	{
	}

	@Override public int describeContents()
	{
		return 0;
	}

	public List< ActionModel > getActionModelList()
	{
		return actionModelList;
	}

	public String getDescription()
	{
		return description;
	}

	public List< EventModel > getEventModelList()
	{
		return eventModelList;
	}

	public int getIndex()
	{
		return index;
	}

	/**
	 * A null list yields a new empty ArrayList that is not stored, so adding to it leaves the
	 * model unchanged. Call setPropertyModelList to attach a list.
	 */
	public List< PropertyModel > getPropertyModelList()
	{
		return propertyModelList == null ? new ArrayList<>() : propertyModelList;
	}

	public String getServiceId()
	{
		return serviceId;
	}

	public String getTitle()
	{
		return title;
	}

	public void setActionModelList( List< ActionModel > actionModelList )
	{
		this.actionModelList = actionModelList;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public void setEventModelList( List< EventModel > eventModelList )
	{
		this.eventModelList = eventModelList;
	}

	public void setIndex( int index )
	{
		this.index = index;
	}

	public void setPropertyModelList( List< PropertyModel > propertyModelList )
	{
		this.propertyModelList = propertyModelList;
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
		return "ServiceModel{" +
				"serviceId='" + serviceId + '\'' +
				", index=" + index +
				", title='" + title + '\'' +
				", description='" + description + '\'' +
				", propertyModelList=" + propertyModelList +
				", eventModelList=" + eventModelList +
				", actionModelList=" + actionModelList +
				'}';
	}

	/**
	 * The three lists go last as typed lists, after the four scalar fields; reading must follow
	 * this order.
	 */
	@Override public void writeToParcel( Parcel dest,int flags )
	{
		dest.writeString( serviceId );
		dest.writeInt( index );
		dest.writeString( title );
		dest.writeString( description );
		// writeTypedList writes each element through its own writeToParcel, with no class name, so
		// the reader must already know the type.
		dest.writeTypedList( propertyModelList );
		dest.writeTypedList( eventModelList );
		dest.writeTypedList( actionModelList );
	}

	public static final Creator< ServiceModel > CREATOR = new Creator< ServiceModel >()
	{
		@Override public ServiceModel createFromParcel( Parcel in )
		{
			return new ServiceModel( in );
		}

		@Override public ServiceModel[] newArray( int size )
		{
			return new ServiceModel[size];
		}
	};

	public ServiceModel( String serviceId,int index,String title,String description,List< PropertyModel > propertyModelList,List< EventModel > eventModelList,List< ActionModel > actionModelList )
	{
		this.serviceId = serviceId;
		this.index = index;
		this.title = title;
		this.description = description;
		this.propertyModelList = propertyModelList;
		this.eventModelList = eventModelList;
		this.actionModelList = actionModelList;
	}

	/**
	 * Mirrors writeToParcel and is used through CREATOR.
	 */
	protected ServiceModel( Parcel in )
	{
		this.serviceId = in.readString();
		this.index = in.readInt();
		this.title = in.readString();
		this.description = in.readString();
		// Each list is rebuilt with its model's CREATOR. A list written as null comes back as null
		// rather than empty.
		this.propertyModelList = in.createTypedArrayList( PropertyModel.CREATOR );
		this.eventModelList = in.createTypedArrayList( EventModel.CREATOR );
		this.actionModelList = in.createTypedArrayList( ActionModel.CREATOR );
	}
}
