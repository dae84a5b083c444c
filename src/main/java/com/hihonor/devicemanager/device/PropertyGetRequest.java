/*
 * Parcelable request to read properties of one node. The caller fills a map from service id to
 * requested property ids, and the result map from service id to Property data is set or filled
 * later. The calling package name and an int operator are carried too. The parcel constructor,
 * readFromParcel and writeToParcel share one order: node id, ids map, results map, package name,
 * operator.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Property;

import java.util.HashMap;
import java.util.Map;

public class PropertyGetRequest implements Parcelable {
    private String nodeId;

    /**
     * Exposed as the request params through getRequestParams and setRequestParams.
     */
    private Map serviceIdToPropertyIds = new HashMap();
    /**
     * Holds the results, unparcelled with the Property class loader and replaced through
     * setGetResult.
     */
    private Map serviceIdToProperties = new HashMap();

    private String callingPkgName;
    /**
     * Stays 0 unless set; it is only stored and carried through the parcel.
     */
    private int operator;

    public PropertyGetRequest(String nodeId) {
        this.nodeId = nodeId;
    }

    protected PropertyGetRequest(Parcel in) {
        nodeId = in.readString();
        // A new map is built with the default loader and replaces the initial empty one.
        serviceIdToPropertyIds = in.readHashMap(null);
        // Adds into the already created empty results map rather than replacing it.
        in.readMap(serviceIdToProperties, Property.class.getClassLoader());
        callingPkgName = in.readString();
        operator = in.readInt();
    }

    public static final Creator<PropertyGetRequest> CREATOR = new Creator<PropertyGetRequest>() {
        @Override
        public PropertyGetRequest createFromParcel(Parcel in) {
            return new PropertyGetRequest(in);
        }

        @Override
        public PropertyGetRequest[] newArray(int size) {
            return new PropertyGetRequest[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        dest.writeMap(serviceIdToPropertyIds);
        dest.writeMap(serviceIdToProperties);
        dest.writeString(callingPkgName);
        dest.writeInt(operator);
    }

    /**
     * The ids map is replaced, but the results map is merged into. Old result entries survive
     * unless the parcel carries the same service id.
     */
    public void readFromParcel(Parcel in) {
        nodeId = in.readString();
        serviceIdToPropertyIds = in.readHashMap(null);
        in.readMap(serviceIdToProperties, Property.class.getClassLoader());
        callingPkgName = in.readString();
        operator = in.readInt();
    }

    public String getCallingPkgName() {
        return callingPkgName;
    }

    public void setCallingPkgName(String callingPkgName) {
        this.callingPkgName = callingPkgName;
    }

    /**
     * Same map as serviceIdToPropertyIds, returned live.
     */
    public Map getRequestParams() {
        return this.serviceIdToPropertyIds;
    }

    public void setRequestParams(Map map) {
        this.serviceIdToPropertyIds = map;
    }

    public Map getServiceIdToProperties() {
        return this.serviceIdToProperties;
    }

    /**
     * Replaces the results map outright, and the given map is kept without a copy.
     */
    public void setGetResult(Map map) {
        this.serviceIdToProperties = map;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }


    public int getOperator() {
        return operator;
    }

    public void setOperator(int operator) {
        this.operator = operator;
    }
}
