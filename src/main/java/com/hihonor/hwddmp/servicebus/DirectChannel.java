/*
 * Carries session data over one file descriptor held in a ParcelFileDescriptor, and can be passed
 * through a Parcel. Atomic flags track whether the descriptor is open, whether it is registered
 * with the EpollListener singleton, and whether a send or receive failed. enable registers the
 * descriptor in one-shot mode, onDataAvailable drains it into a DataBuffer and hands each complete
 * packet to processData, and send writes under a lock. close unregisters and closes the
 * descriptor; on the client side of a route type 2 channel, it also asks NearbyInterface to close
 * the channel.
 */
package com.hihonor.hwddmp.servicebus;

import session.NearbyInterface;
import session.SessionImpl;

import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.util.Log;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.locks.ReentrantLock;

public class DirectChannel extends Channel implements Parcelable {
    private static final String TAG = "DirectChannel";

    /**
     * Lets only one native send run at a time, so concurrent callers do not interleave writes on
     * the descriptor.
     */
    private final ReentrantLock sendLock = new ReentrantLock();

    private ParcelFileDescriptor pfd;

    /**
     * Set once a descriptor is adopted or read from a parcel. close clears it with getAndSet, so
     * only one close does the work.
     */
    private AtomicBoolean aliveState;

    /**
     * Whether the descriptor is registered with the epoll listener. enable and disable flip it
     * with getAndSet, so registration changes only on the call that changes the flag, and recv and
     * send refuse to run while it is false.
     */
    private AtomicBoolean enableState;

    /**
     * Set by a short send or a negative recv; hasFailure reads it and clears it.
     */
    private AtomicBoolean failure;

    private DataBuffer recvBuffer;

    /**
     * Rebuilds a channel by reading fields in the same order that writeToParcel writes them.
     */
    public static final Creator CREATOR = new Creator() {
        public DirectChannel createFromParcel(Parcel source) {
            DirectChannel bc = new DirectChannel();
            bc.readFromParcel(source);
            return bc;
        }

        public DirectChannel[] newArray(int size) {
            return new DirectChannel[size];
        }
    };

    public DirectChannel() {
        pfd = null;
        aliveState = new AtomicBoolean(false);
        enableState = new AtomicBoolean(false);
        failure = new AtomicBoolean(false);
        recvBuffer = null;
    }

    @Override
    public int close(boolean flag) {
        boolean alive = aliveState.getAndSet(false);
        if (!alive) {
            Log.e(TAG, "already closed " + toString());
            return -1;
        }
        // Unregisters first if enabled, so the listener stops watching the descriptor before it is
        // closed.
        if (enableState.getAndSet(false)) {
            EpollListener.getInstance().delTrigger(getFd());
        }
        try {
            pfd.close();
        } catch (IOException e) {
            Log.e(TAG, "Failed to close pfd");
        }
        clearWaitQueue();
        clearSessionKey();
        // route type 2 is a p2p channel
        if (getRouteType() == 2 && flag && !isServerSide()) {
            NearbyInterface ns = NearbyInterface.getInstance();
            if (ns == null) {
                Log.e(TAG, "close: get serverManager failed");
            } else {
                int ret = ns.closeChannel(getMyBusName(), getPeerDeviceId());
                Log.i(TAG, "close: close p2p channel ret=" + ret);
            }
        }
        return 0;
    }

    @Override
    public long getChannelId() {
        // The descriptor number doubles as the channel id; the result is -1 once the channel is
        // closed.
        if (!isAlive()) {
            return -1L;
        }

        if (pfd == null) {
            return -1L;
        }

        return getFd();
    }

    public int getChannelType() {
        return 1;
    }

    public int disable() {
        if (!isAlive()) {
            return -1;
        }

        boolean oldEnable = enableState.getAndSet(false);
        if (!oldEnable) {
            return -1;
        }

        EpollListener.getInstance().delTrigger(getFd());
        return 0;
    }

    public int enable() {
        if (!isAlive()) {
            return -1;
        }

        boolean oldEnable = enableState.getAndSet(true);
        if (oldEnable) {
            return -1;
        }

        // One-shot mode reports a single event and then waits to be re-armed.
        // EpollListener.processDataEvent re-arms the descriptor with modTrigger after handling
        // succeeds.
        EpollListener.getInstance().addTrigger(getFd(), EpollListener.ONESHOT_TRIGGERED);
        return 0;
    }

    private int getFd() {
        int fd = -1;
        try {
            // ParcelFileDescriptor.getFd throws once the descriptor is closed, so -1 is returned
            // instead.
            fd = pfd.getFd();
        } catch (IllegalStateException e) {
            Log.e(TAG, "pfd has been closed");
        }
        return fd;
    }

    public boolean hasFailure() {
        return failure.getAndSet(false);
    }

    public boolean isAlive() {
        return aliveState.get();
    }

    private boolean isEnabled() {
        return enableState.get();
    }

    public int onDataAvailable(SessionImpl session) {
        if (recvBuffer == null) {
            recvBuffer = new DataBuffer();
        }

        long size = -1;
        // Each pass reads into the free space after the used bytes, then processes whatever
        // complete packets the buffer now holds. A recv result of 0 ends the method with 0; a
        // negative result, including one from a disabled channel, ends it with -1.
        do {
            byte[] buf = recvBuffer.getBuf();
            if (buf == null) {
                Log.e(TAG, "processDataEvent: getBuf failed");
                return -1;
            }

            int totalLen = recvBuffer.getSize();
            int pos = recvBuffer.getUsed();
            size = recv(buf, pos, totalLen - pos);
            if (size <= 0) {
                break;
            }

            recvBuffer.setUsed(pos + (int)size);
            if (processPackets(session) < 0) {
                return -1;
            }
        } while (size > 0);

        if (size == 0) {
            return 0;
        }

        return -1;
    }

