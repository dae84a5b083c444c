package com.hihonor.devicemanager;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * internal sdk errorcode.
 *
 */
public enum ErrorCode implements Parcelable {
    /**
     * Operation success.
     */
    SUCCESS(0, "SUCCESS"),
    /**
     * Operation failure.
     */
    FAIL(1, "FAIL"),
    /**
     * Invalid parameter.
     */
    INVALID_ARGUMENT(2, "INVALID_ARGUMENT"),
    /**
     * Permission denied.
     */
    PERMISSION_DENIED(3, "PERMISSION_DENIED"),
    /**
     * The task is already registered.
     */
    ALREADY_REGISTERED(4, "ALREADY_REGISTERED"),
    /**
     * NO_DEVICE_CONNECTED_ERROR .
     */
    NO_DEVICE_CONNECTED_ERROR(5, "NO_DEVICE_CONNECTED_ERROR"),
    /**
     * Callback is not registered.
     */
    CALLBACK_NOT_REGISTERED(6, "CALLBACK_NOT_REGISTERED"),
    /**
     * REMOTE_EXCEPTION .
     */
    REMOTE_EXCEPTION(7, "REMOTE_EXCEPTION"),
    /**
     * NO_DEVICE_EXCEPTION .
     */
    NO_DEVICE_EXCEPTION(8, "NO_DEVICE_EXCEPTION"),
    /**
     * NOT_INITIALIZED .
     */
    NOT_INITIALIZED(9, "NOT_INITIALIZED"),
    /**
     * The https module is not initialized.
     */
    HTTPS_NOT_INITIALIZED(10, "HTTPS_NOT_INITIALIZED"),
    /**
     * Network error.
     */
    NETWORK_ERROR(11, "NETWORK_ERROR"),
    /**
     * Io exception.
     */
    IO_EXCEPTION(12, "IO_EXCEPTION"),
    /**
     * Json exception.
     */
    JSON_EXCEPTION(13, "JSON_EXCEPTION"),
    /**
     * duplicated device name
     */
    DUPLICATED_DEV_NAME(14, "DUPLICATED_DEV_NAME"),
    /**
     * Database error.
     */
    DATABASE_EXCEPTION(15, "DATABASE_EXCEPTION"),
    /**
     * Https error.
     */
    HTTPS_ERROR(16, "HTTPS_ERROR"),
    /**
     * NO_DEVICE_ONLINE_ERROR .
     */
    NO_DEVICE_ONLINE_ERROR(17, "NO_DEVICE_ONLINE_ERROR"),
    /**
     * UNSUPPORT_ERROR .
     */
    UNSUPPORT_ERROR(18, "UNSUPPORT_ERROR"),
    /**
     * COMMUNICATION_ERROR .
     */
    COMMUNICATION_ERROR(19, "COMMUNICATION_ERROR"),
    /**
     * COMMUNICATION_PROTOCOL_ERROR .
     */
    COMMUNICATION_PROTOCOL_ERROR(20, "COMMUNICATION_PROTOCOL_ERROR"),
    /**
     * handler do not exist
     */
    HANDLER_NOT_EXIST_ERROR(21, "HANDLER_NOT_EXIST_ERROR"),
    /**
     * Timeout error.
     */
    TIMEOUT(22, "TIMEOUT"),
    /**
     * runtime error
     */
    RUN_TIME_ERROR(23, "RUN_TIME_ERROR"),
    /**
     * The device is outdated.
     */
    OUTDATED_DEVICE_EXCEPTION(24, "OUTDATED_DEVICE_EXCEPTION"),

    /**
     * invalid data type.
     */
    INVALID_DATA_TYPE_ERROR(29, "INVALID_DATA_TYPE_ERROR"),

    /**
     * peer device model is unsupported
     */
    PEER_DEV_MODEL_UNSUPPORTED(30, "PEER_DEV_MODEL_UNSUPPORTED"),

    /**
     * local device model is unsupported
     */
    LOCAL_DEV_MODEL_UNSUPPORTED(31, "LOCAL_DEV_MODEL_UNSUPPORTED"),

    /**
     * control operation is not allowed
     */
    DEVICE_NOT_ALLOW_CONTROL_ERROR(48, "DEVICE_NOT_ALLOW_CONTROL_ERROR"),

    /**
     * not allow in main thread.
     */
    NOT_ALLOW_IN_MAIN_THREAD_ERROR(49, "NOT_ALLOW_IN_MAIN_THREAD_ERROR"),

    /**
     * BLE_CONNECTION_LOST .
     */
    BLE_CONNECTION_LOST(50, "BLE_CONNECTION_LOST_ERROR"),

    /**
     * No product model.
     */
    NO_PRODUCT_MODEL(51, "NO_PRODUCT_MODEL"),

    /**
     * Unknown error.
     */
    UNKNOWN_ERROR(100, "UNKNOWN_ERROR"),
    /**
     * RT is overdue.
     */
    RT_OVERDUE(201011, "RT_OVERDUE"),
    /**
     * The access token is invalid.
     */
    AT_INVALID(201013, "AT_INVALID"),
    /**
     * cancel grant failure.
     */
    CANCEL_GRANT_FAILURE(202003, "CANCEL_GRANT_FAILURE"),

