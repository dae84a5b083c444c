/*
 * Holds the options a caller attaches when opening a session: a type, boolean flags and int
 * policies, a map from integer keys to int lists, a JSON object of named values, and an optional
 * shared-memory descriptor. Instances cross process boundaries as a Parcelable. writeToParcel and
 * the private Parcel constructor must agree field by field and in the same order, and deepCopy
 * reuses that round trip. Only the type, the int-list map, isAsync, the four policy ints,
 * remoteServiceName, isForST and shmId are parceled. The JSON values, isReconnect and isStReq
 * therefore come back at their defaults after a copy or transfer.
 */
package com.hihonor.hwddmp.servicebus;

import android.util.Log;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class SessionAttribute implements Parcelable {
    public static final int ATTR_VALUE_DEFAULT = 0;
    public static final int ATTR_VALUE_POSITIVE = 1;
    public static final int BIT_DYNA_CACHE_OFF = 2;
    public static final int BIT_KEEP_ORDER = 4;
    public static final int BIT_PACK_UNDROPPABLE = 1;
    public static final int BOOT_TIME = 0;
    /**
     * Rebuilds an instance through the private Parcel constructor, which is also the path deepCopy
     * takes.
     */
    public static final Parcelable.Creator CREATOR = new Parcelable.Creator() {

        @Override // android.os.Parcelable.Creator
        public SessionAttribute createFromParcel(Parcel source) {
            return new SessionAttribute(source);
        }

        @Override // android.os.Parcelable.Creator
        public SessionAttribute[] newArray(int size) {
            return new SessionAttribute[size];
        }
    };
    public static final int CONCURRENT_POLICY = 2;
    public static final int CYCLICAL_SYNC = 1;
    public static final int DEFAULT_POLICY = 0;
    public static final int DYNAMIC_POLICY = 1;
    public static final int HIGH_HEARTBEAT_LEVEL = 2;
    public static final int KEY_BLE_MAC_ADDRESS = 3;
    public static final String KEY_BUSINESS_ID = "busId";
    public static final int KEY_NETWORK_BUSY = 18;
    public static final int KEY_NSTACKX_SETTING = 6;
    public static final int KEY_P2P_SEIZE = 10;
    public static final int KEY_PREFERRED_LINK_LIST = 1;
    public static final int KEY_PREFERRED_PROTOCOL_LIST = 4;
    public static final int KEY_PREPARE_OPEN_ID = 21;
    public static final int KEY_PRE_SEIZE = 12;
    public static final int KEY_RECONNECT_TIME_MAX = 9;
    public static final int KEY_SESSION_TIMEOUT = 7;
    public static final int KEY_STSWITCH_CONTROL = 5;
    public static final int KEY_TIMEOUT_AUTO_CLOSE = 2;
    public static final int KEY_UNIQUE_ID = 8;
    public static final int KEY_WAIT_DISTANCE_AWAY = 20;
    public static final int KEY_WAIT_LINKDOWN_ERR_CODE = 11;
    public static final int KEY_TIME_SYNC =22;
    public static final int LINK_TYPE_BLE = 5;
    public static final int LINK_TYPE_BR = 4;
    public static final int LINK_TYPE_LINKTIME_MESSAGE = 11;
    public static final int LINK_TYPE_MAGICLINK_AP = 6;
    public static final int LINK_TYPE_MAGICLINK_COAP = 7;
    public static final int LINK_TYPE_MESH = 13;
    public static final int LINK_TYPE_MLINK_BLE = 10;
    public static final int LINK_TYPE_MLINK_BLE_PROXY = 15;
    public static final int LINK_TYPE_MLINK_MATTER = 16;
    public static final int LINK_TYPE_MQTT = 8;
    public static final int LINK_TYPE_MQTT_THRID_DEV = 9;
    public static final int LINK_TYPE_WIFI_P2P = 3;
    public static final int LINK_TYPE_WIFI_WLAN_2G = 2;
    public static final int LINK_TYPE_WIFI_WLAN_5G = 1;
    public static final int LOW_HEARTBEAT_LEVEL = 1;
    private static final int MAX_ATTRIBUTE_LIST_LEN = 64;
    public static final int NEED_WAIT_LINKDOWN_ERR_FLAG = 1;
    public static final int NET_WORK_NO_TIPS = 0;
    public static final int NET_WORK_TIPS_ALL = 1;
    public static final int NET_WORK_TIPS_CLIENT = 2;
    public static final int NET_WORK_TIPS_SERVER = 3;
    public static final int NOT_SYNC = 0;
    public static final int NO_HEARTBEAT_LEVEL = 0;
    public static final int NO_RECONNECT = 0;
    public static final int ONCE_SYNC = 2;
    public static final int PROTOCOL_DFILE = 4;
    public static final int PROTOCOL_DMSG = 3;
    public static final int PROTOCOL_DSTREAM = 5;
    public static final int PROTOCOL_TCP = 2;
    public static final int PROTOCOL_VTP = 1;
    public static final int RECONNECT_ALL = 2;
    public static final int RECONNECT_ONLY_SUPPORT = 1;
    public static final int REUSABLE_POLICY = 3;
    public static final int ST_SWITCH_CONTROL_OFF = 0;
    public static final int ST_SWITCH_CONTROL_ON = 1;
    private static final String TAG = "SessionAttribute";
    public static final int UTC_TIME = 1;
    /**
     * Named values stored by the putValue overloads; they leave this object only as a JSON string
     * and are not parceled.
     */
    private JSONObject attributeJson;
    /**
     * Maps an attribute key such as KEY_PREFERRED_LINK_LIST to a boxed Integer[]; getAttribute
     * returns it unboxed, and writeToParcel writes it as an int array.
     */
    private ConcurrentHashMap attributeList;
    private int connectPolicy;
    private boolean isAsync;
    private boolean isForST;
    private boolean isReconnect;
    private boolean isStReq;
    private int minBindwidth;
    private int reconnectPolicy;
    private String remoteServiceName;
    private int heartbeatPolicy;
    private int type;
    /**
     * Optional descriptor written last in the parcel; may be null.
     */
    private ParcelFileDescriptor shmId;

    @Override // android.os.Parcelable
    public int describeContents() {
        return 0;
    }

    public int getHeartbeatPolicy() {
        return this.heartbeatPolicy;
    }

    public void setHeartbeatPolicy(int heartbeatPolicy) {
        this.heartbeatPolicy = heartbeatPolicy;
    }

    public ParcelFileDescriptor getShmId() {
        return this.shmId;
    }

    public void setShmId(ParcelFileDescriptor shmId) {
        this.shmId = shmId;
    }

    /**
     * Copies by writing this object into a pooled Parcel, rewinding to position 0 and reading it
     * back through CREATOR. Without the rewind, the read would start at the end of the written
     * data. The finally block returns the Parcel to the pool even if reading throws.
     */
    public SessionAttribute deepCopy() {
        SessionAttribute cpy;
        Parcel parcel = Parcel.obtain();
        try {
            writeToParcel(parcel, 0);
            parcel.setDataPosition(0);
            cpy = (SessionAttribute) CREATOR.createFromParcel(parcel);
        } finally {
            parcel.recycle();
        }
        return cpy;
    }

    public SessionAttribute(int type) {
        this(type, false);
    }

    /**
     * Sets every field to its default, then applies type and isAsync. The map and JSON object
     * start empty, so getAttribute returns null and getAttributeJsonString returns {} until
     * something is stored.
     */
    public SessionAttribute(int type, boolean isAsync) {
        this.isAsync = false;
        this.connectPolicy = 0;
        this.minBindwidth = 0;
        this.reconnectPolicy = 0;
        this.heartbeatPolicy = 0;
        this.isForST = false;
        this.remoteServiceName = "";
        this.isReconnect = false;
        this.isStReq = false;
        this.attributeJson = null;
        this.type = type;
        this.isAsync = isAsync;
        this.attributeList = new ConcurrentHashMap();
        this.attributeJson = new JSONObject();
    }

    /**
     * A null list is ignored. The guard counts existing keys, so once 64 keys are stored even
     * overwriting an existing key is refused and logged; below that, a key is added or replaced.
     * The list is boxed into a new Integer[], so later changes to the caller's array do not reach
     * this object.
     */
    public void setAttribute(int type, int[] typeList) {
        if (typeList != null) {
            int maxAttributeNum = this.attributeList.size();
            if (maxAttributeNum >= 64) {
                Log.e(TAG, "setAttribute error");
                return;
            }
            Integer[] list = new Integer[typeList.length];
            for (int j = 0; j < typeList.length; j++) {
                list[j] = Integer.valueOf(typeList[j]);
            }
            this.attributeList.put(Integer.valueOf(type), list);
        }
    }

    /**
     * Returns a fresh unboxed copy, or null both for an absent key and for an empty list. For
     * example, after setAttribute(1, new int[0]) the key exists but this still returns null.
     */
    public int[] getAttribute(int type) {
        Integer[] list = (Integer[]) this.attributeList.get(Integer.valueOf(type));
        if (list == null || list.length == 0) {
            return null;
        }
        int[] typeList = new int[list.length];
        for (int j = 0; j < list.length; j++) {
            typeList[j] = list[j].intValue();
        }
        return typeList;
    }

    /**
     * Each overload stores the value under key and replaces any earlier value. A JSONException is
     * logged and the value dropped rather than thrown.
     */
    public void putValue(String key, boolean value) {
        try {
            this.attributeJson.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void putValue(String key, int value) {
        try {
            this.attributeJson.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void putValue(String key, long value) {
        try {
            this.attributeJson.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * org.json rejects NaN and infinite doubles with JSONException, so such values are logged and
     * not stored.
     */
    public void putValue(String key, double value) {
        try {
            this.attributeJson.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e.getMessage());
        }
    }

    public void putValue(String key, String value) {
        try {
            this.attributeJson.put(key, value);
        } catch (JSONException e) {
            Log.e(TAG, "JSONException " + e.getMessage());
        }
    }

    /**
     * Serializes the object on each call, so the string reflects every value put so far.
     */
    public String getAttributeJsonString() {
        return this.attributeJson.toString();
    }

    public int getType() {
        return this.type;
    }

    public boolean isAsync() {
        return this.isAsync;
    }

    public void setIsAsync(boolean isAsync) {
        this.isAsync = isAsync;
    }

    public int getConnectionStrategy() {
        return this.connectPolicy;
    }

    public void setConnectionStrategy(int connectPolicy) {
        this.connectPolicy = connectPolicy;
    }

    public int getMinBandwidth() {
        return this.minBindwidth;
    }

    public void setMinBandwidth(int minBindwidth) {
        this.minBindwidth = minBindwidth;
    }

    public int getReconnectPolicy() {
        return this.reconnectPolicy;
    }

    public void setReconnectPolicy(int reconnectPolicy) {
        this.reconnectPolicy = reconnectPolicy;
    }

    public boolean isForST() {
        return this.isForST;
    }

    public void setIsForST(boolean forST) {
        this.isForST = forST;
    }

    public String getRemoteServiceName() {
        return this.remoteServiceName;
    }

    public void setRemoteServiceName(String remoteServiceName) {
        this.remoteServiceName = remoteServiceName;
    }

    public boolean isReconnect() {
        return this.isReconnect;
    }

    public void setReconnect(boolean isReconnect) {
        this.isReconnect = isReconnect;
    }

    public boolean isStReq() {
        return this.isStReq;
    }

    public void setStReq(boolean isStReq) {
        this.isStReq = isStReq;
    }

    /**
     * True only when the preferred link list (key 1) holds exactly one entry and that entry is 4,
     * LINK_TYPE_BR. For example, {4} gives true, while {4, 5} or no list gives false.
     */
    public boolean isOnlyUseBrConnection() {
        int[] linkTypeList = getAttribute(1);
        if (linkTypeList == null || linkTypeList.length != 1) {
            return false;
        }
        return linkTypeList[0] == 4;
    }

    /**
     * Layout: type, entry count, then a key and its int array for each entry, then isAsync,
     * connectPolicy, minBindwidth, reconnectPolicy, heartbeatPolicy, remoteServiceName, isForST,
     * shmId (a null marker or the descriptor).
     * Entry order follows map iteration, but each key is written next to its own array.
     */
    @Override // android.os.Parcelable
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.type);
        int size = this.attributeList.size();
        dest.writeInt(size);
        for (Map.Entry entry : (Set<Map.Entry>) this.attributeList.entrySet()) {
            dest.writeInt(((Integer) entry.getKey()).intValue());
            // Each Integer[] is unboxed into an int[] so that writeIntArray writes its length and
            // values, which createIntArray reads back.
            int[] array = new int[((Integer[]) entry.getValue()).length];
            for (int j = 0; j < array.length; j++) {
                array[j] = ((Integer[]) entry.getValue())[j].intValue();
            }
            dest.writeIntArray(array);
        }
        // isAsync is stored as 1 or 0; the reader treats any nonzero int as true.
        dest.writeInt(isAsync() ? 1 : 0);
        dest.writeInt(this.connectPolicy);
        dest.writeInt(this.minBindwidth);
        dest.writeInt(this.reconnectPolicy);
        dest.writeInt(this.heartbeatPolicy);
        dest.writeString(this.remoteServiceName);
        dest.writeBoolean(this.isForST);
        dest.writeTypedObject(this.shmId, flags);
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. A change to one side must be
     * matched on the other, or every later field is read from the wrong position. Fields absent
     * from the parcel get the same defaults as the public constructor.
     */
    private SessionAttribute(Parcel source) {
        boolean z = false;
        this.isAsync = false;
        this.connectPolicy = 0;
        this.minBindwidth = 0;
        this.reconnectPolicy = 0;
        this.heartbeatPolicy = 0;
        this.isForST = false;
        this.remoteServiceName = "";
        this.isReconnect = false;
        this.isStReq = false;
        this.attributeJson = new JSONObject();
        this.type = source.readInt();
        int size = source.readInt();
        this.attributeList = new ConcurrentHashMap();
        // Entries are read only when the count is 1 to 64.
        if (size > 0 && size <= 64) {
            Log.i(TAG, "SessionAttribute: size = " + size);
            for (int i = 0; i < size; i++) {
                int key = source.readInt();
                // createIntArray returns null for an array written as null. Such keys are skipped,
                // but the loop still moves on to the next entry.
                int[] values = source.createIntArray();
                if (values != null) {
                    Integer[] value = new Integer[values.length];
                    for (int j = 0; j < values.length; j++) {
                        value[j] = Integer.valueOf(values[j]);
                    }
                    this.attributeList.put(Integer.valueOf(key), value);
                }
            }
        }
        // Any nonzero int means true, matching the 1 written for an async attribute.
        if (source.readInt() != 0) {
            z = true;
        }
        setIsAsync(z);
        setConnectionStrategy(source.readInt());
        setMinBandwidth(source.readInt());
        setReconnectPolicy(source.readInt());
        setHeartbeatPolicy(source.readInt());
        setRemoteServiceName(source.readString());
        setIsForST(source.readBoolean());
        // readTypedObject returns null when the marker says no descriptor was written.
        setShmId(source.readTypedObject(ParcelFileDescriptor.CREATOR));
    }
}
