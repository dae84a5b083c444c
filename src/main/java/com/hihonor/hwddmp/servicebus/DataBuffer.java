/*
 * Growable receive buffer backed by a little-endian direct ByteBuffer. Callers fill the backing
 * array from getUsed onward, record the new length with setUsed, and call resize to drop consumed
 * bytes and make room for the next packet. Every size includes OVERHEAD_SIZE (44) on top of the
 * payload.
 */
package com.hihonor.hwddmp.servicebus;

import app.keys.HwReflectUtil;
import app.logging.LogMessages;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class DataBuffer {
    private static final String TAG = "DataBuffer";

    /**
     * Largest allowed payload, 4 MiB, not counting OVERHEAD_SIZE.
     */
    public static final int MAX_BUF_SIZE = 4 * 1024 * 1024;

    private static final int MIN_BUF_SIZE = 4*1024;

    private ByteBuffer bb;

    private int size;

    /**
     * Count of valid bytes at the start of the backing array.
     */
    private int used;

    public static final int OVERHEAD_SIZE = 44;

    public DataBuffer() {
        // A payload of 4096 needs no doubling, which gives a 4140-byte buffer.
        this(MIN_BUF_SIZE + OVERHEAD_SIZE);
    }

    public DataBuffer(int defaultSize) {
        bb = allcateBuffer(defaultSize);
        // A rejected size leaves bb null and size 0, and getBuf then returns null.
        if (bb != null) {
            size = bb.array().length;
        } else {
            size = 0;
        }
        used = 0;
    }

    private ByteBuffer allcateBuffer(int rawSize) {
        int newSize = rawSize - OVERHEAD_SIZE;
        if (newSize > MAX_BUF_SIZE) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("allcateBuffer: too large bufferSize=", newSize));
            return null;
        }

        // The payload is rounded up by doubling from 4096. For example, rawSize 10000 gives a
        // payload of 9956, which rounds through 4096, 8192 and 16384, so the buffer is 16428
        // bytes.
        newSize = MIN_BUF_SIZE;
        while (newSize < rawSize - OVERHEAD_SIZE) {
            newSize = newSize * 2;
        }
        newSize = newSize + OVERHEAD_SIZE;

        ByteBuffer buffer = ByteBuffer.allocateDirect(newSize);
        if (buffer != null) {
            buffer.order(ByteOrder.LITTLE_ENDIAN);
            HwReflectUtil.logInfo(TAG, LogMessages.buildWithInt("allocateBuffer: newSize=", newSize, " real=")
                    .append(buffer.array().length).toString());
        } else {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("allocateBuffer: failed, newSize=", newSize));
        }
        return buffer;
    }

    public byte[] getBuf() {
        if (bb == null) {
            return null;
        }

        return bb.array();
    }

    public int getSize() {
        return size;
    }

    public int getUsed() {
        return used;
    }

    public int resize(int offSet, int pktLen) {
        if (bb == null || offSet < 0 || offSet > used || pktLen < 0) {
            HwReflectUtil.logError(TAG, "resize: invalid param");
            return -1;
        }

        if (pktLen - OVERHEAD_SIZE > MAX_BUF_SIZE) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("resize: too large pktLen=", pktLen));
            return -1;
        }

        // offSet bytes have been consumed, and pktLen is the total size the next packet needs. If
        // that fits, the unread tail moves to the front: used 300 and offSet 200 move bytes
        // 200..299 to 0..99.
        used = used - offSet;
        if (size >= pktLen) {
            byte[] array = bb.array();
            if (offSet != 0 && used != 0) {
                System.arraycopy(array, offSet, array, 0, used);
            }

            return 0;
        }

        // Growth allocates exactly pktLen, without the constructor's power-of-two rounding, and
        // copies the unread tail into the new buffer.
        ByteBuffer buffer = ByteBuffer.allocateDirect(pktLen);
        if (buffer == null) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("resize: allocate failed, pktLen=", pktLen));
            return -1;
        }

        int newSize = buffer.array().length;
        if (used != 0) {
            System.arraycopy(bb.array(), offSet, buffer.array(), 0, used);
        }
        HwReflectUtil.logInfo(TAG, "resize: size=" + size + " to newSize=" + newSize);

        bb = buffer;
        size = newSize;

        return 0;
    }

    public void setUsed(int len) {
        used = len;
    }
}
