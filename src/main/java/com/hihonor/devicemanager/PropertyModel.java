/*
 * Describes one property of a device model: its id, type, access, index, default value, numeric
 * limits, maximum length and an optional list of allowed values with descriptions. fastjson maps
 * the fields through their JSONField names, and the class can also cross processes as a
 * Parcelable. The parcel write and read orders must stay identical. Allowed values are stored as
 * InnerValue pairs, and getValidValues exposes only their raw values.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

public class PropertyModel extends DeepCloneable implements Parcelable
{
	@JSONField( name = "id" ) private String propertyId;
	@JSONField( name = "defaultValue" ) private Object defaultValue;
	/**
	 * Allowed values with their descriptions; this stays null when neither JSON nor a constructor
	 * supplied it.
	 */
	@JSONField( name = "valueList" ) private List< InnerValue > innerValidValues;
	@JSONField( name = "description" ) private String description;
	@JSONField( name = "index" ) private int index;
	@JSONField( name = "access" ) private int access;
	@JSONField( name = "type" ) private String type;
	@JSONField( name = "minValue" ) private int minValue;
	@JSONField( name = "maxValue" ) private int maxValue;
	@JSONField( name = "maxLength" ) private int maxLength;

	public PropertyModel()
	{
	}

	/**
	 * Method-reference target for getValidValues that pulls the raw value out of one entry; it
	 * expects a non-null entry.
	 */
	static Object unwrapValue( InnerValue iv )
	{
		return iv.value;
	}

	@Override public int describeContents()
	{
		return 0;
	}

	public int getAccess()
	{
		return access;
	}

	public Object getDefaultValue()
	{
		return defaultValue;
	}

	public String getDescription()
	{
		return description;
	}

	public int getIndex()
	{
		return index;
	}

	public List< InnerValue > getInnerValidValues()
	{
		return innerValidValues;
	}

	public int getMaxLength()
	{
		return maxLength;
	}

	public int getMaxValue()
	{
		return maxValue;
	}

	public int getMinValue()
	{
		return minValue;
	}

	public String getPropertyId()
	{
		return propertyId;
	}

	public String getType()
	{
		return type;
	}

	/**
	 * Builds a new list on each call, so edits to the result do not reach the model. A null list
	 * gives an immutable empty list. For the two entries (1, "low") and (2, "high") the result is
	 * [1, 2].
	 */
	public List< Object > getValidValues()
	{
		return innerValidValues != null ? innerValidValues.stream()
				.map( PropertyModel::unwrapValue ).collect( Collectors.toList() ) : Collections.emptyList();
	}

	public void setAccess( int access )
	{
		this.access = access;
	}

	public void setDefaultValue( Object defaultValue )
	{
		this.defaultValue = defaultValue;
	}

	public void setDescription( String description )
	{
		this.description = description;
	}

	public void setIndex( int index )
	{
		this.index = index;
	}

	public void setInnerValidValues( List< InnerValue > innerValidValues )
	{
		this.innerValidValues = innerValidValues;
	}

	public void setMaxLength( int maxLength )
	{
		this.maxLength = maxLength;
	}

	public void setMaxValue( int maxValue )
	{
		this.maxValue = maxValue;
	}

	public void setMinValue( int minValue )
	{
		this.minValue = minValue;
	}

	public void setPropertyId( String propertyId )
	{
		this.propertyId = propertyId;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	@Override public String toString()
	{
		return "PropertyModel{" +
				"propertyId='" + propertyId + '\'' +
				", defaultValue=" + defaultValue +
				", innerValidValues=" + innerValidValues +
				", description='" + description + '\'' +
				", index=" + index +
				", access=" + access +
				", type='" + type + '\'' +
				", minValue=" + minValue +
				", maxValue=" + maxValue +
				", maxLength=" + maxLength +
				'}';
	}

	/**
	 * The field order here defines the parcel layout and must match the Parcel constructor
	 * exactly. defaultValue is written after the list, not in field declaration order.
	 */
	@Override public void writeToParcel( Parcel dest,int flags )
	{
		dest.writeString( propertyId );
		// writeList stores each InnerValue through the generic value path. A null list is written
		// too and is read back as null.
		dest.writeList( innerValidValues );
		dest.writeValue( defaultValue );
		dest.writeString( description );
		dest.writeInt( index );
		dest.writeInt( access );
		dest.writeString( type );
		dest.writeInt( minValue );
		dest.writeInt( maxValue );
		dest.writeInt( maxLength );
	}

	/**
	 * Lets Parcel rebuild instances, for example inside ServiceModel's typed property list.
	 */
	public static final Creator< PropertyModel > CREATOR = new Creator< PropertyModel >()
	{
		@Override public PropertyModel createFromParcel( Parcel in )
		{
			return new PropertyModel( in );
		}

		@Override public PropertyModel[] newArray( int size )
		{
			return new PropertyModel[size];
		}
	};

	public PropertyModel( String propertyId,Object defaultValue,List< InnerValue > innerValidValues,String description,int index,int access,String type,int minValue,int maxValue,int maxLength )
	{
		this.propertyId = propertyId;
		this.defaultValue = defaultValue;
		this.innerValidValues = innerValidValues;
		this.description = description;
		this.index = index;
		this.access = access;
		this.type = type;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.maxLength = maxLength;
	}

	protected PropertyModel( Parcel in )
	{
		this.propertyId = in.readString();
		// The class loader of InnerValue is needed so the Parcelable entries can be recreated.
		this.innerValidValues = in.readArrayList( PropertyModel.InnerValue.class.getClassLoader() );
		// defaultValue may be any type writeValue supports; custom Parcelable values are resolved
		// with this class's loader.
		this.defaultValue = in.readValue( getClass().getClassLoader() );
		this.description = in.readString();
		this.index = in.readInt();
		this.access = in.readInt();
		this.type = in.readString();
		this.minValue = in.readInt();
		this.maxValue = in.readInt();
		this.maxLength = in.readInt();
	}

	/**
	 * One allowed value and its human-readable description. It has package access, so only this
	 * package builds it, while fastjson fills it through the JSONField names.
	 */
	static class InnerValue extends DeepCloneable implements Parcelable
	{
		public InnerValue()
		{
		}

		public InnerValue( Object value,String description )
		{
			this.value = value;
			this.description = description;
		}

		@JSONField( name = "value" ) Object value;
		@JSONField( name = "description" ) String description;

		@Override public int describeContents()
		{
			return 0;
		}

		public String getDescription()
		{
			return description;
		}

		public Object getValue()
		{
			return value;
		}

		public void setDescription( String description )
		{
			this.description = description;
		}

		public void setValue( Object value )
		{
			this.value = value;
		}

		@Override public String toString()
		{
			return "InnerValue{" +
					"value=" + value +
					", description='" + description + '\'' +
					'}';
		}

		/**
		 * value goes through writeValue, so it must be a type Parcel can write. The order, value
		 * then description, matches the Parcel constructor.
		 */
		@Override public void writeToParcel( Parcel dest,int flags )
		{
			dest.writeValue( value );
			dest.writeString( description );
		}

		public static final Creator< InnerValue > CREATOR = new Creator< InnerValue >()
		{
			@Override public InnerValue createFromParcel( Parcel in )
			{
				return new InnerValue( in );
			}

			@Override public InnerValue[] newArray( int size )
			{
				return new InnerValue[size];
			}
		};

		/**
		 * Reads in the same order writeToParcel wrote.
		 */
		protected InnerValue( Parcel in )
		{
			this.value = in.readValue( getClass().getClassLoader() );
			this.description = in.readString();
		}
	}
}
