// Stand-in for the control-centre (DCC) AAR's reply channel carried by a command.
package com.hihonor.controlcenter_aar;

import com.hihonor.controlcenter_aar.bean.CallBusinessCmd;

public interface DccAarCallBack {
    void replyOperationResult(CallBusinessCmd cmd, int result);
}
