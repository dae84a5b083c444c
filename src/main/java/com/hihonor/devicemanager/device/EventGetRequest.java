/*
 * Parcelable request for events on one node. One map holds the requested event ids per service id,
 * and a second map holds the Event results per service id. Both maps start empty and are written
 * and read in the same order after the node id.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Event;

import java.util.HashMap;
import java.util.Map;

public class EventGetRequest implements Parcelable {

    private String nodeId;
    /**
     * Per service id, the ids of the events being asked for.
     */
    private Map serviceIdEventIdsMap = new HashMap();

    /**
     * Per service id, the returned events, unparcelled with the Event class loader.
     */
    private Map serviceIdEventsMap = new HashMap();

    public EventGetRequest(String nodeId) {
        this.nodeId = nodeId;
    }

    protected EventGetRequest(Parcel in) {
        this.nodeId = in.readString();
        // readHashMap replaces the field with a new map built using the default loader. The next
        // line instead adds entries into the existing results map.
        this.serviceIdEventIdsMap = in.readHashMap(null);
        in.readMap(this.serviceIdEventsMap, Event.class.getClassLoader());
    }

    public static final Creator<EventGetRequest> CREATOR = new Creator<EventGetRequest>() {
        @Override
        public EventGetRequest createFromParcel(Parcel in) {
            return new EventGetRequest(in);
        }

        @Override
        public EventGetRequest[] newArray(int size) {
            return new EventGetRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.nodeId);
        dest.writeMap(this.serviceIdEventIdsMap);
        dest.writeMap(this.serviceIdEventsMap);
    }

    public void readFromParcel(Parcel in){
        this.nodeId = in.readString();
        // Both maps are filled through readMap, which adds to what they already hold. Entries from
        // earlier use stay unless the parcel carries the same key.
        in.readMap(this.serviceIdEventIdsMap, Event.class.getClassLoader());
        in.readMap(this.serviceIdEventsMap, Event.class.getClassLoader());
    }

    /**
     * The live results map; there is no setter, so results go in through the returned map.
     */
    public Map getServiceIdEventsMap() {
        return this.serviceIdEventsMap;
    }
    public Map getServiceIdEventIdsMap() {
        return this.serviceIdEventIdsMap;
    }

    /**
     * Replaces the map; a null map would be written as a null marker and read back as null.
     */
    public void setServiceIdEventIdsMap(Map serviceIdEventIdsList) {
        this.serviceIdEventIdsMap = serviceIdEventIdsList;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }
}