    public int onDataAvailable(SessionImpl session, byte[] buf) {
        Log.e(TAG, "onDataAvailable should not be called");
        return -1;
    }

    // each packet starts with a 16-byte head
    private int processPackets(SessionImpl session) {
        byte[] buf = recvBuffer.getBuf();
        int offset = 0;
        int totalLen = recvBuffer.getUsed();
        Packet pkt = null;

        // Example: with 100 bytes used, a head giving dataLen 40 makes a 56-byte packet, which is
        // processed. The next head, at 56, gives dataLen 60, and 56 + 76 > 100, so the loop stops
        // there.
        while (offset + 16 < totalLen) {
            pkt = Packet.parseHead(buf, offset, totalLen - offset);
            if (pkt == null) {
                Log.e(TAG, "processPackets parseHead failed");
                return -1;
            }

            int dataLen = pkt.getDataLen();
            if (dataLen < 0 || dataLen > DataBuffer.MAX_BUF_SIZE) {
                Log.e(TAG, "processPackets invalid dataLen=" + dataLen);
                return -1;
            }

            int pktLen = dataLen + 16;
            if (offset + pktLen > totalLen) {
                break;
            }

            if (processData(session, buf, offset + 16, pkt) != 0) {
                return -1;
            }
            offset = offset + pktLen;
        }

        // pkt is the last head parsed, so resize moves the unread bytes to the front and grows the
        // buffer if that packet does not fit; in the example the call is resize(56, 76). With no
        // head parsed, the call is resize(0, 0), which changes nothing.
        int pktLen = 0;
        if (pkt != null) {
            pktLen = pkt.getDataLen() + 16;
        }
        return recvBuffer.resize(offset, pktLen);
    }

    public void readFromParcel(Parcel source) {
        pfd = null;
        try {
            // A leading 1 marks a descriptor. The one read from the parcel is duplicated and then
            // closed, so this object owns its own copy, and aliveState is set only when that
            // succeeds.
            if (source.readInt() != 0) {
                ParcelFileDescriptor tmpfd = ParcelFileDescriptor.CREATOR.createFromParcel(source);
                try {
                    pfd = tmpfd.dup();
                    Log.v(TAG, "dupfd=" + pfd.getFd() + ", closing readfd=" + tmpfd.getFd());
                } finally {
                    tmpfd.close();
                }
                aliveState.set(true);
            }
        } catch (IllegalStateException | IOException e) {
            Log.e(TAG, "read or dup pfd failed");
        }

        // The remaining fields follow in the fixed order used by writeToParcel.
        boolean serverSide = (source.readInt() != 0);
        byte[] key = source.createByteArray();
        String channelProp = source.readString();
        boolean isForST = (source.readInt() != 0);
        int sessionType = source.readInt();

        setServerSide(serverSide);
        setSessionKey(key);
        setChannelProp(channelProp);
        setIsForST(isForST);
        setSessionType(sessionType);
    }

    public int recv(byte[] buffer, int offset, int maxSize) {
        // The offset + maxSize <= 0 check catches int overflow of the sum.
        if (buffer == null || offset < 0 || maxSize <= 0
                || offset + maxSize <= 0 || offset + maxSize > buffer.length) {
            return -1;
        }

        if (!isEnabled()) {
            return -1;
        }

        long size = DataBusSessionNative.recvDataNative(
                getFd(), buffer, offset, maxSize, 0);
        if (size < 0) {
            setFailure();
        }
        return (int)size;
    }

    public int send(byte[] buffer, int offset, int length, int flags) {
        if (buffer == null || buffer.length == 0 || offset < 0 || offset > buffer.length
                || length <= 0 || offset + length > buffer.length) {
            Log.e(TAG, "send: invalid param");
            return -1;
        }

        if (!isEnabled()) {
            Log.e(TAG, "send: already disabled");
            return -1;
        }

        long size;
        sendLock.lock();
        try {
            size = DataBusSessionNative.sendDataNative(getFd(), buffer, offset, length, 0);
        } finally {
            sendLock.unlock();
        }

        // A partial write counts as a failure, but the byte count is still returned.
        if (size != length) {
            setFailure();
        }
        return (int)size;
    }

    public void setFailure() {
        failure.set(true);
    }

    public void setFileDescriptor(int fd) {
        if (fd < 0) {
            return;
        }

        // adoptFd takes ownership, so the descriptor is closed when the channel closes its pfd.
        pfd = ParcelFileDescriptor.adoptFd(fd);
        aliveState.set(true);
    }

    public String toString() {
        String peerDeviceId = toSecurityDeviceId(this.getPeerDeviceId());
        return ("[DirectChannel]id=" + getChannelId()
                + " serverSide=" + isServerSide()
                + " myBusName=" + getMyBusName()
                + " busVersion=" + getBusVersion()
                + " groupId=" + getGroupId()
                + " routeType=" + getRouteType()
                + " peerDeviceId=" + peerDeviceId);
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {
        if (pfd != null) {
            dest.writeInt(1);
            pfd.writeToParcel(dest, flags);
        } else {
            dest.writeInt(0);
        }

        int value1 = isServerSide() ? 1 : 0;
        dest.writeInt(value1);
        dest.writeByteArray(getSessionKey());
        dest.writeString(getChannelProp());

        int value2 = isForST() ? 1 : 0;
        dest.writeInt(value2);
        dest.writeInt(getSessionType());
    }
}
