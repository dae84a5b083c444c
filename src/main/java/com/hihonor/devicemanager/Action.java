/*
 * Holds one device action: its id, name, description, error code, and two lists of ActionData for
 * input and output values. fastjson annotations map these fields to JSON keys, and the class
 * crosses processes as a Parcelable. The property helpers convert between those lists and Property
 * objects by pairing each entry's propertyId with its value. writeToParcel and the Parcel
 * constructor must keep the same field order, because the stream carries no names.
 */
package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备动作
 *
 */
public class Action extends DeepCloneable implements Parcelable {
    /**
     * 动作id
     */
    @JSONField(name = "actionId")
    private String actionId;

    /**
     * 动作名称
     */
    @JSONField(name = "actionName")
    private String actionName;

    /**
     * 动作描述
     */
    @JSONField(name = "actionDescription")
    private String actionDescription;

    /**
     * 输入参数
     */
    @JSONField(name = "inData")
    private List<ActionData> inData = new ArrayList<>();

    /**
     * 输出参数
     */
    @JSONField(name = "outData")
    private List<ActionData> outData = new ArrayList<>();

    /**
     * 错误码
     */
    @JSONField(name = "errcode")
    private int errcode;

    /**
     * The list fields start as empty lists, so the getters and property helpers see a list unless
     * a setter stores null.
     */
    public Action() {}

    public Action(String actionId) {
        this.actionId = actionId;
    }

    public Action(int errcode, String actionId) {
        this.errcode = errcode;
        this.actionId = actionId;
    }

    /**
     * 获取动作ID
     * @return 动作ID
     */
    public String getActionId() {
        return actionId;
    }

    /**
     * 设置动作ID
     * @param actionId 动作ID
     */
    public void setActionId(String actionId) {
        this.actionId = actionId;
    }

    /**
     * 获取动作名称
     * @return 动作名称
     */
    public String getActionName() {
        return actionName;
    }

    /**
     * 设置动作名称
     * @param actionName 动作名称
     */
    public void setActionName(String actionName) {
        this.actionName = actionName;
    }

    /**
     * 获取动作描述
     * @return 动作描述
     */
    public String getActionDescription() {
        return actionDescription;
    }

    /**
     * 设置动作描述
     * @param actionDescription 动作描述
     */
    public void setActionDescription(String actionDescription) {
        this.actionDescription = actionDescription;
    }

    /**
     * 获取输入参数
     * @return 输入参数
     */
    public List<ActionData> getInData() {
        // Returns the stored list itself, so changes the caller makes also change this action.
        return inData;
    }

    /**
     * 获取输出参数
     * @return 输出参数
     */
    public List<ActionData> getOutData() {
        return outData;
    }

    /**
     * 设置输入参数
     * @param inData 入参
     */
    public void setInData(List<ActionData> inData) {
        this.inData = inData;
    }

    /**
     * 设置输出参数
     * @param outData 输出参数
     */
    public void setOutData(List<ActionData> outData) {
        this.outData = outData;
    }

    /**
     * 获取输入属性参数
     * @return 属性列表
     */
    public List<Property> getInDataProperties() {
        // Each entry becomes a new Property built from its propertyId and value, in list order;
        // index is not carried over. ActionData excludes propertyId from JSON, so it is filled
        // only by constructors, setters or a parcel.
        List<Property> properties = new ArrayList<>();
        for (ActionData actionData: inData) {
            Property property = new Property(actionData.getPropertyId(), actionData.getValue());
            properties.add(property);
        }
        return properties;
    }

    /**
     * 获取输出属性列表
     * @return 输出属性列表
     */
    public List<Property> getOutDataProperties() {
        List<Property> properties = new ArrayList<>();
        for (ActionData actionData: outData) {
            Property property = new Property(actionData.getPropertyId(), actionData.getValue());
            properties.add(property);
        }
        return properties;
    }

    /**
     * 设置输入属性列表
     * @param properties 属性列表
     */
    public void setInDataProperties(List<Property> properties) {
        // properties must not be null. Null entries are skipped, so the new list can be shorter
        // than the input. The old list is replaced rather than changed, so lists handed out
        // earlier keep their old contents.
        List<ActionData> actionDataList = new ArrayList<>();
        for (Property property: properties) {
            if (property != null) {
                ActionData actionData = new ActionData(property.getPropertyId(), property.getPropertyValue());
                actionDataList.add(actionData);
            }
        }
        this.inData = actionDataList;
    }

    /**
     * 设置输出属性列表
     * @param properties 属性列表
     */
    public void setOutDataProperties(List<Property> properties) {
        // Same mapping and null skipping as setInDataProperties, but it replaces outData.
        List<ActionData> actionDataList = new ArrayList<>();
        for (Property property: properties) {
            if (property != null) {
                ActionData actionData = new ActionData(property.getPropertyId(), property.getPropertyValue());
                actionDataList.add(actionData);
            }
        }
        this.outData = actionDataList;
    }

    /**
     * 获取错误码
     * @return 错误码
     */
    public int getErrcode() {
        return errcode;
    }

    /**
     * 设置错误码
     * @param errcode 错误码
     */
    public void setErrcode(int errcode) {
        this.errcode = errcode;
    }

    @Override
    public String toString() {
        // The nested lists print through ActionData.toString, one entry after another.
        return "Action{" + "actionId='" + actionId + '\'' + ", actionName='" + actionName + '\''
                + ", actionDescription='" + actionDescription + '\'' + ", inData=" + inData + ", outData=" + outData + ", errcode=" + errcode + '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order is three strings, the input list, the output list, then the error code.
        // The Parcel constructor must read in exactly this order.
        dest.writeString(this.actionId);
        dest.writeString(this.actionName);
        dest.writeString(this.actionDescription);
        dest.writeTypedList(inData);
        dest.writeTypedList(outData);
        dest.writeInt(this.errcode);
    }

    protected Action(Parcel in) {
        this.actionId = in.readString();
        this.actionName = in.readString();
        this.actionDescription = in.readString();
        // readTypedList fills the lists created by the field initializers. Those initializers run
        // before this constructor body, so the target lists are not null here.
        in.readTypedList(this.inData, ActionData.CREATOR);
        in.readTypedList(this.outData, ActionData.CREATOR);
        this.errcode = in.readInt();
    }

    /**
     * Parcelable needs this to rebuild Action objects, and arrays of them, on the receiving side.
     */
    public static final Creator CREATOR = new Creator() {
        @Override
        public Action createFromParcel(Parcel source) {
            return new Action(source);
        }

        @Override
        public Action[] newArray(int size) {
            return new Action[size];
        }
    };
}
