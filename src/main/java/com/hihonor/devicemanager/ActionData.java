/*
 * Holds one input or output value of an action, addressed either by a numeric index or by a
 * property id. Only index and value are mapped to JSON. propertyId is excluded from JSON but is
 * still written to a parcel, so it survives passing between processes but not a JSON round trip.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

/**
 * ActionData
 *
 */
public class ActionData extends DeepCloneable implements Parcelable {
    /**
     * 索引
     */
    @JSONField(name = "index")
    private int index;

    /**
     * 属性id
     */
    @JSONField(serialize = false,deserialize = false)
    private String propertyId = "";

    /**
     * 属性值
     */
    @JSONField(name = "value")
    private Object value;

    /**
     * Keeps propertyId at its empty default. The propertyId constructor below leaves index at 0.
     */
    public ActionData(int index, Object value) {
        this.index = index;
        this.value = value;
    }

    public ActionData(String propertyId, Object value) {
        this.propertyId = propertyId;
        this.value = value;
    }

    public ActionData() {
    }

    /**
     * 获取索引
     * @return 索引
     */
    public int getIndex() {
        return index;
    }

    /**
     * 设置索引
     * @param index 索引
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * 获取属性id
     * @return 属性id
     */
    public String getPropertyId() {
        return propertyId;
    }

    /**
     * 设置属性id
     * @param propertyId 属性Id
     */
    public void setPropertyId(String propertyId) {
        this.propertyId = propertyId;
    }

    /**
     * 获取属性值
     * @return 属性值
     */
    public Object getValue() {
        return value;
    }

    /**
     * 设置属性值
     * @param value 属性值
     */
    public void setValue(Object value) {
        this.value = value;
    }

    @Override
    public String toString() {
        return "ActionData{" + "index=" + index + ", propertyId='" + propertyId + '\'' + ", value=" + value + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.propertyId);
        // writeValue tags the value with its type, so value must be a type Parcel supports, such
        // as String, Integer or a Parcelable. Otherwise writing fails.
        dest.writeValue(this.value);
    }

    protected ActionData(Parcel in) {
        this.index = in.readInt();
        this.propertyId = in.readString();
        // The value is read with this object's class loader so Parcelable values can be recreated.
        // The read order index, propertyId, value matches writeToParcel.
        this.value = in.readValue(getClass().getClassLoader());
    }

    public static final Creator CREATOR = new Creator() {
        @Override
        public ActionData createFromParcel(Parcel source) {
            return new ActionData(source);
        }

        @Override
        public ActionData[] newArray(int size) {
            return new ActionData[size];
        }
    };
}
