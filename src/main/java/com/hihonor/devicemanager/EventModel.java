package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import com.alibaba.fastjson.annotation.JSONField;
import com.hihonor.devicemanager.utils.DeepCloneable;

import java.util.List;

/**
 * event model
 */
public class EventModel extends DeepCloneable implements Parcelable {
    /**
     * index
     */
    @JSONField(name = "index")
    private int index;

    /**
     * event id
     */
    @JSONField(name = "id")
    private String eventId;

    /**
     * description
     */
    @JSONField(name = "description")
    private String description;

    /**
     * out data list
     */
    @JSONField(name = "outDataList")
    private List outDataList;

    /**
     * Get index
     *
     * @return index
     */
    public int getIndex() {
        return index;
    }

    /**
     * set index
     *
     * @param index index
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * Get eventId
     *
     * @return eventId in String format
     */
    public String getEventId() {
        // In JSON this field is named "id", not "eventId".
        return eventId;
    }

    /**
     * Set eventId
     *
     * @param eventId eventId
     */
    public void setEventId(String eventId) {
        this.eventId = eventId;
    }

    /**
     * Get description
     *
     * @return description in String format
     */
    public String getDescription() {
        return description;
    }

    /**
     * Set description
     *
     * @param description description
     */
    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Get outDataList
     *
     * @return outDataList
     */
    public List getOutDataList() {
        return outDataList;
    }

    /**
     * Set outDataList
     *
     * @param outDataList outDataList
     */
    public void setOutDataList(List outDataList) {
        this.outDataList = outDataList;
    }

    /**
     * Check whether the out data list holds integers
     *
     * @return true if the list is null or empty or its first element is an Integer, false if not
     */
    public boolean checkOutDataIsInteger() {
        // Null and empty lists both count as integer data.
        if (null == outDataList || outDataList.isEmpty()) {
            return true;
        }
        // Only the first element is inspected, so [1, "a"] still returns true.
        return outDataList.get(0) instanceof Integer;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.eventId);
        dest.writeString(this.description);
        // The order index, eventId, description, outDataList must match the parcel constructor.
        dest.writeList(this.outDataList);
    }


    public static final Creator<EventModel> CREATOR = new Creator<EventModel>() {
        @Override
        public EventModel createFromParcel(Parcel in) {
            return new EventModel(in);
        }

        @Override
        public EventModel[] newArray(int size) {
            return new EventModel[size];
        }
    };

    protected EventModel(Parcel in) {
        this.index = in.readInt();
        this.eventId = in.readString();
        this.description = in.readString();
        // With a null class loader, only element types the framework loader knows can be restored.
        this.outDataList = in.readArrayList(null);
    }

    /**
     * Constructor with param
     *
     * @param index       index
     * @param eventId     eventId
     * @param description description
     * @param outDataList outDataList
     */
    public EventModel(int index, String eventId, String description, List outDataList) {
        // Stores the given list reference itself; later changes by the caller show through.
        this.index = index;
        this.eventId = eventId;
        this.description = description;
        this.outDataList = outDataList;
    }

    /**
     * Constructor without param
     */
    public EventModel() {
    }
}
