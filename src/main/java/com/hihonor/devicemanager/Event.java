package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * event.
 *
 */
public class Event extends DeepCloneable implements ISimpleGettableData {
    @JSONField(name = "eventId")
    private String eventId;

    @JSONField(name = "eventDesc")
    private String eventDesc;

    @JSONField(name = "outDataList")
    private Map outDataList;

    /**
     * Left out of JSON output and never written to parcels, so it is lost on JSON serialization
     * and on a parcel round trip.
     */
    @JSONField(serialize = false)
    private List attachedPropertyList;

    /**
     * Constructor with param
     *
     * @param eventId eventId
     */
    public Event(String eventId) {
        super();
        this.eventId = eventId;
    }

    /**
     * constructor
     */
    public Event() {
        super();
    }

    /**
     * Get eventId
     *
     * @return eventId in String format
     */
    public String getEventId() {
        return eventId;
    }

    /**
     * Obtain the Id of the Event
     *
     * @return eventId attribute
     */
    @Override
    public String obtainId() {
        // Same field as getEventId; equal() compares other objects through this.
        return eventId;
    }

    /**
     * Obtain the value of the Event
     *
     * @return event.outDataList
     */
    @Override
    public Object obtainValue() {
        // Returns the map itself, so changes made by a caller change this event.
        return outDataList;
    }

    /**
     * Get eventDesc
     *
     * @return eventDesc
     */
    public String getEventDesc() {
        return eventDesc;
    }

    /**
     * Set eventDesc
     *
     * @param eventDesc eventDesc
     */
    public void setEventDesc(String eventDesc) {
        this.eventDesc = eventDesc;
    }

    /**
     * Get outDataList
     *
     * @return outDataList
     */
    public Map getOutDataList() {
        return outDataList;
    }

    /**
     * Set outDataList
     *
     * @param outDataList outDataList
     */
    public void setOutDataList(Map outDataList) {
        this.outDataList = outDataList;
    }

    /**
     * Get attachedPropertyList
     *
     * @return attachedPropertyList
     */
    public List getAttachedPropertyList() {
        return attachedPropertyList;
    }

    /**
     * Set attachedPropertyList
     *
     * @param attachedPropertyList attachedPropertyList
     */
    public void setAttachedPropertyList(List attachedPropertyList) {
        this.attachedPropertyList = attachedPropertyList;
    }

    @Override
    public String toString() {
        return "Event{" +
                "eventId='" + eventId + '\'' +
                ", eventDesc='" + eventDesc + '\'' +
                ", outDataList=" + outDataList +
                ", attachedPropertyList=" + attachedPropertyList +
                '}';
    }

    /**
     * Determine whether the incoming object equals the eventId and outDataList of the created object.
     *
     * @param other other
     * @return return true if equals or return false
     */
    @Override
    public boolean equal(ISimpleGettableData other) {
        if (other == null) {
            return false;
        }
        // eventId must be non-null here. The other side can be any ISimpleGettableData: a Property
        // with the same id and an equal value also matches. Two null values count as equal.
        return this.eventId.equals(other.obtainId()) && Objects.equals(this.outDataList, other.obtainValue());
    }

    /**
     * set eventid
     *
     * @param eventId eventid
     * @return event
     */
    public Event setEventId(String eventId) {
        this.eventId = eventId;
        // Returns this so calls can be chained.
        return this;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.eventId);
        dest.writeString(this.eventDesc);
        // The order eventId, eventDesc, outDataList must match the parcel constructor.
        // attachedPropertyList is not sent.
        dest.writeMap(this.outDataList);
    }


    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        @Override
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        @Override
        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    protected Event(Parcel in) {
        this.eventId = in.readString();
        this.eventDesc = in.readString();
        // With a null class loader, only value types the framework loader knows can be restored
        // from the map.
        this.outDataList = in.readHashMap(null);
    }
}
