package R;

/**
 * Observer for per-session network metrics. Bandwidth arrives as a double, and latency and jitter
 * as longs; no units are fixed here.
 */
public interface MetricsListener {
    /***
     * Tracks the change of network bandwidth in current session
     * @param bandwidth  bandwidth observation result
     */
    void onBandwidthChanged(double bandwidth);

    /***
     * Tracks the change of network latency in current session
     * @param latency  latency observation result
     */
    void onLatencyChanged(long latency);

    /***
     * Tracks the change of jitter in current session
     * @param jitter  jitter observation result
     */
    void onJitterChanged(long jitter);
}
