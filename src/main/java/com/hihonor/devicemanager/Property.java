package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import app.keys.HwReflectUtil;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.Objects;

/**
 * device property.
 *
 */
public class Property extends DeepCloneable implements ISimpleGettableData {
    @JSONField(name = "propertyId")
    private String propertyId;

    @JSONField(name = "propertyValue")
    private Object propertyValue;


    /**
     * Constructor with param
     *
     * @param propertyId propertyId
     */
    public Property(String propertyId) {
        super();
        this.propertyId = propertyId;
    }

    /**
     * Constructor without param
     */
    public Property() {
        super();
    }

    /**
     * Constructor with param
     *
     * @param propertyId    propertyId
     * @param propertyValue propertyValue
     */
    public Property(String propertyId, Object propertyValue) {
        // No explicit super() call, but Java inserts one, so all three constructors initialize the
        // superclass the same way.
        this.propertyId = propertyId;
        this.propertyValue = propertyValue;
    }

    /**
     * Get property Id attribute of the property
     *
     * @return property Id attribute of the property
     */
    public String getPropertyId() {
        return propertyId;
    }

    /**
     * Set property id
     *
     * @param propertyId the  property id
     */
    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * Get property value of the property
     *
     * @return property value of the property
     */
    public Object getPropertyValue() {
        return propertyValue;
    }

    /**
     * Set property value
     *
     * @param propertyValue the property value of the property
     */
    public void setPropertyValue(Object propertyValue) {
        this.propertyValue = propertyValue;
    }

    @Override
    public String toString() {
        return "Property" + "{" +
                "pid= " + propertyId + ", " +
                "value= " + HwReflectUtil.maskToken(Objects.toString(propertyValue)) + "}";
    }

    /**
     * Obtain the Id of the Property
     *
     * @return propertyId property
     */
    @Override
    public String obtainId() {
        return propertyId;
    }

    /**
     * Obtain the value of the Property
     *
     * @return property propertyValue
     */
    @Override
    public Object obtainValue() {
        return propertyValue;
    }

    /**
     * Determine whether the incoming object is equal to the properties created by the object
     *
     * @param other other
     * @return Return true when it is equal, return false when it is not equal
     */
    @Override
    public boolean equal(ISimpleGettableData other) {
        if (other == null) {
            return false;
        }
        // propertyId must be non-null here. Values are compared with Objects.equals, so boxed
        // types must match: Integer 1 and Long 1 are not equal. Two null values are equal.
        return this.propertyId.equals(other.obtainId()) && Objects.equals(this.propertyValue, other.obtainValue());
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.propertyId);
        // writeValue records the value's type so readValue can restore it. The value must be a
        // type Parcel can marshal, or writing fails at runtime.
        dest.writeValue(this.propertyValue);
    }


    public static final Parcelable.Creator<Property> CREATOR = new Parcelable.Creator<Property>() {
        @Override
        public Property createFromParcel(Parcel in) {
            return new Property(in);
        }

        @Override
        public Property[] newArray(int size) {
            return new Property[size];
        }
    };

    protected Property(Parcel in) {
        this.propertyId = in.readString();
        // With a null class loader, only value types the framework loader knows can be restored.
        this.propertyValue = in.readValue(null);
    }
}
