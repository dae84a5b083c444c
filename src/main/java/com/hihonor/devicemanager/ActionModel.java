/*
 * Describes what an action accepts and returns: an index, an id, a description, and lists of
 * PropertyModel for input and output. fastjson annotations map these to JSON keys, and the class
 * passes between processes as a Parcelable. Unlike Action, the lists have no default: they stay
 * null until set, and the getters return the stored lists themselves.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.List;

/**
 * 能力
 *
 */
public class ActionModel extends DeepCloneable implements Parcelable {

    /**
     * 索引
     */
    @JSONField(name = "index")
    private int index;

    /**
     * id
     */
    @JSONField(name = "id")
    private String id;

    /**
     * 描述
     */
    @JSONField(name = "description")
    private String description;

    /**
     * 输入模型
     */
    @JSONField(name = "inDataList")
    private List<PropertyModel> inDataList;

    /**
     * 输出模型
     */
    @JSONField(name = "outDataList")
    private List<PropertyModel> outDataList;

    public ActionModel() {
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
     * 获取id
     * @return id
     */
    public String getId() {
        return id;
    }

    /**
     * 设置id
     * @param id id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * 获取描述
     * @return 描述
     */
    public String getDescription() {
        return description;
    }

    /**
     * 设置描述
     * @param description 描述
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * 获取输入模型
     * @return 输入模型
     */
    public List<PropertyModel> getInDataList() {
        // Returns null when no list has been set, either by setter, constructor or parcel.
        return inDataList;
    }

    /**
     * 设置输入模型
     * @param inDataList 输入模型list
     */
    public void setInDataList(List<PropertyModel> inDataList) {
        this.inDataList = inDataList;
    }

    /**
     * 获取输出模型
     * @return 输出模型
     */
    public List<PropertyModel> getOutDataList() {
        return outDataList;
    }

    /**
     * 设置输出模型
     * @param outDataList 输出模型list
     */
    public void setOutDataList(List<PropertyModel> outDataList) {
        this.outDataList = outDataList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.id);
        dest.writeString(this.description);
        // writeList writes each element with writeValue, which tags its type. A null list is
        // written as a marker that reads back as null. The field order must match the Parcel
        // constructor.
        dest.writeList(this.inDataList);
        dest.writeList(this.outDataList);
    }

    /**
     * Stores the given lists without copying them, so later changes by the caller show through.
     */
    public ActionModel(int index, String id, String description, List<PropertyModel> inDataList, List<PropertyModel> outDataList) {
        this.index = index;
        this.id = id;
        this.description = description;
        this.inDataList = inDataList;
        this.outDataList = outDataList;
    }

    protected ActionModel(Parcel in) {
        this.index = in.readInt();
        this.id = in.readString();
        this.description = in.readString();
        // readArrayList rebuilds each element using the PropertyModel class loader. It yields a
        // new ArrayList, or null when a null list was written. The assignment to
        // List<PropertyModel> is unchecked.
        this.inDataList = in.readArrayList(PropertyModel.class.getClassLoader());
        this.outDataList = in.readArrayList(PropertyModel.class.getClassLoader());
    }

    /**
     * Parcel uses this to rebuild ActionModel objects, and arrays of them, from a parcel.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {
        @Override
        public ActionModel createFromParcel(Parcel source) {
            return new ActionModel(source);
        }

        @Override
        public ActionModel[] newArray(int size) {
            return new ActionModel[size];
        }
    };
}
