// Stand-in for the control-centre (DCC) AAR's business callback: the control centre hands its commands to it.
package com.hihonor.controlcenter_aar;

import com.hihonor.controlcenter_aar.bean.CallBusinessCmd;

public interface ControlCenterCallBack {
    boolean connect(CallBusinessCmd cmd);

    boolean disConnect(CallBusinessCmd cmd);

    boolean operate(CallBusinessCmd cmd);

    boolean checkBeforeOperation(CallBusinessCmd cmd);
}
