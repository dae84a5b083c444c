/*
 * Parcelable control request for one node, holding a map from a name to a list of Actions together
 * with the node id and calling package name, and assembled through the nested Builder. getAction
 * and getActions look only at the first entry the map iterates, which for a HashMap is not
 * insertion order. errorCode is set locally and is not written to the Parcel, so it is null after
 * unparceling.
 */
package com.hihonor.devicemanager.device;

import android.os.Parcel;
import android.os.Parcelable;

import com.hihonor.devicemanager.Action;
import com.hihonor.devicemanager.ErrorCode;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DeviceControlRequest implements Parcelable {
    private String callingPkgName;
    private ErrorCode errorCode;
    private Map<String, List<Action>> controlProperties;
    private String nodeId;

    /**
     * Collects actions in its own HashMap and hands that same map to the request, so build() makes
     * no copy and later Builder calls change requests already built.
     */
    public static final class Builder {
        private final HashMap<String, List<Action>> actions;
        private final String callingPkgName;
        private final String nodeId;

        public Builder(String nodeId, String callingPkgName) {
            this.actions = new HashMap();
            this.nodeId = nodeId;
            this.callingPkgName = callingPkgName;
        }

        public final void setActions(String name, List<Action> actionsList) {
            this.actions.put(name, actionsList);
        }

        public final void addActions(Map<String, List<Action>> map) {
            this.actions.putAll(map);
        }

        public final void addAction(String name, Action action) {
            // Replaces any earlier list under that name with an immutable one-element list, so
            // code must not add to the list it gets back.
            this.actions.put(name, Collections.singletonList(action));
        }

        public final DeviceControlRequest build() {
            return new DeviceControlRequest(this.nodeId, this.actions, this.callingPkgName);
        }
    }

    public static final Creator<DeviceControlRequest> CREATOR = new Creator<DeviceControlRequest>() {
        @Override
        public DeviceControlRequest createFromParcel(Parcel parcel) {
            return new DeviceControlRequest(parcel);
        }

        @Override
        public DeviceControlRequest[] newArray(int size) {
            return new DeviceControlRequest[size];
        }
    };

    private DeviceControlRequest(String str, Map<String, List<Action>> map, String str2) {
        this.controlProperties = map;
        this.nodeId = str;
        this.callingPkgName = str2;
    }

    public Action getAction() {
        for (Map.Entry<String, List<Action>> entry : this.controlProperties.entrySet()) {
            // Returns the first action of the first entry iterated; with an empty map it returns a
            // new Action, and a list that is empty at that entry throws.
            return this.controlProperties.get(entry.getKey()).get(0);
        }
        return new Action();
    }

    public Map<String, List<Action>> getActionMap() {
        return this.controlProperties;
    }

    public List<Action> getActions() {
        for (Map.Entry<String, List<Action>> entry : this.controlProperties.entrySet()) {
            return this.controlProperties.get(entry.getKey());
        }
        return Collections.emptyList();
    }

    public String getCallingPkgName() {
        return this.callingPkgName;
    }

    public Map<String, List<Action>> getControlProperties() {
        return this.controlProperties;
    }

    public ErrorCode getErrorCode() {
        return this.errorCode;
    }

    public String getNodeId() {
        return this.nodeId;
    }

    public void setCallingPkgName(String str) {
        this.callingPkgName = str;
    }

    public void setErrorCode(ErrorCode errorCode) {
        this.errorCode = errorCode;
    }

    public void setAction(Map<String, List<Action>> map) {
        this.controlProperties.putAll(map);
    }

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    @Override // android.os.Parcelable
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.nodeId);
        // writeMap writes the Action lists generically; both readers pass Action's class loader so
        // the Action parcelables can be rebuilt.
        parcel.writeMap(this.controlProperties);
        parcel.writeString(this.callingPkgName);
    }

    public void readFromParcel(Parcel inParcel) {
        this.nodeId = inParcel.readString();
        // Unlike the Parcel constructor, this replaces the map with a new one from readHashMap
        // instead of filling a fresh HashMap through readMap; both read the same layout.
        this.controlProperties = inParcel.readHashMap(Action.class.getClassLoader());
        this.callingPkgName = inParcel.readString();
    }

    protected DeviceControlRequest(Parcel parcel) {
        this.nodeId = parcel.readString();
        this.controlProperties = new HashMap();
        parcel.readMap(this.controlProperties, Action.class.getClassLoader());
        this.callingPkgName = parcel.readString();
    }
}
