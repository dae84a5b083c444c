package netstate;

/**
 * Registered with NetworkMgr: told when a network engine (Wi-Fi, P2P) changes state and when the
 * active network or its address changes.
 */
public interface NetStateListener {
    void onNetEngineStateChange(int state);

    void onNetStateChange(int state, NetStateInfo info);
}
