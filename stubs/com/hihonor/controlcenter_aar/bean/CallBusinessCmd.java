// Stand-in for the control-centre (DCC) AAR's command bean.
package com.hihonor.controlcenter_aar.bean;

import com.hihonor.controlcenter_aar.DccAarCallBack;

public class CallBusinessCmd {
    private final long timestamp;
    private final String remoteDeviceId;
    private final int operation;
    private final DccAarCallBack dccAarCallBack;

    public CallBusinessCmd(long timestamp, String remoteDeviceId, int operation, DccAarCallBack dccAarCallBack) {
        this.timestamp = timestamp;
        this.remoteDeviceId = remoteDeviceId;
        this.operation = operation;
        this.dccAarCallBack = dccAarCallBack;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getRemoteDeviceId() {
        return remoteDeviceId;
    }

    public int getOperation() {
        return operation;
    }

    public DccAarCallBack getDccAarCallBack() {
        return dccAarCallBack;
    }

    @Override
    public String toString() {
        return "CallBusinessCmd{timestamp=" + timestamp + ", operation=" + operation + "}";
    }
}
