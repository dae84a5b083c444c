package com.hihonor.android.zenravik.connection;

/**
 * <p>
 * 投屏连接使用的协议。
 *
 */
public enum EProjectionProtocol {
    /**
     * <p>
     * invalid connectProtocol.
     */
    INVALID(0),
    /**
     * <p>
     * castplus protocol.
     */
    CASTPLUS(1),
    /**
     * <p>
     * miracast protocol.
     */
    MIRACAST(2),
    /**
     * <p>
     * dlna over LAN protocol.
     */
    DLNA_OVER_LAN(3),
    /**
     * <p>
     * dlna over p2p protocol.
     */
    DLNA_OVER_P2P(4);

    /**
     * Numeric protocol code. ConnectionManager compares the constants themselves, not this value,
     * and uses INVALID when a device has no state.
     */
    private int protocol;

    EProjectionProtocol(int protocol) {
        this.protocol = protocol;
    }

    /**
     * <p>
     * get the protocol of the EProjectionProtocol enum.
     *
     * @return protocol.
     */
    public final int getProtocol() {
        return protocol;
    }
}
