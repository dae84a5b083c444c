package com.hihonor.android.security.deviceauth;

/**
 * Stand-in for the device-auth framework service's operation parameter: a session and the
 * callback that receives the operation's results.
 */
public final class OperationParameter {
    private final SessionInfo sessionInfo;
    private HwDevAuthCallback callbackHandler;

    public OperationParameter(SessionInfo sessionInfo) {
        this.sessionInfo = sessionInfo;
    }

    public void setCallbackHandler(HwDevAuthCallback callbackHandler) {
        this.callbackHandler = callbackHandler;
    }

    public SessionInfo getSessionInfo() {
        return sessionInfo;
    }

    public HwDevAuthCallback getCallbackHandler() {
        return callbackHandler;
    }
}
