// Stand-in for the control-centre (DCC) host app. A run registers one; it keeps the business callbacks
// DccAarApi.init hands it, the service infos it is given and the replies it gets, and sends commands. Its service
// runs from a registration or a command until an app stops it; the registrations live in the apps' processes and stay.
package com.hihonor.controlcenter_aar;

import com.hihonor.controlcenter_aar.bean.CallBusinessCmd;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ControlCenterHost implements DccAarCallBack {
    /** Operation codes of the commands this host sends. */
    public static final int OP_CONNECT = 1;
    public static final int OP_DISCONNECT = 0;

    private static volatile ControlCenterHost current;

    private final Map<String, ControlCenterCallBack> callbacks = new ConcurrentHashMap<>();
    private final List<ServiceInfo> serviceInfos = new CopyOnWriteArrayList<>();
    private final List<String> replies = new CopyOnWriteArrayList<>();
    private volatile boolean serviceRunning;

    public static void register(ControlCenterHost host) {
        current = host;
    }

    static ControlCenterHost get() {
        return current;
    }

    void register(String businessId, ControlCenterCallBack callBack) {
        callbacks.put(businessId, callBack);
        serviceRunning = true;
    }

    void stopService() {
        serviceRunning = false;
    }

    public boolean isServiceRunning() {
        return serviceRunning;
    }

    void onReply(long timestamp, String businessId, int result, String msg) {
        replies.add(timestamp + ":" + businessId + ":" + result + (msg == null ? "" : ":" + msg));
    }

    @Override
    public void replyOperationResult(CallBusinessCmd cmd, int result) {
        onReply(cmd.getTimestamp(), null, result, null);
    }

    public boolean isRegistered(String businessId) {
        return callbacks.containsKey(businessId);
    }

    public void putServiceInfo(ServiceInfo info) {
        serviceInfos.add(info);
    }

    List<ServiceInfo> getServiceInfos() {
        return serviceInfos;
    }

    /** Replies in arrival order, each "timestamp:businessId:result[:message]". */
    public List<String> getReplies() {
        return replies;
    }

    /** Sends a command to the business; false when no such business registered or it refused. */
    public boolean send(String businessId, int operation, String remoteDeviceId) {
        ControlCenterCallBack callBack = callbacks.get(businessId);
        if (callBack == null) {
            return false;
        }
        serviceRunning = true;
        CallBusinessCmd cmd = new CallBusinessCmd(System.currentTimeMillis(), remoteDeviceId, operation, this);
        switch (operation) {
            case OP_CONNECT:
                return callBack.connect(cmd);
            case OP_DISCONNECT:
                return callBack.disConnect(cmd);
            default:
                return callBack.operate(cmd);
        }
    }
}
