/*
 * Signals device-manager failures, carrying an optional ErrorCode beside the usual exception
 * message; callers read it through getErrorCode.
 */
package com.hihonor.devicemanager;

public class DeviceException extends Exception {

    private ErrorCode errorCode;

    /**
     * errorCode stays null on this path.
     */
    public DeviceException(String exceptionMsg) {
        super(exceptionMsg);
    }

    /**
     * Leaves the message null, so getMessage returns null here.
     */
    public DeviceException(ErrorCode exceptionCode) {
        this.errorCode = exceptionCode;
    }

    public DeviceException(ErrorCode exceptionCode, String exceptionMsg) {
        super(exceptionMsg);
        this.errorCode = exceptionCode;
    }

    public final ErrorCode getErrorCode() {
        return errorCode;
    }

    @Override
    public final String getMessage() {
        return super.getMessage();
    }

    @Override
    public final String toString() {
        return super.toString();
    }
}
