package com.hihonor.android.security.deviceauth;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Consumer;

/**
 * Stand-in for the device-auth (HiChain) framework service's trust groups. A run or test sets up
 * each peer with addPeer: the address the app connects to (WIFI_IP or BLE_MAC of the connection
 * parameters), its device id and the PIN it shows. addMemberToGroup puts the peer and the adding
 * device in the group when the PINs match, and the peer's own side of the exchange hears whether
 * they did; the results of create, add and delete arrive on the service's own thread through the
 * callback, as binder callbacks do.
 */
public final class HwDeviceGroupManager {
    /** Operation error: the peer is unknown or its PIN did not match. */
    public static final int ERROR_AUTH_FAILED = 0x0F000001;

    private static final Map<String, Peer> PEERS = new ConcurrentHashMap<>();
    private static final Map<String, Group> GROUPS = new ConcurrentHashMap<>();
    private static final ExecutorService SERVICE = Executors.newSingleThreadExecutor(runnable -> {
        Thread thread = new Thread(runnable, "devicegroup-standin");
        thread.setDaemon(true);
        return thread;
    });

    private final HichainGroupCallback callback;

    private HwDeviceGroupManager(HichainGroupCallback callback) {
        this.callback = callback;
    }

    /** Host setup: a peer reachable at the address, with its device id, the PIN it shows and its side's bind results. */
    public static void addPeer(String address, String deviceId, String pin, Consumer<Boolean> bindResults) {
        PEERS.put(address, new Peer(deviceId, pin, bindResults));
    }

    /** Host setup: forgets every peer and group. */
    public static void reset() {
        PEERS.clear();
        GROUPS.clear();
    }

    public static HwDeviceGroupManager getInstance(Context context, String appId, HichainGroupCallback callback) {
        return new HwDeviceGroupManager(callback);
    }

    public String getLocalConnectInfo() {
        return "{}";
    }

    public int createGroup(String appId, String groupName, int groupType, String createParams) {
        Group group = new Group(UUID.randomUUID().toString(), groupName, groupType);
        GROUPS.put(group.id, group);
        String result;
        try {
            result = new JSONObject().put("groupId", group.id).put("groupName", groupName).toString();
        } catch (JSONException e) {
            return -1;
        }
        SERVICE.execute(() -> callback.onFinish(0L, GroupOperation.CREATE, result));
        return 0;
    }

    public int addMemberToGroup(String appId, long requestId, String addParams, String connParams, int groupType) {
        JSONObject add;
        JSONObject conn;
        try {
            add = new JSONObject(addParams);
            conn = new JSONObject(connParams);
        } catch (JSONException e) {
            return -1;
        }
        Group group = GROUPS.get(add.optString("groupId"));
        if (group == null) {
            return -1;
        }
        String address = conn.has("BLE_MAC") ? conn.optString("BLE_MAC") : conn.optString("WIFI_IP");
        Peer peer = PEERS.get(address);
        boolean matched = peer != null && peer.pin.equals(add.optString("pinCode"));
        SERVICE.execute(() -> {
            if (peer != null) {
                peer.bindResults.accept(matched);
            }
            if (matched) {
                group.members.add(add.optString("addId"));
                group.members.add(peer.deviceId);
                callback.onFinish(requestId, GroupOperation.INVITE, "{}");
            } else {
                callback.onError(requestId, GroupOperation.INVITE, ERROR_AUTH_FAILED, "{}");
            }
        });
        return 0;
    }

    public int deleteMemberFromGroup(String appId, long requestId, String deleteParams, String extraParams) {
        JSONObject delete;
        try {
            delete = new JSONObject(deleteParams);
        } catch (JSONException e) {
            return -1;
        }
        Group group = GROUPS.get(delete.optString("groupId"));
        if (group != null) {
            group.members.remove(delete.optString("deleteId"));
        }
        SERVICE.execute(() -> callback.onFinish(requestId, GroupOperation.DELETE, "{}"));
        return 0;
    }

    /** Groups matching the query's groupType and groupName, each as {"groupId", "groupName", "groupType"}. */
    public List<String> getGroupInfo(String queryParams) {
        List<String> infos = new ArrayList<>();
        try {
            JSONObject query = new JSONObject(queryParams);
            for (Group group : GROUPS.values()) {
                if (group.type == query.optInt("groupType", group.type)
                        && group.name.equals(query.optString("groupName", group.name))) {
                    infos.add(new JSONObject().put("groupId", group.id).put("groupName", group.name)
                            .put("groupType", group.type).toString());
                }
            }
        } catch (JSONException e) {
            return null;
        }
        return infos;
    }

    public List<String> listTrustedDevices(String groupId) {
        Group group = GROUPS.get(groupId);
        return group == null ? new ArrayList<>() : new ArrayList<>(group.members);
    }

    public List<String> listJoinedGroups(int groupType) {
        List<String> ids = new ArrayList<>();
        for (Group group : GROUPS.values()) {
            if (group.type == groupType) {
                ids.add(group.id);
            }
        }
        return ids;
    }

    public boolean isDeviceInGroup(String groupId, String deviceId) {
        Group group = GROUPS.get(groupId);
        return group != null && group.members.contains(deviceId);
    }

    public interface HichainGroupCallback {
        String onRequest(long requestId, GroupOperation operation, String reqParams);

        void onError(long requestId, GroupOperation operation, int errorCode, String errorReturn);

        void onFinish(long requestId, GroupOperation operation, String returnData);
    }

    private static final class Peer {
        private final String deviceId;
        private final String pin;
        private final Consumer<Boolean> bindResults;

        private Peer(String deviceId, String pin, Consumer<Boolean> bindResults) {
            this.deviceId = deviceId;
            this.pin = pin;
            this.bindResults = bindResults;
        }
    }

    private static final class Group {
        private final String id;
        private final String name;
        private final int type;
        private final Set<String> members = ConcurrentHashMap.newKeySet();

        private Group(String id, String name, int type) {
            this.id = id;
            this.name = name;
            this.type = type;
        }
    }
}
