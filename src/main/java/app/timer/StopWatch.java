package app.timer;

import android.os.SystemClock;

/**
 * Measures elapsed milliseconds on the monotonic clock. stop() keeps what was measured, so a
 * start/stop pair can be repeated to add up several spans until reset().
 */
public final class StopWatch {
    private final String name;
    private long startTime;
    private long elapsed;
    private boolean running;

    public StopWatch(String name) {
        this.name = name;
    }

    public final synchronized void start() {
        if (running) {
            return;
        }
        startTime = SystemClock.elapsedRealtime();
        running = true;
    }

    public final synchronized void stop() {
        if (!running) {
            return;
        }
        elapsed += SystemClock.elapsedRealtime() - startTime;
        running = false;
    }

    public final synchronized void reset() {
        elapsed = 0;
        running = false;
    }

    /**
     * The time measured so far, including the running span when the watch is running.
     */
    public final synchronized long getElapsed() {
        return running ? elapsed + SystemClock.elapsedRealtime() - startTime : elapsed;
    }

    public final synchronized boolean isRunning() {
        return running;
    }
}
