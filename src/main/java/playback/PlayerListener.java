package playback;

/**
 * Told by the player-control server that a caller has no media player listener registered.
 */
public interface PlayerListener {
    void onError(int pid);
}
