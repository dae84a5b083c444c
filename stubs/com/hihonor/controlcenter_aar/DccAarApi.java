// Stand-in for the control-centre (DCC) AAR's entry points. They talk to the control-centre app, here the
// ControlCenterHost a run registers; with none registered, commands never arrive and queries find nothing.
package com.hihonor.controlcenter_aar;

import android.content.Context;

import com.hihonor.controlcenter_aar.bean.ConflictionResult;
import com.hihonor.controlcenter_aar.bean.ServiceInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public final class DccAarApi {
    private DccAarApi() {
    }

    public static void init(Context context, String businessId, ControlCenterCallBack callBack) {
        ControlCenterHost host = ControlCenterHost.get();
        if (host != null) {
            host.register(businessId, callBack);
        }
    }

    public static void replySuccessResult(long timestamp, String businessId) {
        ControlCenterHost host = ControlCenterHost.get();
        if (host != null) {
            host.onReply(timestamp, businessId, 0, null);
        }
    }

    public static void replyFailResult(long timestamp, String businessId, int errorCode, int errorType, String msg) {
        ControlCenterHost host = ControlCenterHost.get();
        if (host != null) {
            host.onReply(timestamp, businessId, errorCode, msg);
        }
    }

    /** The running (status not 0) services of the given devices and businesses, or all of them when not onlyRunning. */
    public static List<ServiceInfo> queryServiceInfo(Context context, boolean onlyRunning, List<String> deviceIds,
            List<String> businessIds) {
        List<ServiceInfo> result = new ArrayList<>();
        ControlCenterHost host = ControlCenterHost.get();
        if (host == null) {
            return result;
        }
        for (ServiceInfo info : host.getServiceInfos()) {
            if (deviceIds.contains(info.getDeviceUdid()) && businessIds.contains(info.getBusinessId())
                    && (!onlyRunning || info.getStatus() != 0)) {
                result.add(info);
            }
        }
        return result;
    }

    /** Every other business still running, which the new business on the target device would displace. */
    public static Set<ConflictionResult> checkConflictServiceInfo(Context context, String targetDeviceId,
            String businessId, int connectType) {
        Set<ConflictionResult> result = new HashSet<>();
        ControlCenterHost host = ControlCenterHost.get();
        if (host == null) {
            return result;
        }
        for (ServiceInfo info : host.getServiceInfos()) {
            if (info.getStatus() != 0 && !info.getBusinessId().equals(businessId)) {
                result.add(new ConflictionResult(info.getDeviceUdid(), info.getDeviceName(), info.getBusinessName()));
            }
        }
        return result;
    }

    public static void stopDccAarService() {
        ControlCenterHost host = ControlCenterHost.get();
        if (host != null) {
            host.stopService();
        }
    }
}
