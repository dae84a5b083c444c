/*
 * Wraps any value so it can cross a Parcel boundary. writeToParcel hands obj to Parcel.writeValue,
 * and CREATOR rebuilds an instance through the protected Parcel constructor, which reads it back
 * with readValue. obj can be swapped in place through the setter before writing.
 */
package com.hihonor.devicemanager.parcelabledata;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * ParcelableObject，extends Parcelable
 *
 */
public class ParcelableObject implements Parcelable {
    public static final Creator CREATOR = new Creator() {
        @Override
        public final Object createFromParcel(Parcel parcel) {
            return new ParcelableObject(parcel);
        }

        @Override
        public final Object[] newArray(int i) {
            return new ParcelableObject[i];
        }
    };

    private Object obj;


    public ParcelableObject(Object obj) {
        this.obj = obj;
    }

    /**
     * 获取成员变量obj的值
     *
     * @return obj
     */
    public Object getObj() {
        return obj;
    }

    /**
     * 设置成员变量obj的值
     *
     * @param obj Object传递的值
     */
    public void setObj(Object obj) {
        this.obj = obj;
    }

    protected ParcelableObject(Parcel in) {
        // Reads the one tagged value writeToParcel wrote, so obj must be of a type
        // Parcel.writeValue can write.
        this.obj = in.readValue(Object.class.getClassLoader());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeValue(this.obj);
    }
}
