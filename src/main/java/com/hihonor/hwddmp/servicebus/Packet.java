/*
 * Parses the fixed 16-byte head of a framed packet into a sequence number, flags and a body
 * length. parseHead is the only way to build an instance, so every Packet has passed the
 * magic-number check and holds a positive body length. Apart from MAGIC_NUMBER, the int constants
 * are not read inside this class.
 */
package com.hihonor.hwddmp.servicebus;

import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

class Packet {
    public static final int FILE_ALLFILE_SENT = 7;
    public static final int FILE_FIRST_FRAME = 3;
    public static final int FILE_LAST_FRAME = 5;
    public static final int FILE_ONGOINE_FRAME = 4;
    public static final int FILE_ONLYONE_FRAME = 6;
    public static final int FLAG_ACK = 1;
    public static final int FLAG_ASYNC_MESSAGE = 8;
    public static final int FLAG_AUDIO = 11;
    public static final int FLAG_BYTES = 0;
    public static final int FLAG_CMD = 10;
    public static final int FLAG_MESSAGE = 2;
    public static final int FLAG_SET_LOW_LATENCY = 9;
    public static final int FLAG_VIDEO = 12;
    public static final int MAGIC_NUMBER = -1161889074;
    public static final int PACKET_HEAD_SIZE = 16;
    private static final String TAG = "Packet";
    private int dataLen;
    private int flags;
    private int seq;

    /**
     * Returns null on any rejected input instead of throwing. Here dataLen is the number of
     * readable bytes from dataOffset, and it must cover the whole head. The sum check also rejects
     * int overflow: offset 0x7FFFFFF0 with length 32 wraps to a negative sum and fails.
     */
    public static Packet parseHead(byte[] dataBuf, int dataOffset, int dataLen) {
        if (dataBuf == null || dataOffset < 0 || dataLen < 16 || dataOffset + dataLen <= 0 || dataOffset + dataLen > dataBuf.length) {
            Log.e(TAG, "data=" + dataBuf + " offset=" + dataOffset + " length=" + dataLen);
            Log.e(TAG, "parseHead: invalid parm");
            return null;
        }
        // Head: magic number, seq, flags, data length as little-endian ints
        ByteBuffer bf = ByteBuffer.wrap(dataBuf, dataOffset, 16);
        bf.order(ByteOrder.LITTLE_ENDIAN);
        int magicNum = bf.getInt();
        if (magicNum != MAGIC_NUMBER) {
            Log.e(TAG, "parseHead: magicNumber=" + magicNum);
            return null;
        }
        int seq = bf.getInt();
        int flags = bf.getInt();
        // bodyLen is the length announced by the head, not the dataLen argument. It is what
        // getDataLen later returns.
        int bodyLen = bf.getInt();
        if (bodyLen <= 0) {
            Log.e(TAG, "parseHead: dataLen=" + bodyLen);
            return null;
        }
        return new Packet(seq, flags, bodyLen);
    }

    private Packet(int seq, int flags, int dataLen) {
        this.seq = seq;
        this.flags = flags;
        this.dataLen = dataLen;
    }

    public int getDataLen() {
        return this.dataLen;
    }

    public int getFlags() {
        return this.flags;
    }

    public int getSeq() {
        return this.seq;
    }
}
