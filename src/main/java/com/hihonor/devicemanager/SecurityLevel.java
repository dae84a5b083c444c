/*
 * Four security levels that travel through a Parcel as their ordinal.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

public enum SecurityLevel implements Parcelable
{
	SL1,
	SL2,
	SL3,
	SL4;

	public static final Creator< SecurityLevel > CREATOR = new Creator< SecurityLevel >()
	{
		@Override public SecurityLevel createFromParcel( Parcel in )
		{
			int ordinal = in.readInt();

			// An ordinal of 4 or more, past SL4, decodes as SL1 instead of failing.
			return ordinal < values().length ? values()[ordinal] : SL1;
		}

		@Override public SecurityLevel[] newArray( int size )
		{
			return new SecurityLevel[size];
		}
	};

	@Override
	public int describeContents()
	{
		return 0;
	}

	@Override public void writeToParcel( Parcel dest,int flags )
	{
		// The order of the constants is the wire format, so reordering them changes what readers
		// decode.
		dest.writeInt( ordinal() );
	}
}
