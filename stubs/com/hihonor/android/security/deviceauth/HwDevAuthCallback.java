package com.hihonor.android.security.deviceauth;

/**
 * Stand-in for the device-auth framework service's operation callback.
 */
public interface HwDevAuthCallback {
    boolean onDataTransmit(String sessionId, byte[] passthroughData);

    void onOperationFinished(String sessionId, OperationCode operationCode, int result, byte[] extraInfo);

    ConfirmParams onReceiveRequest(String sessionId, OperationCode operationCode);

    void onSessionKeyReturned(String sessionId, byte[] sessionKey);
}
