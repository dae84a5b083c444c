package command;

import android.os.SystemClock;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.Locale;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Trace frame of the data bus: a 16-byte trailer (trace id, send time) that travels with a
 * command, and the log lines written under that trace. A frame made here starts a new trace.
 */
public final class CommandFrame {
    private static final String TAG = "CommandFrame";

    private final byte[] frameBytes;
    private long traceId;
    private long startTime;

    public CommandFrame() {
        this.frameBytes = null;
        this.traceId = ThreadLocalRandom.current().nextLong();
    }

    public CommandFrame(byte[] frameBytes) {
        this.frameBytes = frameBytes;
    }

    /** Marks the start of the traced operation. */
    public void start() {
        startTime = SystemClock.elapsedRealtime();
    }

    /** Reads the trace id and send time from the trailer; a short trailer leaves them 0. */
    public void parse() {
        if (frameBytes == null || frameBytes.length < 16) {
            return;
        }
        ByteBuffer buf = ByteBuffer.wrap(frameBytes).order(ByteOrder.LITTLE_ENDIAN);
        traceId = buf.getLong();
        startTime = buf.getLong();
    }

    /** Writes the formatted line at the given android.util.Log priority, tagged with the trace. */
    public void log(int level, String format, Object... args) {
        Log.println(level, TAG, String.format(Locale.ROOT, format, args)
                + " trace=" + Long.toHexString(traceId) + " since=" + startTime);
    }
}
