package com.hihonor.hwddmp.servicebus;

import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Helpers of the data-bus client.
 */
public final class Util {
    private static final AtomicInteger SEQUENCE = new AtomicInteger();

    private Util() {
    }

    /** Starts the process's id sequence anew. */
    public static void initPidUniqueId() {
        SEQUENCE.set(0);
    }

    /** An id unique across processes: the pid in the high half, a sequence number in the low half. */
    public static long generatePidUniqueId() {
        return ((long) Process.myPid() << 32) | (SEQUENCE.incrementAndGet() & 0xFFFFFFFFL);
    }

    /** The high and low halves of value. */
    public static int[] longToIntArray(long value) {
        return new int[] {(int) (value >>> 32), (int) value};
    }

    public static void arraycopy(byte[] src, int srcPos, byte[] dest, int destPos, int length) {
        System.arraycopy(src, srcPos, dest, destPos, length);
    }
}
