package netstate;

/**
 * Registered with NetworkMgr: told when a network engine (Wi-Fi, P2P) changes state and when the
 * active network or its address changes.
 */
public abstract class NetStateListener {
    public abstract void onNetEngineStateChange(int state);

    public abstract void onNetStateChange(int state, NetStateInfo info);
}