    /**
     * Service is not connected.
     */
    SERVICE_NOT_CONNECT(-1, "SERVICE_NOT_CONNECT"),

    /**
     * The object of OTA upgrade exceeds the limit.
     */
    OTA_NOT_UPGRADABLE_TOO_LARGE(1001, "OTA_NOT_UPGRADABLE_TOO_LARGE"),

    /**
     * The object of OTA upgrade is illegal.
     */
    OTA_NOT_UPGRADABLE_ILLEGAL(1002, "OTA_NOT_UPGRADABLE_ILLEGAL"),

    /**
     * The object of OTA upgrade is low power.
     */
    OTA_NOT_UPGRADABLE_LOW_POWER(1003, "OTA_NOT_UPGRADABLE_LOW_POWER"),

    /**
     * The object of OTA upgrade is FIRMWARE_EXCEPTION
     */
    OTA_NOT_UPGRADABLE_FIRMWARE_EXCEPTION(1004, "OTA_NOT_UPGRADABLE_FIRMWARE_EXCEPTION"),

    /**
     * can not register yourself as st device
     */
    SELF_REGISTER_AS_ST_DEV_ERROR(3001, "SELF_REGISTER_AS_ST_DEV_ERROR"),

    /**
     * can not unregister yourself from st device
     */
    SELF_UNREGISTER_FROM_ST_DEV_ERROR(3002, "SELF_UNREGISTER_FROM_ST_DEV_ERROR"),

    /**
     * can not register yourself as master device
     */
    SELF_REGISTER_AS_MASTER_DEV_ERROR(3003, "SELF_REGISTER_AS_MASTER_DEV_ERROR"),

    /**
     * can not unregister yourself from master device
     */
    SELF_UNREGISTER_FROM_MASTER_DEV_ERROR(3004, "SELF_UNREGISTER_FROM_MASTER_DEV_ERROR"),

    /**
     * can not connect to mqtt server
     */
    MQTT_CONNECT_ERROR(3005, "MQTT_CONNECT_ERROR"),

    /**
     * no need for DFX
     */
    NO_NEED_DFX(3006, "NO_NEED_DFX"),

    /**
     * Open session error.
     */
    OPEN_SESSION_ERROR(25, "OPEN_SESSION_ERROR"),

    /**
     * Send message failed.
     */
    SEND_MESSAGE_FAIL(26, "SEND_MESSAGE_FAIL"),

    /**
     * Close session error.
     */
    CLOSE_SESSION_ERROR(27, "CLOSE_SESSION_ERROR"),

    /**
     * CHANNEL_IS_NULL_ERROR.
     */
    CHANNEL_IS_NULL_ERROR(28, "CHANNEL_IS_NULL_ERROR");

    /**
     * Public numeric code. Codes are not contiguous and not in declaration order: 25 to 28 are
     * declared last, 32 to 47 are unused, and SERVICE_NOT_CONNECT is -1. So the code and the
     * ordinal generally differ.
     */
    private int errorCode;
    /**
     * Label text that need not equal name(). For example, BLE_CONNECTION_LOST carries
     * "BLE_CONNECTION_LOST_ERROR", so it cannot be passed to valueOf.
     */
    private String errorMsg;

    ErrorCode(int errorCode, String errorMsg) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Parcels carry the ordinal, not errorCode. INVALID_DATA_TYPE_ERROR (code 29) is written
        // as 25, the same number as OPEN_SESSION_ERROR's code, and OPEN_SESSION_ERROR is written
        // as 47. Never feed a parcelled value to getStatus. Insert new constants only at the end,
        // or every later ordinal shifts.
        dest.writeInt(this.ordinal());
    }


    /**
     * Keyed by errorCode. Codes must stay distinct: with a duplicate, put keeps the constant
     * declared later and the earlier one becomes unreachable by code.
     */
    private static final Map<Integer, ErrorCode> TYPES_BY_VALUE = new HashMap<>();

    static {
        // Enum constants are built before this block runs, and the map field is declared above it.
        // That order keeps the map non-null and values() complete here.
        for (ErrorCode type : ErrorCode.values()) {
            TYPES_BY_VALUE.put(type.getErrorCode(), type);
        }
    }

    /**
     * get status by value
     *
     * @param value value
     * @return status ErrorCode
     */
    public static ErrorCode getStatus(int value) {
        // Looks up by errorCode, not ordinal. An unused code such as 32 yields UNKNOWN_ERROR,
        // never null.
        ErrorCode status = TYPES_BY_VALUE.get(value);
        if (status == null) {
            status = ErrorCode.UNKNOWN_ERROR;
        }
        return status;
    }


    public static final Creator<ErrorCode> CREATOR = new Creator<ErrorCode>() {
        @Override
        public ErrorCode createFromParcel(Parcel in) {
            int ordinal = in.readInt();
            // An ordinal at or beyond the number of constants decodes as UNKNOWN_ERROR.
            return ordinal >= ErrorCode.values().length ? ErrorCode.UNKNOWN_ERROR : ErrorCode.values()[ordinal];
        }

        @Override
        public ErrorCode[] newArray(int size) {
            return new ErrorCode[size];
        }
    };
}
