package com.hihonor.hwddmp.servicebus;

import android.os.SharedMemory;
import android.system.ErrnoException;

import java.nio.ByteBuffer;

/**
 * Reads the stream frames the bus leaves in shared memory.
 */
public final class SharedMemoryHelper {
    private SharedMemoryHelper() {
    }

    /** The memory mapped for reading. */
    public static ByteBuffer readReadStream(SharedMemory shm) throws ErrnoException {
        return shm.mapReadOnly();
    }
}
