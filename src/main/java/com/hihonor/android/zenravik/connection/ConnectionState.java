/*
 * Holds one device's connection record: device id, projection protocol, mode and a status that can
 * change. pid is fixed at 0 and, together with mode, is only read by toString. ConnectionManager
 * stacks these records per device and changes the current one through setStatus, so several
 * holders may see the same instance change.
 */
package com.hihonor.android.zenravik.connection;

import com.hihonor.android.zenravik.api.EProjectionMode;

/**
 * <p>lib 内部用的参数类，用于描述每个设备的连接状态。
 *
 */
public final class ConnectionState {

    private String deviceId;

    private EProjectionProtocol protocol;

    private EStatus status;

    private int pid;

    private EProjectionMode mode;

    public ConnectionState(String deviceId, EProjectionMode mode, EProjectionProtocol protocol, EStatus status) {
        this.deviceId = deviceId;
        // No setter exists, so pid stays 0 for every instance.
        this.pid = 0;
        this.mode = mode;
        this.protocol = protocol;
        this.status = status;
    }

    public final String getDeviceId() {
        return deviceId;
    }

    public final EProjectionProtocol getProtocol() {
        return protocol;
    }

    public final EStatus getStatus() {
        return status;
    }

    /**
     * This is the only mutator. ConnectionManager calls it on the stacked object rather than
     * replacing that object.
     */
    public final void setStatus(EStatus status) {
        this.status = status;
    }

    @Override
    public final String toString() {
        // deviceId is not included in this text.
        return "ConnectionState[pid " + pid + ", mode " + mode + ", protocol " + protocol + ", status " + status + "]";
    }

    /**
     * <p>连接状态的具体定义
     *
     */
    public enum EStatus {

        /**
         * ConnectionManager treats only DISCONNECTED specially; any other value just replaces the
         * current status or starts a new stack entry.
         */
        DISCONNECTED("DISCONNECTED"), DISCONNECTING("DISCONNECTING"), CONNECTED("CONNECTED"), CONNECTING("CONNECTING");

        private String status;

        EStatus(String status) {
            this.status = status;
        }
    }
}
