/*
 * Parcelable request that asks for properties to be updated on one node. It carries a map from
 * service id to a list of Property, the caller's package name, a callback binder and an error
 * code. The parcel constructor and readFromParcel must read the fields in the same order that
 * writeToParcel writes them: node id, map, package name, binder, error code. UpdateRequestBuilder
 * collects the map before building.
 */
package com.hihonor.devicemanager.device;

import android.os.IBinder;
import android.os.Parcel;
import android.os.Parcelable;

import app.callback.UpdateCallbackBase;
import com.hihonor.devicemanager.ErrorCode;
import com.hihonor.devicemanager.Property;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceUpdateRequest implements Parcelable {
    private String nodeId;
    /**
     * Keys are service ids and values are Lists of Property.
     */
    private Map svcIdProperties;


    private ErrorCode errorCode;
    private String callingPkgName;
    private IBinder callback;



    /**
     * Leaves callingPkgName, callback and errorCode null.
     */
    private DeviceUpdateRequest(String nodeId, Map svcIdProperties) {
        this.nodeId = nodeId;
        this.svcIdProperties = svcIdProperties;
    }

    public DeviceUpdateRequest(String nodeId, Map svcIdProperties, String callingPkgName) {
        this(nodeId, svcIdProperties, callingPkgName, null);
    }

    public DeviceUpdateRequest(String nodeId, Map svcIdProperties, String callingPkgName,
            UpdateCallbackBase callback) {
        this.nodeId = nodeId;
        this.svcIdProperties = svcIdProperties;
        this.callingPkgName = callingPkgName;
        // The UpdateCallbackBase is stored in an IBinder field, so it travels through the parcel
        // as a strong binder.
        this.callback = callback;

    }

    protected DeviceUpdateRequest(Parcel in) {
        nodeId = in.readString();
        svcIdProperties = new HashMap();
        // The Property class loader lets the unparcelled list values be rebuilt as Property
        // objects.
        in.readMap(svcIdProperties, Property.class.getClassLoader());
        callingPkgName = in.readString();
        callback = in.readStrongBinder();
        errorCode = in.readParcelable(getClass().getClassLoader());
    }

    public static final Creator<DeviceUpdateRequest> CREATOR = new Creator<DeviceUpdateRequest>() {
        @Override
        public DeviceUpdateRequest createFromParcel(Parcel in) {
            return new DeviceUpdateRequest(in);
        }

        @Override
        public DeviceUpdateRequest[] newArray(int size) {
            return new DeviceUpdateRequest[size];
        }
    };

    public String getCallingPkgName() {
        return callingPkgName;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getNodeId() {
        return nodeId;
    }

    /**
     * Returns the list under the first key in the map's iteration order. With several service ids
     * that order is unspecified. An empty map gives an immutable empty list.
     */
    public List getProperties() {
        for (Object item : svcIdProperties.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            return (List) svcIdProperties.get(entry.getKey());
        }
        return Collections.emptyList();
    }

    /**
     * Returns element 0 of the first entry's list. An empty list there throws
     * IndexOutOfBoundsException, while an empty map gives a fresh Property.
     */
    public Property getProperty() {
        for (Object item : svcIdProperties.entrySet()) {
            Map.Entry entry = (Map.Entry) item;
            return (Property) ((List) svcIdProperties.get(entry.getKey())).get(0);
        }
        return new Property();
    }

    /**
     * The live map, not a copy.
     */
    public Map getSvcIdProperties() {
        return svcIdProperties;
    }

    public void readFromParcel(Parcel in) {
        nodeId = in.readString();
        // Replaces the map with a new one, unlike the parcel constructor, which fills a fresh
        // HashMap through readMap.
        svcIdProperties = in.readHashMap(Property.class.getClassLoader());
        callingPkgName = in.readString();
        callback = in.readStrongBinder();
        errorCode = in.readParcelable(ErrorCode.class.getClassLoader());
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nodeId);
        // Each value in the map must be writable by Parcel, for example a list of Parcelable
        // Property objects.
        dest.writeMap(svcIdProperties);
        dest.writeString(callingPkgName);
        dest.writeStrongBinder(callback);
        // A null errorCode is written as a null marker and reads back as null.
        dest.writeParcelable(errorCode, 0);
    }

    /**
     * build passes its own HashMap to the request without copying it, so properties added after
     * build also show up in the built request.
     */
    public static final class UpdateRequestBuilder {
        private final String nodeId;


        private final String callingPkgName;


        private final HashMap svcIdProperties = new HashMap();


        public UpdateRequestBuilder(String nodeId, String callingPkgName) {
            this.nodeId = nodeId;
            this.callingPkgName = callingPkgName;
        }


        public final DeviceUpdateRequest build() {
            return new DeviceUpdateRequest(this.nodeId, this.svcIdProperties, callingPkgName, null);
        }

        public final void addProperty(String svcId, Property property) {
            // Stores an immutable single-element list and replaces any earlier entry for the same
            // svcId.
            svcIdProperties.put(svcId, Collections.singletonList(property));
        }

        public final void addProperties(String svcId, List properties) {
            // Keeps the caller's list as is and replaces any entry already under svcId.
            svcIdProperties.put(svcId, properties);
        }

        public final void putAllProperties(Map properties) {
            // Entries under keys already present are overwritten by the incoming ones.
            svcIdProperties.putAll(properties);
        }
    }
}
