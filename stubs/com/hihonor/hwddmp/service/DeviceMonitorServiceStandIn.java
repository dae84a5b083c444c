// Stand-in for the phone's nearby device-monitor service (the host's IDeviceMonitorService, bound by
// app.devicemanager.DeviceManager). A run registers it as that service and describes the devices it knows:
// the id hash they are discovered under, their bus node id, node properties and the addresses of the
// link it sets up to them. It answers the client's transactions from their parcels: verification passes
// for a described device (and fails for any other), node lookups and property queries are answered from
// the description, and a connect request reports the described link to the registered callback.
package com.hihonor.hwddmp.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.hihonor.hwddmp.deviceinfo.BasicInfo;
import com.hihonor.hwddmp.discover.ConnectInfo;
import com.hihonor.hwddmp.discover.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DeviceMonitorServiceStandIn extends Binder {
    private static final String DESCRIPTOR = "com.hihonor.hwddmp.service.IDeviceMonitorService";

    private static final class Node {
        final String nodeId;
        final JSONObject properties;
        final ConnectInfo link;

        Node(String nodeId, JSONObject properties, ConnectInfo link) {
            this.nodeId = nodeId;
            this.properties = properties;
            this.link = link;
        }
    }

    /** Described devices by discovery id hash and by node id. */
    private final Map<String, Node> nodes = new ConcurrentHashMap<>();
    private volatile IBinder connectCallback;

    public void addDevice(String devIdHash, String nodeId, JSONObject properties, ConnectInfo link) {
        Node node = new Node(nodeId, properties, link);
        nodes.put(devIdHash, node);
        nodes.put(nodeId, node);
    }

    /** The node id of a described device, by its id hash or node id; null for any other. */
    public String getNodeId(String deviceId) {
        Node node = nodes.get(deviceId);
        return node == null ? null : node.nodeId;
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        switch (code) {
            case 31: {
                data.enforceInterface(DESCRIPTOR);
                data.readString();
                DeviceInfo info = data.readInt() != 0 ? DeviceInfo.CREATOR.createFromParcel(data) : null;
                IBinder callback = data.readStrongBinder();
                Node node = info == null ? null : nodes.get(info.getDevIdHash());
                Parcel out = Parcel.obtain();
                out.writeInterfaceToken("com.hihonor.hwddmp.service.IVerifyCallback");
                if (node != null) {
                    out.writeInt(1);
                    new BasicInfo(node.nodeId).writeToParcel(out, 0);
                } else {
                    out.writeString("device unknown");
                }
                callback.transact(node != null ? 1 : 2, out, null, FLAG_ONEWAY);
                out.recycle();
                reply.writeNoException();
                return true;
            }
            case 64: {
                data.enforceInterface(DESCRIPTOR);
                String nodeId = getNodeId(String.valueOf(data.readString()));
                reply.writeNoException();
                reply.writeString(nodeId);
                return true;
            }
            case 27: {
                data.enforceInterface(DESCRIPTOR);
                Node node = nodes.get(String.valueOf(data.readString()));
                String query = data.readString();
                reply.writeNoException();
                reply.writeString(node == null ? null : answer(node, query));
                return true;
            }
            case 29:
                data.enforceInterface(DESCRIPTOR);
                data.readString();
                data.readInt();
                data.readString();
                connectCallback = data.readStrongBinder();
                reply.writeNoException();
                return true;
            case 30: {
                data.enforceInterface(DESCRIPTOR);
                data.readString();
                ConnectInfo request = data.readInt() != 0 ? ConnectInfo.CREATOR.createFromParcel(data) : null;
                Node node = request == null ? null : nodes.get(String.valueOf(request.getRemoteAddr()));
                IBinder callback = connectCallback;
                if (callback != null) {
                    Parcel out = Parcel.obtain();
                    out.writeInterfaceToken("com.hihonor.hwddmp.service.IConnectCallback");
                    if (node != null && node.link != null) {
                        out.writeInt(0);
                        out.writeInt(1);
                        node.link.writeToParcel(out, 0);
                    } else {
                        out.writeInt(-1);
                        out.writeString("device unknown");
                    }
                    callback.transact(node != null && node.link != null ? 1 : 2, out, null, FLAG_ONEWAY);
                    out.recycle();
                }
                reply.writeNoException();
                return true;
            }
            default:
                return super.onTransact(code, data, reply, flags);
        }
    }

    /** The query's keys with the node's values (empty where the node has none). */
    private static String answer(Node node, String query) {
        try {
            JSONObject asked = new JSONObject(query);
            JSONObject result = new JSONObject();
            for (Iterator<String> keys = asked.keys(); keys.hasNext(); ) {
                String key = keys.next();
                result.put(key, node.properties.optString(key, ""));
            }
            return result.toString();
        } catch (JSONException e) {
            return null;
        }
    }
}
