/*
 * Carries a session's data over a proxy channel of the nearby service, in one of two wire formats
 * chosen by hasPriority(). Without priority, send() cuts the caller's bytes into chunks of at most
 * MAX_SEND_LENGTH with no extra header. In that mode onDataAvailable() reads incoming bytes as a
 * stream of packets (a SLICE_HEAD_LEN head, then its payload) and keeps any partial packet in
 * recvBuffer until the next call. With priority, each chunk gets a 16-byte slice header, and the
 * receiver joins multi-slice messages in the SliceProcessor for that index before handing the
 * packet to processData. A channel becomes alive through setChannelId or parcel reading, must be
 * enabled before send succeeds, and close() ends both states.
 */
package com.hihonor.hwddmp.servicebus;

import app.logging.LogMessages;

import app.keys.HwReflectUtil;

import session.NearbyInterface;
import session.SessionImpl;

import android.os.Parcel;
import android.os.Parcelable;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class StubChannel extends Channel implements Parcelable {

    /**
     * Largest payload per proxy message in both send paths; the priority path adds the 16-byte
     * slice header on top, so its messages carry up to 16352 bytes.
     */
    private static final int MAX_SEND_LENGTH = 16336;

    /**
     * Indexes 0 to 5 into sendLock and sliceProcessors, sent as the first int of a slice header;
     * PRIORITY_NUM is both the array size and the exclusive bound processPackets checks.
     */
    private static final int PRIORITY_MESSAGE = 0;
    private static final int PRIORITY_FILE = 2;
    private static final int PRIORITY_CMD = 3;
    private static final int PRIORITY_AUDIO = 4;
    private static final int PRIORITY_VIDEO = 5;
    private static final int PRIORITY_NUM = 6;

    /**
     * Index 1, chosen by priorityToIndex for priority flag 2.
     */
    private static final int PRIORITY_BYTES = 1;

    /**
     * Length of a slice header, and also the length the code gives a packet head: payloads are
     * always read SLICE_HEAD_LEN bytes past where Packet.parseHead starts.
     */
    private static final int SLICE_HEAD_LEN = 16;
    private static final String TAG = "StubChannel";
    /**
     * Serialises whole noPrioritySend calls, so chunks of two concurrent sends do not interleave
     * in the unheaded stream the receiver splits by packet length.
     */
    private final ReentrantLock noPrioritySendLock = new ReentrantLock();
    /**
     * -1 until setChannelId or readFromParcel assigns it; close() puts it back to -1 unless
     * isForST().
     */
    private long channelId = -1;
    /**
     * aliveState gates enable and disable and is set only by setChannelId and readFromParcel;
     * enableState gates send.
     */
    private AtomicBoolean aliveState = new AtomicBoolean(false);
    private AtomicBoolean enableState = new AtomicBoolean(false);
    /**
     * One lock per priority index, so the slices of one send() go out without slices of another
     * send of the same index between them; the receiver keeps one reassembly state per index.
     */
    private final ReentrantLock[] sendLock = new ReentrantLock[PRIORITY_NUM];
    /**
     * Holds a partial packet (head plus any payload so far) between onDataAvailable calls in
     * no-priority mode; created on first need and grown, never shrunk, by allocateBuf.
     */
    private DataBuffer recvBuffer = null;
    private SliceProcessor[] sliceProcessors = new SliceProcessor[PRIORITY_NUM];

    public StubChannel() {
        for (int i = 0; i < PRIORITY_NUM; i++) {
            sendLock[i] = new ReentrantLock();
            sliceProcessors[i] = new SliceProcessor();
        }
    }

    /**
     * Caps the length so dataLength + SLICE_HEAD_LEN cannot overflow int: Integer.MAX_VALUE - 16
     * passes, one more fails.
     */
    private static boolean isValidDataLen(int dataLength) {
        return (dataLength >= 0) && (dataLength <= Integer.MAX_VALUE - SLICE_HEAD_LEN);
    }

    /**
     * Makes recvBuffer hold at least size bytes, creating it at that size or resizing only when it
     * is smaller; returns 0 on success, negative on a bad size or failed resize.
     */
    private int allocateBuf(int size) {
        if (size < 0) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("allocateBuf: invalid size ", size));
            return -1;
        }

        if (this.recvBuffer == null) {
            this.recvBuffer = new DataBuffer(size);
        }

        if (this.recvBuffer.getSize() >= size) {
            return 0;
        }

        int ret = this.recvBuffer.resize(0, size);
        if (ret < 0) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("allocateBuf: resize failed ret=", ret));
        }
        return ret;
    }

    /**
     * Appends data[offset, offset+length) after the bytes already used in recvBuffer and advances
     * used. Bad ranges, including offset + length overflowing int, and copies that would pass the
     * buffer size return -1 with nothing changed. Requires recvBuffer to exist.
     */
    private int copyDataToBuf(byte[] data, int offset, int length) {
        if ((data == null) || (offset < 0) || (length < 0) || (length > data.length)
                || (offset + length < 0) || (offset + length > data.length)) {
            HwReflectUtil.logError(TAG, "copyDataToBuf: invalid param");
            return -1;
        }

        byte[] buf = this.recvBuffer.getBuf();
        if (buf == null) {
            HwReflectUtil.logError(TAG, "copyDataToBuf: buf is null");
            return -1;
        }

        int used = this.recvBuffer.getUsed();
        int size = this.recvBuffer.getSize();
        if (used + length > size) {
            HwReflectUtil.logError(TAG,
                    LogMessages.buildWithInts("copyDataToBuf: buf overflow, used=", used, " length=", length, " size=").append(size).toString());
            return -1;
        }

        System.arraycopy(data, offset, buf, used, length);
        this.recvBuffer.setUsed(used + length);
        return 0;
    }

    /**
     * Tops recvBuffer up to a full head from the start of data and returns how many bytes of data
     * it took: with 10 bytes used and 100 of data it copies 6. Returns 0 when the buffer already
     * holds more than a head.
     */
    private int copyPktHeadToBuf(byte[] data) {
        int usedHeadLen = SLICE_HEAD_LEN - this.recvBuffer.getUsed();
        if (usedHeadLen < 0) {
            return 0;
        }

        int copyLen = ((SLICE_HEAD_LEN - this.recvBuffer.getUsed()) < data.length) ? (SLICE_HEAD_LEN - this.recvBuffer.getUsed()) : data.length;
        int ret = copyDataToBuf(data, 0, copyLen);
        if (ret < 0) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("copyPktHeadToBuf: failed ret=", ret));
            return ret;
        }

        return copyLen;
    }

    private boolean isEnabled() {
        return enableState.get();
    }

    /**
     * Sends len bytes from offset as consecutive proxy messages of at most MAX_SEND_LENGTH,
     * reusing one StubMessage whose offset window moves over data; len 40000 goes as 16336, 16336
     * and 7328. Returns the bytes sent before the first failed message, so a failure shows as a
     * short count (0 if the first fails).
     */
    private int noPrioritySend(byte[] data, int offset, int len) {
        NearbyInterface ns = NearbyInterface.getInstance();
        if (ns == null) {
            HwReflectUtil.logError(TAG, "noPrioritySend: get serverManager failed");
            return -1;
        }

        noPrioritySendLock.lock();
        try {
            int cnt = 0;
            int remain = len;
            StubMessage proxyMessage = new StubMessage();
            proxyMessage.setBuf(data);
            while (remain > 0) {
                int sendLen;
                int ret;
                if (remain > MAX_SEND_LENGTH) {
                    sendLen = MAX_SEND_LENGTH;
                } else {
                    sendLen = remain;
                }
                proxyMessage.setOffset(offset);
                proxyMessage.setLength(sendLen);
                // Priority 2 is passed to the service for every unheaded chunk.
                ret = ns.sendProxyMessage(this.channelId, proxyMessage, 2);
                if (ret != 0) {
                    HwReflectUtil.logError(TAG, "noPrioritySend: sendProxyMessage failed, ret=" + ret);
                    return cnt;
                }
                cnt += sendLen;
                remain -= sendLen;
                offset += sendLen;
            }
            return cnt;
        } finally {
            noPrioritySendLock.unlock();
        }
    }

    /**
     * Maps priority flags 1, 2, 8, 16 and 32 to indexes 0, 1, 3, 4 and 5; every other value, 4
     * included, falls to PRIORITY_FILE (2), so the result is always within 0 to 5.
     */
    private int priorityToIndex(int priority) {
        switch (priority) {
            case 1:
                return PRIORITY_MESSAGE;
            case 2:
                return PRIORITY_BYTES;
            case 8:
                return PRIORITY_CMD;
            case 16:
                return PRIORITY_AUDIO;
            case 32:
                return PRIORITY_VIDEO;
            default:
                return PRIORITY_FILE;
        }
    }

    /**
     * Finishes the packet begun in recvBuffer from the front of data and returns how many bytes of
     * data it consumed, or a negative value on error. It first fills the head if fewer than
     * SLICE_HEAD_LEN bytes are buffered, then parses that head to learn the payload length.
     */
    private int processBufPkt(SessionImpl session, byte[] data) {
        int bufHeadLenth = 0;
        if (this.recvBuffer.getUsed() < SLICE_HEAD_LEN) {
            bufHeadLenth = copyPktHeadToBuf(data);
            if (bufHeadLenth < 0) {
                return bufHeadLenth;
            } else if (bufHeadLenth == data.length) {
                return bufHeadLenth;
            } else if (this.recvBuffer.getUsed() < SLICE_HEAD_LEN) {
                return bufHeadLenth;
            }
        }

        Packet pkt = Packet.parseHead(this.recvBuffer.getBuf(), 0, this.recvBuffer.getUsed());
        if (pkt == null) {
            return -1;
        }

        int dataLength = pkt.getDataLen();
        if (!isValidDataLen(dataLength)) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("processBufPkt: invalid data length ", dataLength));
            return -1;
        }
        int bufDataLength;
        int cursor;
        int ret;

        // Long arithmetic keeps the sum from overflowing; true when the buffered bytes plus the
        // rest of data make at least one whole packet.
        if ((long) this.recvBuffer.getUsed() + data.length - bufHeadLenth >= (long) dataLength + SLICE_HEAD_LEN) {
            // The buffer already holds payload bytes, so only the missing tail is copied in and
            // the packet is processed from the buffer: 20 bytes buffered with payload 50 grows it
            // to 66, copies 46 bytes of data and returns 46.
            if (this.recvBuffer.getUsed() > SLICE_HEAD_LEN) {
                ret = allocateBuf(dataLength + SLICE_HEAD_LEN);
                if (ret != 0) {
                    return ret;
                }

                bufDataLength = dataLength + SLICE_HEAD_LEN - this.recvBuffer.getUsed();
                ret = copyDataToBuf(data, bufHeadLenth, bufDataLength);
                if (ret != 0) {
                    return ret;
                }

                if (processData(session, this.recvBuffer.getBuf(), SLICE_HEAD_LEN, pkt) < 0) {
                    return -1;
                }

                cursor = bufHeadLenth + bufDataLength;
                bufHeadLenth = cursor;
            } else {
                // The buffer holds just the head, so the payload is read straight from data after
                // the bytes taken for the head: with 6 taken and payload 50, data[6..56) is
                // processed and 56 returned.
                if (processData(session, data, bufHeadLenth, pkt) < 0) {
                    return -1;
                }
                cursor = bufHeadLenth + dataLength;
                bufHeadLenth = cursor;
            }

            // Packet done; emptying the buffer lets the next partial packet start at offset 0.
            this.recvBuffer.setUsed(0);

            return bufHeadLenth;
        }

        // Still incomplete: grow to the full packet size, keep all the rest of data, and report it
        // all consumed.
        ret = allocateBuf(dataLength + SLICE_HEAD_LEN);
        if (ret != 0) {
            return ret;
        }

        bufDataLength = data.length - bufHeadLenth;

        ret = copyDataToBuf(data, bufHeadLenth, bufDataLength);
        if (ret != 0) {
            return ret;
        }

        return data.length;
    }

    /**
     * Splits data into packets for no-priority mode and gives each complete one to processData. A
     * packet left from an earlier call is finished first through processBufPkt, then whole packets
     * in data follow, and a trailing partial packet is kept in recvBuffer. Returns 0 on success,
     * -1 on a bad head or failed processing, or copyDataToBuf's result for the tail.
     */
    private int processNoPriorityPackets(SessionImpl session, byte[] data) {
        int cursor = 0;
        if ((this.recvBuffer != null) && (this.recvBuffer.getUsed() > 0)) {
            int ret = processBufPkt(session, data);
            if (ret < 0) {
                return -1;
            } else if (ret == data.length) {
                return 0;
            } else {
                cursor += ret;
            }
        }

        // Size reserved for the tail: the last parsed packet's length, or SLICE_HEAD_LEN if none
        // was parsed; it is never below SLICE_HEAD_LEN, so a short tail always fits.
        int lastPktLen = SLICE_HEAD_LEN;
        // Parsing needs more than a head's worth of bytes, so a tail of SLICE_HEAD_LEN bytes or
        // fewer is not parsed here and goes to recvBuffer.
        while (cursor + SLICE_HEAD_LEN < data.length) {
            Packet pkt = Packet.parseHead(data, cursor, data.length - cursor);
            if (pkt == null) {
                HwReflectUtil.logError(TAG, "processNoPriorityPackets parseHead failed");
                return -1;
            }

            int dataLength = pkt.getDataLen();
            if (!isValidDataLen(dataLength)) {
                HwReflectUtil.logError(TAG, "processNoPriorityPackets invalid data length " + dataLength);
                return -1;
            }
            int remainSize = data.length - cursor;
            int pktLength = dataLength + SLICE_HEAD_LEN;
            lastPktLen = pktLength;
            // Incomplete packet: left for the tail handling below.
            if (pktLength > remainSize) {
                break;
            }

            if (processData(session, data, cursor + SLICE_HEAD_LEN, pkt) < 0) {
                return -1;
            }

            cursor += pktLength;
        }

        if (cursor != data.length) {
            int ret = allocateBuf(lastPktLen);
            if (ret < 0) {
                return -1;
            }

            return copyDataToBuf(data, cursor, data.length - cursor);
        }

        return 0;
    }

    /**
     * Handles one slice in priority mode; the header holds little-endian ints for priority index,
     * slice count, sequence and one unread int. A lone slice is a whole packet whose head follows
     * the slice header and whose payload starts at SLICE_HEAD_LEN * 2; other slices go to that
     * index's SliceProcessor. Returns 0, the reassembly result, or -1 for a bad header field.
     */
    private int processPackets(SessionImpl session, byte[] data) {
        // At least one byte must follow the slice header.
        if (data.length <= SLICE_HEAD_LEN) {
            HwReflectUtil.logError(TAG, "processPackets: invalid data length " + data.length);
            return -1;
        }

        ByteBuffer headBuf = ByteBuffer.wrap(data, 0, SLICE_HEAD_LEN);
        headBuf.order(ByteOrder.LITTLE_ENDIAN);
        int index = headBuf.getInt();
        if ((index < PRIORITY_MESSAGE) || (index >= PRIORITY_NUM)) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("processPackets: invalid index ", index));
            return -1;
        }

        int sliceNumber = headBuf.getInt();
        if (sliceNumber <= 0) {
            HwReflectUtil.logError(TAG, LogMessages.concatWithInt("processPackets: invalid slice number ", sliceNumber));
            return -1;
        }

        int sliceSeq = headBuf.getInt();
        if ((sliceSeq < 0) || (sliceSeq >= sliceNumber)) {
            HwReflectUtil.logError(TAG,
                    LogMessages.concatIntPair("processPackets: invalid slice sequence ", sliceSeq, ", slice number ", sliceNumber));
            return -1;
        }

        if (sliceNumber == 1) {
            Packet pkt = Packet.parseHead(data, SLICE_HEAD_LEN, data.length - SLICE_HEAD_LEN);
            if (pkt == null) {
                HwReflectUtil.logError(TAG, "processPackets: parseHead failed");
                return -1;
            }

            if (processData(session, data, SLICE_HEAD_LEN * 2, pkt) < 0) {
                HwReflectUtil.logError(TAG, "processPackets: processData failed");
                return -1;
            }

            return 0;
        }

        return this.sliceProcessors[index].sliceProcess(session, data, sliceNumber, sliceSeq);
    }

    /**
     * Only the call that flips aliveState from true does the work; later calls return -1. It
     * disables sending, optionally asks the service to close the proxy channel, then clears the
     * wait queue and session key.
     */
    @Override
    public int close(boolean proxyDeinit) {
        boolean oldState = this.aliveState.getAndSet(false);
        if (!oldState) {
            HwReflectUtil.logError(TAG, "already closed " + this.toString());
            return -1;
        }

        this.enableState.set(false);
        if (proxyDeinit) {
            NearbyInterface ns = NearbyInterface.getInstance();
            if (ns != null) {
                ns.closeProxyChannel(this.channelId);
            } else {
                HwReflectUtil.logError(TAG, "close: get serverManager failed");
            }
        }

        // isForST channels keep their id after closing.
        if (!isForST()) {
            this.channelId = -1;
        }

        clearWaitQueue();
        clearSessionKey();
        return 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public int disable() {
        // Returns -1 when the channel is not alive or already disabled, 0 when this call disabled
        // it; enable() mirrors this.
        if (!isAlive()) {
            return -1;
        }

        boolean oldState = this.enableState.getAndSet(false);
        if (!oldState) {
            return -1;
        }

        return 0;
    }

    @Override
    public int enable() {
        if (!isAlive()) {
            return -1;
        }

        boolean oldState = this.enableState.getAndSet(true);
        if (oldState) {
            return -1;
        }

        return 0;
    }

    @Override
    public long getChannelId() {
        return this.channelId;
    }

    @Override
    public int getChannelType() {
        return 2;
    }

    /* server connection status of this channel, empty when the server manager is unavailable */
    @Override
    public long[] getConnectionStatus() {
        NearbyInterface ns = NearbyInterface.getInstance();
        if (ns == null) {
            return new long[0];
        }

        return ns.getConnectionStatus(getChannelId(), true);
    }

    @Override
    public boolean isAlive() {
        return this.aliveState.get();
    }

    @Override
    public int leaseTimerSeconds(int timeSeconds) {
        HwReflectUtil.logInfo(TAG, "channelId = " + getChannelId() + " set lease time " + timeSeconds + " seconds");
        NearbyInterface ns = NearbyInterface.getInstance();
        if (ns == null) {
            HwReflectUtil.logError(TAG, "leaseTimerSeconds: get serverManager failed");
            return -1;
        }
        return ns.setProxyLeaseSeconds(getChannelId(), timeSeconds);
    }

    @Override
    public int onDataAvailable(SessionImpl session) {
        HwReflectUtil.logError(TAG, "onDataAvailable should not be called");
        return -1;
    }

    /**
     * Reads fields in the order writeToParcel writes them, so the two must change together. The
     * channel comes out alive but not enabled, as enableState is not parceled.
     */
    public void readFromParcel(Parcel in) {
        if (in == null) {
            return;
        }
        this.channelId = in.readLong();
        setServerSide(in.readInt() != 0);
        setSessionKey(in.createByteArray());
        setChannelProp(in.readString());
        this.aliveState.set(true);
        setIsForST(in.readInt() != 0);
        setSessionType(in.readInt());
    }

    @Override
    public int recv(byte[] data, int offset, int len) {
        HwReflectUtil.logError(TAG, "recv not implemented yet");
        return -1;
    }

    /**
     * Send data packet
     * @param data the data need to be sent.
     * @param offset the position of data before sending data.
     * @param len the length of the data needed to send.
     * @param priority the priority of data send.
     * @return data length that successfully sent
     */
    @Override
    public int send(byte[] data, int offset, int len, int priority) {
        // Rejects null, empty or out-of-range requests; len must be positive.
        if ((data == null) || (data.length == 0) || (offset < 0) || (offset > data.length) || (len <= 0) || (offset + len > data.length)) {
            HwReflectUtil.logError(TAG, "send: invalid param");
            return -1;
        }

        if (!isEnabled()) {
            HwReflectUtil.logError(TAG, "send: already disabled");
            return -1;
        }

        // Without priority, chunks go out unheaded, so the per-index locks and headers below are
        // not used.
        if (!hasPriority()) {
            return noPrioritySend(data, offset, len);
        }

        NearbyInterface ns = NearbyInterface.getInstance();
        if (ns == null) {
            HwReflectUtil.logError(TAG, "send: get serverManager failed");
            return -1;
        }

        int index = priorityToIndex(priority);
        ReentrantLock lock = this.sendLock[index];
        lock.lock();
        try {
            int cnt = 0;
            // Ceiling division: len 40000 gives (40000 + 16335) / 16336 = 3 slices, the last of
            // 40000 - 2 * 16336 = 7328 bytes.
            int sliceCnt = (len + MAX_SEND_LENGTH - 1) / MAX_SEND_LENGTH;
            for (int curSlice = 0; curSlice < sliceCnt; curSlice++) {
                int sliceLen;
                byte[] sendBuf;
                if (curSlice == sliceCnt - 1) {
                    sliceLen = len - curSlice * MAX_SEND_LENGTH;
                } else {
                    sliceLen = MAX_SEND_LENGTH;
                }
                // Slice header: index, slice count, this slice's sequence and a zero int,
                // little-endian to match processPackets.
                ByteBuffer buf = ByteBuffer.allocate(SLICE_HEAD_LEN + sliceLen);
                buf.order(ByteOrder.LITTLE_ENDIAN);
                buf.putInt(index);
                buf.putInt(sliceCnt);
                buf.putInt(curSlice);
                buf.putInt(0);
                sendBuf = buf.array();
                Util.arraycopy(data, offset, sendBuf, SLICE_HEAD_LEN, sliceLen);
                StubMessage proxyMessage = new StubMessage();
                proxyMessage.setBuf(sendBuf);
                proxyMessage.setLength(SLICE_HEAD_LEN + sliceLen);
                // The service gets the caller's priority flag, not the index; unlike
                // noPrioritySend, a failure returns the service's error code rather than the count
                // sent so far.
                int ret = ns.sendProxyMessage(this.channelId, proxyMessage, priority);
                if (ret != 0) {
                    HwReflectUtil.logError(TAG, "send: sendProxyMessage failed, ret=" + ret);
                    return ret;
                }
                cnt += sliceLen;
                offset += sliceLen;
            }
            return cnt;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Assigning an id is what marks the channel alive; enable() is still needed before send works.
     */
    public void setChannelId(long id) {
        this.channelId = id;
        this.aliveState.set(true);
    }

    @Override
    public int setChannelLeaseTime(int timeMintues) {
        HwReflectUtil.logInfo(TAG, "channelId = " + getChannelId() + " set lease time " + timeMintues + " minitues");
        NearbyInterface ns = NearbyInterface.getInstance();
        if (ns == null) {
            HwReflectUtil.logError(TAG, "setChannelLeaseTime: get serverManager failed");
            return -1;
        }
        return ns.setProxyChannelLeaseTime(getChannelId(), timeMintues);
    }

    @Override
    public String toString() {
        // The peer device id goes through toSecurityDeviceId before it is put in the text.
        String peerDeviceIdTmp = toSecurityDeviceId(getPeerDeviceId());
        return "[StubChannel]id=" + getChannelId() + " serverSide=" + isServerSide()
                + " myBusName=" + getMyBusName() + " busVersion=" + getBusVersion() + " groupId=" + getGroupId()
                + " routeType=" + getRouteType() + " peerDeviceId=" + peerDeviceIdTmp;
    }

    /**
     * Field order must match readFromParcel; neither alive nor enable state is written.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        if (out == null) {
            return;
        }
        out.writeLong(this.channelId);
        out.writeInt(isServerSide() ? 1 : 0);
        out.writeByteArray(getSessionKey());
        out.writeString(getChannelProp());
        out.writeInt(isForST() ? 1 : 0);
        out.writeInt(getSessionType());
    }

    @Override
    public int onDataAvailable(SessionImpl session, byte[] data) {
        if (!hasPriority()) {
            return processNoPriorityPackets(session, data);
        }

        int ret = processPackets(session, data);
        if (ret != 0) {
            HwReflectUtil.logWarning(TAG, LogMessages.concatWithInt("processPackets failed, result=", ret));
        }
        return 0;
    }

    /**
     * Builds a fresh channel and fills it with readFromParcel, so it arrives alive.
     */
    public static final Parcelable.Creator<StubChannel> CREATOR = new Parcelable.Creator<StubChannel>() {
        @Override
        public StubChannel createFromParcel(Parcel in) {
            StubChannel channel = new StubChannel();
            channel.readFromParcel(in);
            return channel;
        }

        @Override
        public StubChannel[] newArray(int size) {
            return new StubChannel[size];
        }
    };

    /**
     * Joins one multi-slice message at a time for one priority index. Slices must come in order:
     * sequence 0 starts a message, each later slice must carry the same count and the expected
     * sequence, and sequence count - 1 joins the payloads and processes the packet. Any mismatch
     * drops the partial message.
     */
    private class SliceProcessor {
        private int sliceNumber = 0;
        /**
         * expectedSeq is the sequence the next slice must carry, 0 when idle; dataLength sums
         * payload bytes kept so far; slices holds whole slices, headers included.
         */
        private int expectedSeq = 0;
        private List slices;
        private int dataLength;

        SliceProcessor() {
            this.slices = new ArrayList();
            this.dataLength = 0;
        }

        private void clear() {
            this.slices.clear();
            this.sliceNumber = 0;
            expectedSeq = 0;
            this.dataLength = 0;
        }

        /**
         * Sequence 0 always starts over, dropping any unfinished message, and logs only when one
         * was in progress (expectedSeq > 0).
         */
        private int firstSliceProcess(byte[] data, int sliceNumber, int seq) {
            if (this.expectedSeq > 0) {
                HwReflectUtil.logError(TAG, "firstSliceProcess: uncomplete slices dropped");
            }
            clear();
            this.sliceNumber = sliceNumber;
            this.expectedSeq = 1;
            this.dataLength = data.length - SLICE_HEAD_LEN;
            this.slices.add(data);
            return 0;
        }

        private int lastSliceProcess(SessionImpl session, byte[] data, int sliceNumber, int seq) {
            if ((sliceNumber != this.sliceNumber) || (seq != this.expectedSeq)) {
                HwReflectUtil.logError(TAG, "lastSliceProcess: unmatched last slice received");
                clear();
                return -1;
            }

            // Three slices of 16352, 16352 and 7344 bytes give 16336 + 16336 + 7328 = 40000
            // payload bytes.
            int totalLength = this.dataLength + data.length - SLICE_HEAD_LEN;
            this.slices.add(data);

            byte[] buf = new byte[totalLength];
            int cursor = 0;
            for (Iterator iter = slices.iterator(); iter.hasNext();) {
                byte[] slice = (byte[]) iter.next();
                // Stops the copy if the running total would pass the joined buffer.
                if (cursor + (slice.length - SLICE_HEAD_LEN) > totalLength) {
                    HwReflectUtil.logError(TAG, "lastSliceProcess: data length error");
                    clear();
                    return -1;
                }

                Util.arraycopy(slice, SLICE_HEAD_LEN, buf, cursor, slice.length - SLICE_HEAD_LEN);
                cursor += slice.length - SLICE_HEAD_LEN;
            }

            // State is reset before parsing so a failure below still leaves the processor ready
            // for a new message.
            clear();

            // The joined payload begins with the packet head; its payload follows at
            // SLICE_HEAD_LEN.
            Packet pkt = Packet.parseHead(buf, 0, buf.length);
            if (pkt == null) {
                HwReflectUtil.logError(TAG, "lastSliceProcess: parseHead failed");
                return -1;
            }

            if (processData(session, buf, SLICE_HEAD_LEN, pkt) < 0) {
                HwReflectUtil.logError(TAG, "lastSliceProcess: processData failed");
                return -1;
            }

            return 0;
        }

        private int normalSliceProcess(byte[] data, int sliceNumber, int seq) {
            if ((sliceNumber != this.sliceNumber) || (seq != this.expectedSeq)) {
                HwReflectUtil.logError(TAG, "normalSliceProcess: unmatched normal slice received");
                clear();
                return -1;
            }

            this.expectedSeq += 1;
            this.dataLength += data.length - SLICE_HEAD_LEN;
            this.slices.add(data);

            return 0;
        }

        private int sliceProcess(SessionImpl session, byte[] data, int sliceNumber, int seq) {
            // Sequence 0 is tested first, which matters only for a one-slice message, and
            // processPackets handles those before reaching here.
            if (seq == 0) {
                return firstSliceProcess(data, sliceNumber, seq);
            } else if (sliceNumber == seq + 1) {
                return lastSliceProcess(session, data, sliceNumber, seq);
            }

            return normalSliceProcess(data, sliceNumber, seq);
        }
    }
}
